package com.tencent.singlegame.adsdk.core.data;

import org.json.JSONObject;

public class ParseUtil {

	/** The value as text, or null when the key is missing. */
	public static String parseString(JSONObject jo, String key) {
		return jo.has(key) ? jo.optString(key) : null;
	}

	/** The value as a long, or 0 when the key is missing. */
	public static long parseLong(JSONObject jo, String key) {
		return jo.optLong(key, 0);
	}
}
