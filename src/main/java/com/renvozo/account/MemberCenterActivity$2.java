/*
 * Listens to MemberCenterActivity's charge workflow and forwards task results to the activity and
 * its member-state fragment. A ChargeHomeTask success sets the member state (3 for VIP, 2
 * otherwise), stores the charge-home data, hands its products to the VIP task and posts the same
 * state as a StatusCode event. An invalid-token failure sets state 1 instead. A VipWorkflowTask
 * result updates the package list with state 2 on success or 3 on failure. Everything goes through
 * the activity's static accessors, and successes are ignored once the charge workflow is null.
 */
package com.renvozo.account;

import com.renvozo.account.member.ChargeHomeData;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.workflow.VipWorkflowTask;
import com.renvozo.util.workflow.AbsTask;
import com.renvozo.util.workflow.Workflow;

import org.greenrobot.eventbus.EventBus;

/**
 * 会员中心任务监听器
 */
class MemberCenterActivity$2 implements Workflow.TaskListener {
    /**
     * Activity whose loading view, stored data and fragment this listener updates.
     */
    final MemberCenterActivity activity;

    MemberCenterActivity$2(MemberCenterActivity paramMemberCenterActivity) {
        activity = paramMemberCenterActivity;
    }

    public void onTaskFailed(AbsTask paramAbsTask, int paramInt) {
        // Loading is hidden for every failure, before the task type is checked.
        activity.hideLoading();
        if ((paramAbsTask instanceof ChargeHomeTask)) {

            // An invalid token clears the stored data, shows the logged-out state 1 and always
            // posts the event, instead of showing the reload-error view.
            if (AccountHelper.isTokenInvalid(paramInt)) {
                MemberCenterActivity.setChargeHomeData(activity, null);
                if (MemberCenterActivity.getMemberStateListener(activity) != null) {
                    MemberCenterActivity.getMemberStateListener(activity).setMemberState(1, null);
                }
                EventBus.getDefault().post(new StatusCode(1));
                ToastUtil.show(activity.getString(R.string.token_timeout));
            } else {
                MemberCenterActivity.showLoadFailed(activity);
            }
        }
        if ((paramAbsTask instanceof VipWorkflowTask)) {
            ToastUtil.show(R.string.vip_bind_failed_notice);
        }
        // Runs for any failed task, including ChargeHomeTask, so the package list is reset with
        // state 3 whatever failed.
        if (MemberCenterActivity.getMemberStateListener(activity) != null) {
            MemberCenterActivity.getMemberStateListener(activity).updateVipPackages(null, 3, null);
        }
    }

    public void onTaskSuccess(AbsTask paramAbsTask, boolean paramBoolean) {
        // A null charge workflow means it has been released, so late results are dropped.
        if (MemberCenterActivity.getChargeWorkflow(activity) == null) {
            return;
        }
        if ((paramAbsTask instanceof ChargeHomeTask)) {
            ChargeHomeData localChargeHomeData = ((ChargeHomeTask) paramAbsTask).getData();
            if (localChargeHomeData != null) {
                UserMemberInfo localUserMemberInfo = localChargeHomeData.getUser();
                if (localUserMemberInfo != null) {
                    boolean isVip = localUserMemberInfo.getIsVip();
                    // The StatusCode event is posted only when a fragment is attached, unlike the
                    // token-failure path.
                    if (MemberCenterActivity.getMemberStateListener(activity) != null) {
                        MemberCenterFragment listener = MemberCenterActivity.getMemberStateListener(activity);
                        int i;
                        // 3 for a VIP user, 2 otherwise; the event below carries the same number.
                        if (isVip) {
                            i = 3;
                        } else {
                            i = 2;
                        }
                        listener.setMemberState(i, localUserMemberInfo);
                        EventBus eventBus = EventBus.getDefault();
                        if (isVip) {
                            i = 3;
                        } else {
                            i = 2;
                        }
                        eventBus.post(new StatusCode(i));
                    }
                }
                // Products are handed to the VIP task whenever data exists, even if the user info
                // is missing.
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
            MemberCenterActivity.getMemberStateListener(activity).updateVipPackages(vipTask.getItems(), 2, vipTask.getPackages());
            return;
        }
    }

    /**
     * Progress is not reported.
     */
    public void onTaskProgress(AbsTask paramAbsTask, int paramInt) {
    }

}
