/*
 * Runs APK downloads on an IntentService worker thread, using either the system DownloadManager or
 * a plain URLConnection copy. startActionDownload packs the request into intent extras,
 * onHandleIntent unpacks and checks them, and handleActionDownload does the transfer. On the
 * DownloadManager path the new download id is recorded in DownloadHelper so its completion
 * receiver can report it, and the method then polls the download until it ends. Both paths refuse
 * file names whose canonical path leaves the target folder. The context comes from AdSDKInner when
 * the service is constructed, so it must be set by then.
 */
package com.tencent.singlegame.adsdk.logic;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.tencent.singlegame.adsdk.AdSDKInner;
import com.tencent.singlegame.adsdk.Consts;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadService extends IntentService {
    private String url;

    private Context mContext;
    private DownloadManager manager;

    /**
     * Only captures the SDK context; the DownloadManager field is filled later, inside the
     * download branch.
     */
    private void initDownManager() {
        mContext = AdSDKInner.getInstance().getContext();
    }

    public DownloadService() {
        super("DownloadService");
        // A failure here is printed and leaves mContext null, which makes handleActionDownload
        // return without downloading.
        try {
            initDownManager();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * The extras cross over: the "name" key carries apkname and the "apkname" key carries name,
     * and onHandleIntent reads them back under the same keys. DownloadHelper passes the package
     * name for both, so there the two agree.
     */
    public static void startActionDownload(Context context, String url, String filename, String name, String apkname, int tlogscene, int index,String appId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("name", apkname);
        intent.putExtra("apkname", name);
        intent.putExtra("filename", filename);
        intent.putExtra("tlogscene", tlogscene);
        intent.putExtra("index", index);
        intent.putExtra("appId", appId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                String url = intent.getStringExtra("url");
                String name = intent.getStringExtra("name");
                String apkname = intent.getStringExtra("apkname");
                String filename = intent.getStringExtra("filename");
                int tlogscene = intent.getIntExtra("tlogscene", 0);
                int index = intent.getIntExtra("index", 0);
                String appId = intent.getStringExtra("appId");
                //tlogscene:上报tlog用的场景值，index：广告序号，appId:上报tlog用到的广告信息
                if (url != null && name != null && apkname != null && URLUtil.isValidUrl(url)) { // Valid URL
                    handleActionDownload(url,filename, apkname, name, tlogscene, index,appId);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

    /**
     * Looks for the system downloads-list launcher activity; if it resolves, DownloadManager is
     * treated as usable. Below API 9, or on any error, this reports unavailable.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
                List<ResolveInfo> list =
                        context.getPackageManager().queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                return list.size() > 0;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads the enabled state of the downloads provider package; the default state counts as
     * enabled. Above API 18 the disabled-until-used state also counts as disabled. Any exception,
     * such as the package not existing, gives false.
     */
    private static boolean resolveEnable(Context context) {
        try {
            int state = context.getPackageManager()
                    .getApplicationEnabledSetting(
                            "com.android.providers.downloads");
            boolean result = true;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                result = !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                        || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
            } else {
                result = !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                        || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
            }
            return result;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 下载文件：系统下载管理不可用时使用URLConnection下载，否则使用DownloadManager
     */
    private void handleActionDownload(String url, String filename, String apkname, String name, int tlogscene, int index,String appId) {

        if (mContext == null) {

            return;
        }
        // The fallback runs only when both checks fail. If either the downloads UI resolves or the
        // provider is enabled, DownloadManager is used.
        if (isDownloadManagerAvailable(mContext) == false && resolveEnable(mContext) == false) {
            // 使用URLConnection下载
            try {
                URL fileUrl = new URL(url);
                URLConnection connection = fileUrl.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100%
                // progress bar
                int lengthOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(
                        connection.getInputStream());
                try {
                    File baseDir = new File(Consts.CACHE_FOLDER + "/tencent_adsdkDownload");
                    baseDir.mkdirs();
                    // A name like "../x.apk" resolves outside tencent_adsdkDownload and is
                    // rejected before any file is created.
                    if (filename == null || !isInsideFolder(baseDir, new File(baseDir, filename))) {
                        return;
                    }
                    OutputStream output = new FileOutputStream(new File(baseDir, filename));
                    try {
                        byte data[] = new byte[1024];

                        long total = 0;

                        int count;
                        // Copies in 1 KB chunks until end of stream. The nested finally blocks
                        // close the output and then the input even when a read or write throws,
                        // and that IOException is then printed.
                        while ((count = input.read(data)) != -1) {
                            total += count;

                            // writing data to file
                            output.write(data, 0, count);
                        }

                        // flushing output
                        output.flush();
                    } finally {
                        // closing streams, also when a read or write fails
                        output.close();
                    }
                } finally {
                    input.close();
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // This folder is used only for the containment check on the file name. The real
            // destination is set below, under the public Downloads directory, in a subfolder with
            // the same name.
            File publicDir = new File("/tencent_singlegame_sdk_download/");
            if (filename == null || !isInsideFolder(publicDir, new File(publicDir, filename))) {
                return;
            }

            manager = (DownloadManager) mContext.getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request down = new DownloadManager.Request(
                    Uri.parse(url));
            // 设置允许使用的网络类型，这里是移动网络和wifi都可以
            down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                    | DownloadManager.Request.NETWORK_WIFI);
            // 设置是否允许漫游
            down.setAllowedOverRoaming(false);

            // 设置文件类型，可以在下载结束后自动打开该文件
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            // The MIME type is looked up from the URL's extension; an unrecognised extension
            // yields null.
            String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
                    .getFileExtensionFromUrl(url));
            down.setMimeType(mimeString);

            // 设置为可被媒体扫描器找到
            try {
                // Both catches swallow the error, so on platforms lacking these request methods
                // the download is still enqueued.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    down.allowScanningByMediaScanner();

                    // 通知栏显示位置和样式
                    down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                } else {
                    down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                }
            } catch (NoSuchMethodError e) {
            } catch (Exception e) {
            }


            // 设置下载可见（下载管理）
            down.setVisibleInDownloadsUi(true);
            // 设置下载路径，外部公共目录

            // Android 10 and later take only a standard directory here, so the folder goes under Downloads.
            down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "tencent_singlegame_sdk_download/" + filename);
            // 设置下载的标题，显示在下载管理页面及通知栏

            down.setTitle(apkname);
            // 设置下载中通知栏的提示消息

            down.setDescription("下载完后请点击打开");
            // 将下载请求放入队列

            long downloadid = manager.enqueue(down);
            // Recording right after enqueue lets DownloadHelper's completion receiver match the
            // broadcast id to this ad's appid, scene and index. apkname fills both the game name
            // and the package name.
            DownloadHelper.from(AdSDKInner.getInstance().getContext()).putDownloadInfo(downloadid, appId, apkname, apkname, tlogscene, index);
            // 获取当前下载记录的状态信息
            boolean isDownloading = true;
            // Blocks this worker thread by re-querying the download until it reports success or
            // failure or its row disappears. Because IntentService handles intents one at a time,
            // queued downloads wait until this loop ends.
            while (isDownloading ) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadid);
                Cursor c = manager.query(query);
                // No row once the download is removed or cancelled: stop watching it.
                if (!c.moveToFirst()) {
                    c.close();
                    break;
                }
                int sizeIndex = c
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int bytes_downloaded = c.getInt(sizeIndex);

                int totalIndex = c
                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int bytes_total = c.getInt(totalIndex);

                int statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                int status = c.getInt(statusIndex);
                if (status == DownloadManager.STATUS_SUCCESSFUL
                        || status == DownloadManager.STATUS_FAILED) {
                    isDownloading = false;
                }

                // Progress is computed only for a positive total, which avoids dividing by zero or
                // a negative size. For example, 512 of 2048 bytes gives 25.
                if (bytes_total > 0) {
                    int currpos = (int) (bytes_downloaded * 100.0 / bytes_total);
                }

                c.close();
            }

        }

    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. A separator is
     * appended to the base so "/d/base" does not match "/d/base2/f". An IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
