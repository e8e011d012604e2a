/*
 * Implements BillingClient on a BillingConnector, driven by the volatile state field. setup builds
 * the connector and returns at once; onSetupFinished later moves state to READY or FAILED and
 * wakes any thread parked in awaitSetup, so purchase and both query methods loop until setup has
 * ended. purchase stores the owned-purchase validation for the product in pendingResult and
 * launches the flow, and onPurchaseFinished consumes the purchase and reports to the stored
 * listener. The query methods hold the instance monitor, while wait and notify use the separate
 * lock object.
 */
package com.renvozo.library.billing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.renvozo.library.charge.BillingConnector;
import com.renvozo.library.charge.Logger;
import com.renvozo.library.billing2.PurchaseRequest;
import com.renvozo.library.charge.model.PurchaseInfo;
import com.renvozo.library.charge.model.SkuDetail;
import com.renvozo.library.charge.verify.ValidPaymentApi;
import com.renvozo.library.charge.verify.ValidPaymentClient;
import com.renvozo.library.charge.verify.ValidPaymentResult;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager extends BillingClient
        implements BillingConnector.SetupListener, BillingConnector.PurchaseResultListener {

    /**
     * Validator handed to the connector; when null, setup creates a ValidPaymentClient from mode.
     */
    private ValidPaymentApi storage;
    private BillingConnector billing;
    /**
     * Kept from a failed setup so purchase can report its message and code; nothing here clears
     * it.
     */
    private com.renvozo.library.billing2.BillingResult setupResult;

    private final int IDLE = 0;
    private final int SETTING_UP = 1;
    private final int READY = 2;
    private final int FAILED = 3;
    private final int PURCHASING = 4;

    /**
     * Moves from IDLE to SETTING_UP in setup, to READY or FAILED in onSetupFinished, between READY
     * and PURCHASING around a purchase, and back to IDLE in dispose.
     */
    private volatile int state = IDLE;

    private int mode;
    private final Object lock = new Object();
    private Activity activity = null;
    /**
     * Validation of an already owned copy of the product, found before launch and used when the
     * purchase callback brings none; cleared after each callback.
     */
    private ValidPaymentResult pendingResult;
    private PurchaseListener listener;

    public PurchaseManager(int mode, ValidPaymentApi storage) {
        this.mode = mode;
        this.storage = storage;
    }

    private ValidPaymentResult resolveResult(PurchaseInfo info) {
        if (info == null || info.getResult() == null) {
            return pendingResult;
        }
        return info.getResult();
    }

    private ValidPaymentResult findResult(List<PurchaseInfo> infoList, String productId) {
        if (infoList == null || TextUtils.isEmpty(productId) || infoList.isEmpty()) {
            return null;
        }
        for (PurchaseInfo info : infoList) {
            if (info != null && productId.equals(info.getProductId())) {
                return info.getResult();
            }
        }
        return null;
    }

    private void notifyListener(PurchaseListener listener, BillingResult result) {
        if (listener != null) {
            listener.onPurchaseResult(result);
        }
    }

    /**
     * A single wait, taken only if setup is still running when checked under the lock. Callers
     * loop on state so that a wakeup is rechecked.
     */
    private void awaitSetup() {
        synchronized (lock) {
            try {
                if (state == SETTING_UP) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void signalSetup() {
        synchronized (lock) {
            // Wakes every thread blocked in awaitSetup.
            lock.notifyAll();
        }
    }

    @Override
    public List<SkuDetail> querySkuDetails(String type, List<String> entrance) {
        // Stays null when state is IDLE, meaning never set up or disposed; a FAILED setup still
        // goes to the connector.
        List<SkuDetail> ret = null;
        synchronized (this) {
            while (state == SETTING_UP) {
                Logger.log("waiting for setup...");
                awaitSetup();
            }
            if (state != IDLE) {
                Logger.log("start querySkuDetails");
                ret = billing.querySkus(type, entrance, null);
            }
        }
        return ret;
    }

    @Override
    public void dispose() {
        if (billing != null) {
            billing.end();
        }
        state = IDLE;
        // Waking waiters lets threads looping on SETTING_UP see IDLE and return instead of
        // blocking.
        signalSetup();
        activity = null;
        listener = null;
    }

    @Override
    public void setup(Activity activity) {
        // A second setup while already set up is ignored; after dispose the manager can be set up
        // again.
        if (state != IDLE) {
            return;
        }

        this.activity = activity;
        // Set before the connector exists so callers arriving meanwhile wait in awaitSetup.
        state = SETTING_UP;
        if (storage == null) {
            storage = new ValidPaymentClient(mode);
        }
        billing = new BillingConnector.Builder(activity.getApplication())
            .setValidator(storage)
            .build();
        billing.setListener(this);
    }

    @Override
    public void onSetupFinished(com.renvozo.library.billing2.BillingResult result) {
        if (!result.isSuccess()) {
            state = FAILED;
            setupResult = result;
            signalSetup();
            return;
        }
        state = READY;
        signalSetup();
    }

    @Override
    public void onPurchaseFinished(com.renvozo.library.billing2.BillingResult result, PurchaseInfo info) {
        // Read once so a dispose clearing the field during the callback cannot null it midway.
        PurchaseListener listener = this.listener;
        // Only an active purchase returns to READY; a late callback after dispose leaves IDLE in
        // place.
        if (state == PURCHASING) {
            state = READY;
        }
        if (listener == null) {
            pendingResult = null;
            return;
        }
        ValidPaymentResult detail = null;
        // A successful purchase is always consumed; a failed one only when its validation detail
        // is usable.
        if (info != null) {
            detail = info.getResult();
            if (!result.isSuccess()) {
                if (detail != null && detail.isUsable()) {
                    billing.consume(info);
                }
            } else {
                billing.consume(info);
            }
        }
        if (detail == null) {
            detail = resolveResult(info);
        }

        if (!result.isSuccess()) {
            // Failures reach the listener as code 3, with the connector's code as sub code and its
            // message.
            BillingResult billingResult = new BillingResult(3, result.getCode(), result.getMessage());
            billingResult.setDetail(detail);
            notifyListener(listener, billingResult);
            pendingResult = null;
            return;
        }

        Logger.log("onPurchaseFinished consume start");
        BillingResult billingResult = new BillingResult(0, result.getCode());
        billingResult.setDetail(detail);
        billingResult.setPurchase(info);
        Logger.log("onPurchaseFinished ok");
        notifyListener(listener, billingResult);
        pendingResult = null;
    }

    @Override
    public void purchase(String productId, String developerPayload, PurchaseListener listener) {

        while (state == SETTING_UP) {
            Logger.log("waiting for setup...");
            awaitSetup();
        }
        // For example, a setup that failed with a recorded result reports that message and code
        // under code 1; with no recorded result the sub code is 0 and the message comes from
        // describeCode(1).
        if (state == FAILED || state == IDLE) {
            String message = setupResult == null ? BillingResult.describeCode(1) : setupResult.getMessage();
            int code = (setupResult == null ? 0 : setupResult.getCode());
            notifyListener(listener, new BillingResult(1, code, message));
            return;
        }

        // A purchase already running drops this call with a warning; the new listener is never
        // called.
        if (state == PURCHASING) {
            Logger.warn("重复支付");
            return;
        }
        state = PURCHASING;
        this.listener = listener;

        if (state != IDLE) {
            List<PurchaseInfo> infoList = queryPurchases();
            // queryPurchases consumes usable owned items and leaves them out, so only the ones it
            // kept can match here.
            pendingResult = findResult(infoList, productId);
        }

        if (state == IDLE) {
            return;
        }
        Activity activity = this.activity;
        if (activity == null) {
            return;
        }

        PurchaseRequest purchase = new PurchaseRequest.Builder("inapp", productId).withDeveloperPayload(developerPayload).build();
        Logger.log("purchase start");
        billing.launchPurchase(activity, purchase, this);
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed on only while a purchase is running, so other activity results return
        // false to the caller.
        if (billing == null || state != PURCHASING) {
            return false;
        }
        return billing.handleResult(requestCode, resultCode, data);
    }

    @Override
    public List<PurchaseInfo> queryPurchases() {
        synchronized (this) {

            List<PurchaseInfo> purchaseInfoList = null;

            while (state == SETTING_UP) {
                Logger.log("waiting for setup...");
                awaitSetup();
            }
            if (state != IDLE) {
                // For example, three owned entries, one null, one usable whose consume returns 0,
                // and one with no result, yield a one-element list.
                List<PurchaseInfo> list = billing.queryOwned("inapp", null);
                if (list != null && !list.isEmpty()) {
                    purchaseInfoList = new ArrayList<>();
                    Logger.log("Comsume Purchased start " + list.size());
                    for (PurchaseInfo info : list) {
                        if (info == null) {
                            continue;
                        }
                        ValidPaymentResult result = info.getResult();
                        // usable purchases that were consumed successfully are left out
                        if (result == null || !result.isUsable() || billing.consume(info) != 0) {
                            purchaseInfoList.add(info);
                        }
                    }
                    // An empty result is reported as null rather than an empty list.
                    if (purchaseInfoList.isEmpty()) {
                        purchaseInfoList = null;
                    }
                }
            }
            return purchaseInfoList;
        }
    }
}
