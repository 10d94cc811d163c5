/*
 * Stand-in for the MSDK sign-in platform's Logger, which can't be had here: it writes to android.util.Log.
 */
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
    public static void d(Object msg) {
        Log.d("MSDK", String.valueOf(msg));
    }
}
