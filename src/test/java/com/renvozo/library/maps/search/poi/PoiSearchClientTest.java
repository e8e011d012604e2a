/*
 * Tests the place search client against a JDK HttpServer on a free local port. The client's static
 * baseUrl is redirected to that server by reflection, and the API key is placed in the
 * application's metadata. The handler records each query string and answers with either the reply
 * field or the place_around.json resource. search() builds a client and polls the main looper
 * until a result or an error arrives. The tests cover parsing of two served places, the signed
 * query, a reply whose code is not 0, and a key that has no secret.
 */
package com.renvozo.library.maps.search.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The camera's place search against a local server that answers from a file. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchClientTest {

    private HttpServer server;
    /**
     * Query strings in arrival order; the first is checked for its parameters and signature.
     */
    private final List<String> queries = new ArrayList<>();
    /**
     * When set, replaces the file's body, so a test can serve a chosen JSON reply.
     */
    private String reply;
    private PoiResult result;
    /**
     * Starts as "none" so the wait loop can tell that onError was never called, even when it is
     * called with null.
     */
    private Object error = "none";

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/geo/place/around", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body;
            try (InputStream in = getClass().getResourceAsStream("place_around.json")) {
                body = reply != null ? reply.getBytes("UTF-8") : readAll(in);
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Field baseUrl = PoiSearchClient.class.getDeclaredField("baseUrl");
        baseUrl.setAccessible(true);
        // Setting a field on null works only because baseUrl is static, so every client made
        // afterwards uses the local server.
        baseUrl.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/geo/");
        // The key has the form key:secret; the secret signs each request, and a missing secret is
        // refused.
        setApiKey("demo-key:demo-secret");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies until read returns -1 at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void setApiKey(String key) {
        Context app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("com.renvozo.mapsearch.v1.apikey", key);
        // The client reads its key from the application metadata, so it is placed straight into
        // the shadow package info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    private void search(String keyword) throws Exception {
        PoiSearchClient client = new PoiSearchClient(RuntimeEnvironment.getApplication());
        client.setListener(new PoiSearchClient.Listener() {
            @Override
            public void onError(PoiQuery poiQuery, int pageNo, Object taskTag, Exception e) {
                error = e;
            }

            @Override
            public void onResult(PoiResult poiResult) {
                result = poiResult;
            }
        });
        client.search(new PoiQuery.Builder(25.033, 121.565).keyword(keyword).build(), "sticker");
        // Waits at most 500 rounds of 10 ms, about 5 seconds, idling the main looper so the
        // client's callbacks can run.
        for (int i = 0; i < 500 && result == null && "none".equals(error); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void searchReturnsTheServedPlaces() throws Exception {
        search("cafe");

        assertEquals(2, result.getPoiList().size());
        assertEquals("Harbour Cafe", result.getPoiList().get(0).getName());
        assertEquals("8 Park Street", result.getPoiList().get(1).getAddress());
        assertEquals("sticker", result.getTag());
        assertTrue(result.hasNextPage());
        String query = queries.get(0);
        assertTrue(query, query.contains("appkey=demo-key") && query.contains("keyword=cafe") && query.contains("radius=1000"));
        // The expected token is the MD5 of the secret, then the query parameters sorted by name
        // and joined with &, then the secret again.
        assertTrue(query, query.contains("token=" + RequestSigner.md5("demo-secretappkey=demo-key&keyword=cafe&lat=25.033"
                + "&lng=121.565&radius=1000&with_address=1demo-secret")));
    }

    @Test
    public void aReplyWithoutCodeZeroIsAnError() throws Exception {
        reply = "{\"code\":1}";
        search("cafe");

        assertNull(result);
        // error starts as "none", so null here means onError was called with a null exception for
        // the code-1 reply.
        assertNull(error);
    }

    @Test(expected = IllegalArgumentException.class)
    public void aKeyWithoutSecretIsRefused() {
        // "demo-key:" has an empty secret, so constructing the client must throw.
        setApiKey("demo-key:");
        new PoiSearchClient(RuntimeEnvironment.getApplication());
    }
}
