/*
 * Checks DebugModeUtil's two duties. Typed codes switch the debug panel and log-upload mode on and
 * off through AppSettings. pushLog sends logged lines to the test-environment server, here a local
 * HttpServer that passes each request's path and body to the test through a one-slot queue.
 */
package com.renvozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.global.config.AppSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DebugModeUtilTest {

    @Test
    public void codesTypedInFeedbackSwitchTheLogUploadMode() {
        assertFalse(DebugModeUtil.matchesEnableCode("hello"));
        assertTrue(DebugModeUtil.matchesEnableCode("#debug#"));
        assertTrue(AppSettings.isLogUploadMode());
        assertTrue(AppSettings.isDebugPanelEnabled());
        assertTrue(DebugModeUtil.matchesDisableCode("#nodebug#"));
        assertFalse(AppSettings.isDebugPanelEnabled());
    }

    @Test
    public void pushLogSendsTheLoggedLinesToTheTestEnvironmentServer() throws Exception {
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        // Binds, on loopback, the port that the test environment's API URL uses; the test cannot
        // start if another process holds it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            // A length of -1 means no response body. The queue is filled only after the exchange
            // closes, so the test's poll returns once the reply has been sent.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            received.add(exchange.getRequestURI().getPath() + "\n" + body.toString("UTF-8"));
        });
        server.start();
        try {
            // execute(1) runs before the log line is written and the upload is asked for, and
            // execute(0) in finally undoes it.
            DebugModeUtil.execute(1);
            AppSettings.setEnvironment("1");
            Debug.d("Album", "picture failed to open");
            DebugModeUtil.pushLog();
            String request = received.poll(10, TimeUnit.SECONDS);
            assertTrue(request.startsWith("/debug/log/upload.json\n"));
            assertTrue(request.contains("D/Album: picture failed to open"));
        } finally {
            server.stop(0);
            DebugModeUtil.execute(0);
        }
    }
}
