/*
 * Plays the game's side of the ad library under Robolectric against a live ad server and prints
 * what arrives; it makes no assertions. The listener prints the handler's fields each time ad data
 * comes in. The test loads the cache, asks for ads before and after login and sends one stat. It
 * then pumps the main looper so the floating icon can be built.
 */
package com.tencent.singlegame.adsdk;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;

import com.tencent.singlegame.adsdk.floatview.FloatViewHelper;
import com.tencent.singlegame.adsdk.logic.AdNetworkHandler;
import com.tencent.singlegame.adsdk.logic.GameItem;
import com.tencent.singlegame.adsdk.logic.IAdNetworkHandlerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ad library's example: acts as the game against the ad server that -Dadsdk.server names
 * (see README) and prints what comes back. Run with: mvn -B test -Dtest=AdSdkExample -Dadsdk.server=...
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    @Test
    public void playTheGame() throws InterruptedException {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        AdSDKInner.getInstance().init(game, "2", "example-channel");
        final AdNetworkHandler ads = AdNetworkHandler.getInstance(game);
        ads.registerNetworkDataListener("example", new IAdNetworkHandlerListener() {
            public void onNetworkAdDataGet() {
                System.out.println("ad data: floating icon " + ads.floatingImgUrl + ", stop limits "
                        + ads.stopDisplayFrequency + "/" + ads.stopNoLongerShow);
                for (GameItem game : ads.mGameItemList) {
                    System.out.println("  game: " + game.sGameName + " - " + game.sGameTitle);
                }
            }
        });

        ads.setAdDataFromCache();
        ads.sendBeforeLoginAdRequest();
        // Gives the before-login request, which runs on the library's own looper, a second to
        // finish before the login data is set.
        Thread.sleep(1000);
        ads.setLoginData("qq", "1101", "example-open-id", 1);
        ads.sendAfterLoginAdRequest();
        ads.sendTLogStat(1, 2, new ArrayList<Integer>(Arrays.asList(0, 1)));
        // Twenty rounds, about two seconds in all: each round runs the main-looper work due within
        // 100 ms, then leaves 100 ms for the background thread.
        for (int i = 0; i < 20; i++) {
            shadowMainLooper().idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        System.out.println("floating icon shown: " + (FloatViewHelper.getFloatView() != null));
    }
}
