package com.renvozo.countrylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvozo.http.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Country lookup by IP: the device payload is posted to a local service that names the country. */
@RunWith(RobolectricTestRunner.class)
public class IpLocalizerTest {

    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);

    private void locate(String url) {
        IpLocalizer localizer = new IpLocalizer(RuntimeEnvironment.getApplication(), new LocationParameter(url));
        localizer.setListener(new MemberCallback() {
            @Override
            public void onLocation(double longitude, double latitude) {
            }

            @Override
            public void onResult(Localizer.Type type, String result, LocationBean bean) {
                results.add(type + " " + bean.getCountry_code() + " " + bean.getArea());
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }

            @Override
            public void onTimeout() {
                results.add("timeout");
            }
        });
        localizer.start3();
    }

    @Test
    public void postsTheDevicePayloadAndReportsTheCountry() throws Exception {
        try (LocalServer server = new LocalServer().on("/location", LocalServer.text(200,
                "{\"data\":{\"country_code\":\"JP\",\"country_en\":\"Japan\",\"area\":\"Tokyo\"}}"))) {
            locate(server.url("/location"));
            assertEquals("IP JP Tokyo", results.poll(10, TimeUnit.SECONDS));
            String request = server.requests.get(0);
            assertTrue(request, request.startsWith("POST /location "));
            assertTrue(request, request.contains("info=") && request.contains("secret=") && request.contains("token="));
        }
    }

    @Test
    public void failsWithoutUrlOrCountryData() throws Exception {
        locate("");
        assertEquals("failure", results.poll(1, TimeUnit.SECONDS));
        try (LocalServer server = new LocalServer().on("/location", LocalServer.text(200, "{\"data\":null}"))) {
            locate(server.url("/location"));
            assertEquals("failure", results.poll(10, TimeUnit.SECONDS));
        }
    }
}
