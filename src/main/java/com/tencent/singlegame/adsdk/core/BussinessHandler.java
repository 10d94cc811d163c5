/*
 * Runs the library's background work on one HandlerThread, started by the first getInstance call
 * and then kept. Posts and messages run one at a time, in the order they were sent. A message
 * whose obj is an AsyncServiceTask runs that task, so its listener hears the result on this
 * thread.
 */
package com.tencent.singlegame.adsdk.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * The library's one background looper. A message whose obj is an AsyncServiceTask runs that task.
 */
public class BussinessHandler {

	private static BussinessHandler sInstance = null;

	private Handler mHandler;

	private BussinessHandler() {
		HandlerThread thread = new HandlerThread("BussinessHandler");
		// The thread must be started before getLooper, which waits for the looper to be ready and
		// returns null for a thread that isn't alive.
		thread.start();
		mHandler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.obj instanceof AsyncServiceTask) {
					((AsyncServiceTask) msg.obj).run();
				}
			}
		};
	}

	public static synchronized BussinessHandler getInstance() {
		if (null == sInstance) {
			sInstance = new BussinessHandler();
		}
		return sInstance;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void post(Runnable runnable) {
		mHandler.post(runnable);
	}

	public void postDelay(Runnable runnable, long delayMillis) {
		mHandler.postDelayed(runnable, delayMillis);
	}

	public void sendMessageToLooper(Message msg) {
		mHandler.sendMessage(msg);
	}
}
