/*
 * Implements in-app billing over a bound Google Play billing service: startSetup binds the service
 * and checks which billing versions it supports, and only then can the queries, consumption and
 * purchase flow run. Queries and consumption call the service synchronously on the caller's
 * thread, report to a listener, and then return the same data. A purchase spans two calls:
 * launchPurchaseFlow stores the pending request and listener and starts the buy intent, and
 * handleActivityResult, given the activity's result, completes it. Verification after a buy runs
 * on one background thread. All entry points share the disposed, setupDone and asyncInProgress
 * flags, and dispose waits while an operation holds the async flag.
 */
package com.renvozo.library.billing2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.renvozo.library.billing2.model.Purchase;
import com.renvozo.library.billing2.model.SkuDetails;
import com.renvozo.library.charge.verify.ValidPaymentApi;
import com.renvozo.library.charge.verify.ValidPaymentResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;

public class GoogleInAppBilling extends InAppBilling {
    /**
     * Holds the application context rather than the caller's, so an activity passed to the
     * constructor is not retained; teardown sets it to null.
     */
    private Context appContext;

    /**
     * Assigned in onServiceConnected and cleared by onServiceDisconnected and teardown.
     */
    private IInAppBillingService service;

    /**
     * Single worker thread named by ThreadFactoryHolder. verifyAndNotify runs validation and the
     * purchase listener on it, and having one thread keeps those tasks in the order they were
     * queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactoryHolder.factory);

    private ServiceConnection serviceConnection;
    /**
     * Set only by teardown and never reset, so once disposed the public operations refuse to run.
     */
    private boolean disposed = false;
    /**
     * Becomes true only after the in-app support check passes in onServiceConnected; teardown
     * clears it, and the operations check it before touching the service.
     */
    private boolean setupDone = false;
    /**
     * Filled from the v5 or v3 subscription checks during setup and read by launchPurchaseFlow.
     */
    private boolean subscriptionsSupported = false;
    private boolean subscriptionUpdateSupported = false;

    /**
     * Guarded by lock. It is held around consume, both queries and each background task, so
     * dispose can decide whether to tear down now or later.
     */
    private boolean asyncInProgress = false;
    /**
     * Set by dispose when an operation holds asyncInProgress; the next endAsync then performs the
     * teardown.
     */
    private boolean disposeWhenDone = false;

    /**
     * Optional. When it is null, purchases are accepted without validation and get a payment
     * result with code 0.
     */
    private ValidPaymentApi verifier;

    // Listener that's called when we finish an async purchase operation.
    // The purchase request and purchase listener are set when the buy intent
    // launches, and null'ed out when the purchase finished or canceled.
    private PurchaseRequest purchaseRequest;
    private PurchaseListener purchaseListener = null;

    /**
     * Monitor for asyncInProgress and disposeWhenDone, so dispose and endAsync agree on which of
     * them tears down.
     */
    private final Object lock = new Object();

    /**
     * Passed to startIntentSenderForResult; handleActivityResult ignores results that carry any
     * other code.
     */
    private int requestCode = 9009;

    /**
     * Only results that carry this code after the change are matched, so it should not change
     * while a purchase is pending.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public GoogleInAppBilling(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Reads RESPONSE_CODE from the result intent's extras. A missing value counts as 0, an Integer
     * is returned unchanged, a Long is narrowed with a plain int cast, and any other type yields
     * 6.
     */
    private int getResponseCodeFromIntent(Intent i) {
        Object responseCode = i.getExtras().get("RESPONSE_CODE");
        if (responseCode == null) {
            Logger.logError("Intent with no response code, assuming OK (known issue)");
            return 0;
        }
        if (responseCode instanceof Integer) {
            return (Integer) responseCode;
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            Logger.logError("Unexpected type for intent response code.");
            Logger.logError(responseCode.getClass().getName());
            return 6;
        }
    }

    /**
     * Follows the same rules as getResponseCodeFromIntent on a service reply bundle; the only
     * difference is that a missing code is logged at debug level.
     */
    private int getResponseCodeFromBundle(Bundle b) {
        Object responseCode = b.get("RESPONSE_CODE");
        if (responseCode == null) {
            Logger.logDebug("Bundle with null response code, assuming OK (known issue)");
            return 0;
        } else if (responseCode instanceof Integer) {
            return (Integer) responseCode;
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            Logger.logError("Unexpected type for bundle response code.");
            Logger.logError(responseCode.getClass().getName());
            return 6;
        }
    }

