/*
 * Extends the billing API with product-detail and owned-purchase queries; create always returns a
 * PurchaseManager built from the given mode and validator.
 */
package com.renvozo.library.billing;

import com.renvozo.library.charge.model.PurchaseInfo;
import com.renvozo.library.charge.model.SkuDetail;
import com.renvozo.library.charge.verify.ValidPaymentApi;

import java.util.List;

public abstract class BillingClient extends BillingApi {

    public static BillingClient create(int mode, ValidPaymentApi storage) {
        return new PurchaseManager(mode, storage);
    }

    public abstract List<SkuDetail> querySkuDetails(String type, List<String> ids);

    public abstract List<PurchaseInfo> queryPurchases();
}
