/*
 * Stand-in for the Midas payment service, which can't be had here: it takes the paying account
 * from the login record and logs it; nothing is paid.
 */
package org.cocos2dx.lua;

import android.util.Log;

import java.util.HashMap;

public class MidasPayment {
    private static MidasPayment sInstance;

    public static synchronized MidasPayment getInstance() {
        if (sInstance == null) {
            sInstance = new MidasPayment();
        }
        return sInstance;
    }

    public void midasLogin() {
        HashMap<String, String> account = MsdkApi.getLoginRecord();
        Log.i("Midas", "midasLogin platform: " + account.get("platform") + ", open_id: " + account.get("open_id"));
    }
}
