/*
 * Stand-in for the MSDK sign-in platform's LocationRet, which can't be had here.
 */
package com.tencent.msdk.api;

public class LocationRet extends CallbackRet {
    public double longitude;
    public double latitude;
}
