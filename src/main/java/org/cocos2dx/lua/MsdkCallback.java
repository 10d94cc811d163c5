/*
 * Receives the SDK notifications for the observer that MsdkApi.init registers and sends each
 * result one of two ways. Login and wakeup results are wrapped in a SendThread and posted to the
 * cocos2d-x GL thread, where they reach native code through MsdkApi's native methods. Share,
 * relation, feedback, location and card results become text and go out as a local broadcast with
 * action LOCAL_ACTION and extra "Result". The constructor sets the static activity and broadcast
 * manager that both ways use, and the two crash hooks return extra text and bytes to the SDK.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.CardRet;
import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.msdk.tools.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

class MsdkCallback implements WGPlatformObserver{

    /**
     * Must be a Cocos2dxActivity, because send_login_result and send_wakeup_result cast it; any
     * other Activity type makes those casts throw ClassCastException.
     */
    static public Activity mainActivity;
    public static final String LOCAL_ACTION = "org.cocos2dx.lua.AppActivity";
    /**
     * Stays null until the constructor runs, and while it is null sendResult drops every result.
     */
    private static LocalBroadcastManager lbm;

    MsdkCallback(Activity activity)
    {
        mainActivity = activity;
        // getInstance receives the application context, so the manager is not tied to this
        // activity object.
        lbm = LocalBroadcastManager.getInstance(mainActivity.getApplicationContext());
    }

    /**
     * Carries one login or wakeup result to the GL thread; run calls the native method that
     * matches _type, and any _type other than the two used here makes run do nothing.
     */
    private static class SendThread implements Runnable {
        private int _platform;
        private int _ret_code;
        private String _info;
        private int _type;//0表示login，1表示wakeup的回调
        public SendThread (int platform,int ret_code,String info,int type)
        {
            _platform = platform;
            _ret_code = ret_code;
            _info = info;
            _type = type;
        }

        public void run() {
            if(_type == 0){
                MsdkApi.NativeLoginReturn(_platform,_ret_code, _info);
            }else if(_type == 1){
                MsdkApi.NativeWakeupReturn(_platform,_ret_code, _info);
            }
        }
    }

    /**
     * The native call happens inside runOnGLThread, so it runs on the cocos2d-x GL thread no
     * matter which thread calls this method.
     */
    public static void send_login_result(int platform,int ret_code,String info) {
        Cocos2dxActivity act = (Cocos2dxActivity) mainActivity;
        act.runOnGLThread(new SendThread(platform,ret_code,info,0));
    }

    public static void send_wakeup_result(int platform,int ret_code,String info) {
        Cocos2dxActivity act = (Cocos2dxActivity) mainActivity;
        act.runOnGLThread(new SendThread(platform,ret_code,info,1));
    }

    /**
     * The broadcast stays inside this app; a receiver registered for LOCAL_ACTION reads the text
     * from the "Result" extra.
     */
    public static void sendResult(String result) {
        if(lbm != null) {
            Intent intent = new Intent(LOCAL_ACTION);
            intent.putExtra("Result", result);
            Logger.d("send: " + result);
            lbm.sendBroadcast(intent);

        }
    }

    /*
     *  登录回调
     */
    @Override
    public void OnLoginNotify(LoginRet ret)
    {
        // Every case sends the platform and flag to native code. Success sends an empty
        // description. Every failure, including unknown flags, sends ret.desc with "--" appended,
        // so a desc of "timeout" arrives as "timeout--" and a null desc as "null--".
        switch(ret.flag)
        {
            case 0:
                //登录成功
                Logger.d("登录成功");
                send_login_result(ret.platform,ret.flag,"");

                // After a QQ or Weixin success, the MidasPayment login starts and the matching
                // profile query is issued; a success on any other platform only notifies native
                // code.
                if(ret.platform == WeGame.QQPLATID)
                {
                    MidasPayment.getInstance().midasLogin();
                    MsdkApi.qqMyInfo();
                }
                else if(ret.platform == WeGame.WXPLATID)
                {
                    MidasPayment.getInstance().midasLogin();
                    MsdkApi.wxMyInfo();
                }
                break;

            // Each named failure case differs from default only in the tag it logs, and sends
            // native code the same data.
            case 2004://微信登录失败
                Logger.d("eFlag_WX_LoginFail");

                Logger.d(ret.desc);
                send_login_result(ret.platform,ret.flag,ret.desc + "--");

                break;

            case 1003://无网络或网络不可用
                Logger.d("eFlag_Login_NetworkErr");

                Logger.d(ret.desc);
                send_login_result(ret.platform,ret.flag,ret.desc + "--");

                break;

            case 2002://微信用户取消授权
                Logger.d("eFlag_WX_UserCancel");

                Logger.d(ret.desc);
                send_login_result(ret.platform,ret.flag,ret.desc + "--");

                break;

            case 2000://微信未安装
                Logger.d("eFlag_WX_NotInstall");

                Logger.d(ret.desc);
                send_login_result(ret.platform,ret.flag,ret.desc + "--");

                break;

            case 2001://微信版本太低
                Logger.d("eFlag_WX_NotSupportApi");

                Logger.d(ret.desc);
                send_login_result(ret.platform,ret.flag,ret.desc + "--");

                break;

            case 3005://防沉迷登录失败，需要帮用户实名认证
                Logger.d("eFlag_Need_Realname_Auth");

                Logger.d(ret.desc);
                send_login_result(ret.platform,ret.flag,ret.desc + "--");

                break;

            case -3://白名单之外的用户禁止游戏
                Logger.d("eFlag_NotInWhiteList");

                Logger.d(ret.desc);
                send_login_result(ret.platform,ret.flag,ret.desc + "--");

                break;

            case -2://本地票据刷新失败
                Logger.d("eFlag_Local_Invalid");

                Logger.d(ret.desc);
                send_login_result(ret.platform,ret.flag,ret.desc + "--");

                break;
            default:
                Logger.d("LOGIN_ERROR_UNDEFINED");

                //记录错误码
                send_login_result(ret.platform,ret.flag,ret.desc + "--");

                break;
        }
    }


    /*
     *	分享
     */
    @Override
    public void OnShareNotify(ShareRet ret)
    {
        Logger.d("called");

        String result = "";

        // Flag 0 is success, and any other flag falls to default, which also logs desc; in both
        // cases the broadcast is a heading, a newline, then ret.toString().
        switch(ret.flag)
        {
            case 0://分享成功
                result = "Share success\n" + ret.toString();
                break;

            default:
                Logger.d(ret.desc);
                result = "Share faild: \n" + ret.toString();
                break;

        }

        sendResult(result);

    }

    /*
     *	唤醒回调
     */
    @Override
    public void OnWakeupNotify(WakeupRet ret)
    {
        Logger.d("called");
        Logger.d(ret.toString() + ":" + "flag:" + ret.flag);
        Logger.d(ret.toString() + "desc:" +ret.desc);
        Logger.d(ret.toString() + "platform:" +ret.platform);
        // Flags 0 and 3004 both take the success branch. Every branch, including the final else,
        // sends the same platform, flag and desc-plus-"--" to native code, so the branches differ
        // only in what they log.
        if(0 == ret.flag || 3004 == ret.flag)
        {
            Logger.d("eFlag_Succ");

            send_wakeup_result(ret.platform,ret.flag,ret.desc + "--");

            if(EPlatform.ePlatform_Weixin.val() == ret.platform)
            {
                //这里添加分享微信后serviceName的获取和第三方微信checktoken逻辑
            }
            else if(EPlatform.ePlatform_QQ.val() == ret.platform)
            {
                //这里添加分享QQ后serviceName的获取和第三方QQcheckToken逻辑
            }
            else if(EPlatform.ePlatform_QQHall.val() == ret.platform)
            {
                //多账号的openId获取
            }
        }
        else if(3002 == ret.flag)
        {
            Logger.d("eFlag_UrlLogin");
            send_wakeup_result(ret.platform,ret.flag,ret.desc + "--");
        }
        else if(ret.flag == 3003)
        {
            Logger.d("eFlag_NeedSelectAccount");
            send_wakeup_result(ret.platform,ret.flag,ret.desc + "--");
        }
        else if(ret.flag == 3001)
        {
            Logger.d("eFlag_NeedLogin");
            send_wakeup_result(ret.platform,ret.flag,ret.desc + "--");
            //这里处理拉起QQ或者微信重新登陆的逻辑
        }
        else
        {
            Logger.d("LOGIN_ERROR_UNDEFINED");

            send_wakeup_result(ret.platform,ret.flag,ret.desc + "--");
            //这里处理拉起QQ或者微信重新登陆的逻辑
        }
    }

    /*
     *  QQ/微信好友
     */
    @Override
    public void OnRelationNotify(RelationRet relationRet)
    {
        // The full text is broadcast before the flag is checked, so receivers get failures as well
        // as successes.
        String result = relationRet.toString();
        Logger.d("OnRelationNotify::" + result);

        //取出回调结果进行展示
        sendResult(result);

        switch (relationRet.flag)
        {
            case 0:
                // On flag 0 only the first person is read, and of its fields only nickName is
                // logged. An empty list reads nothing.
                if (relationRet.persons.isEmpty()) {
                    break;
                }
                String gender = relationRet.persons.get(0).gender;
                String nickName = relationRet.persons.get(0).nickName;
                String openId = relationRet.persons.get(0).openId;
                String pictureLarge= relationRet.persons.get(0).pictureLarge;
                String pictureMiddle = relationRet.persons.get(0).pictureMiddle;
                String pictureSmall = relationRet.persons.get(0).pictureSmall;
                Logger.d("nickName::" + nickName);
        }
    }

    @Override
    public void OnFeedbackNotify(int flag, String desc) {
        // For example, flag 0 with desc "ok" gives "flag: 0; desc: ok;".
        String result = String.format(Locale.CHINA, "flag: %d; desc: %s;", flag, desc);
        Logger.d(result);

        //取出回调结果进行展示
        sendResult(result);
    }

    @Override
    public String OnCrashExtMessageNotify() {

        Logger.d(String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));
        Date nowTime = new Date();
        // Formats the current time to the second in the device's default time zone, and the result
        // is appended to the returned message.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return "new Upload extra crashing message for bugly on " + time.format(nowTime);
    }

    @Override
    public void OnLocationNotify(RelationRet relationRet) {

        Logger.d(relationRet);
        // Broadcasts the whole result text without checking its flag.
        sendResult(relationRet.toString());
    }

    @Override
    public void OnLocationGotNotify(LocationRet locationRet) {

        Logger.d(locationRet.toString());

        // Builds four lines of the form label: value, separated by newlines; longitude and
        // latitude use Java's default conversion of numbers to text.
        String result = "flag: " + locationRet.flag +
                "\nplatform: " + locationRet.platform +
                "\nlongitude: " + locationRet.longitude +
                "\nlatitude: " + locationRet.latitude;

        sendResult(result);
    }

    @Override
    public void OnAddWXCardNotify(CardRet ret) {

        Logger.d(ret.toString());

        // Only flag 0 counts as success; any other flag broadcasts the same failure message, so
        // the specific error appears only in the log.
        if (ret.flag == 0) {
            sendResult("插卡请求成功");
            Logger.d(ret.toString());
        } else {
            sendResult("插卡失败，系统其他错误");
            Logger.d(ret.toString());
        }
    }

    @Override
    public byte[] OnCrashExtDataNotify()
    {
        // getBytes() with no argument encodes the fixed message in the platform default charset.
        return ("OnCrashExtDataNotify test crash java").getBytes();
    }
}; // class MsdkCallback
