package com.tencent.singlegame.adsdk.core;

import org.json.JSONObject;

/**
 * A service answer: the HTTP status, or -200 when no answer came or its body isn't JSON.
 */
public class ServiceResult {
	private int mStatus;
	private JSONObject mJsonObject;

	public ServiceResult(int status, JSONObject jsonObject) {
		mStatus = status;
		mJsonObject = jsonObject;
	}

	public int getStatus() {
		return mStatus;
	}

	public JSONObject getJsonObject() {
		return mJsonObject;
	}
}
