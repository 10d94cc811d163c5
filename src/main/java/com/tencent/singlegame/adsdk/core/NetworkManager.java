/*
 * Reads the SIM operator and the active network type through the system services of the given
 * context.
 */
package com.tencent.singlegame.adsdk.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkManager {

	/** The SIM's operator (MCC and MNC). */
	public static String getNetworkOperatorType(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
	}

	/** The active network's type, or "none". */
	public static String getCurrentNetworkCode(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which gives "none"; otherwise it
		// gives a type name such as WIFI or MOBILE.
		return info == null ? "none" : info.getTypeName();
	}
}
