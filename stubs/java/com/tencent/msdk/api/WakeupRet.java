/*
 * Stand-in for the MSDK sign-in platform's WakeupRet, which can't be had here.
 */
package com.tencent.msdk.api;

public class WakeupRet extends CallbackRet {
    public String open_id;
}
