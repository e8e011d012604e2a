/*
 * Implements ICpmCallback with no behavior: onIntercept returns false so no schedule is
 * intercepted, and both render results are ignored.
 */
package com.renvozo.business.ads.core.cpm.callback;

import com.renvozo.business.ads.core.cpm.config.ConfigInfo.Config;

/**
 * 空实现CPM指令回调sdk上层
 */

public class EmptyCpmCallback implements ICpmCallback {
    @Override
    public boolean onIntercept(Config config) {
        return false;
    }

    @Override
    public void onSuccess(Config config) {

    }

    @Override
    public void onFailure(Config config, int errorCode) {

    }

}
