package com.dorvevan.tbms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;


import com.dorvevan.tbms.application.HttpConfig;
import com.dorvevan.tbms.model.NewsItem;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class WeatherNewsApiTest {
    private MockWebServer server;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("tbms.server", server.url("/").toString());
        OkGo.getInstance().setOkHttpClient(HttpConfig.createHttpClient());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("tbms.server");
        server.shutdown();
    }

    private void fetch(int page) throws InterruptedException {
        WeatherNewsApi.fetchNews(RuntimeEnvironment.getApplication(), page, new NewsCallback() {
            @Override
            public void onSuccess(String jsonData) {
                results.add("ok:" + jsonData);
            }

            @Override
            public void onFailure(String error) {
                results.add("fail:" + error);
            }
        });
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void fetchNewsDecodesThePageFromTheServerSetting() throws Exception {
        String json = "{\"data\":[{\"newsTitle\":\"立冬养生\",\"url\":\"http://news/1\",\"picW\":640},\"bad\"]}";
        server.enqueue(new MockResponse().setBody(
                Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT)));
        fetch(2);

        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath(), request.getPath().startsWith("/api/tqapi/getContentNews?page=2&"));
        assertTrue(request.getPath(), request.getPath().endsWith("&limit=20"));
        assertEquals("ok:" + json, results.get(0));
        List<NewsItem> items = WeatherNewsApi.parseNews(json);
        assertEquals(1, items.size());
        assertEquals("立冬养生", items.get(0).getNewsTitle());
        assertEquals("http://news/1", items.get(0).getUrl());
    }

    @Test
    public void fetchNewsFailsOnServerErrorAndOnUndecodableBody() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        fetch(1);
        assertEquals("fail:null", results.get(0));

        results.clear();
        server.enqueue(new MockResponse().setBody("{not base64}"));
        fetch(1);
        assertEquals("fail:null", results.get(0));
    }

    @Test
    public void parseNewsGivesNullWithoutData() {
        assertNull(WeatherNewsApi.parseNews("{\"data\":[]}"));
        assertNull(WeatherNewsApi.parseNews("{\"list\":[{}]}"));
        assertNull(WeatherNewsApi.parseNews("not json"));
    }
}
