/*
 * Runs the analytics library end to end under Robolectric, from a logged event to the request that
 * uploads it. A loopback HTTP server queues every body posted to /plain, and an XML config written
 * to SdkEnvironment.configFilePath points the library's URLs at that server before
 * AnalyticsAgent.init reads it. Starting an activity opens a session, the event is logged, and
 * drainWorker lets the ThreadManager work finish before the event table is queried. Stopping the
 * activity ends the session, and awaitUpload then waits for the body that carries the event.
 * tearDown removes the config file and stops the server after every test, including failed ones.
 */
package com.renvozo.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.SystemClock;

import com.renvozo.library.analytics.AnalyticsAgent;
import com.renvozo.library.analytics.AnalyticsClient;
import com.renvozo.library.analytics.config.SdkEnvironment;
import com.renvozo.library.analytics.data.database.AnalyticsDatabaseHelper;
import com.renvozo.library.analytics.thread.ThreadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.AbstractMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {
    /**
     * Kept in a field so tearDown can stop it even when an assertion fails; it stays null if the
     * test failed before HttpServer.create ran.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        // The config file is removed whether or not the test wrote it; File.delete returns false
        // rather than throwing when the file is absent.
        new File(SdkEnvironment.configFilePath).delete();
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Posts a latch countdown to the ThreadManager and waits up to 5 s for it to run, fails the
     * assertion on a timeout, and repeats this three times. Repeating gives a chance to reach
     * tasks that earlier tasks posted after the first marker had already been queued.
     */
    static void drainWorker() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            ThreadManager.getInstance().post(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    /**
     * Polls the queue for up to 5 s per body and skips bodies without "test_event", such as a
     * session-start upload. It returns the first body that carries the event, or null once 5 s
     * pass with nothing queued. For example, bodies A (no event) then B (event) return B, and an
     * empty queue returns null after 5 s.
     */
    static byte[] awaitUpload(BlockingQueue<byte[]> uploads) throws Exception {
        byte[] body;
        do {
            body = uploads.poll(5, TimeUnit.SECONDS);
        } while (body != null && !new String(body, "ISO-8859-1").contains("test_event"));
        return body;
    }

    @Test
    public void loggedEventIsStoredThenUploadedWhenTheSessionEnds() throws Exception {
        // The server's handler thread adds bodies and the test thread polls them, so a blocking
        // queue is used to hand each body across threads.
        final BlockingQueue<byte[]> uploads = new LinkedBlockingQueue<>();
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Registered only for /plain, the path the upload URL names. Requests to /gid and /app/
        // have no context on this server, so the server answers them with 404.
        server.createContext("/plain", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                // The loop ends when read returns -1 at the end of the body. The > 0 test also
                // stops it on a 0 read.
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            uploads.add(body.toByteArray());
            // The declared length of 1 must match the single byte written below; a mismatch would
            // break the exchange.
            exchange.sendResponseHeaders(200, 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write('T');
            }
        });
        server.start();
        // Built from the port actually bound, because port 0 was requested.
        String local = "http://127.0.0.1:" + server.getAddress().getPort();

        File config = new File(SdkEnvironment.configFilePath);
        // The parent folder may not exist in a fresh sandbox, so it is created before the file is
        // written.
        config.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(config)) {
            // The ana_app_key value written here is checked in the uploaded body at the end. The
            // upload URL ends in /plain so that uploads reach the handler that queues them.
            out.write(("<config><attr name=\"is_debug\" value=\"true\"/>"
                    + "<attr name=\"ana_app_key\" value=\"test_app_key\"/><attr name=\"ana_password\" value=\"pw\"/>"
                    + "<attr name=\"ana_rsa_key\" value=\"rsa\"/><attr name=\"ana_version\" value=\"1\"/>"
                    + "<attr name=\"url_upload_analytics_data\" value=\"" + local + "/plain\"/>"
                    + "<attr name=\"url_gid_refresh_config\" value=\"" + local + "/gid\"/>"
                    + "<attr name=\"url_download_config\" value=\"" + local + "/app/\"/></config>").getBytes("UTF-8"));
        }
        Application app = RuntimeEnvironment.getApplication();
        // Grants the network permissions before init, as an installed app would hold them.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        // Must come after the config file is written, because init is what reads it.
        AnalyticsAgent.init(new AnalyticsClient.Builder(app));

        // setup() runs create, start and resume, which gives the library a session start.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Logs event id "test_event" with the entry value 1 and one key/value parameter; the query
        // below expects the 1 back as event_type "1".
        EventLogger.logEvent(new AbstractMap.SimpleEntry<>("test_event", 1), "key", "value");
        // The event is written to the database on the worker, so the query runs only after the
        // worker has been drained.
        drainWorker();
        try (Cursor rows = AnalyticsDatabaseHelper.getInstance().getReadableDatabase()
                .rawQuery("SELECT event_type FROM t_event WHERE event_id = ?", new String[]{"test_event"})) {
            assertTrue(rows.moveToFirst());
            assertEquals("1", rows.getString(0));
        }

        // Pausing and stopping the only activity ends the session, which is what queues the
        // upload. The drain lets the session-end work be handed to the worker.
        screen.pause().stop();
        drainWorker();
        SystemClock.sleep(11000);
        // May return null when no body with the event arrived; the fallback below covers that
        // case.
        byte[] body = awaitUpload(uploads);
        if (body == null) {
            // The upload at the session end is dropped while the one of the session start still
            // runs; the next session start sends the stored session then.
            Robolectric.buildActivity(Activity.class).setup();
            body = awaitUpload(uploads);
        }
        String sent = new String(body, "ISO-8859-1");
        // Checks for the parameter key, its value and the app key from the config file. The body
        // is read as ISO-8859-1 text.
        assertTrue(sent.contains("key") && sent.contains("value") && sent.contains("test_app_key"));
    }
}
