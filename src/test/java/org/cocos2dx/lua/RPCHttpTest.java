/*
 * Checks RPCHttp.call against a JDK HttpServer on a loopback port. Its handler echoes the request
 * body after "got " and answers 200 on /rpc and 500 on any other path. Answers are read from the
 * Native log: 200 maps to code 0, 500 to 1 with the body still passed on. A refused connection
 * after the server stops maps to 1 with the exception text.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.MsdkApiTest.awaitLog;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RPCHttpTest {

    @Test
    public void callReturnsTheBodyWithTheStatusMapped() throws Exception {
        // Port 0 lets the system choose a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/rpc") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            RPCHttp.call("s1", base + "/rpc", "a=1");
            awaitLog("Native", "CReturn(s1, 0, got a=1)");
            RPCHttp.call("s2", base + "/broken", "b=2");
            awaitLog("Native", "CReturn(s2, 1, got b=2)");
        } finally {
            server.stop(0);
        }
        // After stop(0) the port refuses connections.
        RPCHttp.call("s3", base + "/rpc", "c=3");
        awaitLog("Native", "CReturn(s3, 1, java.net.ConnectException: Connection refused)");
        // Each finished call is expected to remove its session from rpc_session_map.
        assertTrue(((Map<?, ?>) ReflectionHelpers.getStaticField(RPCHttp.class, "rpc_session_map")).isEmpty());
    }
}
