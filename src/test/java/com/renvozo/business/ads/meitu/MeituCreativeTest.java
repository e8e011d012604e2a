package com.renvozo.business.ads.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.renvozo.business.ads.core.AdsTesting;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.activity.AdActivity;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.agent.AdLoadSession;
import com.renvozo.business.ads.core.agent.FirstShowChecker;
import com.renvozo.business.ads.core.data.AdDBManager;
import com.renvozo.business.ads.core.data.AdDataDBManager;
import com.renvozo.business.ads.core.data.ImageLoader;
import com.renvozo.business.ads.core.data.bean.preload.AdDataInfosBean;
import com.renvozo.business.ads.core.dsp.agent.AdAgent;
import com.renvozo.business.ads.core.utils.TimeUtils;
import com.renvozo.business.ads.core.view.MtbBaseLayout;
import com.renvozo.business.ads.meitu.ui.activity.WebViewActivity;
import com.renvozo.business.ads.meitu.ui.widget.AdCountDownView;
import com.renvozo.business.ads.server.AdServer;
import com.renvozo.mtxx.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeituCreativeTest {
    private AdServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** A cached interstitial creative is drawn in the interstitial frame; its close button reaches the page's close callback. */
    @Test
    public void interstitialCreativeShowsInItsFrame() throws Exception {
        server = AdsTesting.startServer();
        AdsTesting.serve(server, 4, 1, "");
        AdLoadSession.loadNetAd(4, true);
        AdsTesting.await(() -> AdDataDBManager.getAdData("idea4") != null);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MtbBaseLayout layout = new MtbBaseLayout(page);
        layout.setAdConfigId("save_share_page_interstitial");
        View[] closed = new View[1];
        layout.setMtbCloseCallback(view -> closed[0] = view);
        page.setContentView(layout);
        AdLoadParams params = new AdLoadParams().setPositionId(4);
        params.setDspName("meitu");
        params.setSaleType(1);

        new AdAgent(layout).display(params, AdDBManager.getS2sData("idea4"));
        AdsTesting.await(() -> AdsTesting.picture(layout) != null);
        assertTrue(AdsTesting.picture(layout.findViewById(MtbResources.id.mtb_interstitial_root_view)) != null);
        layout.findViewById(MtbResources.id.mtb_interstitial_img_close_button).performClick();
        assertEquals(MtbResources.id.mtb_interstitial_img_close_button, closed[0].getId());
    }

    /** A creative whose background colour is written in the short form "#fff" is still drawn. */
    @Test
    public void creativeWithShortBackgroundColourIsShown() throws Exception {
        serveCachedCreative("");
        MtbBaseLayout layout = layoutOnPage("save_share_page_interstitial");
        AdDataInfosBean data = AdDBManager.getS2sData("idea4");
        data.ad_data.render_info.background_color = "#fff";

        new AdAgent(layout).display(meituParams(4), data);
        AdsTesting.await(() -> AdsTesting.picture(layout) != null);
    }

    /** A click on a creative whose link has no type parameter is ignored: nothing opens and nothing fails. */
    @Test
    public void clickOnLinkWithoutTypeIsIgnored() throws Exception {
        serveCachedCreative("mtec://webview?page_id=p1");
        MtbBaseLayout layout = layoutOnPage("save_share_page_interstitial");
        new AdAgent(layout).display(meituParams(4), AdDBManager.getS2sData("idea4"));
        AdsTesting.await(() -> AdsTesting.picture(layout) != null);

        long now = SystemClock.uptimeMillis();
        AdsTesting.picture(layout).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AdsTesting.picture(layout).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A creative whose picture is not in the cache is not drawn: the page hears of the failure and its container stays empty. */
    @Test
    public void creativeWithoutCachedPictureIsNotShown() throws Exception {
        server = AdsTesting.startServer();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MtbBaseLayout layout = new MtbBaseLayout(page);
        layout.setAdConfigId("save_share_page_interstitial");
        List<Boolean> reports = new ArrayList<>();
        layout.setShowCallback((desc, failed, errorCode, delay) -> reports.add(failed));
        page.setContentView(layout);
        AdLoadParams params = new AdLoadParams().setPositionId(4);
        params.setDspName("meitu");
        params.setSaleType(1);
        AdDataInfosBean data = creativeWithMissingPicture();

        new AdAgent(layout).display(params, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(true), reports);
        assertNull(AdsTesting.picture(layout));
    }

    /** A creative whose render info has no element list is not drawn: the page hears of the failure. */
    @Test
    public void creativeWithoutElementsIsNotShown() throws Exception {
        server = AdsTesting.startServer();
        MtbBaseLayout layout = layoutOnPage("save_share_page_interstitial");
        List<Boolean> reports = new ArrayList<>();
        layout.setShowCallback((desc, failed, errorCode, delay) -> reports.add(failed));
        AdDataInfosBean data = new Gson().fromJson("{\"ad_idea_id\":\"idea9\",\"ad_data\":{\"ad_imp_type\":1,"
                + "\"render_info\":{\"elements\":null}}}", AdDataInfosBean.class);

        new AdAgent(layout).display(meituParams(4), data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(true), reports);
    }

    /** A creative that fails to draw does not count as the position's show of the day. */
    @Test
    public void failedCreativeIsNotCountedAsShown() throws Exception {
        server = AdsTesting.startServer();
        MtbBaseLayout layout = layoutOnPage("save_share_page_banner");

        new AdAgent(layout).display(meituParams(3), creativeWithMissingPicture());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FirstShowChecker.isFirstShow(3, TimeUtils.todayDate().replace("-", "")));
    }

    /** A banner creative that cannot be drawn is never put into the banner container. */
    @Test
    public void undrawableBannerIsNeverAttached() throws Exception {
        server = AdsTesting.startServer();
        MtbBaseLayout layout = layoutOnPage("save_share_page_banner");
        List<View> added = new ArrayList<>();
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        new AdAgent(layout).display(meituParams(3), creativeWithMissingPicture());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), added);
    }

    /** The splash creative shows with its countdown button; a click on the picture opens the landing page, the button skips to home. */
    @Test
    public void splashCreativeOpensLandingPageAndSkipsHome() throws Exception {
        server = AdsTesting.startServer();
        AdsTesting.serve(server, 1, 3, "mtec://webview?type=1&page_id=p1&web_url=" + Uri.encode("http://127.0.0.1:1/splash"));
        AdsTesting.await(() -> StartupAdClient.getInstance().isStartupFlag());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        StartupAdClient.getInstance().startAdActivity(home, MainActivity.class.getName(), null);
        Intent[] splash = new Intent[1];
        AdsTesting.await(() -> (splash[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, splash[0]).setup();
        AdActivity ad = controller.get();
        View content = ad.findViewById(android.R.id.content);
        AdsTesting.await(() -> AdsTesting.picture(content) != null);

        long now = SystemClock.uptimeMillis();
        AdsTesting.picture(content).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AdsTesting.picture(content).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        AdsTesting.find(content, AdCountDownView.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
        controller.destroy();
    }

    /** Serves a creative for position 4 with the given link and waits until its row and picture are cached. */
    private void serveCachedCreative(String link) throws Exception {
        server = AdsTesting.startServer();
        AdsTesting.serve(server, 4, 1, link);
        AdLoadSession.loadNetAd(4, true);
        AdsTesting.await(() -> AdDataDBManager.getAdData("idea4") != null
                && ImageLoader.isCached("http://localhost:" + AdServer.PORT + "/material/ad.png"));
    }

    /** An ad layout with the given configuration, shown on a page of its own. */
    private static MtbBaseLayout layoutOnPage(String adConfigId) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        MtbBaseLayout layout = new MtbBaseLayout(page);
        layout.setAdConfigId(adConfigId);
        page.setContentView(layout);
        return layout;
    }

    /** Load params that hand the position's sold ad to the Meitu DSP. */
    private static AdLoadParams meituParams(int positionId) {
        AdLoadParams params = new AdLoadParams().setPositionId(positionId);
        params.setDspName("meitu");
        params.setSaleType(1);
        return params;
    }

    /** A one-picture creative whose picture is not in the cache. */
    private static AdDataInfosBean creativeWithMissingPicture() {
        return new Gson().fromJson("{\"ad_idea_id\":\"idea9\",\"ad_data\":{\"ad_imp_type\":1,\"render_info\":"
                + "{\"content_base_size\":\"320x50\",\"elements\":[{\"element_type\":2,\"position\":\"0,0,320,50\","
                + "\"resource\":\"http://localhost:" + AdServer.PORT + "/material/missing.png\"}]}}}", AdDataInfosBean.class);
    }
}
