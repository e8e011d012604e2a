/*
 * Picks the payment-validation endpoint from a process-wide static flag: staging when set,
 * production otherwise.
 */
package com.renvozo.library.charge.config;

public class ChargeUrls {
    private static boolean preEnvironment = false;

    public static String getValidPaymentUrl() {
        if (preEnvironment) {
            return "http://staging.payments.example/charge/validPayment";
        }
        return "https://payments.example/charge/validPayment";
    }

    /**
     * Affects every later getValidPaymentUrl call across the process.
     */
    public static void setPreEnvironment(boolean preEnvironment) {
        ChargeUrls.preEnvironment = preEnvironment;
    }
}
