/*
 * onCreate attaches the fragment, shows a loading dialog and starts a TaskRunner over a
 * ChargeHomeTask and the shared VipWorkflowTask; a back request from the fragment starts a second
 * run the same way. Runner results pass through WorkflowListener to MemberCenterActivity$2 or $3,
 * which reach the dialog, fragment and task through the package-private static accessors at the
 * bottom. One dialog serves every load: onReadyToPurchase and onBackRequested show it, while
 * onTaskFinish and onDestroy hide it, and onDestroy also releases both runners.
 */
package com.renvozo.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.renvozo.account.member.ChargeHomeData;
import com.renvozo.meitupic.framework.account.workflow.VipWorkflowTask;
import com.renvozo.util.workflow.AbsTask;
import com.renvozo.util.workflow.TaskRunner;
import com.renvozo.util.workflow.Workflow;

/**
 * The member center screen. It hosts MemberCenterFragment and loads what the fragment shows: the
 * charge home data (member state and packages), then the store products of those packages; a
 * failed load can be retried. A loading dialog covers the loads; its back key leaves the screen.
 */
public class MemberCenterActivity extends FragmentActivity implements MemberCenterFragment.MemberCenterListener {

    private MemberCenterFragment fragment;
    private Dialog dialog;
    private final VipWorkflowTask vipWorkflowTask = new VipWorkflowTask();
    private TaskRunner chargeWorkflow;
    private TaskRunner refreshWorkflow;

    public static void startMemberCenterActivity(Context context) {
        Intent intent = new Intent(context, MemberCenterActivity.class);
        // Starting an activity from a context that is not an Activity, such as an application or
        // service, needs FLAG_ACTIVITY_NEW_TASK, or the platform refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_account_activity_member_center);
        // After recreation the fragment manager has already restored the fragment into the
        // container, so it is found here rather than built twice.
        fragment = (MemberCenterFragment) getSupportFragmentManager().findFragmentById(R.id.member_center_container);
        if (fragment == null) {
            fragment = new MemberCenterFragment();
        }
        // The listener is set on every creation, whether the fragment was found or is new, so a
        // restored fragment reports to this activity instance.
        fragment.setListener(this);
        if (!fragment.isAdded()) {
            // commitNow attaches the fragment synchronously, so it is in place before the dialog
            // shows and the workflow can report to it.
            getSupportFragmentManager().beginTransaction().add(R.id.member_center_container, fragment).commitNow();
        }
        dialog = new ProgressDialog(this);
        // A touch outside cannot dismiss the dialog; only the back key handled by
        // LoadingDialogKeyListener does, and that also finishes the screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new LoadingDialogKeyListener(this));
        dialog.show();
        chargeWorkflow = run(new MemberCenterActivity$2(this));
    }

    /** Runs charge home and then the package products, telling the listener each result. */
    private TaskRunner run(Workflow.TaskListener listener) {
        // Every run gets a new ChargeHomeTask but the same vipWorkflowTask instance. The runner is
        // started here and returned so that its field can be released in onDestroy.
        TaskRunner runner = new TaskRunner(this, new WorkflowListener(listener), true, new ChargeHomeTask(), vipWorkflowTask);
        runner.start();
        return runner;
    }

    /** Hands the runner's results to a workflow listener. (Not anonymous: the $2 and $3 names are taken.) */
    private static class WorkflowListener implements TaskRunner.TaskListener {
        private final Workflow.TaskListener listener;

        WorkflowListener(Workflow.TaskListener listener) {
            this.listener = listener;
        }

        @Override
        public void onTaskError(AbsTask task, int errorCode) {
            // Errors become onTaskFailed and completions become onTaskSuccess with the runner's
            // success flag. Cancellations reach neither, so a cancelled run leaves the dialog as
            // it was.
            listener.onTaskFailed(task, errorCode);
        }

        @Override
        public void onTaskComplete(AbsTask task, boolean isSuccess) {
            listener.onTaskSuccess(task, isSuccess);
        }

        @Override
        public void onTaskCancel(AbsTask task, int errorCode) {
        }
    }

    public void hideLoading() {
        // dialog is null until onCreate runs, and the isShowing check keeps a second call from
        // dismissing again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onReadyToPurchase() {
        dialog.show();
    }

    @Override
    public void onTaskFinish() {
        hideLoading();
    }

    @Override
    public void onLoadFailed() {
        // Passes null packages, state 3 as given and a null third value to the fragment; outside
        // classes reach this through showLoadFailed.
        fragment.updateVipPackages(null, 3, null);
    }

    @Override
    public void onBackRequested() {
        dialog.show();
        refreshWorkflow = run(new MemberCenterActivity$3(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result the activity receives is handed to the fragment, whichever component
        // started the request.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that its window does not outlive the
        // activity's.
        hideLoading();
        // Each runner is released and its field cleared; the null checks skip a run that was never
        // started, such as a refresh never requested.
        if (chargeWorkflow != null) {
            chargeWorkflow.release();
            chargeWorkflow = null;
        }
        if (refreshWorkflow != null) {
            refreshWorkflow.release();
            refreshWorkflow = null;
        }
        super.onDestroy();
    }

    /**
     * These package-private static accessors let classes outside the instance, such as
     * LoadingDialogKeyListener, reach the private fields.
     */
    static Dialog getDialog(MemberCenterActivity activity) {
        return activity.dialog;
    }

    static MemberCenterFragment getMemberStateListener(MemberCenterActivity activity) {
        return activity.fragment;
    }

    static VipWorkflowTask getVipWorkflowTask(MemberCenterActivity activity) {
        return activity.vipWorkflowTask;
    }

    static void setChargeHomeData(MemberCenterActivity activity, ChargeHomeData data) {
        activity.fragment.setChargeHomeData(data);
    }

    static void showLoadFailed(MemberCenterActivity activity) {
        activity.onLoadFailed();
    }

    static TaskRunner getChargeWorkflow(MemberCenterActivity activity) {
        return activity.chargeWorkflow;
    }

    static TaskRunner getRefreshWorkflow(MemberCenterActivity activity) {
        return activity.refreshWorkflow;
    }
}
