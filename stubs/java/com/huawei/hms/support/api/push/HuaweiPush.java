package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

/**
 * Stands in for the Huawei HMS push API, which no registry serves: no token is ever given.
 */
public class HuaweiPush {
    public static final Object PUSH_API = new Object();
    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApi();

    public static class HuaweiPushApi {

        public void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
        }

        /**
         * In this stub the pending result never calls back, so no token arrives, unlike HMS.
         */
        public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>();
        }
    }
}
