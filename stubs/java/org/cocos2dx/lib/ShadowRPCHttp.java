/*
 * Stand-in for the engine's native library, which can't be had here: a Robolectric shadow of
 * RPCHttp's native method that logs each call with its arguments.
 */
package org.cocos2dx.lib;

import android.util.Log;

import org.cocos2dx.lua.RPCHttp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RPCHttp.class)
public class ShadowRPCHttp {
    @Implementation
    protected static void CReturn(String rpc_session_id, int status, String response) {
        Log.i("Native", "CReturn(" + rpc_session_id + ", " + status + ", " + response + ")");
    }
}
