/*
 * Hears a request's result together with the token that was given to makeAsyncTask.
 */
package com.tencent.singlegame.adsdk.core;

public interface IAsyncServiceTaskListener {
	void updateAsyncResult(String token, ServiceResult result);
}
