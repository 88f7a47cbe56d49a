/*
 * Robolectric tests for StorageUtils, StringUtils and NetworkRequestsUtils covering the cache
 * directory lookup, which URLs formatUrl accepts, how buildUrl encodes query strings, and how GET
 * failures reach the callback. failureOf turns the asynchronous callback into a blocking result
 * through a CompletableFuture.
 */
package com.lannolia.androidtv.egretruntimeadapter.utils;

import static com.lannolia.androidtv.egretruntimeadapter.base.GameSide.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void externalCacheDirIsTheContexts() {
        Context context = RuntimeEnvironment.getApplication();
        // Without this check the next assertion would pass when both sides are null.
        assertNotNull(context.getExternalCacheDir());
        assertEquals(context.getExternalCacheDir(), StorageUtils.getExternalCacheDir(context));
    }

    @Test
    public void formatUrlTakesOnlyHttpAndHttpsUrlsWithAHost() {
        assertEquals("http://a.example/g.apk", StringUtils.formatUrl("http://a.example/g.apk"));
        assertEquals("https://a.example/g.apk", StringUtils.formatUrl("https://a.example/g.apk"));
        assertNull(StringUtils.formatUrl(null));
        // Other schemes, a missing scheme and an empty host all give null.
        assertNull(StringUtils.formatUrl("ftp://a.example/g.apk"));
        assertNull(StringUtils.formatUrl("a.example/g.apk"));
        assertNull(StringUtils.formatUrl("http://"));
    }

    @Test
    public void buildUrlAppendsEachParameterEncoded() throws Exception {
        // LinkedHashMap keeps insertion order, so the expected query order is fixed.
        Map<String, String> params = new LinkedHashMap<>();
        assertEquals("http://a.example/advert", NetworkRequestsUtils.buildUrl("http://a.example/advert", null));
        // A null map and an empty map both leave the URL as it is, with no trailing '?'.
        assertEquals("http://a.example/advert", NetworkRequestsUtils.buildUrl("http://a.example/advert", params));
        params.put("channel", "tv");
        params.put("page", "2");
        assertEquals("http://a.example/advert?channel=tv&page=2",
                NetworkRequestsUtils.buildUrl("http://a.example/advert", params));
        // put replaces page's value but keeps its place. The expected value shows a space as '+',
        // '&' and '=' percent-encoded, and non-ASCII text as percent-encoded UTF-8 bytes.
        params.put("page", "a b&c=电视");
        assertEquals("http://a.example/advert?channel=tv&page=a+b%26c%3D%E7%94%B5%E8%A7%86",
                NetworkRequestsUtils.buildUrl("http://a.example/advert", params));
    }

    /**
     * Gives the code passed to onFailured, or 200 if onSuccessed runs; get throws TimeoutException
     * if neither runs within 10 seconds.
     */
    private static int failureOf(String url) throws Exception {
        CompletableFuture<Integer> failure = new CompletableFuture<>();
        NetworkRequestsUtils.sendGETRequest(url, null, new NetworkRequestsUtils.CallBack() {
            @Override
            public void onSuccessed(String response) {
                failure.complete(200);
            }

            @Override
            public void onFailured(int code) {
                failure.complete(code);
            }
        });
        return failure.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void getRequestFailuresReachOnFailured() throws Exception {
        HttpServer server = serve(Map.of());
        try {
            assertEquals(404, failureOf("http://127.0.0.1:" + server.getAddress().getPort() + "/advert"));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            server.stop(0);
        }
        int closedPort;
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there, and
        // the refused connection is expected to report code 1.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(1, failureOf("http://127.0.0.1:" + closedPort + "/advert"));
    }
}
