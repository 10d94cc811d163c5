/*
 * Drives AdNetworkHandler end to end against AdServer, a local HTTP server. The server serves a
 * per-test copy of the shipped ads.json and writes TLog lines to a file, and the adsdk.server
 * property sends every Request to it. Each test gets a new handler singleton with one counting
 * listener. Requests and image fetches finish on BussinessHandler's thread, so tests drain that
 * thread with a latch. Work on the UI thread, such as building the floating icon, runs only when
 * Robolectric's main looper is idled.
 */
package com.tencent.singlegame.adsdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tencent.singlegame.adsdk.AdSDKInner;
import com.tencent.singlegame.adsdk.core.BussinessHandler;
import com.tencent.singlegame.adsdk.floatview.FloatView;
import com.tencent.singlegame.adsdk.floatview.FloatViewHelper;

import java.awt.image.BufferedImage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdNetworkHandlerTest {
    static final Path SHIPPED_ADS = Paths.get("stubs/server/ads.json");

    Path ads;
    Path tlog;
    HttpServer server;
    Activity game;
    AdNetworkHandler handler;
    /**
     * JUnit builds a new test object for each test, so this count starts at 0 every time.
     */
    AtomicInteger heard = new AtomicInteger();

    /** The game's side: the stand-in server, an Activity, AdSDKInner.init and a fresh handler with a listener. */
    @Before
    public void startGame() throws Exception {
        Path dir = Files.createTempDirectory("adserver");
        ads = Files.copy(SHIPPED_ADS, dir.resolve("ads.json"));
        tlog = dir.resolve("tlog.txt");
        // Port 0 lets the system choose a free port, which is read back for the property.
        server = AdServer.start(ads, 0, tlog);
        System.setProperty("adsdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Platform "2" and channel "channel-7" reappear in TLog fields 5 and 9.
        AdSDKInner.getInstance().init(game, "2", "channel-7");
        handler = freshHandler();
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing the property keeps later tests from reaching a stopped server; destroyFloat
        // removes any icon a test left behind.
        System.clearProperty("adsdk.server");
        FloatViewHelper.destroyFloat();
    }

    AdNetworkHandler freshHandler() {
        // With the static field cleared, getInstance builds a new handler instead of returning the
        // one earlier tests filled.
        ReflectionHelpers.setStaticField(AdNetworkHandler.class, "sInstance", null);
        AdNetworkHandler fresh = AdNetworkHandler.getInstance(game);
        fresh.registerNetworkDataListener("game", new IAdNetworkHandlerListener() {
            public void onNetworkAdDataGet() {
                heard.incrementAndGet();
            }
        });
        return fresh;
    }

    /** Waits until the library's looper has run everything sent to it so far. */
    static void drainBussinessHandler() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The looper runs posts in order on one thread, so the latch opens only after everything
        // queued before it. Work those tasks queue later lands behind the latch, which is why the
        // icon test drains twice.
        BussinessHandler.getInstance().post(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static void assertShippedAds(AdNetworkHandler handler) {
        // These values come from the shipped ads.json; checking two game entries by index also
        // checks the list's order.
        assertEquals("http://127.0.0.1:8089/img/float.png", handler.floatingImgUrl);
        assertEquals("http://127.0.0.1:8089/img/v_action.png", handler.vStartImgUrl);
        assertEquals(3, handler.stopDisplayFrequency);
        assertEquals(5, handler.actionNoLongerShow);
        assertEquals(3, handler.mGameItemList.size());
        assertEquals("Word Garden", handler.mGameItemList.get(2).sGameName);
        assertEquals("A tower defence game", handler.mGameItemList.get(1).sGameDesc);
    }

    String[] awaitTLogLine() throws Exception {
        // Polls up to 200 times at 25 ms, about five seconds; readString throws if the file is
        // still missing.
        for (int i = 0; i < 200 && !Files.exists(tlog); i++) {
            Thread.sleep(25);
        }
        String[] lines = Files.readString(tlog).split("\n");
        assertEquals(1, lines.length);
        // The limit -1 keeps trailing empty fields, so the count of 19 includes them.
        String[] fields = lines[0].split("\\|", -1);
        assertEquals(19, fields.length);
        // Fields 4, 6 and 10 come from setLoginData, and fields 5 and 9 come from init.
        assertEquals(Arrays.asList("GameSdkBgClickDown", "1.0", "0.1", "qq", "2", "open-1"),
                Arrays.asList(fields[0], fields[2], fields[3], fields[4], fields[5], fields[6]));
        assertEquals(Arrays.asList("channel-7", "1101", "org.cocos2dx.lua"), Arrays.asList(fields[9], fields[10], fields[11]));
        return fields;
    }

    @Test
    public void adsBeforeLoginAreParsed() throws InterruptedException {
        handler.sendBeforeLoginAdRequest();
        drainBussinessHandler();
        assertEquals(1, heard.get());
        assertTrue(handler.isAdDataReady());
        assertShippedAds(handler);
    }

    @Test
    public void adsComeFromTheCacheWithoutTheServer() throws InterruptedException {
        handler.sendBeforeLoginAdRequest();
        drainBussinessHandler();
        // Once the server is stopped, only the cache written by the first answer can feed the
        // fresh handler.
        server.stop(0);

        AdNetworkHandler fresh = freshHandler();
        fresh.setAdDataFromCache();
        drainBussinessHandler();
        assertTrue(fresh.isAdDataReady());
        assertShippedAds(fresh);
    }

    @Test
    public void floatingIconShowsTheServedImageHidesAndIsRebuilt() throws Exception {
        Path png = ads.resolveSibling("float.png");
        // A 5×3 PNG next to ads.json. Pointing floatingImg at its file URI lets ImageManager read
        // it through URL.openStream with no network.
        ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
        Files.writeString(ads, Files.readString(ads).replace("http://127.0.0.1:8089/img/float.png", png.toUri().toString()));
        handler.setLoginData("qq", "1101", "open-1", 1);
        handler.sendAfterLoginAdRequest();
        drainBussinessHandler();
        assertEquals(1, heard.get());
        // Only after the main looper runs the posted UI work does getFloatView return an icon.
        shadowMainLooper().idle();
        FloatView icon = FloatViewHelper.getFloatView();
        assertEquals(View.VISIBLE, icon.getVisibility());
        // isUnityGame is false here, so the icon goes into the content view.
        assertSame(game.findViewById(android.R.id.content), icon.getParent());
        // The icon's constructor queued the image fetch on the library's looper. This drain runs
        // the fetch, and the next idle puts the image on the icon.
        drainBussinessHandler();
        shadowMainLooper().idle();
        // A width of 5 shows the served PNG replaced the placeholder colour.
        assertEquals(5, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        FloatViewHelper.hideFloat();
        // Hiding leaves the icon attached but GONE; destroying detaches it, and a later show
        // builds a new FloatView.
        assertEquals(View.GONE, icon.getVisibility());
        FloatViewHelper.destroyFloat();
        assertNull(icon.getParent());
        FloatViewHelper.showFloat();
        assertNotSame(icon, FloatViewHelper.getFloatView());
        assertEquals(View.VISIBLE, FloatViewHelper.getFloatView().getVisibility());
        FloatViewHelper.destroyFloat();

        ReflectionHelpers.setStaticField(AdSDKInner.class, "sInstance", null);
        FloatViewHelper.showFloat();
        // With AdSDKInner's singleton cleared, showFloat builds no icon.
        assertNull(FloatViewHelper.getFloatView());
    }

    @Test
    public void failedAnswersChangeNothingAndLetTheRequestGoAgain() throws Exception {
        handler.setLoginData("qq", "1101", "open-1", 1);
        handler.sendAfterLoginAdRequest();
        drainBussinessHandler();
        String shipped = Files.readString(ads);

        // Turning each { into < leaves a body that isn't JSON, so the request ends as -200.
        Files.writeString(ads, shipped.replace("float.png", "other.png").replace("{", "<"));
        handler.sendAfterLoginAdRequest();
        drainBussinessHandler();
        // With its file deleted, the server has nothing to serve; after that, no server in this
        // test listens on port 1.
        Files.delete(ads);
        handler.sendAfterLoginAdRequest();
        drainBussinessHandler();
        System.setProperty("adsdk.server", "http://127.0.0.1:1");
        handler.sendAfterLoginAdRequest();
        drainBussinessHandler();
        assertEquals(1, heard.get());
        assertShippedAds(handler);

        System.setProperty("adsdk.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Files.writeString(ads, shipped.replace("float.png", "other.png"));
        handler.sendAfterLoginAdRequest();
        drainBussinessHandler();
        assertEquals(2, heard.get());
        assertEquals("http://127.0.0.1:8089/img/other.png", handler.floatingImgUrl);

        // The body is still valid JSON, but dataAdsGameInfo becomes a string and the list moves
        // under "games". The stored JSON still holds other.png, so this answer was not stored.
        Files.writeString(ads, shipped.replace("float.png", "third.png").replace("\"dataAdsGameInfo\": [", "\"dataAdsGameInfo\": \"[\", \"games\": ["));
        handler.sendAfterLoginAdRequest();
        drainBussinessHandler();
        assertEquals("http://127.0.0.1:8089/img/other.png", handler.mDefalutAdsJson.optString("floatingImg"));
    }

    @Test
    public void tlogStatNamesTheChosenGames() throws Exception {
        handler.setLoginData("qq", "1101", "open-1", 1);
        handler.sendBeforeLoginAdRequest();
        drainBussinessHandler();
        handler.sendTLogStat(2, 3, new ArrayList<Integer>(Arrays.asList(0, 2)));
        shadowMainLooper().idleFor(500, TimeUnit.MILLISECONDS);
        String[] fields = awaitTLogLine();
        // Fields 7 and 8 are the two int arguments; fields 12 and 13 list each picked game, each
        // followed by ';'.
        assertEquals(Arrays.asList("2", "3", "1101;1103;", "Star Racer;Word Garden;"),
                Arrays.asList(fields[7], fields[8], fields[12], fields[13]));
    }

    @Test
    public void downloadTLogStatNamesTheOneGame() throws Exception {
        handler.setLoginData("qq", "1101", "open-1", 1);
        handler.sendDownloadTLogStat(4, "1102", "com.game.castle");
        String[] fields = awaitTLogLine();
        // Fields 12 and 13 hold the two string arguments, each followed by ';'.
        assertEquals(Arrays.asList("4", "5", "1102;", "com.game.castle;"),
                Arrays.asList(fields[7], fields[8], fields[12], fields[13]));
    }

    @Test
    public void firstListenerOfAKeyWinsAndUnregisterIgnoresCase() {
        final AtomicInteger second = new AtomicInteger();
        IAdNetworkHandlerListener other = new IAdNetworkHandlerListener() {
            public void onNetworkAdDataGet() {
                second.incrementAndGet();
            }
        };
        handler.registerNetworkDataListener("game", other);
        // heard staying at 1 shows the repeated "game" key kept its first listener; other is heard
        // only once, through "GAME", which is a separate key here.
        handler.registerNetworkDataListener("GAME", other);
        handler.notifyNetworkDataListener();
        assertEquals(1, heard.get());
        assertEquals(1, second.get());

        // Unregistering "Game" silences both listeners, so removal matches keys ignoring case.
        handler.unregisterNetworkDataListener("Game");
        handler.notifyNetworkDataListener();
        assertEquals(1, heard.get());
        assertEquals(1, second.get());
    }
}
