package com.renvozo.business.ads.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvozo.business.ads.server.AdServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Starts the ad stand-in server with the SDK in its test environment, and waits for results. */
public final class AdsTesting {

    public static AdServer startServer() throws Exception {
        AdServer server = new AdServer();
        AdsGlobalConfig.init(RuntimeEnvironment.getApplication(), "google", AdsGlobalConfig.ENV_TEST);
        return server;
    }

    /** Waits for a load request of this ad position (and load step, when given). */
    public static void awaitLoad(AdServer server, String position, String loadType) throws Exception {
        await(() -> server.requests("/lua/advertv3/getload.json").stream().anyMatch(request ->
                position.equals(request.get("position")) && (loadType == null || loadType.equals(request.get("load_type")))));
    }

    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
