package com.renvozo.countrylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.renvozo.http.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Country lookup by IP, SIM and GPS: the device payload is posted to a local service that names the country. */
@RunWith(RobolectricTestRunner.class)
public class LocalizerTest {

    private static final String JAPAN = "{\"data\":{\"country_code\":\"JP\",\"country_en\":\"Japan\",\"area\":\"Tokyo\"}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);

    private void locate(Localizer localizer) {
        localizer.setListener(new MemberCallback() {
            @Override
            public void onLocation(double longitude, double latitude) {
            }

            @Override
            public void onResult(Localizer.Type type, String result, LocationBean bean) {
                results.add(type + " " + bean.getCountry_code() + " " + bean.getCountry_en() + " " + bean.getArea());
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
        try (LocalServer server = new LocalServer().on("/location", LocalServer.text(200, JAPAN))) {
            locate(new IpLocalizer(context, new LocationParameter(server.url("/location"))));
            assertEquals("IP JP Japan Tokyo", results.poll(10, TimeUnit.SECONDS));
            String request = server.requests.get(0);
            assertTrue(request, request.startsWith("POST /location "));
            assertTrue(request, request.contains("info=") && request.contains("secret=") && request.contains("token="));
        }
    }

    @Test
    public void failsWithoutUrlOrCountryData() throws Exception {
        locate(new IpLocalizer(context, new LocationParameter("")));
        assertEquals("failure", results.poll(1, TimeUnit.SECONDS));
        try (LocalServer server = new LocalServer().on("/location", LocalServer.text(200, "{\"data\":null}"))) {
            locate(new IpLocalizer(context, new LocationParameter(server.url("/location"))));
            assertEquals("failure", results.poll(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void bySimTheCountryTableAnswersAndTheServerIsAskedWithTheSimCountry() throws Exception {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimCountryIso("jp");
        try (LocalServer server = new LocalServer().on("/location", LocalServer.text(200, JAPAN))) {
            LocationParameter parameters = new LocationParameter(server.url("/location"));
            // the app's own table (assets/location/location_iso.json) answers, the server is told
            locate(new SimLocalizer(context, parameters));
            assertEquals("SIM JP Japan null", results.poll(10, TimeUnit.SECONDS));
            for (int i = 0; i < 500 && server.requests.isEmpty(); i++) {
                Thread.sleep(20);
            }
            assertTrue(server.requests.get(0), server.requests.get(0).contains("country_code=JP"));

            // only the server's answer counts
            parameters.setServerOnly(true);
            locate(new SimLocalizer(context, parameters));
            assertEquals("SIM JP Japan Tokyo", results.poll(10, TimeUnit.SECONDS));
        }
    }

    @Test
    public void byGpsTheDevicePositionIsPostedAndTheServerNamesTheCountry() throws Exception {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        try (LocalServer server = new LocalServer().on("/location", LocalServer.text(200, JAPAN))) {
            locate(new GpsLocalizer(context, new LocationParameter(server.url("/location"))));
            Location tokyo = new Location(LocationManager.NETWORK_PROVIDER);
            tokyo.setLatitude(35.68);
            tokyo.setLongitude(139.76);
            shadowOf(locations).simulateLocation(tokyo);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("GPS JP Japan Tokyo", results.poll(10, TimeUnit.SECONDS));
            // the position travels in the (here unencrypted) info field
            assertTrue(server.requests.get(0), server.requests.get(0).contains("139.76"));
        }
    }

    @Test
    public void byGpsATimeoutWithoutAFixStopsTheLocationUpdates() {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locate(new GpsLocalizer(context, new LocationParameter("http://localhost/location")));
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("timeout", results.poll());
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }
}
