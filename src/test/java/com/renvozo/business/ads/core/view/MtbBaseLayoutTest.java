package com.renvozo.business.ads.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvozo.business.ads.core.AdsTesting;
import com.renvozo.business.ads.core.utils.observer.ActionDispatcher;
import com.renvozo.business.ads.core.utils.observer.ActionObserver;
import com.renvozo.business.ads.server.AdServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MtbBaseLayoutTest {
    private AdServer server;
    private final List<Object> renderFailures = new ArrayList<>();
    private final ActionObserver observer = (action, params) -> {
        if ("mtb.observer.render_fail_action".equals(action)) {
            renderFailures.add(params[0]);
        }
    };

    @After
    public void tearDown() {
        ActionDispatcher.getInstance().removeListener(observer);
        server.stop();
    }

    @Test
    public void bannerStaysEmptyWhenTheServerHasNoAd() throws Exception {
        server = AdsTesting.startServer();
        ActionDispatcher.getInstance().addListener(observer);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MtbBaseLayout banner = new MtbBaseLayout(activity);
        List<Boolean> reports = new ArrayList<>();
        banner.setAdConfigId("image_select_page_banner");
        banner.setShowCallback((desc, failed, errorCode, delay) -> reports.add(failed));
        activity.setContentView(banner);

        banner.resume(activity);
        banner.refresh();

        AdsTesting.awaitLoad(server, "2", null);
        AdsTesting.await(() -> renderFailures.contains(2));
        assertEquals(0, banner.getChildCount());
        assertTrue(!reports.contains(false));
    }
}
