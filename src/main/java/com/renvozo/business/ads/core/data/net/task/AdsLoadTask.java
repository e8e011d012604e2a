/*
 * POST task for the getload endpoint that sends the common device parameters and token.
 */
package com.renvozo.business.ads.core.data.net.task;

import com.renvozo.business.ads.core.data.bean.AdsLoadBean;
import com.renvozo.business.ads.core.utils.LogUtils;

import java.util.Map;

/**
 * load2.0骨架屏load。
 */
public abstract class AdsLoadTask extends HttpClientTask<AdsLoadBean> {

    protected Map<String, String> params;

    public AdsLoadTask() {
        super("POST", "/lua/advertv3/getload.json");
    }

    @Override
    protected Map<String, String> buildParams() {
        // params must already hold a non-null map when buildParams runs, because fillCommonParams
        // writes into it directly.
        CommonParams.fillCommonParams(params);
        if (DEBUG9) {
            LogUtils.debug("HttpClientTask", params.toString());
        }
        return params;
    }
}
