/*
 * Stand-in for the MSDK sign-in platform's WeGame, which can't be had here: its platform ids.
 */
package com.tencent.msdk;

public class WeGame {
    public static final int WXPLATID = 1;
    public static final int QQPLATID = 2;
}
