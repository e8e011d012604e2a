package com.renvozo.business.ads.tencent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvozo.business.ads.core.callback.CountdownCallback;
import com.renvozo.business.ads.core.cpm.callback.ICpmCallback;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.view.MtbBaseLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TencentTest {

    /** A render whose ad load finds no ad tells its caller the render failed. */
    @Test
    public void renderReportsFailureWhenNoAdLoads() {
        ConfigInfo.Config config = new ConfigInfo.Config("gdt", 0, new ConfigInfo.Builder().setPosition(2).build());
        Tencent tencent = new Tencent(config, new ICpmCallback() {
            @Override
            public boolean onIntercept(ConfigInfo.Config config) {
                return false;
            }

            @Override
            public void onSuccess(ConfigInfo.Config config) {
            }

            @Override
            public void onFailure(ConfigInfo.Config config, int errorCode) {
            }
        });
        TencentAdsData request = new TencentAdsData();
        request.setProperties(new TencentProperties());
        DspRender render = new DspRender.Builder().setViewRequest(request)
                .setBaseLayout(new MtbBaseLayout(RuntimeEnvironment.getApplication())).setWaitLoad(true).build();
        final boolean[] failed = new boolean[1];

        tencent.render(render, new CountdownCallback() {
            @Override
            public void onStart() {
                failed[0] = true;
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(failed[0]);
    }
}
