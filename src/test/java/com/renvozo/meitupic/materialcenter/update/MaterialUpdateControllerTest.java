package com.renvozo.meitupic.materialcenter.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.res.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MaterialUpdateControllerTest {

    @Test
    public void updateNowFetchesTheUpdateAndOpensTheStore() throws Exception {
        // The test environment's API host.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        // A CopyOnWriteArrayList is used because the server's handler thread adds entries while
        // the test thread reads them.
        final List<String> requests = new CopyOnWriteArrayList<>();
        // Records the raw request URI, query included, then sends the fixed JSON. The length
        // passed to sendResponseHeaders is the UTF-8 byte count, which is what the body writes.
        server.createContext("/common/update.json", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] reply = "{\"update_data\":{\"id\":3,\"version\":\"99999\",\"url\":\"http://localhost/app.apk\"}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            AppSettings.setEnvironment(String.valueOf(AppSettings.ENV_TEST));
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_NETWORK_STATE");

            new MaterialUpdateController(activity).showDialog();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();

            Intent opened = null;
            // Waits up to 10 s for an activity start. Each round idles the main looper so work
            // posted back to it can run, then checks for a started activity, then sleeps 50 ms.
            for (long end = System.currentTimeMillis() + 10000; opened == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                opened = shadowOf(activity).getNextStartedActivity();
            }
            assertEquals("market://details?id=" + activity.getPackageName(), opened.getDataString());
            // The first recorded request is also the assertion's message, so a failure shows the
            // URI that was actually sent.
            assertTrue(requests.get(0), requests.get(0).startsWith("/common/update.json?softid="));
        } finally {
            // stop(0) stops without waiting for open exchanges. Running it in finally frees the
            // fixed port for later tests.
            server.stop(0);
        }
    }
}
