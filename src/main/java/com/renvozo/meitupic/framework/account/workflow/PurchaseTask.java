/*
 * Starts a store purchase of one product for the logged-in user on a background executor and ends
 * the task from the purchase callback. onStart builds a fresh billing client, onActivityResult
 * feeds it the store's activity results, and onStop disposes it. On success the member info is
 * parsed from the result detail; on failure the task is interrupted with the result's sub-code.
 */
package com.renvozo.meitupic.framework.account.workflow;

import android.content.Intent;

import com.renvozo.account.UserMemberInfo;
import com.renvozo.library.billing.BillingApi;
import com.renvozo.library.billing.BillingClient;
import com.renvozo.library.billing.BillingResult;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.AnalyticsInitializer;
import com.renvozo.util.workflow.AbsTask;
import com.renvozo.webview.utils.GsonHelper;

/**
 * Buys a member package's product in the store. It finishes only when the payment server verified
 * the purchase; the member state it then carries comes from that verification. A purchase the user
 * aborted fails with 142857.
 */
public class PurchaseTask extends AbsTask {

    private String productId;
    /**
     * Carried for callers; the purchase itself is made from productId alone.
     */
    private int rank;
    private BillingClient billing;
    private UserMemberInfo memberInfo;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public UserMemberInfo getMemberInfo() {
        return memberInfo;
    }

    @Override
    public void onStart() {
        // Cleared so a restarted task never reports the member info of an earlier purchase.
        memberInfo = null;
        billing = AnalyticsInitializer.init();
        billing.setup(getActivity());
        final BillingClient client = billing;
        // The user id, as text, rides along with the purchase as its payload.
        final String payload = String.valueOf(AccountHelper.getUserId());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                client.purchase(productId, payload, new BillingApi.PurchaseListener() {
                    @Override
                    public void onPurchaseResult(BillingResult result) {
                        if (result.isSuccess()) {
                            // With no detail the task still finishes, but getMemberInfo stays
                            // null.
                            if (result.getDetail() != null) {
                                memberInfo = GsonHelper.fromJsonNoException(result.getDetail().getData(), UserMemberInfo.class);
                            }
                            taskFinished();
                        } else {
                            // Only -1005 is remapped; every other sub-code passes through
                            // unchanged as the interrupt code.
                            taskInterrupted(result.getSubCode() == -1005 ? 142857 : result.getSubCode());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null until onStart has run, so results arriving earlier are dropped.
        if (billing != null) {
            billing.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStop(boolean hasActivityStopped) {
        if (billing != null) {
            billing.dispose();
        }
    }
}
