/*
 * Drives BillingClient against Play billing as Robolectric binds it, with and without an installed
 * store service. connectStore registers a resolvable bind intent and a service stub for it.
 * purchase sets the client up, idles the main looper so the binding completes, and records the
 * callback's result. The last test also sends the store's owned purchase to a LocalServer payment
 * endpoint through an overridden ValidPaymentClient.
 */
package com.renvozo.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;
import com.renvozo.http.LocalServer;
import com.renvozo.library.charge.model.PurchaseInfo;
import com.renvozo.library.charge.verify.ValidPaymentClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Play billing through the client the member center uses: nothing is paid without the store and the payment server. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own activity and result slot.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A one-element array lets the purchase lambda write the result that the test then reads.
     */
    private final BillingResult[] result = new BillingResult[1];

    /** Installs the store stand-in as the device's Play store service; also used by the member center's tests. */
    public static IInAppBillingService.Stub connectStore(Activity activity) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        // Makes the bind intent resolve to the store's package, so a bind attempt finds a service.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(bind, info);
        IInAppBillingService.Stub store = new IInAppBillingService.Stub();
        // Binding with this intent connects to the returned stub, which tests use to add owned
        // purchases.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    private void purchase(BillingClient client) {
        client.setup(activity);
        // Lets the service connection callback run before purchasing, since binding completes
        // through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        client.purchase("vip_month", "payload", r -> result[0] = r);
    }

    @Test
    public void withoutTheStoreAPurchaseAnswersUnpaid() {
        // No store is registered, so the purchase fails with sub-code 3.
        purchase(BillingClient.create(5, null));
        assertFalse(result[0].isSuccess());
        assertEquals(3, result[0].getSubCode());
    }

    @Test
    public void theStoreGivesNoBuyIntentSoNothingIsPaid() {
        connectStore(activity);
        // The store binds but returns no buy intent, so the purchase fails with sub-code 4.
        purchase(BillingClient.create(5, null));
        assertFalse(result[0].isSuccess());
        assertEquals(4, result[0].getSubCode());
    }

    @Test
    public void anOwnedPurchaseThePaymentServerRefusesIsNotConsumed() throws Exception {
        try (LocalServer server = new LocalServer().on("/charge/validPayment",
                LocalServer.text(200, "{\"code\":40003,\"msg\":\"invalid purchase\"}"))) {
            connectStore(activity).addOwnedPurchase("vip_month", "{\"productId\":\"vip_month\",\"purchaseToken\":\"t1\"}", "sig");
            // sendRequest is overridden only to point the request at the local server, then sends
            // it as usual.
            BillingClient client = BillingClient.create(5, new ValidPaymentClient(5) {
                @Override
                protected HttpResponse sendRequest(HttpRequest request) throws Exception {
                    request.setUrl(server.url("/charge/validPayment"));
                    return super.sendRequest(request);
                }
            });
            client.setup(activity);
            shadowOf(Looper.getMainLooper()).idle();

            // The owned purchase is checked with the payment server, whose code 40003 marks it
            // unusable, so it stays pending.
            List<PurchaseInfo> pending = client.queryPurchases();
            assertEquals(1, pending.size());
            assertEquals(40003, pending.get(0).getResult().getCode());
            assertFalse(pending.get(0).getResult().isUsable());
            // The validation request carries the store's purchase data as a purchaseData form
            // field.
            assertTrue(server.requests.get(0).contains("purchaseData="));
        }
    }
}
