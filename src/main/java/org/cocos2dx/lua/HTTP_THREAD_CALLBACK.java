package org.cocos2dx.lua;

/**
 * Hears the end of an HTTP_Thread request, on that thread.
 */
public interface HTTP_THREAD_CALLBACK {
	void on_response(HTTP_Thread thr);
}
