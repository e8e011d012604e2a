// Stand-in for Google Play's in-app billing v3 service interface (IInAppBillingService.aidl),
// which no registry serves. Stub is a local service that answers "unpaid": it knows no products,
// gives no buy intent (ITEM_UNAVAILABLE), consumes nothing (ITEM_NOT_OWNED) and owns no
// purchase, unless a test itself lists a product with addProduct or records an owned purchase
// with addOwnedPurchase.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub extends Binder implements IInAppBillingService {
        private final ArrayList<String> skus = new ArrayList<>();
        private final ArrayList<String> purchases = new ArrayList<>();
        private final ArrayList<String> signatures = new ArrayList<>();
        private final Map<String, String> products = new HashMap<>();

        /**
         * Any binder that is not this interface gives null here, unlike the AIDL-generated
         * asInterface, which wraps a remote binder in a proxy.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }

        /** For tests only: records a purchase the store then reports as owned. */
        public void addOwnedPurchase(String sku, String purchaseData, String signature) {
            skus.add(sku);
            purchases.add(purchaseData);
            signatures.add(signature);
        }

        /** For tests only: lists a product, with its price and title, that the store then describes. */
        public void addProduct(String sku, String price, String title) {
            products.put(sku, "{\"productId\":" + JSONObject.quote(sku) + ",\"price\":" + JSONObject.quote(price)
                    + ",\"title\":" + JSONObject.quote(title) + "}");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (products.containsKey(sku)) {
                    details.add(products.get(sku));
                }
            }
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 4);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(skus));
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases));
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return 8;
        }
    }
}
