package com.tencent.singlegame.adsdk.core;

import java.util.LinkedHashMap;

/**
 * Request parameters in the order they were first added; adding a key again replaces its value.
 */
public class ServiceParameters {
	final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		mParams.put(key, value);
	}

	public void add(String key, int value) {
		mParams.put(key, String.valueOf(value));
	}
}
