/*
 * Declares the public billing API and its callbacks. Builder is the only factory and always
 * produces a GoogleInAppBilling with the chosen verifier and request code. The implementation
 * refuses other operations until startSetup has finished, expects activity results to be passed to
 * handleActivityResult, and ends with dispose.
 */
package com.renvozo.library.billing2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.WorkerThread;

import java.util.List;

import com.renvozo.library.billing2.model.Purchase;
import com.renvozo.library.billing2.model.SkuDetails;
import com.renvozo.library.charge.verify.ValidPaymentApi;

public abstract class InAppBilling {

    public static class Builder {
        private Context context;
        private ValidPaymentApi verifier;
        /**
         * Builder has no setter for this field, so build always passes 9009.
         */
        private int requestCode = 9009;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setVerifier(ValidPaymentApi verifier) {
            this.verifier = verifier;
            return this;
        }

        /**
         * Creates a new instance on every call; the verifier may still be null.
         */
        public InAppBilling build() {
            GoogleInAppBilling inAppBilling = new GoogleInAppBilling(context);
            inAppBilling.setVerifier(verifier);
            inAppBilling.setRequestCode(requestCode);
            return inAppBilling;
        }

    }

    public interface SetupListener {
        /**
         * Called to notify that setup is complete.
         *
         * @param result The result of the setup process.
         */
        void onSetupFinished(BillingResult result);
    }

    public interface QueryListener<T> {
        /**
         * Called to notify that an in-app billing query is complete.
         *
         * @param result The result of the operation.
         * @param objs   List of objects returned.
         */
        @WorkerThread
        void onQueryFinished(BillingResult result, List<T> objs);
    }

    public interface PurchaseListener {
        /**
         * Called to notify that an in-app purchase is complete.
         *
         * @param result   The result of the purchase.
         * @param purchase The purchase information.
         */
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public abstract void startSetup(SetupListener listener);

    public abstract List<Purchase> queryPurchases(String type, QueryListener<Purchase> listener);

    public abstract List<SkuDetails> querySkuDetails(String type, List<String> skus, QueryListener<SkuDetails> listener);

    @MainThread
    public abstract void launchPurchaseFlow(Activity act,
                                            PurchaseRequest request,
                                            PurchaseListener listener);

    /**
     * Returns true when the request code matched and the result was taken.
     */
    public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Returns a billing response code, with 0 meaning the item was consumed.
     */
    public abstract int consume(Purchase itemInfo);

    public abstract void dispose();


}
