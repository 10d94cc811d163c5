package com.tencent.singlegame.adsdk.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tencent.singlegame.adsdk.core.BussinessHandler;
import com.tencent.singlegame.adsdk.utils.LogUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches images on the library's background handler and keeps them in memory by key.
 */
public class ImageManager {

	private static ImageManager sInstance = null;

	private Map<String, Bitmap> mImages = new ConcurrentHashMap<String, Bitmap>();
	private Handler mUiHandler = new Handler(Looper.getMainLooper());

	public static synchronized ImageManager from(Context context) {
		if (null == sInstance) {
			sInstance = new ImageManager();
		}
		return sInstance;
	}

	/**
	 * Serves a key already held without fetching again, and puts the image into target on the UI
	 * thread when target isn't null.
	 */
	public void loadImage(final String url, final String key, final ImageView target) {
		BussinessHandler.getInstance().post(new Runnable() {
			public void run() {
				Bitmap bitmap = mImages.get(key);
				if (bitmap == null) {
					try {
						InputStream input = new URL(url).openStream();
						bitmap = BitmapFactory.decodeStream(input);
						input.close();
					} catch (Exception e) {
						LogUtils.e("image " + url + " failed: " + e);
					}
					if (bitmap == null) {
						return;
					}
					mImages.put(key, bitmap);
				}
				if (target != null) {
					final Bitmap image = bitmap;
					mUiHandler.post(new Runnable() {
						public void run() {
							target.setImageBitmap(image);
						}
					});
				}
			}
		});
	}
}
