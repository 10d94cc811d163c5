/*
 * Writes info and error lines to the Android log under the tag AdSDK.
 */
package com.tencent.singlegame.adsdk.utils;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "AdSDK";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
