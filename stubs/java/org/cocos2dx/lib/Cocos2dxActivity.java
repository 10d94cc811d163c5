/*
 * Stand-in for the cocos2d-x engine's activity, which can't be had here: one background thread
 * stands for the engine's GL thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor();

    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
