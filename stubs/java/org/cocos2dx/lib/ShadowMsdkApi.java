/*
 * Stand-in for the engine's native library, which can't be had here: a Robolectric shadow of
 * MsdkApi's native methods that logs each call with its arguments.
 */
package org.cocos2dx.lib;

import android.util.Log;

import org.cocos2dx.lua.MsdkApi;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MsdkApi.class)
public class ShadowMsdkApi {
    @Implementation
    protected static void NativeLoginReturn(int platform, int ret_code, String info) {
        Log.i("Native", "NativeLoginReturn(" + platform + ", " + ret_code + ", " + info + ")");
    }

    @Implementation
    protected static void NativeWakeupReturn(int platform, int ret_code, String info) {
        Log.i("Native", "NativeWakeupReturn(" + platform + ", " + ret_code + ", " + info + ")");
    }
}
