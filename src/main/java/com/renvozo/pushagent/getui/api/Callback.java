/*
 * Base class for request results: BaseRequest calls the package-private onStart before sending and
 * finish after the last hook, and subclasses override the empty hooks they need. The dialog exists
 * only when a FragmentManager was given, and finish dismisses it before calling onFinish.
 */
package com.renvozo.pushagent.getui.api;

import android.support.v4.app.FragmentManager;

import com.renvozo.feedback.widget.dialog.ProgressDialogFragment;

import java.util.ArrayList;

/**
 * Result of a {@link BaseRequest}. The plain hooks (onSuccess, onFailure) run on the
 * network thread, the "post" ones, onError, onException and onFinish on the main thread. Built
 * with a FragmentManager, a progress dialog shows while the request runs.
 */
public abstract class Callback<T> {
    private FragmentManager fragmentManager;
    private String message;
    /**
     * Set by onStart and cleared by finish, so a repeated finish skips the dismiss but still calls
     * onFinish.
     */
    private ProgressDialogFragment progressDialog;

    public Callback() {
    }

    public Callback(FragmentManager fm) {
        this(null, fm);
    }

    public Callback(String msg, FragmentManager fm) {
        this.message = msg;
        this.fragmentManager = fm;
    }

    void onStart() {
        if (fragmentManager != null) {
            // Built with only a FragmentManager, the dialog gets a null message.
            progressDialog = ProgressDialogFragment.newInstance(message);
            progressDialog.show(fragmentManager, "progress");
        }
    }

    void finish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        onFinish();
    }

    public void onSuccess(int id, T t) {
    }

    /**
     * BaseRequest picks this overload for array answers; id is the HTTP status.
     */
    public void onSuccess(int id, ArrayList<T> list) {
    }

    public void onPostSuccess(int id, T t) {
    }

    public void onPostListSuccess(int id, ArrayList<T> list) {
    }

    /**
     * A list answering a request for the newest page (no "lastid").
     */
    public void onNewestSuccess(int id, ArrayList<T> list) {
    }

    public void onFailure(ErrorBean error) {
    }

    public void onError(ErrorBean error) {
    }

    public void onException() {
    }

    public void onFinish() {
    }
}
