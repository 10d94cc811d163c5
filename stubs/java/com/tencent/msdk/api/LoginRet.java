/*
 * Stand-in for the MSDK sign-in platform's LoginRet, which can't be had here.
 */
package com.tencent.msdk.api;

import java.util.HashMap;

public class LoginRet extends CallbackRet {
    public String open_id;
    public String pf;
    public String pf_key;
    HashMap<Integer, String> tokens = new HashMap<Integer, String>();

    public String getTokenByType(int type) {
        return tokens.get(type);
    }
}
