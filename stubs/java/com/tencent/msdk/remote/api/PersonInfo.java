/*
 * Stand-in for the MSDK sign-in platform's person record, which can't be had here.
 */
package com.tencent.msdk.remote.api;

public class PersonInfo {
    public String gender;
    public String nickName;
    public String openId;
    public String pictureLarge;
    public String pictureMiddle;
    public String pictureSmall;

    @Override
    public String toString() {
        return nickName + " (" + openId + ")";
    }
}
