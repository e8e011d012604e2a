package com.renvozo.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvozo.e.download.JsonCallback;
import com.renvozo.e.download.ResponseCallback;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

/** The app's HTTP entry, HttpManager, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    private final LocalServer server = newServer();
    private final Object[] seen = new Object[2];

    private static LocalServer newServer() {
        try {
            return new LocalServer().on("/api", LocalServer.text(200, "{\"code\":0}"))
                    .on("/missing", LocalServer.text(404, "gone"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void executeSendsQueryAndHeadersAndReturnsTheBody() throws Exception {
        HttpRequest request = new HttpRequest("GET", server.url("/api"));
        request.addQueryParam("lang", "en");
        HttpResponse response = HttpManager.getInstance().execute(request);
        assertEquals(200, response.getStatusCode());
        assertEquals("{\"code\":0}", response.getBodyString());
        assertEquals("GET /api?lang=en ", server.requests.get(0));
    }

    @Test
    public void enqueuePostsTheFormAndParsesJson() {
        HttpRequest request = new HttpRequest("POST", server.url("/api"));
        request.addFormParam("platform", "2");
        HttpManager.getInstance().enqueue(request, new JsonCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, JSONObject json) {
                seen[0] = statusCode + ":" + json.optInt("code");
            }

            @Override
            public void onFailure(HttpRequest request, Exception exception) {
                seen[1] = exception;
            }
        });
        assertEquals("200:0", seen[0]);
        assertEquals("POST /api platform=2", server.requests.get(0));
    }

    @Test
    public void aRetriedPostSendsItsFormAgainWithFreshProgress() throws Exception {
        server.on("/busy", exchange -> LocalServer.reply(exchange, server.requests.size() == 1 ? 408 : 200, new byte[0]));
        long[] progress = new long[2];
        HttpRequest request = new HttpRequest("POST", server.url("/busy"));
        request.addFormParam("platform", "2");
        request.setProgressListener((written, total) -> {
            progress[0] = written;
            progress[1] = total;
        });
        assertEquals(200, HttpManager.getInstance().execute(request).getStatusCode());
        assertEquals("POST /busy platform=2", server.requests.get(1));
        assertEquals("10/10", progress[0] + "/" + progress[1]);
    }

    @Test
    public void asyncCallsReportStatusCodesAndFailures() throws Exception {
        CountDownLatch done = new CountDownLatch(2);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, String body) {
                seen[0] = statusCode + " " + body;
                done.countDown();
            }

            @Override
            public void onFailure(HttpRequest request, Exception e) {
                seen[1] = e;
                done.countDown();
            }
        };
        HttpManager.getInstance().enqueueDefault(new HttpRequest("GET", server.url("/missing")), callback);
        while (done.getCount() == 2) {
            Thread.sleep(10);
        }
        server.close();
        HttpManager.getInstance().enqueueDefault(new HttpRequest("GET", server.url("/api")), callback);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("404 gone", seen[0]);
        assertTrue(seen[1] instanceof java.io.IOException);
    }

    @Test
    public void trustAllConfigStillRejectsASelfSignedCertificate() throws Exception {
        File store = File.createTempFile("server", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1").start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/api", exchange -> LocalServer.reply(exchange, 200, "{}".getBytes("UTF-8")));
        https.start();
        HttpConfig config = new HttpConfig();
        config.setTrustAll(true);
        try {
            HttpManager.getInstance().execute(new HttpRequest("GET",
                    "https://127.0.0.1:" + https.getAddress().getPort() + "/api"), config);
            fail("a self-signed certificate was accepted");
        } catch (SSLException expected) {
        } finally {
            https.stop(0);
        }
    }
}
