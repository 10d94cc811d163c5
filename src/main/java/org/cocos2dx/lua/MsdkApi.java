/*
 * Connects the game's activity to the WGPlatform login SDK through static methods. init stores the
 * activity, fills in app credentials and registers an MsdkCallback observer. After that, the
 * handle* methods pass activity lifecycle events and intents to the SDK. Login, logout and profile
 * queries return nothing, so their outcomes come back through the observer, while getLoginRecord
 * and getLoginRecordJson read the stored login at once. All methods share the static app_activity,
 * so init must run before checkReduplicateInstance or handleDestroy.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.tools.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public class MsdkApi {

	/**
	 * Set only by init and read by checkReduplicateInstance and handleDestroy, so init has to run
	 * before either of them.
	 */
	private static Activity app_activity;

	public static final void init(Activity activity) {
		//Inst the Share variable
		app_activity = activity;
		MsdkBaseInfo baseInfo = new MsdkBaseInfo();        
        baseInfo.qqAppId = "YOUR_QQ_APP_ID";               //手Q互联或应用宝的AppId
        baseInfo.qqAppKey = "YOUR_QQ_APP_KEY";              //手Q互联或应用宝的AppKey
        baseInfo.wxAppId = "YOUR_WX_APP_ID";               //微信开放平台或应用宝的AppId
        baseInfo.msdkKey = "YOUR_MSDK_KEY";  //应用宝的MsdkKey
        baseInfo.offerId =  "YOUR_OFFER_ID";  //应用宝的offerId
        // Credentials are set on baseInfo before this call, and the permission and observer are
        // set after it; the observer is built with this same activity for its own callbacks.
        WGPlatform.Initialized(app_activity, baseInfo);
       
		//设置其打开的权限
		WGPlatform.WGSetPermission(0xFFFFFF);
        
        //设置回调
        WGPlatform.WGSetObserver(new MsdkCallback(app_activity));
	}

	/**
	 * A duplicate activity still passes its launching intent to handleCallback before it finishes,
	 * so the result that intent carries reaches the SDK.
	 */
	public static final void checkReduplicateInstance() {
		// 判断是不是当前多账号环境的Activity唤起,并关闭重复的Activity
		if (WGPlatform.IsDifferentActivity(app_activity)) {
			 Logger.d("Warning!Reduplicate game activity was detected.Activity will finish immediately.");
	         Logger.d(app_activity.getIntent());
	         WGPlatform.handleCallback(app_activity.getIntent());
	         app_activity.finish();
		}
	}

	/**
	 * An intent from the hall is only logged, and any other intent is handed to handleCallback.
	 */
	public static final void handleIntent(Intent intent) {
		//检测Wakeup事件,多账号相关
		if (WGPlatform.wakeUpFromHall(intent)) {
			Logger.d("LoginPlatform is Hall");
			Logger.d(intent);
		}else{
			Logger.d("LoginPlatform is not Hall");
			Logger.d(intent);
			WGPlatform.handleCallback(intent);
		}
	}

	/*
	 * 微信QQ登陆成功后后台处理回调,必须调用
	 */
	public static final void handleActivityResult(int requestCode, int resultCode, Intent data) {		
		// The host activity should call this from its own onActivityResult, passing its three
		// arguments unchanged.
		WGPlatform.onActivityResult(requestCode, resultCode , data);
        Logger.d("onActivityResult");
	}

	/**
	 * handleRestart, handleResume, handlePause and handleStop each pass one lifecycle event to the
	 * SDK and keep no state; handleDestroy also passes the stored activity.
	 */
	public static final void handleRestart() {			
		WGPlatform.onRestart();
	}

	public static final void handleResume() {		
		WGPlatform.onResume();
	}

	public static final void handlePause() {	
		WGPlatform.onPause();
	}
	
	public static final void handleStop() {		
		WGPlatform.onStop();
	}

	public static final void handleDestroy() {
		WGPlatform.onDestory(app_activity);
        Logger.d("onDestroy");
	}

	/**
	 * MsdkCallback's SendThread calls these on the GL thread with the platform id, the SDK result
	 * flag and a description string.
	 */
	public static native void NativeLoginReturn(int platform,int ret_code,String info);
    public static native void NativeWakeupReturn(int platform,int ret_code,String info);

	/**
	 * Gives an answer at once and starts no login, unlike the login calls below.
	 */
	public static final boolean WeiXinInstalled() {
		Logger.d("Weixin install check");
		return WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin);
	}

	/**
	 * The login result is not returned here; it arrives later through the registered observer's
	 * OnLoginNotify.
	 */
	public static final void WeiXinLogin() {
		Logger.d("Login WeiXin");
		WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
	}

	public static final void WeiXinLoginQR() {
		Logger.d("Login QR");
		WGPlatform.WGQrCodeLogin(EPlatform.ePlatform_Weixin);
	}

	public static final void QQLogin() {
		Logger.d("Login QQ");
		WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
	}

	public static final boolean QQInstalled() {
		Logger.d("QQ install check");
		return WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_QQ);
	}

	/**
	 * Passing ePlatform_None names neither QQ nor Weixin in the login request.
	 */
	public static final void loginAuto() {
		Logger.d("Login auto");
		WGPlatform.WGLogin(EPlatform.ePlatform_None);
	}

	public static final void logout() {
		Logger.d("Logout");
		WGPlatform.WGLogout();
	}
	
	/*
	 * 切换平台,会踢掉原平台
	 */
	public static final boolean switchUser(boolean will_switch){
		// Passes will_switch to the SDK and returns its boolean unchanged.
		return WGPlatform.WGSwitchUser(will_switch);
	}
	
	/*
	 * 取得登陆记录
	 */
	public static final HashMap<String,String> getLoginRecord() {
		// WGGetLoginRecord fills info and returns a platform id, and the map's keys depend on that
		// id. A QQ record yields platform, open_id, pf, pf_key, access_token and pay_token. A
		// Weixin record has refresh_token in place of pay_token. Any other id yields only
		// platform=NONE.
		LoginRet info = new LoginRet();
		int platform = WGPlatform.WGGetLoginRecord(info);
		HashMap<String,String> ret = new HashMap<String,String>();
		// 令牌类型: 1 QQ access, 2 QQ pay, 3 微信 access, 5 微信 refresh
		if(platform == WeGame.QQPLATID){
		    ret.put("platform","QQ");
			// Concatenating with an empty string turns a null field into the text "null" instead
			// of a null map value.
			ret.put("open_id",""+info.open_id);
			ret.put("pf",""+info.pf);
			ret.put("pf_key",""+info.pf_key);
			ret.put("access_token",""+info.getTokenByType(1)); 
			ret.put("pay_token",""+info.getTokenByType(2));
		}else if(platform == WeGame.WXPLATID){
		    ret.put("platform","WEIXIN");
			ret.put("open_id",""+info.open_id);
			ret.put("pf",""+info.pf);
			ret.put("pf_key",""+info.pf_key);
			ret.put("access_token",""+info.getTokenByType(3)); 
			ret.put("refresh_token",""+info.getTokenByType(5)); 
		}else{
		    ret.put("platform","NONE");
		}
		Logger.d("platform: " + ret.get("platform"));
		return ret;
	}
	
	/*
	 * 取得登陆记录
	 */
	public static final String getLoginRecordJson() {
		
		// Turns the same map into one JSON object string, so with no login record the result is
		// {"platform":"NONE"}; the order of keys follows the HashMap and is not fixed.
		HashMap<String,String> record = getLoginRecord();
		JSONObject object = new JSONObject(record);
		String ret = object.toString();
		
		Logger.d("platform: " + record.get("platform"));
	
		return ret;
	}
	
	/*
	 * 刷新Token
	 */
	public static final void loginWithLocalInfo(){
		WGPlatform.WGLoginWithLocalInfo();
	}
	
	/*
	 * 微信个人信息
	 */
	public static final void wxMyInfo(){
		// MsdkCallback.OnLoginNotify calls this after a successful Weixin login, and calls
		// qqMyInfo after a successful QQ login.
		WGPlatform.WGQueryWXMyInfo();
	}

	public static final void qqMyInfo(){
		WGPlatform.WGQueryQQMyInfo();
	}

}
