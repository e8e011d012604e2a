/*
 * Turns the outcome of the member-info workflow task into fragment state. Both outcomes dismiss
 * the owner's loading dialog, set its login state to 1, 2 or 3, and refresh the download button
 * from whether VIP is required. A failure with an invalid token forces state 1, while other
 * failures take the state from the account helper. A success takes the state from the returned
 * member info. Only a successful lookup of a VIP user for a VIP-only package starts the download
 * itself, which is why that path returns before the button update.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.account.UserMemberInfo;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.workflow.MemberInfoTask;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.analytics.EventLogger;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.workflow.AbsTask;
import com.renvozo.util.workflow.Workflow;

/**
 * Reacts to the member-info task: on failure it resets the login state and prompts, and on success
 * it either starts a VIP download or prompts.
 */
class MemberInfoTaskListener implements Workflow.TaskListener {
    /**
     * Fragment whose dialog, login state, download button and download this listener drives; it is
     * read and changed on every callback.
     */
    final MaterialCenterFragment owner;

    MemberInfoTaskListener(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onTaskFailed(AbsTask absTask, int type) {
        // Without a host activity there is nothing to show, so neither the dialog nor the state is
        // touched.
        if (owner.getHostActivity() == null) {
            return;
        }
        if (owner.getLoadingDialog() != null) {
            owner.getLoadingDialog().dismiss();
        }
        if (AccountHelper.isTokenInvalid(type)) {
            // Login states as used here: 1 for logged out or expired token, 2 for logged in, 3 for
            // VIP.
            owner.setLoginState(1);//access token has expired
            owner.showLoginPrompt();
            ToastUtil.showToast(owner
                    .getString(MaterialCenterResources.StringRes.access_token_error));
        } else {
            ToastUtil.showToast(MaterialCenterResources.StringRes.feedback_error_network);
            // Other failures keep what is known locally: logged out gives 1, and logged in gives 3
            // if the task's static check reports VIP, 2 otherwise.
            owner.setLoginState(
                    AccountHelper.isLoggedIn() ?
                            (MemberInfoTask.isVip() ? 3 : 2)
                            : 1
            );
            owner.showLoginPrompt();
        }
        // The button's argument is true exactly when the package does not require VIP.
        owner.updateDownloadButton(!owner.isVipRequired());
    }

    @Override
    public void onTaskProgress(AbsTask absTask, int progress) {
    }

    @Override
    public void onTaskSuccess(AbsTask absTask, boolean success) {
        // Only completions of the member-info task while the owner still holds one are handled;
        // anything else is ignored.
        if (!(absTask instanceof MemberInfoTask) ||
                owner.getMemberTask() == null) {
            return;
        }
        if (owner.getLoadingDialog() != null) {
            owner.getLoadingDialog().dismiss();
        }
        UserMemberInfo memberInfo = ((MemberInfoTask) absTask).getMemberInfo();
        // A null member info leaves the login state as it was and goes straight to the button
        // update.
        if (memberInfo != null) {
            boolean isVip = memberInfo.getIsVip();
            owner.setLoginState(isVip ? 3 : 2);
            if (owner.isVipRequired() && isVip) {
                //VIP material and the user is a VIP, start download
                EventLogger.logEvent(AnalyticsConfig.VIP_MATERIAL_DOWNLOAD, "素材包ID", owner.getPackageId() + "");
                // Returning here skips the download button update below, since a download has just
                // started.
                owner.startDownload();
                return;
            } else {
                owner.showLoginPrompt();
            }
        }
        owner.updateDownloadButton(!owner.isVipRequired());
    }
}
