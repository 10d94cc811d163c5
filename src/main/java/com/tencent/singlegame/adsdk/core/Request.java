/*
 * A Request is sent either directly on the calling thread or, through makeAsyncTask, as a task
 * that reports to a listener. send redirects the URI with Consts.serverUrl, parses the answer as
 * JSON and turns every failure into status -200. fetchFromJsonCache later serves a stored answer
 * by matching its URI against a key.
 */
package com.tencent.singlegame.adsdk.core;

import android.content.Context;
import android.net.Uri;

import com.tencent.singlegame.adsdk.Consts;
import com.tencent.singlegame.adsdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the ad service. The parameters go form-encoded, as the POST body or as the query of
 * a GET. The JSON of each successful answer is kept in the app's cache folder, one file per
 * request URI.
 */
public class Request {

	/**
	 * Each file here is named by Uri.encode of the request URI, so its slashes become %2F and the
	 * name stays a single path segment.
	 */
	private static final String JSON_CACHE_DIR = "adsdk_json_cache";

	private Context mContext;
	private String mUri;
	private boolean mIsPost;
	private ServiceParameters mParams;

	public Request(Context context, String uri, boolean isPost, ServiceParameters params) {
		mContext = context;
		mUri = uri;
		mIsPost = isPost;
		mParams = params;
	}

	public AsyncServiceTask makeAsyncTask(String token, IAsyncServiceTaskListener listener) {
		return new AsyncServiceTask(this, token, listener);
	}

	public void sendServiceTaskWithNoResult() {
		send();
	}

	/**
	 * The parameters as "a=1&b=2", with a leading '?' when asQuery is set.
	 */
	public static String encodeParameters(ServiceParameters params, boolean asQuery) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> param : params.mParams.entrySet()) {
			// The first entry gets '?' or nothing, and each later one gets '&'; empty parameters
			// give "". For example, openid=c&d followed by loginStatus=0 gives
			// ?openid=c%26d&loginStatus=0.
			builder.append(builder.length() > 0 ? "&" : (asQuery ? "?" : ""));
			builder.append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
		}
		return builder.toString();
	}

	public ServiceResult send() {
		try {
			// Only the URL that is sent changes; mUri, without the redirect, still names the cache
			// file.
			String url = Consts.serverUrl(mUri);
			HttpURLConnection connection = (HttpURLConnection) new URL(mIsPost ? url : url + encodeParameters(mParams, true)).openConnection();
			if (mIsPost) {
				connection.setDoOutput(true);
				OutputStream output = connection.getOutputStream();
				output.write(encodeParameters(mParams, false).getBytes("UTF-8"));
				output.close();
			}
			// Statuses from 400 up are read from the error stream. A body that isn't JSON throws,
			// so even a 2xx answer can end as -200.
			int status = connection.getResponseCode();
			JSONObject json = new JSONObject(read(status < 400 ? connection.getInputStream() : connection.getErrorStream()));
			// Only status 200 rewrites the URI's cache file; other statuses come back with their
			// JSON and cache nothing.
			if (status == HttpURLConnection.HTTP_OK) {
				File cache = new File(mContext.getCacheDir(), JSON_CACHE_DIR);
				cache.mkdirs();
				FileOutputStream file = new FileOutputStream(new File(cache, Uri.encode(mUri)));
				file.write(json.toString().getBytes("UTF-8"));
				file.close();
			}
			return new ServiceResult(status, json);
		} catch (Exception e) {
			// A failed cache write after a good answer also ends up here.
			LogUtils.e("request " + mUri + " failed: " + e);
			return new ServiceResult(-200, null);
		}
	}

	/**
	 * The cached answer of the request URI that the key starts with, or null.
	 */
	public ServiceResult fetchFromJsonCache(String key) throws IOException, JSONException {
		File[] files = new File(mContext.getCacheDir(), JSON_CACHE_DIR).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// The decoded name is the stored URI, which is a prefix of a key that adds a query. If
			// several files match, the order from listFiles, which is unsorted, decides.
			if (key.startsWith(Uri.decode(files[i].getName()))) {
				return new ServiceResult(HttpURLConnection.HTTP_OK, new JSONObject(read(new FileInputStream(files[i]))));
			}
		}
		return null;
	}

	/**
	 * The body is decoded only after all chunks are in, so a UTF-8 character split across two
	 * 1024-byte reads stays whole.
	 */
	private static String read(InputStream input) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte data[] = new byte[1024];
		int count;
		while ((count = input.read(data)) != -1) {
			body.write(data, 0, count);
		}
		input.close();
		return body.toString("UTF-8");
	}
}
