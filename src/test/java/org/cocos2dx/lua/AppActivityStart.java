package org.cocos2dx.lua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: runs AppActivity in Robolectric, Android's host here, through create, start
 * and resume, printing the log to stdout. Run with: mvn -B test -Dtest=AppActivityStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityStart {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).create().start().resume();
    }
}
