/*
 * Shared helpers for the ad tests. startServer creates the local ad server and then initialises
 * the SDK in its test environment, so the requests init sends have a server to answer them. serve
 * publishes a one-picture creative for a position. find and picture locate rendered views, and
 * awaitLoad and await wait for background work. Every wait goes through await, which idles the
 * main looper between checks so posted callbacks can run.
 */
package com.renvozo.business.ads.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.business.ads.core.utils.TimeUtils;
import com.renvozo.business.ads.meitu.ui.widget.MtbAdSingleMediaViewGroup;
import com.renvozo.business.ads.server.AdServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/** Starts the ad stand-in server with the SDK in its test environment, and waits for results. */
public final class AdsTesting {

    public static AdServer startServer() throws Exception {
        AdServer server = new AdServer();
        AdsGlobalConfig.init(RuntimeEnvironment.getApplication(), "google", AdsGlobalConfig.ENV_TEST);
        return server;
    }

    /** The server's first-party creative for a position: one picture element, with the click link given. */
    public static void serve(AdServer server, int position, int impType, String link) {
        // The picture is a 4 by 2 PNG filled with one colour, encoded in memory and published at
        // /material/ad.png, the URL that the creative's only element loads.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap picture = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(255, 140, 0));
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.putFile("/material/ad.png", png.toByteArray());
        // The creative is dated today with the dashes removed, and its cache_expires is one hour
        // past TimeUtils.nowSeconds, so the cached row stays valid for the whole test. Only the
        // position, the impression type and the click link vary between calls.
        server.putCreative(position, "{\"ad_id\":\"ad" + position + "\",\"ad_join_id\":\"join\",\"ad_network_id\":\"meitu\","
                + "\"ad_sale_type\":1,\"date\":\"" + TimeUtils.todayDate().replace("-", "") + "\","
                + "\"ad_idea_id_infos\":[{\"ad_idea_id\":\"idea" + position + "\",\"show_times\":[\"0-9999999999\"]}],"
                + "\"ad_data_infos\":[{\"ad_idea_id\":\"idea" + position + "\",\"ad_data\":{\"ad_imp_type\":" + impType + ","
                + "\"cache_expires\":" + (TimeUtils.nowSeconds() + 3600) + ",\"render_info\":{\"content_base_size\":\"320x50\","
                + "\"elements\":[{\"element_type\":2,\"position\":\"0,0,320,50\",\"resource\":\"http://localhost:" + AdServer.PORT
                + "/material/ad.png\",\"link_instructions\":\"" + link + "\"}]}}}]}");
    }

    /** Waits for a load request of this ad position (and load step, when given). */
    public static void awaitLoad(AdServer server, String position, String loadType) throws Exception {
        // Matches once any recorded load request carries this position. A null loadType accepts
        // any load step; otherwise load_type must match as well. Both are compared as strings
        // because request parameters are strings.
        await(() -> server.requests("/lua/advertv3/getload.json").stream().anyMatch(request ->
                position.equals(request.get("position")) && (loadType == null || loadType.equals(request.get("load_type")))));
    }

    /**
     * Depth-first search: it returns view itself when it already matches, otherwise the first
     * match in child order, and null when nothing in the subtree matches.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // Because the instanceof check sits in the loop condition, a plain view that is not a
        // group ends the search after the self check.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The creative's picture: an image inside the rendered ad group. */
    public static ImageView picture(View view) {
        MtbAdSingleMediaViewGroup ad = find(view, MtbAdSingleMediaViewGroup.class);
        // Searching only inside the ad group keeps images elsewhere on the page from being taken
        // for the creative, and a missing group gives null.
        return ad == null ? null : find(ad, ImageView.class);
    }

    /**
     * Polls up to 200 times, 50 ms apart, for about ten seconds in all. The main looper is idled
     * before each check, and the check runs before the sleep, so a condition that already holds
     * returns at once. If it never holds, the test fails with "timed out".
     */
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
