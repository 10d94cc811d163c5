/*
 * Keeps a single shared FloatView and lets callers show, hide or tear it down through static
 * methods. showFloat builds the view from the SDK context on first use and then sets the icon to
 * show. hideFloat only sets it to hide on a view that already exists. destroyFloat releases the
 * view and clears the field, so the next showFloat builds a fresh one.
 */
package com.tencent.singlegame.adsdk.floatview;

import com.tencent.singlegame.adsdk.AdSDKInner;
import com.tencent.singlegame.adsdk.utils.LogUtils;

public class FloatViewHelper {
    private static FloatView mFloatView = null;

    public FloatViewHelper() {
    }

    public static void showFloat() {
        try {
            // With no SDK context no view can be built, so the call does nothing; any exception
            // thrown while building or showing is swallowed.
            if (AdSDKInner.getInstance().getContext() == null) {
                return;
            }
            if (mFloatView == null && AdSDKInner.getInstance().getContext() != null) {
                if (AdSDKInner.getInstance().isUnityGame()) {
                    mFloatView = new FloatView(AdSDKInner.getInstance().getContext(), true);
                    LogUtils.i("a unity game ");
                } else {
                    mFloatView = new FloatView(AdSDKInner.getInstance().getContext(), false);
                    LogUtils.i("not a unity game ");
                }
                System.gc();
            }
            if (mFloatView != null) {
                LogUtils.i("call FloatViewHelp showFloat");
                mFloatView.setFloatIconNeedShowOrHide(true);
            }
        } catch (Exception e) {
        }
    }

    public static void hideFloat() {
        try {
            if (mFloatView != null) {
                mFloatView.setFloatIconNeedShowOrHide(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void destroyFloat() {
        if (mFloatView != null) {
            mFloatView.destroy();
        }
        mFloatView = null;
        System.gc();
    }

    public static FloatView getFloatView() {
        return mFloatView;
    }
}
