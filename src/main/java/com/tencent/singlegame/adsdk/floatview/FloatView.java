package com.tencent.singlegame.adsdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.singlegame.adsdk.core.image.ImageManager;
import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;

/**
 * The floating ad icon over the game. It shows a solid placeholder until the "FLOATICON" image is
 * there. In a Unity game it goes into a window of its own, since Unity's player owns the content
 * view; otherwise into the activity's content view.
 */
public class FloatView extends ImageView {

	private boolean mUnityGame;
	private boolean mAttached = false;

	public FloatView(Context context, boolean unityGame) {
		super(context);
		mUnityGame = unityGame;
		setImageDrawable(new ColorDrawable(Color.rgb(255, 140, 0)));
		ImageManager.from(context).loadImage(AdNetworkHandler.getInstance(context).floatingImgUrl, "FLOATICON", this);
	}

	/**
	 * Attaches the icon on the first show, then shows or hides it.
	 */
	public void setFloatIconNeedShowOrHide(boolean show) {
		if (show && !mAttached) {
			int size = (int) (48 * getResources().getDisplayMetrics().density);
			if (mUnityGame) {
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
				params.gravity = Gravity.LEFT | Gravity.TOP;
				((Activity) getContext()).getWindowManager().addView(this, params);
			} else {
				((Activity) getContext()).addContentView(this, new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP));
			}
			mAttached = true;
		}
		setVisibility(show ? VISIBLE : GONE);
	}

	public void destroy() {
		if (mUnityGame && mAttached) {
			((Activity) getContext()).getWindowManager().removeView(this);
		} else if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		mAttached = false;
	}
}
