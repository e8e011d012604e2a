/*
 * Wraps the in-app billing object behind a smaller API. The Builder makes the billing object with
 * a payment validator as its verifier. setListener starts setup, and then the query, consume and
 * purchase methods forward to billing and convert its store models into the charge models.
 * handleResult must receive the activity results of the purchase flow, and end disposes of
 * billing.
 */
package com.renvozo.library.charge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvozo.library.billing2.BillingResult;
import com.renvozo.library.billing2.InAppBilling;
import com.renvozo.library.billing2.PurchaseRequest;
import com.renvozo.library.billing2.model.Purchase;
import com.renvozo.library.billing2.model.SkuDetails;
import com.renvozo.library.charge.model.PurchaseInfo;
import com.renvozo.library.charge.model.SkuDetail;
import com.renvozo.library.charge.verify.ValidPaymentApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the billing client to the store's in-app billing, whose purchases are checked by the
 * payment validator.
 */
public class BillingConnector {

    /**
     * Adds nothing to the billing setup listener, so callers of this class need not name the
     * billing package.
     */
    public interface SetupListener extends InAppBilling.SetupListener {
    }

    public interface PurchaseResultListener {
        void onPurchaseFinished(BillingResult result, PurchaseInfo info);
    }

    public static class Builder {
        private final InAppBilling.Builder builder;

        public Builder(Context context) {
            builder = new InAppBilling.Builder(context);
        }

        public Builder setValidator(ValidPaymentApi validator) {
            // The payment validator becomes the billing verifier, which checks each purchase.
            builder.setVerifier(validator);
            return this;
        }

        public BillingConnector build() {
            return new BillingConnector(builder.build());
        }
    }

    private final InAppBilling billing;

    private BillingConnector(InAppBilling billing) {
        this.billing = billing;
    }

    /**
     * Starts the setup; the listener hears how it ended.
     */
    public void setListener(SetupListener listener) {
        // Each call starts setup again; the listener gets the outcome.
        billing.startSetup(listener);
    }

    public List<SkuDetail> querySkus(String type, List<String> skus, InAppBilling.QueryListener<SkuDetails> listener) {
        // The store details are copied into a new list typed by the charge model; a null from
        // billing is returned as null.
        List<SkuDetails> details = billing.querySkuDetails(type, skus, listener);
        return details == null ? null : new ArrayList<SkuDetail>(details);
    }

    public List<PurchaseInfo> queryOwned(String type, InAppBilling.QueryListener<Purchase> listener) {
        List<Purchase> purchases = billing.queryPurchases(type, listener);
        return purchases == null ? null : new ArrayList<PurchaseInfo>(purchases);
    }

    public int consume(PurchaseInfo info) {
        // The cast needs info to be a Purchase that billing produced; any other PurchaseInfo
        // throws ClassCastException.
        return billing.consume((Purchase) info);
    }

    public void launchPurchase(Activity activity, PurchaseRequest request, final PurchaseResultListener listener) {
        // The adapter passes the store Purchase on unchanged, as a PurchaseInfo.
        billing.launchPurchaseFlow(activity, request, new InAppBilling.PurchaseListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                listener.onPurchaseFinished(result, purchase);
            }
        });
    }

    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Returns whether billing recognised and handled this activity result.
        return billing.handleActivityResult(requestCode, resultCode, data);
    }

    public void end() {
        billing.dispose();
    }
}
