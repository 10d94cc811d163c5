/*
 * Carries HTTP RPC calls between native code and HTTP_Thread. call records the caller's session id
 * against a new request thread and starts a POST. When the request finishes, the shared handler
 * gives the thread to on_return, which removes its session and reports the result to native code
 * through CReturn. The session map is the only state the two sides share.
 */
package org.cocos2dx.lua;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RPCHttp {

	public static native void CReturn(String rpc_session_id,int status,String response);

	private static final int RPC_HTTP_CALL_SUCCESS = 0;
	private static final int RPC_HTTP_CALL_FAILURE = 1; 

	/**
	 * Maps each request thread to the caller's session id, so on_return can tag the response with
	 * the right session. on_return takes the entry out, on the request's own thread.
	 */
	private static Map<HTTP_Thread,String> rpc_session_map = Collections.synchronizedMap(new HashMap<HTTP_Thread,String>());

	/**
	 * A single stateless handler serves every request, and the thread object it receives is what
	 * identifies the session.
	 */
	private static HTTP_THREAD_CALLBACK http_response_handler = new HTTP_THREAD_CALLBACK(){
		public void on_response(HTTP_Thread thr){
			RPCHttp.on_return(thr);
		}
	};

	/**
	 * The session id is stored before send_post_request, so the entry is already present when
	 * on_return looks it up.
	 */
	public static final void call(String rpc_session_id,String url,String param) {

		//创建线程
		HTTP_Thread channel = new HTTP_Thread();

		Log.e("HTTP_Thread","HTTP session start !!");
		Log.e("HTTP_Thread","session:" + rpc_session_id);
		Log.e("HTTP_Thread","url:" + url);
		Log.e("HTTP_Thread","param:" + param);

		//记录session	
		rpc_session_map.put(channel,rpc_session_id);

		//发送
		channel.send_post_request(url,param,http_response_handler);
	}

	public static final void on_return(HTTP_Thread channel){
		int status = channel.status;
		String rpc_session_id = rpc_session_map.remove(channel);

		Log.e("HTTP_Thread","HTTP session finish !!");
		Log.e("HTTP_Thread","session:" + rpc_session_id);
		Log.e("HTTP_Thread","status:" + status);
		Log.e("HTTP_Thread","response:" + channel.response);

		// Only status 200 counts as success; any other status, such as 201 or 404, reaches native
		// code as RPC_HTTP_CALL_FAILURE with whatever response text the thread holds.
		if(status == 200){
			CReturn(rpc_session_id,RPC_HTTP_CALL_SUCCESS,channel.response);
		}else{
			CReturn(rpc_session_id,RPC_HTTP_CALL_FAILURE,channel.response);
		}        
	}


}
