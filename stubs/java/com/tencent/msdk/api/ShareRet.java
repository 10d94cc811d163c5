/*
 * Stand-in for the MSDK sign-in platform's ShareRet, which can't be had here.
 */
package com.tencent.msdk.api;

public class ShareRet extends CallbackRet {
}
