package com.renvozo.library.abtesting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ABTestingManagerTest {
    private final ProxySelector systemProxy = ProxySelector.getDefault();
    private HttpServer server;

    @After
    public void tearDown() {
        ProxySelector.setDefault(systemProxy);
        server.stop(0);
    }

    @Test
    public void fetchesTheCodesAndAnswersFromThem() throws Exception {
        final BlockingQueue<byte[]> requests = new ArrayBlockingQueue<>(4);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ab_allot", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            requests.add(body.toByteArray());
            byte[] reply = "{\"ab_codes\":[101,202]}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The test host of the A/B server is reached through a proxy on this machine.
        final InetSocketAddress local = server.getAddress();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the A/B host: a client built now keeps this selector for later tests.
                return uri.getHost().endsWith(".example")
                        ? Collections.singletonList(new Proxy(Proxy.Type.HTTP, local)) : systemProxy.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        AbConfig config = new AbConfig("0123456789abcdef", "00112233445566778899aabbccddeeff", true);
        config.gid = "gid-1";
        config.meituAccount = "42";
        ABTestingManager.initWithConfig(app, config);
        final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
        ABTestingManager.setCallback(results::add);
        ABTestingManager.requestCode(app, false);

        assertEquals("[101,202]", results.poll(10, TimeUnit.SECONDS));
        byte[] sent = requests.poll(1, TimeUnit.SECONDS);
        assertEquals(1, sent[0]);
        assertEquals(sent.length, ((sent[1] & 0xff) << 24) | ((sent[2] & 0xff) << 16) | ((sent[3] & 0xff) << 8) | (sent[4] & 0xff));
        String json = new String(sent, 14, sent.length - 14, "UTF-8");
        assertTrue(json.contains("\"gid\":\"gid-1\"") && json.contains("\"meitu_account\":\"42\""));

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ABTestingManager.isInABTesting(app, 202));
        assertFalse(ABTestingManager.isInABTesting(app, 303));
        assertFalse(ABTestingManager.isInABTesting(app, 0));
        assertTrue(ABTestingManager.isInABTesting(app, new CodeProvider() {
            @Override
            public int getOnlineCode() {
                return 303;
            }

            @Override
            public int getOfflineCode() {
                return 101;
            }
        }));
    }
}