    /**
     * Collects all owned items of the given type, following continuation tokens.
     * This method blocks on the billing service; do not call from the UI thread.
     */
    private int collectPurchases(ArrayList<Purchase> inventory, String itemType, BillingResult result)
            throws JSONException, RemoteException {
        // Query purchases
        Logger.logDebug("Querying owned items, item type: " + itemType);
        // Null on the first call asks the service for the first page of owned items.
        String continueToken = null;

        // Each pass fetches one page. With a two-page inventory, the first reply carries a token,
        // the second carries none, and the loop stops after two calls.
        do {

            Logger.logDebug("Calling getPurchases with continuation token: " + continueToken);
            // Uses API version 3, the version for every service call here except the v5
            // subscription check.
            Bundle ownedItems = service.getPurchases(3, appContext.getPackageName(),
                    itemType, continueToken);

            int response = getResponseCodeFromBundle(ownedItems);
            // A non-zero code stops the whole collection; purchases added from earlier pages stay
            // in the caller's list.
            if (response != 0) {
                Logger.logDebug("getPurchases() failed: " + BillingResult.getResponseMessage(response));
                return response;
            }
            // All three lists must be present. They are parallel, so index i in each describes the
            // same purchase.
            if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") ||
                    !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") ||
                    !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                Logger.logError("Bundle returned from getPurchases() doesn't contain required fields.");
                return -1002;
            }

            ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The loop bound comes from the data list, so the item and signature lists must be at
            // least as long.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);

                // Record ownership and token
                Purchase purchase = new Purchase(itemType, purchaseData, signature);
                // Verification runs synchronously on the calling thread with no developer payload.
                // Its result is attached to the purchase, and the purchase is added whatever the
                // outcome.
                verifyPurchase(verifier, purchase, null);
                inventory.add(purchase);
            }

