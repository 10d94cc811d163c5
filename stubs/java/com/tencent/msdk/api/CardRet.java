/*
 * Stand-in for the MSDK sign-in platform's CardRet, which can't be had here.
 */
package com.tencent.msdk.api;

public class CardRet extends CallbackRet {
}
