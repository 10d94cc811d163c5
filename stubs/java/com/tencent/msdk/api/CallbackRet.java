/*
 * Stand-in for the MSDK sign-in platform, which can't be had here: the fields that every notice carries.
 */
package com.tencent.msdk.api;

public class CallbackRet {
    public int flag;
    public String desc = "";
    public int platform;

    @Override
    public String toString() {
        return getClass().getSimpleName() + " flag: " + flag + "; desc: " + desc + "; platform: " + platform;
    }
}
