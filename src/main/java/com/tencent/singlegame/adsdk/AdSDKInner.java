package com.tencent.singlegame.adsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.tencent.singlegame.adsdk.floatview.FloatViewHelper;
import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;

/**
 * The ad library's entry. The game hands it its Activity once, with init, before any other call.
 */
public class AdSDKInner {

	private static AdSDKInner sInstance = null;

	private Activity mActivity;
	private String mPlatId;
	private String mChannel;
	/** The activity's orientation at init. */
	public int mOrientation;

	public static synchronized AdSDKInner getInstance() {
		if (null == sInstance) {
			sInstance = new AdSDKInner();
		}
		return sInstance;
	}

	public void init(Activity activity, String platId, String channel) {
		mActivity = activity;
		mPlatId = platId;
		mChannel = channel;
		mOrientation = activity.getResources().getConfiguration().orientation;
	}

	public Context getContext() {
		return mActivity;
	}

	public String getAppPlatId() {
		return mPlatId;
	}

	public String getAppChannel() {
		return mChannel;
	}

	public String getAppVersion() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** The telephony device id, empty when the system refuses it. */
	public String getIMEI() {
		try {
			String deviceId = ((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return deviceId == null ? "" : deviceId;
		} catch (Exception e) {
			return "";
		}
	}

	public String getDeviceName() {
		return Build.MODEL;
	}

	public boolean isUnityGame() {
		try {
			Class.forName("com.unity3d.player.UnityPlayer");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Shows the floating ad icon on the UI thread when the ad data carries a floating image URL.
	 */
	public void doNeedShowFloatingAdview() {
		String url = AdNetworkHandler.getInstance(mActivity).floatingImgUrl;
		if (url != null && url.length() > 0) {
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					FloatViewHelper.showFloat();
				}
			});
		}
	}
}
