/*
 * Stand-in for the MSDK sign-in platform's MsdkBaseInfo, which can't be had here: the game's app ids and keys.
 */
package com.tencent.msdk.api;

public class MsdkBaseInfo {
    public String qqAppId;
    public String qqAppKey;
    public String wxAppId;
    public String msdkKey;
    public String offerId;
}
