package com.tencent.singlegame.adsdk.core;

/**
 * Sends its request and hands the token and the result to its listener.
 */
public class AsyncServiceTask implements Runnable {
	private Request mRequest;
	private String mToken;
	private IAsyncServiceTaskListener mListener;

	public AsyncServiceTask(Request request, String token, IAsyncServiceTaskListener listener) {
		mRequest = request;
		mToken = token;
		mListener = listener;
	}

	public void run() {
		ServiceResult result = mRequest.send();
		if (mListener != null) {
			mListener.updateAsyncResult(mToken, result);
		}
	}
}
