/*
 * Checks, without a server, how parameters are encoded, how ParseUtil treats missing keys and how
 * the JSON cache matches keys.
 */
package com.tencent.singlegame.adsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tencent.singlegame.adsdk.core.data.ParseUtil;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Test
    public void addingAKeyAgainReplacesItsValueInPlace() {
        ServiceParameters params = new ServiceParameters();
        params.add("openid", "a b");
        params.add("loginStatus", 0);
        // Replacing openid keeps its first slot, so loginStatus still follows it; the '&' in c&d
        // is encoded as %26.
        params.add("openid", "c&d");
        assertEquals("?openid=c%26d&loginStatus=0", Request.encodeParameters(params, true));
        assertEquals("openid=c%26d&loginStatus=0", Request.encodeParameters(params, false));
    }

    @Test
    public void missingKeysParseAsNullAndZero() throws Exception {
        JSONObject jo = new JSONObject("{\"floatingImg\":\"\",\"stopNoLongerShow\":7}");
        // A present empty string stays "", while a missing key gives null.
        assertEquals("", ParseUtil.parseString(jo, "floatingImg"));
        assertNull(ParseUtil.parseString(jo, "hScreenImg"));
        assertEquals(7, ParseUtil.parseLong(jo, "stopNoLongerShow"));
        assertEquals(0, ParseUtil.parseLong(jo, "actionNoLongerShow"));
    }

    @Test
    public void theCacheAnswersOnlyTheUriThatTheKeyStartsWith() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Request request = new Request(context, "http://ads.test/GetSDKAdsInfo.php", false, new ServiceParameters());
        // Nothing is cached yet, so the lookup returns null.
        assertNull(request.fetchFromJsonCache("http://ads.test/GetSDKAdsInfo.php?appid=1"));

        File cache = new File(context.getCacheDir(), "adsdk_json_cache");
        cache.mkdirs();
        // This is the name Request writes for this URI: its encoded form, which decodes to a
        // prefix of the key with its query.
        FileWriter entry = new FileWriter(new File(cache, "http%3A%2F%2Fads.test%2FGetSDKAdsInfo.php"));
        entry.write("{\"ret\":0}");
        entry.close();
        assertEquals(0, request.fetchFromJsonCache("http://ads.test/GetSDKAdsInfo.php?appid=1").getJsonObject().getInt("ret"));
        // The other path is not a prefix of this key, so the cached file doesn't answer it.
        assertNull(request.fetchFromJsonCache("http://ads.test/UdpClientTlog.php?appid=1"));
    }
}
