/*
 * Stand-in for the MSDK sign-in platform (WGPlatform), which can't be had here. It keeps the game
 * activity, the observer and one login record in the app's SharedPreferences "msdk_login_record".
 * A login starts the platform's app (QQ com.tencent.mobileqq, WeChat com.tencent.mm) for a result.
 *
 * Extras of the intents that the host hands to the game:
 * - the login answer (onActivityResult, RESULT_OK): "open_id" and "nickname" of the account;
 * - a wakeup (handleCallback): "platform" (an EPlatform id) and "open_id";
 * - a wakeup from the QQ game hall (wakeUpFromHall): "from_hall" = true and "open_id".
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.tools.Logger;

import java.util.UUID;

public class WGPlatform {
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_OPEN_ID = "open_id";
    public static final String EXTRA_NICKNAME = "nickname";
    public static final String EXTRA_FROM_HALL = "from_hall";
    /** The stand-in's own flags for QQ, where the platform names none. */
    public static final int FLAG_QQ_NOT_INSTALLED = 1004;
    public static final int FLAG_QQ_USER_CANCEL = 1001;
    /** The login request code is this plus the platform id. */
    private static final int REQUEST_LOGIN = 0x4D00;

    private static Activity sActivity;
    private static WGPlatformObserver sObserver;
    private static int sPermission;
    private static int sWakeupPlatform;
    private static String sWakeupOpenId;

    public static void Initialized(Activity activity, MsdkBaseInfo baseInfo) {
        if (sActivity == null || sActivity.isFinishing() || sActivity.isDestroyed()) {
            sActivity = activity;
        }
        Logger.d("Initialized qqAppId: " + baseInfo.qqAppId + ", wxAppId: " + baseInfo.wxAppId);
    }

    public static boolean IsDifferentActivity(Activity activity) {
        return sActivity != activity;
    }

    public static void onDestory(Activity activity) {
        if (sActivity == activity) {
            sActivity = null;
        }
    }

    public static void WGSetPermission(int permission) {
        sPermission = permission;
    }

    public static void WGSetObserver(WGPlatformObserver observer) {
        sObserver = observer;
    }

    public static boolean WGIsPlatformInstalled(EPlatform platform) {
        try {
            sActivity.getPackageManager().getPackageInfo(packageOf(platform.val()), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void WGLogin(EPlatform platform) {
        if (platform == EPlatform.ePlatform_None) {
            loginWithRecord(false);
        } else if (!WGIsPlatformInstalled(platform)) {
            notifyLogin(platform == EPlatform.ePlatform_Weixin ? 2000 : FLAG_QQ_NOT_INSTALLED, platform.val(), "not installed");
        } else {
            startLogin(platform.val(), false);
        }
    }

    public static void WGQrCodeLogin(EPlatform platform) {
        startLogin(platform.val(), true);
    }

    public static void WGLoginWithLocalInfo() {
        loginWithRecord(true);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        int platform = requestCode - REQUEST_LOGIN;
        if (platform != WeGame.QQPLATID && platform != WeGame.WXPLATID) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_OPEN_ID) != null) {
            saveRecord(platform, data.getStringExtra(EXTRA_OPEN_ID), data.getStringExtra(EXTRA_NICKNAME));
            notifyLogin(0, platform, "");
        } else {
            notifyLogin(platform == WeGame.WXPLATID ? 2002 : FLAG_QQ_USER_CANCEL, platform, "user cancel");
        }
    }

    public static int WGGetLoginRecord(LoginRet ret) {
        SharedPreferences record = record();
        ret.platform = record.getInt(EXTRA_PLATFORM, 0);
        ret.open_id = record.getString(EXTRA_OPEN_ID, null);
        ret.pf = record.getString("pf", null);
        ret.pf_key = record.getString("pf_key", null);
        for (int type = 1; type <= 5; type++) {
            ret.tokens.put(type, record.getString("token_" + type, null));
        }
        return ret.platform;
    }

    public static void WGLogout() {
        record().edit().clear().commit();
    }

    public static void WGQueryQQMyInfo() {
        queryMyInfo(WeGame.QQPLATID);
    }

    public static void WGQueryWXMyInfo() {
        queryMyInfo(WeGame.WXPLATID);
    }

    public static void handleCallback(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_PLATFORM) && intent.getStringExtra(EXTRA_OPEN_ID) != null) {
            wakeup(intent.getIntExtra(EXTRA_PLATFORM, 0), intent.getStringExtra(EXTRA_OPEN_ID));
        }
    }

    public static boolean wakeUpFromHall(Intent intent) {
        if (intent == null || !intent.getBooleanExtra(EXTRA_FROM_HALL, false)) {
            return false;
        }
        wakeup(EPlatform.ePlatform_QQHall.val(), intent.getStringExtra(EXTRA_OPEN_ID));
        return true;
    }

    public static boolean WGSwitchUser(boolean switchToWakeupUser) {
        if (!switchToWakeupUser || sWakeupOpenId == null) {
            return false;
        }
        saveRecord(sWakeupPlatform, sWakeupOpenId, null);
        sWakeupOpenId = null;
        notifyLogin(0, sWakeupPlatform, "");
        return true;
    }

    public static void onRestart() {
        Logger.d("onRestart");
    }

    public static void onResume() {
        Logger.d("onResume");
    }

    public static void onPause() {
        Logger.d("onPause");
    }

    public static void onStop() {
        Logger.d("onStop");
    }

    private static String packageOf(int platform) {
        return platform == WeGame.QQPLATID ? "com.tencent.mobileqq" : "com.tencent.mm";
    }

    private static SharedPreferences record() {
        return sActivity.getSharedPreferences("msdk_login_record", Context.MODE_PRIVATE);
    }

    /** Saves the account with fresh tokens: types 1 and 2 for QQ, 3 and 5 for WeChat. */
    private static void saveRecord(int platform, String openId, String nickname) {
        SharedPreferences.Editor editor = record().edit().clear()
                .putInt(EXTRA_PLATFORM, platform)
                .putString(EXTRA_OPEN_ID, openId)
                .putString(EXTRA_NICKNAME, nickname)
                .putString("pf", packageOf(platform))
                .putString("pf_key", UUID.randomUUID().toString());
        // The tokens saved here are random UUIDs made on the device. They are not access tokens
        // granted by QQ or WeChat at login, as the real platform's are, so no service will accept
        // them.
        for (int type : platform == WeGame.QQPLATID ? new int[] {1, 2} : new int[] {3, 5}) {
            editor.putString("token_" + type, UUID.randomUUID().toString());
        }
        editor.commit();
    }

    private static void startLogin(int platform, boolean qrCode) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setPackage(packageOf(platform)).putExtra("qr_code", qrCode);
        sActivity.startActivityForResult(intent, REQUEST_LOGIN + platform);
    }

    private static void loginWithRecord(boolean newTokens) {
        SharedPreferences record = record();
        int platform = record.getInt(EXTRA_PLATFORM, 0);
        if (platform == 0) {
            notifyLogin(-2, 0, "no login record");
            return;
        }
        if (newTokens) {
            saveRecord(platform, record.getString(EXTRA_OPEN_ID, null), record.getString(EXTRA_NICKNAME, null));
        }
        notifyLogin(0, platform, "");
    }

    private static void notifyLogin(int flag, int platform, String desc) {
        LoginRet ret = new LoginRet();
        if (flag == 0) {
            WGGetLoginRecord(ret);
        }
        ret.flag = flag;
        ret.platform = platform;
        ret.desc = desc;
        sObserver.OnLoginNotify(ret);
    }

    private static void queryMyInfo(int platform) {
        SharedPreferences record = record();
        RelationRet ret = new RelationRet();
        ret.platform = platform;
        if (record.getInt(EXTRA_PLATFORM, 0) == platform) {
            PersonInfo me = new PersonInfo();
            me.openId = record.getString(EXTRA_OPEN_ID, null);
            me.nickName = record.getString(EXTRA_NICKNAME, null);
            ret.persons.add(me);
        } else {
            ret.flag = -1;
            ret.desc = "not logged in on this platform";
        }
        sObserver.OnRelationNotify(ret);
    }

    /** Flag 0 for the saved account, 3001 with none saved, 3003 for another one, which is kept for WGSwitchUser. */
    private static void wakeup(int platform, String openId) {
        String saved = record().getString(EXTRA_OPEN_ID, null);
        WakeupRet ret = new WakeupRet();
        ret.platform = platform;
        ret.open_id = openId;
        if (saved == null) {
            ret.flag = 3001;
        } else if (saved.equals(openId)) {
            ret.flag = 0;
        } else {
            ret.flag = 3003;
            sWakeupPlatform = platform == EPlatform.ePlatform_QQHall.val() ? WeGame.QQPLATID : platform;
            sWakeupOpenId = openId;
        }
        sObserver.OnWakeupNotify(ret);
    }
}
