package com.tencent.singlegame.adsdk;

import android.os.Environment;

public class Consts {

	/** The library's folder on external storage. */
	public static final String CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent_singlegame_adsdk";

	/** A system property that names the ad service's scheme and host, e.g. http://127.0.0.1:8089. */
	public static final String SERVER_PROPERTY = "adsdk.server";

	/**
	 * The service URI with its scheme and host replaced by the SERVER_PROPERTY setting, or as it is
	 * when the setting is missing.
	 */
	public static String serverUrl(String uri) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null) {
			return uri;
		}
		return server + uri.substring(uri.indexOf('/', uri.indexOf("//") + 2));
	}
}