            // if continuationToken != null, call getPurchases again
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        // Reached only after the last page, when every page's purchases are in inventory.
        return 0;
    }

    /**
     * Stores the verifier's result on the purchase and returns it. With no verifier, a code-0
     * result is stored instead, so a purchase always carries a payment result after this call.
     */
    private ValidPaymentResult verifyPurchase(ValidPaymentApi verifier, Purchase purchase, String extraPayload) {
        if (verifier == null) {
            ValidPaymentResult result = new ValidPaymentResult(0, "");
            purchase.setPaymentResult(result);
            return result;
        }
        ValidPaymentResult result = verifier.validate(purchase, extraPayload);
        purchase.setPaymentResult(result);
        Logger.logDebug("Purchase signature verified : " + result.getCode() + " " + result.getMessage());
        return result;
    }

    /**
     * Calls the listener on the current thread if one was given; the query methods use it for
     * errors and success alike.
     */
    private <T> void notifyQueryListener(final QueryListener<T> listener, final BillingResult result, final List<T> data) {
        if (listener != null) {
            listener.onQueryFinished(result, data);
        }
    }

    /**
     * Queues validation on the executor so that handleActivityResult returns at once. On the
     * worker thread, the listener then gets -1003 if validation fails and 0 otherwise, with the
     * purchase in both cases. Callers pass a non-null verifier.
     */
    private void verifyAndNotify(final ValidPaymentApi verifier,
                                 final Purchase purchase,
                                 final String extraPayload,
                                 final PurchaseListener listener) {

        executor.execute(new DisposableRunnable(
                new Runnable() {
                    @Override
                    public void run() {
                        BillingResult result;
                        // The payment result is set on the purchase before the listener runs, so
                        // the listener can read it.
                        ValidPaymentResult paymentResult = verifier.validate(purchase, extraPayload);
                        if (!paymentResult.isSuccess()) {
                            result = new BillingResult(-1003, "Signature verification failed for sku " + purchase.getSku());
                        } else {
                            result = new BillingResult(0, "Success");
                        }
                        purchase.setPaymentResult(paymentResult);
                        Logger.logDebug("Purchase signature verified : " + paymentResult.getCode() + " " + paymentResult.getMessage());
                        if (listener != null) {
                            listener.onPurchaseFinished(result, purchase);
                        }
                    }
                }));

    }

    /**
     * Runs a background task between beginAsync and endAsync, so a dispose that arrives while the
     * task runs is put off until it ends.
     */
    private class DisposableRunnable implements Runnable {
        private Runnable task;

        public DisposableRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            beginAsync();
            task.run();
            endAsync();
        }
    }

    /**
     * Gives worker threads the name InAppBilling so they are easy to find in thread dumps.
     */
    private static class ThreadFactoryHolder {
        final static ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "InAppBilling");
            }
        };
    }

    /**
     * Consumes a given in-app product. Consuming can only be done on an item
     * that's owned, and as a result of consumption, the user will no longer own it.
     * This method may block or take long to return. Do not call from the UI thread.
     *
     * @param itemInfo         The PurchaseInfo that represents the item to consume.
     * @return the response code of the consumption.
     */
    private int consumeItem(Purchase itemInfo) {
        // Only items whose type is "inapp" can be consumed; any other type gets -1010 without
        // contacting the service.
        if (!itemInfo.getItemType().equals("inapp")) {
            return -1010;
        }

        try {
            String token = itemInfo.getToken();
            String sku = itemInfo.getSku();
            // A null or empty token yields -1007 before the service is called.
            if (token == null || token.equals("")) {
                Logger.logError("Can't consume " + sku + ". No token.");
                return -1007;
            }

            Logger.logDebug("Consuming sku: " + sku);
            // The service's code is returned unchanged, and 0 means the item was consumed.
            int response = service.consumePurchase(3, appContext.getPackageName(), token);
            if (response == 0) {
                Logger.logDebug("Successfully consumed sku: " + sku);
            } else {
                Logger.logDebug("Error consuming consuming sku " + sku + ". " + BillingResult.getResponseMessage(response));
            }
            return response;
        } catch (RemoteException e) {
            Logger.logError("Remote exception while consuming. exception: " + String.valueOf(e));
        } catch (RuntimeException e) {
            Logger.logError("Remote exception while consuming. exception: " + String.valueOf(e));
        }
        // Reached only when the service call threw.
        return -1001;
    }

    /**
     * Reports to the listener and also returns the details. Every failure returns null after
     * notifying the listener. An empty SKU list also returns null, although the listener gets an
     * empty list with code 0.
     */
    private List<SkuDetails> querySkuDetailsInternal(String itemType, List<String> skuList, QueryListener<SkuDetails> listener) {
        Logger.logDebug("Querying SKU details.");
        if (!isNotDisposed()) {
            notifyQueryListener(listener, new BillingResult(5, "Already Disposed"), null);
            return null;
        } else if (!isSetupDone()) {
            notifyQueryListener(listener, new BillingResult(5, "Not Setup Done"), null);
            return null;
        }

        if (skuList.size() == 0) {
            // Nothing to do
            Logger.logDebug("queryPrices: nothing to do because there are no SKUs.");
            notifyQueryListener(listener, new BillingResult(0, "Inventory refresh successful."),
                    new ArrayList<SkuDetails>());
            return null;
        }

        // split the SKUs into groups of 20 per request
        final int retrieveMaxItems = 20;
        // For 45 SKUs, bigRoundTimes is 2 and restOfQuery is 5, which gives the groups [0,20),
        // [20,40) and the remainder [40,45).
        final int bigRoundTimes = skuList.size() / retrieveMaxItems;
        final int restOfQuery = skuList.size() % retrieveMaxItems;

        ArrayList<ArrayList<String>> bigQueryGroup = new ArrayList<>();

        for (int i = 0; i < bigRoundTimes; i++) {
            ArrayList<String> bigQueryItem = new ArrayList<>();
            final int offset = i * retrieveMaxItems;
            // subList is only a view, and putStringArrayList needs an ArrayList, so the items are
            // copied into a new list.
            final List<String> subList = skuList.subList(offset, offset + retrieveMaxItems);
            for (String item : subList) {
                bigQueryItem.add(item);
            }
            bigQueryGroup.add(bigQueryItem);
        }

        // Skipped when the count is an exact multiple of 20, so no empty group is sent.
        if (restOfQuery != 0) {
            ArrayList<String> restQueryItem = new ArrayList<>();
            final int lastOffset = bigRoundTimes * retrieveMaxItems;
            final List<String> lastSubList = skuList.subList(lastOffset, lastOffset + restOfQuery);
            for (String item : lastSubList) {
                restQueryItem.add(item);
            }
            bigQueryGroup.add(restQueryItem);
        }

        ArrayList<SkuDetails> skuDetailItems = new ArrayList<>();
        // Groups are requested in order and their results appended. If any group fails, the method
        // returns null and the results of earlier groups are dropped.
        for (ArrayList<String> group : bigQueryGroup) {
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", group);
            Bundle skuDetails;
            try {
                // Runtime exceptions from this call are also reported as -1001.
                skuDetails = service.getSkuDetails(3,
                        appContext.getPackageName(), itemType, querySkus);
            } catch (RemoteException | RuntimeException e) {
                notifyQueryListener(listener, new BillingResult(-1001, "RemoteException while setting up in-app billing."), null);
                e.printStackTrace();
                return null;
            }

            // If DETAILS_LIST is absent, a non-zero response code is passed on as it is; a zero
            // code without a list counts as a malformed reply and gives -1002.
            if (!skuDetails.containsKey("DETAILS_LIST")) {
                int response = getResponseCodeFromBundle(skuDetails);
                if (response != 0) {
                    Logger.logDebug("getSkuDetails() failed: " + BillingResult.getResponseMessage(response));
                    notifyQueryListener(listener, new BillingResult(response, null), null);
                    return null;
                } else {
                    Logger.logError("getSkuDetails() returned a bundle with neither an error nor a detail list.");
                    notifyQueryListener(listener, new BillingResult(-1002, null), null);
                    return null;
                }
            }

            ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

            try {
                // A null list is accepted and adds nothing.
                if (responseList != null) {
                    for (String thisResponse : responseList) {
                        // Each entry is one JSON document; a parse failure ends the whole query
                        // with -1002 and the exception message.
                        SkuDetails d = new SkuDetails(itemType, thisResponse);
                        skuDetailItems.add(d);
                    }
                }
            } catch (JSONException e) {
                notifyQueryListener(listener, new BillingResult(-1002, e.getMessage()), null);
                return null;
            }
        }
        notifyQueryListener(listener, new BillingResult(0, "Inventory refresh successful."), skuDetailItems);
        return skuDetailItems;
    }

    /**
     * Unbinds the service, if startSetup created a connection, and marks the instance disposed;
     * nulling the references releases the context, connection and service. Both dispose and
     * endAsync call it with lock held.
     */
    private void teardown() {
        Logger.logDebug("Disposing.");
        setupDone = false;
        if (serviceConnection != null) {
            Logger.logDebug("Unbinding from service.");
            if (appContext != null) {
                appContext.unbindService(serviceConnection);
            }
        }
        disposed = true;

        appContext = null;
        serviceConnection = null;
        service = null;
    }

    /**
     * Sets the flag under lock. If the flag was already set it changes nothing and returns false.
     */
    private boolean beginAsync() {
        synchronized (lock) {
            if (!asyncInProgress) {
                asyncInProgress = true;
                return true;
            }
            return false;
        }
    }

    /**
     * Clears the flag and, if dispose asked to wait, tears down now. Both steps run under lock, so
     * a concurrent dispose cannot slip between them.
     */
    private void endAsync() {
        synchronized (lock) {
            asyncInProgress = false;
            if (disposeWhenDone) {
                teardown();
            }
        }
    }

    private boolean isNotDisposed() {
        if (!disposed) {
            return true;
        }
        return false;
    }

    private boolean isSetupDone() {
        if (!setupDone) {
            return false;
        }
        return true;
    }

    /**
     * Returns 5 when disposed or not set up. Otherwise it runs consumeItem synchronously between
     * beginAsync and endAsync, so a dispose during the call tears down only afterwards.
     */
    @Override
    public int consume(Purchase itemInfo) {
        if (!isNotDisposed() || !isSetupDone()) {
            return 5;
        }
        beginAsync();
        int result = consumeItem(itemInfo);
        endAsync();
        return result;
    }

    /**
     * Blocks on the service and notifies the listener on the calling thread before returning. The
     * disposed and setup checks return null. After an exception the listener receives null data,
     * but the returned list still holds whatever was collected.
     */
    @Override
    public List<Purchase> queryPurchases(final String itemType, final QueryListener<Purchase> listener) {
        if (!isNotDisposed()) {
            notifyQueryListener(listener, new BillingResult(5, "Already Disposed"), null);
            return null;
        } else if (!isSetupDone()) {
            notifyQueryListener(listener, new BillingResult(5, "Not Setup Done"), null);
            return null;
        }
        beginAsync();
        final ArrayList<Purchase> purchases = new ArrayList<>();
        try {
            // The code and its message are filled in after collection; the message is looked up
            // from the code.
            BillingResult result = new BillingResult();
            int responseCode = collectPurchases(purchases, itemType, result);
            result.code = responseCode;
            result.message = BillingResult.getResponseMessage(responseCode);
            notifyQueryListener(listener, result, purchases);

        } catch (RemoteException | RuntimeException e) {
            notifyQueryListener(listener, new BillingResult(-1001, "RemoteException while setting up in-app billing."), null);
        } catch (JSONException e) {
            notifyQueryListener(listener, new BillingResult(-1002, e.getMessage()), null);
        }
        endAsync();
        return purchases;
    }

    /**
     * Takes the async flag before the disposed and setup checks, which querySkuDetailsInternal
     * performs itself.
     */
    @Override
    public List<SkuDetails> querySkuDetails(final String itemType, final List<String> skuList, final QueryListener<SkuDetails> listener) {
        beginAsync();
        List<SkuDetails> skuDetailItems = querySkuDetailsInternal(itemType, skuList, listener);
        endAsync();
        return skuDetailItems;
    }

    /**
     * Stops the executor from accepting new tasks, though queued ones still run, and cancels the
     * verifier. If an operation holds the async flag, its endAsync does the teardown; otherwise
     * teardown happens now.
     */
    @Override
    public void dispose() {
        executor.shutdown();
        if (verifier != null) {
            verifier.cancel();
        }
        synchronized (lock) {
            if (asyncInProgress) {
                Logger.logDebug("Will dispose after async operation finishes.");
                disposeWhenDone = true;
            } else {
                teardown();
            }
        }
    }

    /**
     * Runs on the main thread because it starts an activity. Every failure reaches the listener
     * with a null purchase. On success the request and listener are stored, and the outcome
     * arrives later through handleActivityResult.
     */
    @MainThread
    @Override
    public void launchPurchaseFlow(Activity act, PurchaseRequest request, PurchaseListener listener) {
        if (!isNotDisposed()) {
            if (listener != null) {
                listener.onPurchaseFinished(new BillingResult(5, "Already Disposed"), null);
            }
            return;
        } else if (!isSetupDone()) {
            if (listener != null) {
                listener.onPurchaseFinished(new BillingResult(5, "Not Setup Done"), null);
            }
            return;
        }

        final String sku = request.getSku();
        String itemType = request.getItemType();
        String extraPayload = request.getDeveloperPayload();

        if (sku.equals("subs") && !subscriptionsSupported) {
            BillingResult result = new BillingResult(-1009,
                    "Subscriptions are not available.");

            if (listener != null) {
                listener.onPurchaseFinished(result, null);
            }
            return;
        }
        // Only allow to start one purchase at a time
        if (purchaseRequest == null) {
            // A stored purchaseRequest means a flow is still open. Only handleActivityResult
            // clears it, so until then further calls get code 5 with "Doing Purchase".
            try {
                Logger.logDebug("Constructing buy intent for " + itemType + ", item type: " + sku);
                Bundle buyIntentBundle = service.getBuyIntent(3, appContext.getPackageName(),
                        itemType, sku, extraPayload);
                // A non-zero code from getBuyIntent ends the flow before anything is stored.
                int response = getResponseCodeFromBundle(buyIntentBundle);
                if (response != 0) {
                    Logger.logError("Unable to buy item, Error response: " + BillingResult.getResponseMessage(response));
                    BillingResult result = new BillingResult(response, "Unable to buy item");
                    if (listener != null) {
                        listener.onPurchaseFinished(result, null);
                    }
                    return;
                }

                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                Logger.logDebug("Launching buy intent for " + itemType + ". Request code: " + requestCode);

                // Stored before launching so that handleActivityResult can find the request and
                // listener when the result comes back.
                purchaseRequest = request;
                purchaseListener = listener;
                // The flag mask, flag values and extra flags are all 0, so the empty fill-in
                // intent changes nothing.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        requestCode, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
                return;
            } catch (SendIntentException e) {
                Logger.logError("SendIntentException while launching purchase flow for sku " + itemType);
                e.printStackTrace();
                BillingResult result = new BillingResult(-1004, "Failed to send intent.");
                if (listener != null) {
                    listener.onPurchaseFinished(result, null);
                }
            } catch (RemoteException | RuntimeException e) {
                Logger.logError("RemoteException while launching purchase flow for sku " + itemType);
                e.printStackTrace();
                BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
                if (listener != null) {
                    listener.onPurchaseFinished(result, null);
                }
            }
        } else {
            if (listener != null) {
                listener.onPurchaseFinished(new BillingResult(5, "Doing Purchase"), null);
            }
        }
    }

    /**
     * Binds the billing service; setup actually finishes in onServiceConnected, which Android
     * calls on the main thread, and that is where the listener is told. A disposed or already
     * set-up instance returns without calling the listener.
     */
    @Override
    public void startSetup(final SetupListener listener) {
        if (!isNotDisposed()) {
            return;
        }
        if (setupDone) {
            Logger.logDebug("InBilling is already set up.");
            return;
        }

        Logger.logDebug("Starting in-app billing setup.");
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored and no listener is called.
                if (disposed) {
                    return;
                }
                Logger.logDebug("Billing service connected.");
                GoogleInAppBilling.this.service = IInAppBillingService.Stub.asInterface(service);
                String packageName = appContext.getPackageName();
                try {
                    Logger.logDebug("Checking for in-app billing 3 support.");

                    // check for in-app billing v3 support
                    int response = GoogleInAppBilling.this.service.isBillingSupported(3, packageName, "inapp");
                    // Without in-app support, setup fails with the service's code and setupDone
                    // stays false.
                    if (response != 0) {
                        if (listener != null) {
                            listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                        }
                        // if in-app purchases aren't supported, neither are subscriptions.
                        subscriptionsSupported = false;
                        subscriptionUpdateSupported = false;
                        return;
                    }
                    Logger.logDebug("In-app billing version 3 supported for " + packageName);

                    // check for v5 subscriptions support
                    response = GoogleInAppBilling.this.service.isBillingSupported(5, packageName, "subs");
                    if (response == 0) {
                        Logger.logDebug("Subscription re-signup AVAILABLE.");
                        subscriptionUpdateSupported = true;
                    } else {
                        Logger.logDebug("Subscription re-signup not available.");
                        subscriptionUpdateSupported = false;
                    }

                    // Support for v5 subscriptions implies subscriptions in general, so the v3
                    // subscription check runs only when the v5 check failed.
                    if (subscriptionUpdateSupported) {
                        subscriptionsSupported = true;
                    } else {
                        // check for v3 subscriptions support
                        response = GoogleInAppBilling.this.service.isBillingSupported(3, packageName, "subs");
                        if (response == 0) {
                            Logger.logDebug("Subscriptions AVAILABLE.");
                            subscriptionsSupported = true;
                        } else {
                            Logger.logDebug("Subscriptions NOT AVAILABLE. Response: " + response);
                            subscriptionsSupported = false;
                            subscriptionUpdateSupported = false;
                        }
                    }

                    // Set only after every check has completed; the subscription results do not
                    // affect it.
                    setupDone = true;
                } catch (RemoteException e) {
                    if (listener != null) {
                        listener.onSetupFinished(new BillingResult(-1001,
                                "RemoteException while setting up in-app billing."));
                    }
                    e.printStackTrace();
                    return;
                }

                if (listener != null) {
                    listener.onSetupFinished(new BillingResult(0, "Setup successful."));
                }
            }

            // Clears only the service reference; setupDone keeps its value.
            public void onServiceDisconnected(ComponentName name) {
                Logger.logDebug("Billing service disconnected.");
                GoogleInAppBilling.this.service = null;
            }
        };

        // Restricted to the com.android.vending package, so only that package's service can be
        // bound.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> queryIntentServices = appContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        boolean flag = false;
        // Binding is tried only when some service resolves the intent. A null or empty list, or
        // bindService returning false, drops the connection and reports code 3.
        if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
            // service available to handle that Intent
            flag = appContext.bindService(serviceIntent, serviceConnection, 1);
        }
        if (!flag) {
            serviceConnection = null;
            if (listener != null) {
                listener.onSetupFinished(new BillingResult(3,
                        "Billing service unavailable on device."));
            }
        }
    }


    public void setVerifier(ValidPaymentApi verifier) {
        this.verifier = verifier;
    }

    /**
     * Completes a flow started by launchPurchaseFlow, using the result passed on from the
     * activity. It returns false only for a different request code; every other result is claimed,
     * even when it is dropped because the instance is disposed, not set up, or has no pending
     * request.
     */
    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }

        if (!isNotDisposed()) {
            return true;
        } else if (!isSetupDone()) {
            return true;
        }

        PurchaseRequest request = purchaseRequest;
        if (request == null) {
            Logger.logWarning("error: purchaseRequest is null");
            return true;
        }

        PurchaseListener listener = purchaseListener;
        // The pending request is cleared before any callback, so the listener can start a new
        // purchase straight away.
        purchaseRequest = null;
        purchaseListener = null;
        if (data == null) {
            Logger.logError("Null data in InBilling activity result.");
            BillingResult result = new BillingResult(-1002, "Null data in InBilling result");
            if (listener != null) {
                listener.onPurchaseFinished(result, null);
            }
            return true;
        }

        // The response code comes from the intent extras, while resultCode is the activity's own
        // result; both are needed to tell success, service errors and cancellation apart.
        int responseCode = getResponseCodeFromIntent(data);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        if (resultCode == Activity.RESULT_OK && responseCode == 0) {
            if (Logger.isEnabled()) {
                Logger.logDebug("Successful resultcode from purchase activity.");
            }
            if (purchaseData == null || dataSignature == null) {
                Logger.logDebug("BUG: either purchaseData or dataSignature is null.");
                BillingResult result = new BillingResult(-1008,
                        "INBILLING returned null purchaseData or dataSignature");
                if (listener != null) {
                    listener.onPurchaseFinished(result, null);
                }
                return true;
            }

            // Parsing the returned JSON may throw, and the catch turns that into -1002.
            try {
                Purchase purchase = new Purchase(request.getSku(), purchaseData, dataSignature);
                // With a verifier, the listener is called later on the worker thread; without one,
                // it is called here with code 0.
                if (verifier != null) {
                    Logger.logDebug("Purchase signature start.");
                    verifyAndNotify(verifier, purchase, request.getDeveloperPayload(), listener);
                } else {
                    if (listener != null) {
                        listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
                    }
                }

            } catch (JSONException e) {
                Logger.logError("Failed to parse purchase data.");
                e.printStackTrace();
                BillingResult result = new BillingResult(-1002,
                        "Failed to parse purchase data.");
                if (listener != null) {
                    listener.onPurchaseFinished(result, null);
                }
                return true;
            }
        } else if (resultCode == Activity.RESULT_OK) {
            Logger.logDebug("Result code was OK but in-app billing response was not OK: " + BillingResult.getResponseMessage(responseCode));
            if (listener != null) {
                listener.onPurchaseFinished(new BillingResult(responseCode, "Problem purchashing item."), null);
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            Logger.logDebug("Purchase canceled - Response: " + BillingResult.getResponseMessage(responseCode));
            BillingResult result = new BillingResult(-1005, "User canceled.");
            if (listener != null) {
                listener.onPurchaseFinished(result, null);
            }
        } else {
            Logger.logDebug("Purchase failed. Result code: " + Integer.toString(resultCode)
                    + ". Response: " + BillingResult.getResponseMessage(responseCode));
            BillingResult result = new BillingResult(-1006, "Unknown purchase response.");
            if (listener != null) {
                listener.onPurchaseFinished(result, null);
            }
        }
        return true;
    }

}
