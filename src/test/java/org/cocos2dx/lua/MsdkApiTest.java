/*
 * Drives AppActivity, MsdkApi and MsdkCallback under Robolectric against the WGPlatform found in
 * stubs. That WGPlatform answers logins through startActivityForResult and keeps one login record
 * in SharedPreferences. startApp brings each test's activity to resumed, and closeApp takes it
 * down. Results mostly arrive as log lines under the Native, Midas and MSDK tags, written from
 * other threads or posted tasks. awaitLog therefore polls while idling the main looper. Helpers
 * fake the platform's side: install registers a package, answerLogin returns the login activity's
 * result, and loginQQ chains both into a completed platform-2 login.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.msdk.api.CardRet;
import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.remote.api.RelationRet;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MsdkApiTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void startApp() {
        // setup() runs create, start, postCreate, resume and visible. The lifecycle test relies on
        // this to find onResume already logged.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void closeApp() {
        // Steps down in lifecycle order from the resumed state that every test leaves.
        controller.pause().stop().destroy();
    }

    /** Waits for a log line of the GL thread or the platform, running the main looper meanwhile. */
    static void awaitLog(String tag, String msg) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s. Each round first runs posted main-looper tasks,
        // then scans the tag's whole log for an exact match. Lines logged before the call also
        // match, which is why tests clear the log between repeated waits for the same text.
        for (int i = 0; i < 200; i++) {
            shadowMainLooper().idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.equals(msg)) {
                    return;
                }
            }
            Thread.sleep(25);
        }
        // Lists all logs, so a text that differs slightly from the expected one can be seen.
        fail("no log " + tag + ": " + msg + " in " + ShadowLog.getLogs());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // WGPlatform.WGIsPlatformInstalled only calls getPackageInfo with the name, so a
        // PackageInfo holding just the package name is enough.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The platform's app answers the login that the activity started. */
    private Intent answerLogin(int resultCode, String openId) {
        // Takes the intent that WGPlatform.startLogin sent and answers it with the open_id and
        // nickname extras that WGPlatform.onActivityResult reads. With a null openId that method
        // takes its cancel branch, even on RESULT_OK.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, new Intent().putExtra("open_id", openId).putExtra("nickname", "Nick " + openId));
        return started;
    }

    private void loginQQ(String openId) throws InterruptedException {
        install("com.tencent.mobileqq");
        MsdkApi.QQLogin();
        answerLogin(Activity.RESULT_OK, openId);
        // Flag 0 for platform 2 marks the login as done. Clearing the log keeps this line from
        // satisfying a later wait for the same text.
        awaitLog("Native", "NativeLoginReturn(2, 0, )");
        ShadowLog.clear();
    }

    @Test
    public void startDuplicateAndLifecycleReachThePlatform() throws InterruptedException {
        // Expected from the launch, whose intent carries no from_hall extra.
        awaitLog("MSDK", "LoginPlatform is not Hall");
        awaitLog("MSDK", "onResume");
        // start and resume follow restart so that the activity is resumed again for closeApp.
        controller.pause().stop().restart().start().resume();
        awaitLog("MSDK", "onPause");
        awaitLog("MSDK", "onStop");
        awaitLog("MSDK", "onRestart");

        // A second instance launched with a wakeup intent is expected to finish itself while the
        // first stays alive. The wakeup still reaches native code: 3001 is WGPlatform.wakeup's
        // flag when no open_id is saved.
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class,
                new Intent().putExtra("platform", 2).putExtra("open_id", "qq-9")).create();
        assertTrue(second.get().isFinishing());
        assertFalse(activity.isFinishing());
        awaitLog("Native", "NativeWakeupReturn(2, 3001, --)");
        second.destroy();
    }

    @Test
    public void qqLoginGoesToNativeMidasAndMyInfo() throws InterruptedException {
        install("com.tencent.mobileqq");
        MsdkApi.QQLogin();
        Intent started = answerLogin(Activity.RESULT_OK, "qq-1");
        // startLogin aims the intent at platform 2's package.
        assertEquals("com.tencent.mobileqq", started.getPackage());
        awaitLog("Native", "NativeLoginReturn(2, 0, )");
        awaitLog("Midas", "midasLogin platform: QQ, open_id: qq-1");
        // The my-info query reports a PersonInfo, whose toString gives nickname then open_id in
        // brackets: "Nick qq-1 (qq-1)".
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Nick qq-1 (qq-1)"));
    }

    @Test
    public void weixinLoginsAndTheirFailures() throws InterruptedException {
        MsdkApi.WeiXinLogin();
        // Without com.tencent.mm installed, WGLogin notifies flag 2000 with desc "not installed"
        // for platform 1.
        awaitLog("Native", "NativeLoginReturn(1, 2000, not installed--)");

        // WGQrCodeLogin skips the installed check, so it starts the login activity without the
        // package.
        MsdkApi.WeiXinLoginQR();
        answerLogin(Activity.RESULT_OK, "wx-1");
        awaitLog("Native", "NativeLoginReturn(1, 0, )");
        awaitLog("Midas", "midasLogin platform: WEIXIN, open_id: wx-1");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Nick wx-1 (wx-1)"));

        install("com.tencent.mm");
        MsdkApi.WeiXinLogin();
        // A cancelled result has no open_id, so onActivityResult reports 2002, "user cancel", for
        // platform 1.
        assertEquals("com.tencent.mm", answerLogin(Activity.RESULT_CANCELED, null).getPackage());
        awaitLog("Native", "NativeLoginReturn(1, 2002, user cancel--)");
    }

    @Test
    public void installedChecksAskThePackageManager() {
        // Nothing is installed at the start, so both checks stay false until install runs.
        assertFalse(MsdkApi.QQInstalled());
        assertFalse(MsdkApi.WeiXinInstalled());
        install("com.tencent.mobileqq");
        install("com.tencent.mm");
        assertTrue(MsdkApi.QQInstalled());
        assertTrue(MsdkApi.WeiXinInstalled());
    }

    @Test
    public void autoAndLocalLoginNeedARecord() throws InterruptedException {
        MsdkApi.loginAuto();
        // loginWithRecord finds platform 0 in the empty record and reports flag -2 for platform 0.
        awaitLog("Native", "NativeLoginReturn(0, -2, no login record--)");
        ShadowLog.clear();
        MsdkApi.loginWithLocalInfo();
        awaitLog("Native", "NativeLoginReturn(0, -2, no login record--)");

        loginQQ("qq-2");
        String token = MsdkApi.getLoginRecord().get("access_token");
        MsdkApi.loginAuto();
        awaitLog("Native", "NativeLoginReturn(2, 0, )");
        // loginAuto reuses the saved record, so the access token is unchanged.
        assertEquals(token, MsdkApi.getLoginRecord().get("access_token"));
        ShadowLog.clear();
        MsdkApi.loginWithLocalInfo();
        awaitLog("Native", "NativeLoginReturn(2, 0, )");
        // loginWithLocalInfo has saveRecord write new random UUID tokens, so the access token
        // differs.
        assertNotEquals(token, MsdkApi.getLoginRecord().get("access_token"));
    }

    @Test
    public void loginRecordKeysFollowThePlatform() throws InterruptedException {
        // An empty record gives only the platform, named NONE for id 0.
        assertEquals("{\"platform\":\"NONE\"}", MsdkApi.getLoginRecordJson());

        loginQQ("qq-3");
        HashMap<String, String> qq = MsdkApi.getLoginRecord();
        // A TreeSet sorts the keys, so the check does not depend on HashMap order. Platform 2's
        // record has pay_token and no refresh_token; platform 1's has the reverse.
        assertEquals("[access_token, open_id, pay_token, pf, pf_key, platform]", new java.util.TreeSet<String>(qq.keySet()).toString());
        assertEquals("qq-3", qq.get("open_id"));
        // Keys with no saved value are expected to be left out, not stored as the text "null".
        assertFalse(qq.containsValue("null"));
        assertTrue(MsdkApi.getLoginRecordJson().contains("\"platform\":\"QQ\""));

        MsdkApi.WeiXinLoginQR();
        answerLogin(Activity.RESULT_OK, "wx-3");
        awaitLog("Native", "NativeLoginReturn(1, 0, )");
        HashMap<String, String> wx = MsdkApi.getLoginRecord();
        assertEquals("[access_token, open_id, pf, pf_key, platform, refresh_token]", new java.util.TreeSet<String>(wx.keySet()).toString());
        assertEquals("WEIXIN", wx.get("platform"));
        assertFalse(wx.containsValue("null"));
    }

    @Test
    public void logoutAndSwitchToTheWakeupUser() throws InterruptedException {
        loginQQ("qq-4");
        // No wakeup account is pending, so no switch happens.
        assertFalse(MsdkApi.switchUser(true));
        controller.newIntent(new Intent().putExtra("platform", 2).putExtra("open_id", "qq-5"));
        // A wakeup for qq-5 while qq-4 is saved gets flag 3003, and WGPlatform keeps qq-5 pending.
        awaitLog("Native", "NativeWakeupReturn(2, 3003, --)");
        // switchUser(false) refuses but keeps the pending account, so the next call with true
        // switches and logs a new platform-2 login.
        assertFalse(MsdkApi.switchUser(false));
        assertTrue(MsdkApi.switchUser(true));
        awaitLog("Native", "NativeLoginReturn(2, 0, )");
        assertEquals("qq-5", MsdkApi.getLoginRecord().get("open_id"));
        // The switch cleared the pending account, so a second switch returns false.
        assertFalse(MsdkApi.switchUser(true));

        MsdkApi.logout();
        // logout clears the stored record, and an empty record reports platform NONE.
        assertEquals("NONE", MsdkApi.getLoginRecord().get("platform"));
    }

    @Test
    public void wakeupIntentsReachNative() throws InterruptedException {
        loginQQ("qq-6");
        controller.newIntent(new Intent().putExtra("platform", 2).putExtra("open_id", "qq-6"));
        // The saved open_id wakes up with flag 0.
        awaitLog("Native", "NativeWakeupReturn(2, 0, --)");
        controller.newIntent(new Intent().putExtra("from_hall", true).putExtra("open_id", "qq-6"));
        awaitLog("MSDK", "LoginPlatform is Hall");
        // A from_hall intent goes to wakeUpFromHall and is reported as platform 3.
        awaitLog("Native", "NativeWakeupReturn(3, 0, --)");
        // With neither platform nor from_hall, no wakeup is expected. The count of three Native
        // lines below checks this.
        controller.newIntent(new Intent().putExtra("open_id", "qq-6"));
        MsdkApi.logout();
        controller.newIntent(new Intent().putExtra("platform", 1).putExtra("open_id", "wx-6"));
        // After logout nothing is saved, so the platform-1 wakeup gets 3001.
        awaitLog("Native", "NativeWakeupReturn(1, 3001, --)");
        assertEquals(3, ShadowLog.getLogsForTag("Native").size());
    }

    @Test
    public void platformNoticesReachTheToast() throws InterruptedException {
        // The callback is called directly, not through WGPlatform. Each notice posts its toast, so
        // idle() runs before each read.
        MsdkCallback callback = new MsdkCallback(activity);
        ShareRet share = new ShareRet();
        share.flag = 1;
        // Flag 1 on a share notice is expected to give a failure toast.
        callback.OnShareNotify(share);
        shadowMainLooper().idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Share faild"));

        callback.OnFeedbackNotify(0, "ok");
        shadowMainLooper().idle();
        assertEquals("flag: 0; desc: ok;", ShadowToast.getTextOfLatestToast());

        RelationRet nearby = new RelationRet();
        nearby.desc = "nearby";
        callback.OnLocationNotify(nearby);
        shadowMainLooper().idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("desc: nearby"));

        callback.OnRelationNotify(new RelationRet());
        shadowMainLooper().idle();
        // An empty RelationRet lists an empty persons list at the end of the text.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("persons: []"));

        LocationRet location = new LocationRet();
        location.longitude = 113.5;
        location.latitude = 22.25;
        callback.OnLocationGotNotify(location);
        shadowMainLooper().idle();
        // The location toast puts flag, platform, longitude and latitude on separate lines.
        assertEquals("flag: 0\nplatform: 0\nlongitude: 113.5\nlatitude: 22.25", ShadowToast.getTextOfLatestToast());

        CardRet card = new CardRet();
        // Flag 5 on a card notice maps to the expected toast text.
        card.flag = 5;
        callback.OnAddWXCardNotify(card);
        shadowMainLooper().idle();
        assertEquals("插卡失败，系统其他错误", ShadowToast.getTextOfLatestToast());

        // The crash hooks return fixed text: the message with a set prefix, and the data as these
        // bytes.
        assertTrue(callback.OnCrashExtMessageNotify().startsWith("new Upload extra crashing message for bugly on "));
        assertEquals("OnCrashExtDataNotify test crash java", new String(callback.OnCrashExtDataNotify()));
    }
}
