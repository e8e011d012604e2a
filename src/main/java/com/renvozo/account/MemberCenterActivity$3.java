/*
 * Listens to MemberCenterActivity's refresh workflow and mirrors the charge listener with less UI
 * work. A ChargeHomeTask success only stores the data and hands its products to the VIP task,
 * without changing the member state or posting events. A VipWorkflowTask result updates the
 * package list. Both callbacks are ignored once the refresh workflow is null.
 */
package com.renvozo.account;

import com.renvozo.account.member.ChargeHomeData;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.framework.account.workflow.VipWorkflowTask;
import com.renvozo.util.workflow.AbsTask;
import com.renvozo.util.workflow.Workflow;

class MemberCenterActivity$3 implements Workflow.TaskListener {
    final MemberCenterActivity activity;

    MemberCenterActivity$3(MemberCenterActivity paramMemberCenterActivity) {
        activity = paramMemberCenterActivity;
    }

    public void onTaskFailed(AbsTask paramAbsTask, int paramInt) {
        if (MemberCenterActivity.getRefreshWorkflow(activity) == null) {
            return;
        }
        // Loading is hidden only while the refresh workflow exists, unlike the charge listener,
        // which hides it for every failure.
        activity.hideLoading();
        if ((paramAbsTask instanceof ChargeHomeTask)) {
            // Any ChargeHomeTask failure, including an invalid token, shows the reload-error view
            // here.
            MemberCenterActivity.showLoadFailed(activity);
        }
        if ((paramAbsTask instanceof VipWorkflowTask)) {
            ToastUtil.show(R.string.vip_bind_failed_notice);
            // The package list is reset with state 3 only for a failed VipWorkflowTask.
            if (MemberCenterActivity.getMemberStateListener(activity) != null) {
                MemberCenterActivity.getMemberStateListener(activity).updateVipPackages(null, 3, null);
                return;
            }
        }
    }

    public void onTaskSuccess(AbsTask paramAbsTask, boolean paramBoolean) {
        if (MemberCenterActivity.getRefreshWorkflow(activity) == null) {
            return;
        }
        if ((paramAbsTask instanceof ChargeHomeTask)) {
            ChargeHomeData localChargeHomeData = ((ChargeHomeTask) paramAbsTask).getData();
            if (localChargeHomeData != null) {
                MemberCenterActivity.getVipWorkflowTask(activity).setProducts(localChargeHomeData.getProducts());
            }
            // Stored even when null, which clears any earlier data.
            MemberCenterActivity.setChargeHomeData(activity, localChargeHomeData);
            activity.hideLoading();
            return;
        }
        if ((paramAbsTask instanceof VipWorkflowTask)) {
            if (MemberCenterActivity.getMemberStateListener(activity) == null) {
                return;
            }
            VipWorkflowTask vipTask = (VipWorkflowTask) paramAbsTask;
            // State 2 marks a successful package load, as in the charge listener.
            MemberCenterActivity.getMemberStateListener(activity).updateVipPackages(vipTask.getItems(), 2, vipTask.getPackages());
            return;
        }
    }

    public void onTaskProgress(AbsTask paramAbsTask, int paramInt) {
    }
}
