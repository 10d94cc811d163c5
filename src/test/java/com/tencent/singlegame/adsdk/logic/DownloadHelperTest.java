/*
 * Tests DownloadHelper under Robolectric. Each test asks the helper for a download, then plays the
 * system's part by running the DownloadService that the helper started. Results show up later, so
 * the tests poll with short sleeps. The setup binds AdSDKInner to the test activity and resets the
 * helper's static instance field, so each test starts from a new helper. The three cases are: a
 * file: URI copied into the cache folder, a request handed to ShadowDownloadManager and followed
 * by the completion report, and a URL that is not an apk and starts nothing.
 */
package com.tencent.singlegame.adsdk.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.singlegame.adsdk.AdSDKInner;
import com.tencent.singlegame.adsdk.Consts;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadHelperTest {
    Activity game;
    DownloadHelper helper;

    @Before
    public void startGame() {
        // setup() takes the activity to resumed and visible, so it can show toasts and start
        // services.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AdSDKInner.getInstance().init(game, "2", "channel-7");
        // The static instance is cleared so that from(game) below does not hand back state left by
        // an earlier test.
        ReflectionHelpers.setStaticField(DownloadHelper.class, "instance", null);
        helper = DownloadHelper.from(game);
    }

    /** Runs the DownloadService that the helper started, as the system would. */
    DownloadService runStartedService() {
        // getNextStartedService pops the oldest intent passed to startService. Building the
        // service from that intent hands its extras to onStartCommand.
        Intent started = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, as for a first
        // start.
        return Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void withoutADownloadManagerTheApkIsSavedInTheCacheFolder() throws Exception {
        // The apk is read through a file: URI. The 7 in the last of 3000 bytes makes the
        // comparison check content as well as length.
        Path apk = Files.createTempDirectory("served").resolve("castle.apk");
        byte[] bytes = new byte[3000];
        bytes[2999] = 7;
        Files.write(apk, bytes);

        // No downloads provider package is installed here, so the helper copies the file itself.
        // The expected toast text ends with the package name.
        helper.downloadUrl(apk.toUri().toString(), "com.game.castle", 1, 2, "1102");
        assertEquals("开始下载com.game.castle", ShadowToast.getTextOfLatestToast());
        runStartedService();
        // The saved name is the URL's last segment, castle.apk.
        File saved = new File(Consts.CACHE_FOLDER + "/tencent_adsdkDownload/castle.apk");
        // Waits at most 200 × 25 ms = 5 s for the file to reach full length. On timeout, the
        // assertion below reports the mismatch.
        for (int i = 0; i < 200 && saved.length() < bytes.length; i++) {
            Thread.sleep(25);
        }
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void withADownloadManagerTheRequestIsQueuedAndNamesLeavingTheFolderAreNot() throws Exception {
        // Installing a package with this name gives the helper a DownloadManager, whose requests
        // ShadowDownloadManager records.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(game.getPackageManager()).installPackage(downloads);
        ShadowDownloadManager manager = shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));

        // The URL ends in castle.apk/.., which does not end at the apk. The test expects the
        // service to stop itself and queue nothing.
        helper.downloadUrl("http://127.0.0.1:8089/games/castle.apk/..", "com.game.castle", 1, 2, "1102");
        DownloadService refused = runStartedService();
        for (int i = 0; i < 200 && !shadowOf(refused).isStoppedBySelf(); i++) {
            Thread.sleep(25);
        }
        assertEquals(0, manager.getRequestCount());

        // The shadow manager numbers requests from 0, so this one is looked up as download id 0.
        // It carries scene 3 and ad index 4.
        helper.downloadUrl("http://127.0.0.1:8089/games/castle.apk", "com.game.castle", 3, 4, "1102");
        runStartedService();
        // Waits until the helper has stored the info under id 0, so the enqueue is complete before
        // the request is read.
        for (int i = 0; i < 200 && helper.getDownloadInfoByDownloadId(0) == null; i++) {
            Thread.sleep(25);
        }
        assertEquals(1, manager.getRequestCount());
        DownloadManager.Request request = manager.getRequest(0);
        assertEquals("com.game.castle", shadowOf(request).getTitle());
        // Sets the status that the shadow manager reports for this request, ahead of the
        // completion broadcast.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        DownloadHelper.DownloadInfo info = helper.getDownloadInfoByDownloadId(0);
        assertEquals("1102", info.downloadGameAppid);
        assertEquals("com.game.castle", info.downloadPackName);
        assertEquals(3, info.downloadTlogScene);
        assertEquals(4, info.downloadAdIndex);

        // The property is set only while the broadcast is handled. The report is then checked by
        // its AdSDK log line, not by a server's answer.
        System.setProperty("adsdk.server", "http://127.0.0.1:1");
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // idle() runs the receiver on the main looper. drainBussinessHandler lets queued
        // background work finish before the logs are read.
        shadowMainLooper().idle();
        AdNetworkHandlerTest.drainBussinessHandler();
        System.clearProperty("adsdk.server");
        boolean sent = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdSDK")) {
            // Expects 3 and 5 as adjacent pipe-separated fields, with 1102; and com.game.castle;
            // as later fields.
            sent |= item.msg.matches(" send  sendDownloadTLogStat:GameSdkBgClickDown\\|.*\\|3\\|5\\|.*\\|1102;\\|com.game.castle;\\|.*");
        }
        assertTrue(sent);
    }

    @Test
    public void aUrlThatIsNotAnApkStartsNothing() {
        // A .zip URL: the test expects no started service and no toast.
        helper.downloadUrl("http://127.0.0.1:8089/games/castle.zip", "com.game.castle", 1, 2, "1102");
        assertNull(shadowOf(game.getApplication()).getNextStartedService());
        assertNull(ShadowToast.getLatestToast());
    }
}
