/*
 * Handles clicks on a Baidu native ad view for a generator whose data is a NativeResponse. A click
 * after destruction is ignored. A download-type ad clicked with no network shows a short toast.
 * Every click that gets past the destroyed check is passed to the response, and the click is
 * reported once per generator instance.
 */
package com.renvozo.business.ads.baidu.generator;

import android.view.View;
import android.widget.Toast;

import com.baidu.mobad.feeds.NativeResponse;
import com.renvozo.business.ads.baidu.BaiduReport;
import com.renvozo.business.ads.baidu.R;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.presenter.ViewContainer;
import com.renvozo.business.ads.core.cpm.config.ConfigInfo;
import com.renvozo.business.ads.core.cpm.generator.AbsCpmGenerator;
import com.renvozo.business.ads.core.cpm.generator.CpmRequest;
import com.renvozo.business.ads.core.dsp.bean.DspRender;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.NetUtils;

public abstract class BaseGenerator<V extends ViewContainer> extends AbsCpmGenerator<CpmRequest, NativeResponse, V>
        implements View.OnClickListener {
    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * Turns true after the first handled click, so later clicks still reach handleClick but are
     * not reported again.
     */
    private boolean clickReported = false;

    public BaseGenerator(ConfigInfo.Config configInfo, CpmRequest cpmRequest, DspRender dspRender,
                         NativeResponse response) {
        super(configInfo, cpmRequest, dspRender, response);
    }

    @Override
    public void onClick(View v) {
        if (DEBUG) {
            LogUtils.debug("BaseBaiduGenerator", "[BaseBaiduGenerator] onClick(): start");
        }
        if (isDestroyed()) {
            return;
        }
        if (DEBUG) {
            LogUtils.debug("BaseBaiduGenerator", "[BaseBaiduGenerator] onClick(): isDownloadApp = " + data.isDownloadApp() + ", isNetEnable = " + NetUtils.isNetworkAvailable());
        }
        // The toast only informs the user; the click is not stopped and still goes on to
        // handleClick.
        if (data.isDownloadApp() && !NetUtils.isNetworkAvailable()) {
            Toast toast = Toast.makeText(AdsGlobalConfig.getContext(), R.string.mtb_net_not_work, Toast.LENGTH_SHORT);
            toast.show();
        }
        data.handleClick(v);
        if (clickReported == false) {
            if (DEBUG) {
                LogUtils.debug("BaseBaiduGenerator", "[BaseBaiduGenerator] onClick(): upload click request = " + request);
            }
            // Load params are sent as null when no dspRender is set.
            BaiduReport.uploadAdClick(request, dspRender != null ? dspRender.getLoadParams() : null);
        }
        clickReported = true;
    }
}
