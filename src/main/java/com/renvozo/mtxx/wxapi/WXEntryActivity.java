/*
 * Takes all of its handling from WXBaseEntryActivity.
 */
package com.renvozo.mtxx.wxapi;

import com.renvozo.libmtsns.Weixin.WXBaseEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * The screen WeChat starts with its answer to a share or a login (it looks for
 * {@code <package>.wxapi.WXEntryActivity}); the base class hands the answer on to the platform.
 */
public class WXEntryActivity extends WXBaseEntryActivity {

    /**
     * Both hooks are empty, so incoming requests and responses get only what the base class does
     * with them.
     */
    @Override
    protected void wxRequest(BaseReq req) {
    }

    @Override
    protected void wxResponse(BaseResp resp) {
    }
}
