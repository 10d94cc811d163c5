package org.cocos2dx.lua;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request on a thread of its own. When it ends, status holds the HTTP status (-1 when no
 * answer came) and response the body (the error body on a non-2xx answer).
 */
public class HTTP_Thread extends Thread {

	public int status;
	public String response;

	private String url;
	private String param;
	private HTTP_THREAD_CALLBACK callback;

	public void send_post_request(String url,String param,HTTP_THREAD_CALLBACK callback) {
		this.url = url;
		this.param = param;
		this.callback = callback;
		start();
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			OutputStream output = connection.getOutputStream();
			output.write(param.getBytes("UTF-8"));
			output.close();

			status = connection.getResponseCode();
			InputStream input = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte data[] = new byte[1024];
			int count;
			while (input != null && (count = input.read(data)) != -1) {
				body.write(data, 0, count);
			}
			response = body.toString("UTF-8");
		} catch (IOException e) {
			status = -1;
			response = e.toString();
		}
		callback.on_response(this);
	}
}
