package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.entity.push.TokenResp;

/**
 * Stands in for the Huawei HMS token result.
 */
public class TokenResult {
    private TokenResp tokenRes;

    public TokenResp getTokenRes() {
        return tokenRes;
    }
}
