/*
 * A JUnit rule that, before each test, resets the cached PrefsStore and DiskCache instances by
 * reflection, starts the server, publishes its base URL and rebuilds the OkGo client from
 * HttpConfig once the property is set. After the test it clears the property and stops the server.
 * Tests either enqueue responses in request order or register prefix routes through route.
 */
package com.dorvevan.tbms;

import com.dorvevan.tbms.application.HttpConfig;
import com.lzy.okgo.OkGo;

import org.junit.rules.ExternalResource;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A mock server that the app's own client reaches through the tbms.server setting. It also drops
 * the preferences and the disk cache that PrefsStore and DiskCache keep open from an earlier
 * test's application.
 */
public class MockServerRule extends ExternalResource {
    public final MockWebServer server = new MockWebServer();
    /**
     * Insertion order decides which prefix matches first; registering the same prefix again
     * replaces its response but keeps its place.
     */
    private final Map<String, MockResponse> routes = new LinkedHashMap<>();

    /** Answers every request whose path starts with prefix; other paths get 404. */
    public synchronized MockServerRule route(String prefix, MockResponse response) {
        routes.put(prefix, response);
        // A dispatcher replaces the server's default queue, so responses enqueued earlier are no
        // longer served.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Takes the same lock as route, because dispatch runs on server threads while a
                // test may be adding routes.
                synchronized (MockServerRule.this) {
                    for (Map.Entry<String, MockResponse> route : routes.entrySet()) {
                        if (request.getPath().startsWith(route.getKey())) {
                            // The same MockResponse object answers every request that matches.
                            return route.getValue();
                        }
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        return this;
    }

    @Override
    protected void before() throws Throwable {
        // Must run before the test creates its application, so the stores reopen against that
        // application.
        java.lang.reflect.Field stores = com.dordenia.library.cache.PrefsStore.class.getDeclaredField("instances");
        stores.setAccessible(true);
        ((Map<?, ?>) stores.get(null)).clear();
        java.lang.reflect.Field cache = com.dordenia.library.cache.DiskCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        server.start();
        System.setProperty("tbms.server", server.url("/").toString());
        // Rebuilt after the property is set, so the new client picks up this server's URL.
        OkGo.getInstance().setOkHttpClient(HttpConfig.createHttpClient());
    }

    @Override
    protected void after() {
        // Cleared so that a later test without the rule does not reach a stopped server.
        System.clearProperty("tbms.server");
        try {
            server.shutdown();
        } catch (java.io.IOException ignored) {
        }
    }
}
