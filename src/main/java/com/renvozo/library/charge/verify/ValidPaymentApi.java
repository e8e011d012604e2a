/*
 * Validates a purchase remotely and lets an in-flight validation be cancelled.
 */
package com.renvozo.library.charge.verify;

import com.renvozo.library.charge.model.PurchaseInfo;

public interface ValidPaymentApi {
    void cancel();

    ValidPaymentResult validate(PurchaseInfo purchase, String extra);
}
