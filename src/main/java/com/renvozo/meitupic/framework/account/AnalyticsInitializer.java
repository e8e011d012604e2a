/*
 * Builds a BillingClient for the current API environment, and environment 0 is treated as the
 * online mode. Its payment validator runs the default request preparation and then adds the app's
 * common post parameters.
 */
package com.renvozo.meitupic.framework.account;

import com.renvozo.http.HttpRequest;
import com.renvozo.library.billing.BillingClient;
import com.renvozo.library.charge.verify.ValidPaymentClient;
import com.renvozo.meitupic.framework.util.ApiParams;
import com.renvozo.mtxx.global.config.AppSettings;

/**
 * Creates the client; debug mode and logging are only enabled outside the online environment.
 */

public class AnalyticsInitializer {

    public static BillingClient init() {
        boolean onLineMode = (AppSettings.getApiEnvironment() == 0);
        if (onLineMode) {
            BillingClient.setDebugMode(false);
            BillingClient.setLogEnabled(false);
        } else {
            BillingClient.setDebugMode(true);
            BillingClient.setLogEnabled(true);
        }

        return BillingClient.create(5, new ValidPaymentClient(5) {
            @Override
            protected void prepareRequest(HttpRequest request) {
                // The default preparation runs first, so ApiParams adds its fields to an already
                // prepared request.
                super.prepareRequest(request);
                ApiParams.addPostParams(request);
            }
        });
    }
}
