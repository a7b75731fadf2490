package com.dorvevan.tbms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.dorvevan.tbms.MockServerRule;
import com.dorvevan.tbms.model.AdItem;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainToolsCacheTest {
    @Rule
    public MockServerRule fresh = new MockServerRule();

    @Test
    public void toolsRoundTripThroughTheDiskCacheAndTheirVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(false, MainToolsCache.saveToolsFromJson(app, new JSONObject("{\"data\":[]}")));
        assertEquals(true, MainToolsCache.saveToolsFromJson(app, new JSONObject("{\"ver\":\"3\",\"data\":["
                + "{\"name\":\"测字\",\"category\":\"free\",\"pos\":\"x\"},{\"name\":\"八字\",\"category\":\"charge\",\"pos\":2},"
                + "{\"name\":\"合婚\",\"category\":\"charge\",\"pos\":\"1\"},\"bad\"]}")));
        List<AdItem> tools = MainToolsCache.loadTools(app);
        assertEquals(3, tools.size());
        List<AdItem> charge = MainToolsCache.filterByKind(tools, "charge");
        Collections.sort(charge);
        assertEquals("合婚", charge.get(0).getName());
        assertEquals(-1, MainToolsCache.filterByKind(tools, "free").get(0).getPos());
        assertNull(MainToolsCache.filterByKind(tools, ""));

        MainToolsCache.checkVersion(app);
        assertEquals("3", MainToolsCache.getCachedToolsVersion(app));
        MainToolsCache.saveTools(app, "{\"data\":[]}", "4");
        MainToolsCache.checkVersion(app);
        assertEquals("0.0", MainToolsCache.getCachedToolsVersion(app));
    }
}
