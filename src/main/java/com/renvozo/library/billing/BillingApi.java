/*
 * Defines the billing surface a host app uses: static switches for logging and the charge
 * environment, setup and dispose around the purchase lifecycle, a purchase call answered through
 * PurchaseListener, and handleActivityResult for routing activity results into the purchase flow.
 */
package com.renvozo.library.billing;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.library.charge.Logger;
import com.renvozo.library.charge.config.ChargeUrls;

public abstract class BillingApi {

    public static void setLogEnabled(boolean isLog) {
        Logger.setEnabled(isLog);
    }

    public static void setDebugMode(boolean isPre) {
        ChargeUrls.setPreEnvironment(isPre);
    }

    public abstract void dispose();

    public abstract void setup(Activity activity);

    public abstract void purchase(String productId, String developerPayload, PurchaseListener listener);

    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    public interface PurchaseListener {
        void onPurchaseResult(BillingResult result);
    }
}
