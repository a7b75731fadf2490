package com.dorvevan.tbms;

import com.dorvevan.tbms.application.HttpConfig;
import com.lzy.okgo.OkGo;

import org.junit.rules.ExternalResource;

import okhttp3.mockwebserver.MockWebServer;

/** A mock server that the app's own client reaches through the tbms.server setting. */
public class MockServerRule extends ExternalResource {
    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws Throwable {
        server.start();
        System.setProperty("tbms.server", server.url("/").toString());
        OkGo.getInstance().setOkHttpClient(HttpConfig.createHttpClient());
    }

    @Override
    protected void after() {
        System.clearProperty("tbms.server");
        try {
            server.shutdown();
        } catch (java.io.IOException ignored) {
        }
    }
}
