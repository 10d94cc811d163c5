/*
 * Stand-in for the MSDK sign-in platform's RelationRet, which can't be had here.
 */
package com.tencent.msdk.remote.api;

import com.tencent.msdk.api.CallbackRet;

import java.util.Vector;

public class RelationRet extends CallbackRet {
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();

    @Override
    public String toString() {
        return super.toString() + "; persons: " + persons;
    }
}
