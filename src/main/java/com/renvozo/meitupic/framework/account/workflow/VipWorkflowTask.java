/*
 * Collects every store product id named by the member packages, queries their in-app details once
 * on a background executor, and turns each detail found into a PackageItem. The billing client is
 * created per start and disposed right after the query.
 */
package com.renvozo.meitupic.framework.account.workflow;

import com.renvozo.library.billing.BillingClient;
import com.renvozo.library.billing.model.PackageItem;
import com.renvozo.library.charge.model.SkuDetail;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.framework.account.AnalyticsInitializer;
import com.renvozo.meitupic.framework.account.workflow.bean.MemberPackageData;
import com.renvozo.util.workflow.AbsTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks the member packages' store products (current, normal and original price) up in the store;
 * it fails when the store knows none of them.
 */
public class VipWorkflowTask extends AbsTask {

    private List<MemberPackageData> packages;
    /**
     * Null until a start succeeds; a failed run leaves any earlier list in place.
     */
    private List<PackageItem> items;

    public void setProducts(List<MemberPackageData> products) {
        this.packages = products;
    }

    public List<MemberPackageData> getPackages() {
        return packages;
    }

    public List<PackageItem> getItems() {
        return items;
    }

    @Override
    public void onStart() {
        final BillingClient billing = AnalyticsInitializer.init();
        billing.setup(getActivity());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Three ids per package, in the order current, normal, origin, so two packages
                // give six ids. Null or repeated ids are passed on as they are.
                List<String> ids = new ArrayList<>();
                if (packages != null) {
                    for (MemberPackageData data : packages) {
                        ids.add(data.getCurrent());
                        ids.add(data.getNormal());
                        ids.add(data.getOrigin());
                    }
                }
                // No packages means no query, which then fails the same way as an empty answer.
                List<SkuDetail> details = ids.isEmpty() ? null : billing.querySkuDetails("inapp", ids);
                billing.dispose();
                if (details == null || details.isEmpty()) {
                    taskInterrupted(-1);
                    return;
                }
                // One item per detail, in the order the details come back.
                List<PackageItem> found = new ArrayList<>();
                for (SkuDetail detail : details) {
                    found.add(new PackageItem(detail.getSku(), detail.getPrice(), detail.getTitle()));
                }
                items = found;
                taskFinished();
            }
        });
    }
}
