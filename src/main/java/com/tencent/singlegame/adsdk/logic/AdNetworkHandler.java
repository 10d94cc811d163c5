/*
 * Fetches ad configuration over HTTP, parses it into public fields, and sends pipe-separated
 * statistic lines. Requests are built as ServiceParameters wrapped in a Request and handed to the
 * BussinessHandler looper: ad-list requests go as messages, while cache reads and logs go as
 * posted runnables. Replies come back through updateAsyncResult, matched by token. Cached and live
 * replies both pass through parseServiceResult, which stores the two JSON payloads and fills image
 * URLs, display limits and the game list through parseData, after which registered listeners are
 * told. setLoginData supplies the identity fields that every request and log reads; until it runs
 * they are null.
 */
package com.tencent.singlegame.adsdk.logic;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Message;
import android.webkit.URLUtil;

import com.tencent.singlegame.adsdk.AdSDKInner;
import com.tencent.singlegame.adsdk.core.AsyncServiceTask;
import com.tencent.singlegame.adsdk.core.BussinessHandler;
import com.tencent.singlegame.adsdk.core.IAsyncServiceTaskListener;
import com.tencent.singlegame.adsdk.core.NetworkManager;
import com.tencent.singlegame.adsdk.core.Request;
import com.tencent.singlegame.adsdk.core.ServiceParameters;
import com.tencent.singlegame.adsdk.core.ServiceResult;
import com.tencent.singlegame.adsdk.core.data.ParseUtil;
import com.tencent.singlegame.adsdk.core.image.ImageManager;
import com.tencent.singlegame.adsdk.utils.LogUtils;
import com.tencent.singlegame.adsdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdNetworkHandler implements IAsyncServiceTaskListener {

	/**
	 * Context given to each Request and used for the package name and network queries in the logs.
	 */
	private Context mContext;

	private static AdNetworkHandler sInstance = null;

	public  String mAppIdType;
	public  String mAppId;
	public  String mOpenId;
	public  int    mLoginType;

	/**
	 * Object parsed from the dataAdsInfo string; it stays null until the first successful parse,
	 * which is what isAdDataReady tests.
	 */
	public JSONObject mDefalutAdsJson;
	/**
	 * Array parsed from dataAdsGameInfo; parseGameloadInfo indexes it by position.
	 */
	public JSONArray  mDefalutGameInfoJson;
	/**
	 * Copy-on-write lists give any iterator a snapshot, so readers elsewhere are not disturbed
	 * while these lists are cleared and refilled.
	 */
	public CopyOnWriteArrayList<GameItem> mGameItemList = new CopyOnWriteArrayList<GameItem>();

	/**
	 * Parallel lists filled together by parseGameloadInfo: entry i of each comes from the same
	 * game-info object.
	 */
	public CopyOnWriteArrayList<String> mGameInfoAppidList = new CopyOnWriteArrayList<String>();
	public CopyOnWriteArrayList<String> mGameInfoAppNameList = new CopyOnWriteArrayList<String>();

	/**
	 * Image URLs start as empty strings and are replaced by whatever ParseUtil returns for their
	 * keys once ad data parses.
	 */
	public  String floatingImgUrl          = "";
	public  String hScreenImgUrl           = "";
	public  String vScreenImgUrl           = "";
	public  String hStopImgUrl             = "";
	public  String vStopImgUrl             = "";
	public  String hStartImgUrl            = "";
	public  String vStartImgUrl            = "";
	/**
	 * Display limits read as longs from the ad JSON; they stay zero until a parse runs.
	 */
	public  long   stopDisplayFrequency    = 0;
	public  long   stopNoLongerShow        = 0;
	public  long   actionDisplayFrequency  = 0;
	public  long   actionNoLongerShow      = 0;

	/**
	 * Built once with the fixed keys; the identity and time keys are added again on every
	 * after-login send.
	 */
	private ServiceParameters afterLoginRequestparams;

	private static boolean bBeforeLoginRequestHasSend = false;
	/**
	 * Set while an after-login request is waiting for its reply, so sendAfterLoginAdRequest
	 * ignores repeat calls; updateAsyncResult clears it.
	 */
	private static boolean bAfterLoginRequestHasSend = false;

	private static final String REQUEST_ADLIST_URI = "https://apps.game.qq.com/idataManagement/gameads/GetSDKAdsInfo.php";
	private static final String REQUEST_TLOG_URI   = "https://apps.game.qq.com/idataManagement/gameads/UdpClientTlog.php";

	/**
	 * Tokens tie each asynchronous reply to its request in updateAsyncResult.
	 */
	private static final String TOKEN_GET_ADLIST_BEFORELOGIN = "BEFORE_LOGIN_REQUEST_ADLIST";
	private static final String TOKEN_GET_ADLIST_AFTERLOGIN = "AFTER_LOGIN_REQUEST_ADLIST";
	private static final String TOKEN_TLOG_STAT = "";

	private Map<String, IAdNetworkHandlerListener> listeners = new HashMap<String, IAdNetworkHandlerListener>();

	private AdNetworkHandler(Context context) {
		this.mContext = context;
		
	}

	/**
	 * Only the context from the first call is kept; the context argument of every later call is
	 * ignored.
	 */
	public static AdNetworkHandler getInstance(Context context) {
		
		if (null == sInstance) {

			sInstance = new AdNetworkHandler(context);
		}

		return sInstance;
	}

	/**
	 * Keys are compared exactly and the first listener under a key wins; registering another
	 * listener under the same key leaves the old one in place.
	 */
	public void registerNetworkDataListener(String theKey,IAdNetworkHandlerListener listener){
		try {
			if (!listeners.containsKey(theKey)) {
				listeners.put(theKey, listener);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Unlike registration, removal ignores case, so unregistering "Menu" also removes a listener
	 * registered as "menu".
	 */
	public void unregisterNetworkDataListener(String theKey){
		try {
			Iterator<Entry<String, IAdNetworkHandlerListener>> iterator = listeners.entrySet().iterator();
			while (iterator.hasNext()) {
				String key1 = iterator.next().getKey();
				if (key1.equalsIgnoreCase(theKey)) {
					iterator.remove();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * A listener that throws ends the loop, and the listeners after it are silently skipped.
	 */
	public void notifyNetworkDataListener(){
		try {
			for (Entry<String, IAdNetworkHandlerListener> item : listeners.entrySet()) {
				IAdNetworkHandlerListener l = item.getValue();
				l.onNetworkAdDataGet();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Values are stored as given, and each later request or log reads them when it is built.
	 */
	public void setLoginData(String appidType,String appid,String openid,int loginType){
		mAppIdType = appidType;
		mAppId	   = appid;
		mOpenId	   = openid;
		mLoginType = loginType;

		LogUtils.i("appIdType:"+appidType+",appId:"+appid+",openId:"+openid);
	}

	/**
	 * Runs on the handler thread: it builds the same parameter set as a live request, but with
	 * loginStatus "0" and an empty adType. It looks up the cached JSON reply and parses it, but it
	 * does not notify listeners.
	 */
	public void setAdDataFromCache(){//before login:use cache
		BussinessHandler mHandler = BussinessHandler.getInstance();
		Runnable runnable = new Runnable() {
			public void run() {
				try {
					ServiceParameters parameters = new ServiceParameters();
					parameters.add("appidType", getAppIdType());//before login
					parameters.add("appid", getAppId());//before login
					parameters.add("openid", getOpenId());//before login
					parameters.add("platform", AdSDKInner.getInstance().getAppPlatId());
					parameters.add("channel", AdSDKInner.getInstance().getAppChannel());
					parameters.add("sdkversion", "0.1");
					parameters.add("clientTime", String.valueOf(System.currentTimeMillis()));//before login
					parameters.add("loginStatus","0");//before login
					parameters.add("adType","");

					// fetchFromJsonCache looks up by this exact string, so any change to a
					// parameter value, including clientTime, or to its encoding changes which
					// entry is read.
					String urlKey = AdNetworkHandler.REQUEST_ADLIST_URI + Request.encodeParameters(parameters, true);
					urlKey += "?method=GET";

					Request request = new Request(mContext,
							REQUEST_ADLIST_URI,
							false,
							parameters
					);

					ServiceResult serviceResult = request.fetchFromJsonCache(urlKey);

					parseServiceResult(serviceResult);
				} catch (Exception e) {
				}
			}
		};
		mHandler.post(runnable);
	}

	/**
	 * Not guarded by a flag; the reply reaches updateAsyncResult under the before-login token.
	 */
	public void sendBeforeLoginAdRequest() {

		ServiceParameters parameters = new ServiceParameters();
		parameters.add("appidType", getAppIdType());//before login
		parameters.add("appid", getAppId());//before login
		parameters.add("openid", getOpenId());//before login
		parameters.add("platform", AdSDKInner.getInstance().getAppPlatId());
		parameters.add("channel", AdSDKInner.getInstance().getAppChannel());
		parameters.add("sdkversion", "0.1");
		parameters.add("clientTime", String.valueOf(System.currentTimeMillis()));//before login
		parameters.add("loginStatus",getLoginType());
		parameters.add("adType","0");//0:外显广告|1:动作广告

		Request request = new Request(mContext,
				AdNetworkHandler.REQUEST_ADLIST_URI,
				true,
				parameters
				);

		AsyncServiceTask task = request.makeAsyncTask(TOKEN_GET_ADLIST_BEFORELOGIN, this);

		// A queued but not yet handled request of the same kind is dropped first, so repeated
		// calls leave at most one of them waiting.
		BussinessHandler.getInstance().getHandler().removeMessages(769);
		// Message.obtain takes a pooled message; the null check falls back to a new one.
		Message message = Message.obtain();
		if (message == null) {
			message = new Message();
		}
		message.what = 769;
		message.obj = task;
		BussinessHandler.getInstance().sendMessageToLooper(message);

	}	
	
	/**
	 * The flag is set before the request is queued, so calls made while a reply is pending do
	 * nothing; it is cleared when the reply arrives, whether or not the reply was usable.
	 */
	public void sendAfterLoginAdRequest(){

		
		if(!bAfterLoginRequestHasSend){
			bAfterLoginRequestHasSend = true;
			// The platform, channel, SDK version and adType keys are added only on the first send,
			// because these parameters are reused across sends.
			if(afterLoginRequestparams == null){

				afterLoginRequestparams = new ServiceParameters();
				afterLoginRequestparams.add("platform", AdSDKInner.getInstance().getAppPlatId());
				afterLoginRequestparams.add("channel", AdSDKInner.getInstance().getAppChannel());
				afterLoginRequestparams.add("sdkversion", "0.1");
				afterLoginRequestparams.add("adType","1");
			}

			afterLoginRequestparams.add("appidType", getAppIdType());
			afterLoginRequestparams.add("appid", getAppId());
			afterLoginRequestparams.add("openid", getOpenId());
			afterLoginRequestparams.add("clientTime", String.valueOf(System.currentTimeMillis()));
			afterLoginRequestparams.add("loginStatus",getLoginType());

			Request request = new Request(mContext, REQUEST_ADLIST_URI, true, afterLoginRequestparams);
			AsyncServiceTask task = request.makeAsyncTask(TOKEN_GET_ADLIST_AFTERLOGIN, this);

			// No earlier message is removed here; the flag above is what stops duplicates.
			Message message = Message.obtain();
			if (message == null) {
				message = new Message();
			}
			message.what = 770;
			message.obj = task;
			BussinessHandler.getInstance().sendMessageToLooper(message);
		}
	}
 
	/**
	 * Builds one line of 19 fields joined by 18 pipes, the last field having no trailing pipe, and
	 * sends it as the sLog parameter half a second after posting. Field 13 holds the selected
	 * games' appids and field 14 their names.
	 */
	public void sendTLogStat(final int actionScene,final int actionType,final ArrayList<Integer> listLoadGame){

		BussinessHandler handler = BussinessHandler.getInstance();

		Runnable runnable = new Runnable() {
			public void run() {	
				ServiceParameters parameters = new ServiceParameters();
				StringBuilder builder = new StringBuilder();
				builder.append("GameSdkBgClickDown|");
				builder.append(Long.toString(System.currentTimeMillis()));builder.append("|");//当前时间
				builder.append(AdSDKInner.getInstance().getAppVersion());builder.append("|");//应用版本号
				builder.append("0.1");builder.append("|");//sdk版本号
				builder.append(getAppIdType());builder.append("|");
				builder.append(AdSDKInner.getInstance().getAppPlatId());builder.append("|");
				builder.append(getOpenId());builder.append("|");			// openid
				builder.append(String.valueOf(actionScene));builder.append("|");	// 广告场景
				builder.append(String.valueOf(actionType));builder.append("|");
				builder.append(AdSDKInner.getInstance().getAppChannel());builder.append("|");			//channel
				builder.append(getAppId());builder.append("|");				// appid
				builder.append(Utils.getAppPackageName(mContext));builder.append("|");		//包名
				// The two game lists are rebuilt from listLoadGame; if the game-info array is
				// missing or empty they keep their previous contents, and the log carries those
				// earlier games.
				parseGameloadInfo(listLoadGame);
				String strgameListId = "";
				// Each entry is followed by a semicolon, so appids "11" and "22" give "11;22;",
				// and an empty list gives an empty field.
				for (int i = 0; i < mGameInfoAppidList.size(); i++) {
					strgameListId += mGameInfoAppidList.get(i)+";";
				}
				LogUtils.i(strgameListId);
				//ArrayList 转换为拼接格式
				builder.append(strgameListId);builder.append("|");	
				String strgamePackname = "";
				for (String gamename : mGameInfoAppNameList) {
					strgamePackname += gamename+";";
				}
				LogUtils.i(strgamePackname);
				//ArrayList 转换为拼接格式
				builder.append(strgamePackname);builder.append("|");	
				builder.append(AdSDKInner.getInstance().getIMEI());builder.append("|");							//IMEI
				builder.append("android:"+Build.VERSION.RELEASE);builder.append("|");	//操作系统和版本
				builder.append(AdSDKInner.getInstance().getDeviceName());builder.append("|");								//手机名
				builder.append(NetworkManager.getNetworkOperatorType(mContext));builder.append("|");	//运营商
				builder.append(NetworkManager.getCurrentNetworkCode(mContext));//网络
				
				String sLog = builder.toString();
				parameters.add("sLog", sLog);

				LogUtils.i(" send  sendTLogStat:"+sLog);
				
				Request request = new Request(mContext,
						REQUEST_TLOG_URI,
						true,
						parameters
				);
				// Sent with no token or listener, so the reply is not read.
				request.sendServiceTaskWithNoResult();
				System.gc();
			}
		};
		handler.postDelay(runnable, 500);
	}

	/**
	 * Uses the same 19-field layout as sendTLogStat, but the action type is fixed at 5 and the two
	 * game fields hold only the downloaded game. For example, appid "11" and package "pkg" become
	 * "11;" and "pkg;". It neither reads nor changes the game-info lists, and it is posted without
	 * delay.
	 */
	public void sendDownloadTLogStat(final int actionScene,final String appidDownload,final String strDownloadPackageName){

		BussinessHandler handler = BussinessHandler.getInstance();

		Runnable runnable = new Runnable() {
			public void run() {	
				ServiceParameters parameters = new ServiceParameters();

				String strgameListId = "";
				String strgamePackname = "";
				String strcurrentTime = Long.toString(System.currentTimeMillis());
				String strappVer      = AdSDKInner.getInstance().getAppVersion();
				String strappIdType      = getAppIdType();
				String strappPlatfId      = AdSDKInner.getInstance().getAppPlatId();
				String strappOpenid      = getOpenId(); 
				String strappScene      = String.valueOf(actionScene);
				String strappActionType = String.valueOf(5);
				String strappChannl     = AdSDKInner.getInstance().getAppChannel();
				String strappId         = getAppId();
				String strappPackName   = Utils.getAppPackageName(mContext);
				strgameListId +=appidDownload+";";
				LogUtils.i(strgameListId);
				strgamePackname +=strDownloadPackageName+";";
				LogUtils.i(strgamePackname);

				String strPhoneIMEI = AdSDKInner.getInstance().getIMEI();
				String strappPlatOsVers = "android:"+Build.VERSION.RELEASE;
				String strphoneType        = AdSDKInner.getInstance().getDeviceName();
				String strNetworkOperator = NetworkManager.getNetworkOperatorType(mContext);
				String strNetworkType     = NetworkManager.getCurrentNetworkCode(mContext);


				StringBuilder builder = new StringBuilder();
				builder.append("GameSdkBgClickDown|");
				builder.append(strcurrentTime);						//当前时间
				builder.append("|");
				builder.append(strappVer);							//应用版本号
				builder.append("|");
				builder.append("0.1");//sdk版本号
				builder.append("|");
				builder.append(strappIdType);
				builder.append("|");
				builder.append(strappPlatfId);
				builder.append("|");
				builder.append(strappOpenid);						// openid
				builder.append("|");
				builder.append(strappScene);						// 广告场景
				builder.append("|");
				builder.append(strappActionType);
				builder.append("|");
				builder.append(strappChannl);						//channel
				builder.append("|");
				builder.append(strappId);							// appid
				builder.append("|");
				builder.append(strappPackName);						//包名
				builder.append("|");
				builder.append(strgameListId);				        // 下载游戏的appid
				builder.append("|");	
				builder.append(strgamePackname);					// 下载游戏的包名
				builder.append("|");	
				builder.append(strPhoneIMEI);						//IMEI
				builder.append("|");							
				builder.append(strappPlatOsVers);					//操作系统和版本
				builder.append("|");	
				builder.append(strphoneType);   					//手机名
				builder.append("|");								
				builder.append(strNetworkOperator);					//运营商
				builder.append("|");	
				builder.append(strNetworkType);         			//网络
				String sLog = builder.toString();
				parameters.add("sLog", sLog);
				LogUtils.i(" send  sendDownloadTLogStat:"+sLog);
				Request request = new Request(mContext, REQUEST_TLOG_URI, true, parameters );
				request.sendServiceTaskWithNoResult();
				System.gc();
			}
		};
		handler.post(runnable);
	}
	
	/**
	 * The icon image is stored; loading into ImageManager under "FLOATICON" starts only for a
	 * non-empty, valid URL, and no callback is passed.
	 */
	private void parseFloatIconImg(){
		
		if (mDefalutAdsJson != null) {
			floatingImgUrl   = ParseUtil.parseString(mDefalutAdsJson, "floatingImg");
			if (floatingImgUrl != null && floatingImgUrl.length() > 0 && URLUtil.isValidUrl(floatingImgUrl)) {
				ImageManager.from(AdSDKInner.getInstance().getContext()).loadImage(floatingImgUrl,"FLOATICON",null);
			}
		}
	}

	/**
	 * The screen and stop image URLs below are only stored, not loaded.
	 */
	private void parseFloatHScreenImg(){
		if (mDefalutAdsJson != null) {
			hScreenImgUrl   = ParseUtil.parseString(mDefalutAdsJson, "hScreenImg");
		}
	}
	private void parseFloatVScreenImg(){
		if (mDefalutAdsJson != null) {
			vScreenImgUrl   = ParseUtil.parseString(mDefalutAdsJson, "vScreenImg");
		}
	}
	private void parseFloatVStopImg(){
		if (mDefalutAdsJson != null) {
			vStopImgUrl   = ParseUtil.parseString(mDefalutAdsJson, "vStopImg");
		}
	}
	private void parseFloatHStopImg(){
		if (mDefalutAdsJson != null) {
			hStopImgUrl   = ParseUtil.parseString(mDefalutAdsJson, "hStopImg");
		}
	}
	/**
	 * The vertical action image loads under "STARTIMG" only when the orientation is not portrait,
	 * and the horizontal one loads under "PAUSEIMG" only in portrait. At most one of the two loads
	 * for a given orientation.
	 */
	private void parseFloatVStartImg(){
		if (mDefalutAdsJson != null) {
			vStartImgUrl   = ParseUtil.parseString(mDefalutAdsJson, "vActionImg");

			if(AdSDKInner.getInstance().mOrientation !=  Configuration.ORIENTATION_PORTRAIT){
				if (URLUtil.isValidUrl(vStartImgUrl)) {
					ImageManager.from(AdSDKInner.getInstance().getContext()).loadImage(vStartImgUrl,"STARTIMG",null);
				}
			}
		}
	}
	private void parseFloatHStartImg(){
		if (mDefalutAdsJson != null) {
			hStartImgUrl  = ParseUtil.parseString(mDefalutAdsJson, "hActionImg");
			if(AdSDKInner.getInstance().mOrientation ==  Configuration.ORIENTATION_PORTRAIT){
				if (URLUtil.isValidUrl(hStartImgUrl)) {
					ImageManager.from(AdSDKInner.getInstance().getContext()).loadImage(hStartImgUrl,"PAUSEIMG",null);
				}
			}
		}
	}
	
	/**
	 * The four limits are read together, so one parse updates all of them.
	 */
	private void parseExternalShowLimitParams(){
		if (mDefalutAdsJson != null) {
			stopDisplayFrequency   = ParseUtil.parseLong(mDefalutAdsJson, "stopDisplayFrequency");
			stopNoLongerShow       = ParseUtil.parseLong(mDefalutAdsJson, "stopNoLongerShow");
			actionDisplayFrequency = ParseUtil.parseLong(mDefalutAdsJson, "actionDisplayFrequency");
			actionNoLongerShow     = ParseUtil.parseLong(mDefalutAdsJson, "actionNoLongerShow");
		}
	}

	/**
	 * Produces three items from keys suffixed _1 to _3, whatever those keys hold; the last two
	 * GameItem arguments are left empty.
	 */
	private void parseGameList(){
		if (mDefalutAdsJson != null) {
			mGameItemList.clear();
			for (int i = 1; i <= 3; i++) {

				String urlImg       = ParseUtil.parseString(mDefalutAdsJson, "dlImg_"+i);
				String gameName     = ParseUtil.parseString(mDefalutAdsJson, "dlGameName_"+i);
				String gameTitle    = ParseUtil.parseString(mDefalutAdsJson, "dlTitle_"+i);
				String gameDesc     = ParseUtil.parseString(mDefalutAdsJson, "dlDesc_"+i);
				GameItem item = new GameItem(gameName, urlImg, gameTitle, gameDesc,"","");
				mGameItemList.add(item);
			}
		}
	}

	/**
	 * Each listLoadGame value is an index into the game-info array. An index the array lacks makes
	 * get throw JSONException, and that index is skipped: with values 0 and 5 over a three-entry
	 * array, only entry 0 is added.
	 */
	public void parseGameloadInfo(ArrayList<Integer> listLoadGame) {
		if (mDefalutGameInfoJson == null || mDefalutGameInfoJson.length()<=0) {
			return ;
		}
		mGameInfoAppidList.clear();
		mGameInfoAppNameList.clear();
		JSONObject joGameinfo = null;
		for (int i = 0; i<listLoadGame.size(); i++) {
			try {
				int idx = listLoadGame.get(i);
				joGameinfo = (JSONObject)mDefalutGameInfoJson.get(idx);
			} catch (JSONException e) {
				joGameinfo = null;
			}
			if (joGameinfo!=null) {
				String gameName = ParseUtil.parseString(joGameinfo, "sGameName");
				String appId = ParseUtil.parseString(joGameinfo, "appId");
				mGameInfoAppNameList.add(gameName);
				mGameInfoAppidList.add(appId);
				LogUtils.i("TLog gameName:"+gameName+",appId:"+appId);
			}
		}
	}
	//解析服务端返回广告数据
	private void parseServiceResult(ServiceResult result){
		// Ignores a null result, a status of -200 or a missing JSON object; the cache path relies
		// on this check, since updateAsyncResult has already applied it to live replies.
		if ((result == null) || (result.getStatus() == -200) || (result.getJsonObject() == null)){
			return;
		}
		JSONObject jo = result.getJsonObject();
		if (jo != null) {
			String defaultAdsJsonStr       = ParseUtil.parseString(jo, "dataAdsInfo");
			String defaultGameInfoJsonStr  = ParseUtil.parseString(jo, "dataAdsGameInfo");
			LogUtils.i(" parseServiceResult AdsJsonStr:"+defaultAdsJsonStr);
			LogUtils.i(" parseServiceResult GameInfoJsonStr:"+defaultGameInfoJsonStr);
			// Ad data changes only when both dataAdsInfo and dataAdsGameInfo are present and
			// parse; otherwise the earlier data stays.
			if (defaultAdsJsonStr != null && defaultGameInfoJsonStr != null) {
				try {
					 // The ad object is parsed into a local and assigned last, so a failure in
					 // either parse leaves both fields unchanged, and isAdDataReady turns true
					 // only after both parses succeed.
					 JSONObject adsJson   = new JSONObject(defaultAdsJsonStr);
					 mDefalutGameInfoJson = new JSONArray(defaultGameInfoJsonStr);
					 mDefalutAdsJson      = adsJson;
					 parseData();
					 System.gc();
				} catch (JSONException e) {
					LogUtils.e(" parseServiceResult bad ad data:" + e);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each step reads mDefalutAdsJson on its own, so their order only affects the order in which
	 * image loads start.
	 */
	private void parseData(){

		parseFloatIconImg();
		parseFloatHScreenImg();
		parseFloatVScreenImg();
		parseFloatVStopImg();
		parseFloatHStopImg();
		parseFloatVStartImg();
		parseFloatHStartImg();
		parseExternalShowLimitParams();
		parseGameList();
	}
	
	/**
	 * Becomes true after the first successful parse from the cache or the network, and no code
	 * here sets it back.
	 */
	public boolean isAdDataReady(){
		return mDefalutAdsJson!=null;
	}
	
	@Override
	public void updateAsyncResult(String token, ServiceResult result) {
		if (token.equals(TOKEN_GET_ADLIST_BEFORELOGIN)) {
			if ((result != null) && (result.getStatus() != -200) && (result.getJsonObject() != null)){
				LogUtils.i("getData:TOKEN_GET_ADLIST_BEFORELOGIN begin");
				parseServiceResult(result);
				notifyNetworkDataListener();
				LogUtils.i("getData:TOKEN_GET_ADLIST_BEFORELOGIN end ");
			}
			bBeforeLoginRequestHasSend = false;
		}else if(token.equals(TOKEN_GET_ADLIST_AFTERLOGIN)){
			if ((result != null) && (result.getStatus() != -200) && (result.getJsonObject() != null)){
				LogUtils.i("TOKEN_GET_ADLIST_AFTERLOGIN begin");
				parseServiceResult(result);
				notifyNetworkDataListener();
				LogUtils.i("TOKEN_GET_ADLIST_AFTERLOGIN end");
				AdSDKInner.getInstance().doNeedShowFloatingAdview();
			}
			bAfterLoginRequestHasSend = false;
		}else if(token.equals(TOKEN_TLOG_STAT)){

		}
	}

	public String getAppIdType(){
		return mAppIdType;
	}

	public String getAppId(){
		return mAppId;
	}

	public String getOpenId(){
		return mOpenId;
	}

	public int getLoginType(){
		return mLoginType;
	}
}
