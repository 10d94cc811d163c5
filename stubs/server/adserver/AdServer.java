/*
 * Stand-in for the ad service behind AdNetworkHandler's REQUEST_ADLIST_URI and REQUEST_TLOG_URI,
 * which can't be had here. Point the library at it with -Dadsdk.server=http://127.0.0.1:PORT.
 *   java stubs/server/adserver/AdServer.java ADS_JSON PORT [TLOG_FILE]
 * GetSDKAdsInfo.php answers with the ads file (404 while it is missing); UdpClientTlog.php appends
 * each sLog line it gets to TLOG_FILE (tlog.txt by default) and prints it. Other paths give 404.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class AdServer {

    public static HttpServer start(Path adsFile, int port, Path tlogFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String form = query != null ? query : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.endsWith("/GetSDKAdsInfo.php") && Files.exists(adsFile)) {
                answer(exchange, 200, Files.readAllBytes(adsFile));
            } else if (path.endsWith("/UdpClientTlog.php")) {
                for (String pair : form.split("&")) {
                    if (pair.startsWith("sLog=")) {
                        String line = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                        Files.writeString(tlogFile, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                        System.out.println("tlog: " + line);
                    }
                }
                answer(exchange, 200, "{\"ret\":0}".getBytes(StandardCharsets.UTF_8));
            } else {
                answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        Path tlog = Path.of(args.length > 2 ? args[2] : "tlog.txt");
        HttpServer server = start(Path.of(args[0]), Integer.parseInt(args[1]), tlog);
        System.out.println("ad server on http://127.0.0.1:" + server.getAddress().getPort() + ", tlog in " + tlog);
    }
}
