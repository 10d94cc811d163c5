/*
 * Keeps one process-wide helper that starts APK downloads and remembers which ad and game each
 * system download id belongs to. downloadApk checks the URL, derives a file name and hands the
 * work to DownloadService. That service enqueues the system download and calls putDownloadInfo
 * with the new id. The receiver registered at construction then looks that id up when the download
 * manager broadcasts completion, and sends a download stat. The map is shared between the
 * service's worker thread and the receiver, and is a ConcurrentHashMap so both can use it at once.
 */
package com.tencent.singlegame.adsdk.logic;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.tencent.singlegame.adsdk.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadHelper {
	private static DownloadHelper instance = null;

	private Context mContext;
	private final static String DOWNLOAD_DIR = "adsdkApkDownload";// 下载路径

	private Map<Long, DownloadInfo> downinfoMap = new ConcurrentHashMap<Long, DownloadInfo>();// 下载的信息

	public static class DownloadInfo {
		public String downloadGameName;// 下载的游戏名
		public String downloadPackName;// 下载的游戏包名
		public String downloadGameAppid;// 下载的游戏的appid
		public long downloadId;// 下载的id
		public int downloadAdIndex;// 下载的广告序号
		public int downloadTlogScene = 0;// 下载时上报tlog用的场景值
	}

	/**
	 * The first caller's context is kept, and later calls return that same instance and ignore
	 * their argument. Construction also registers the completion receiver, so registration happens
	 * once per instance.
	 */
	public static DownloadHelper from(Context context) {
		if (instance == null) {
			instance = new DownloadHelper(context);
		}
		return instance;
	}

	private DownloadHelper(Context context) {
		mContext = context;
		init();
	}

	/**
	 * When the system download manager finishes a download that this helper holds, its stat line
	 * goes out with the info kept for it.
	 */
	private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing id extra falls back to -1. Any id without a stored entry yields null, and
			// then no stat is sent.
			DownloadInfo info = getDownloadInfoByDownloadId(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
			if (info != null) {
				AdNetworkHandler.getInstance(mContext).sendDownloadTLogStat(info.downloadTlogScene, info.downloadGameAppid, info.downloadPackName);
			}
		}
	};

	public void init() {
		mContext.getApplicationContext().registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	public void destory() {
		mContext.getApplicationContext().unregisterReceiver(downloadCompleteReceiver);
	}

	public void putDownloadInfo(long downloadId, String appId,
			String gameName, String packageName, int tlogScene, int adIndex) {
		// The first info stored for an id wins; a repeat call with the same id is ignored rather
		// than overwriting it.
		if (!downinfoMap.containsKey(downloadId)) {

			DownloadInfo info = new DownloadInfo();
			info.downloadGameName = gameName;
			info.downloadPackName = packageName;
			info.downloadGameAppid = appId;
			info.downloadId = downloadId;
			info.downloadAdIndex = adIndex;
			info.downloadTlogScene = tlogScene;
			downinfoMap.put(downloadId, info);
		}

	}

	public DownloadInfo getDownloadInfoByDownloadId(long downloadId) {
		if (downinfoMap.containsKey(downloadId)) {
			return downinfoMap.get(downloadId);
		}
		return null;
	}

	public void downloadUrl(String url, String packageName, int tlogScene,
			int adindex, String appId) {
		downloadApk(url, packageName, tlogScene, adindex, appId);

	}

	public void downloadApk(String url, String packageName, int tlogScene,
			int adindex, String appId) {
		try {
			if (url == null || url.length() <= 3
					|| (false == (url.contains(".apk") || url.contains(".APK")))) {
				LogUtils.e("url not a valid:" + url);
				return;
			}
			String fileName = null;
			try {
				fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
			} catch (Exception exx) {
				fileName = getFileNameFromURL(url);
			}

			if (fileName == null) {
				LogUtils.e("url filename is null !");
				return;
			}
			// download file use adsdk.
			Toast.makeText(mContext.getApplicationContext(), "开始下载"+packageName, Toast.LENGTH_LONG).show();
			//向intentService中传递的参数：下载url，文件名字，显示名称，
			//上报tlog用的场景值，广告序号，广告的appid
			DownloadService.startActionDownload(mContext, url, fileName,
					packageName, packageName, tlogScene, adindex,appId);

		} catch (Exception e) {
			LogUtils.e("download not started:" + e);
		}

	}

	/**
	 * Returns null when Android does not accept the URL as valid or when the guess throws.
	 */
	private String getFileNameFromURL(String url) {
		String fileName = null;
		try {
			if (URLUtil.isValidUrl(url)) { // Valid URL
				fileName = URLUtil.guessFileName(url, null, null);
			}
		} catch (Exception ex) {

		}
		return fileName;
	}
}
