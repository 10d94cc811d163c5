/*
 * Returns the package name of the given context's app.
 */
package com.tencent.singlegame.adsdk.utils;

import android.content.Context;

public class Utils {
	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}
}
