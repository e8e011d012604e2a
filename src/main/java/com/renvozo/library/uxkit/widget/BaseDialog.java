/*
 * Shows a WaitingDialog over an Activity while a subclass's execute2 work runs on TaskExecutor,
 * then dismisses it through DismissDialogTask unless disableDismissOnFinish was called. The
 * Activity is held weakly, and every show or dismiss first checks that it is still present, not
 * finishing and, on API 17 and later, not destroyed. The dialog is built once, on the first show,
 * from the cancelable, indeterminate, message and listener values held at that moment. setListener
 * therefore has to be called before the first show for cancel events to reach the listener.
 * executeAsync runs the same work with no dialog at all.
 */
package com.renvozo.library.uxkit.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;

import java.lang.ref.WeakReference;

/**
 * The base class for other Dialog class.
 */
public abstract class BaseDialog {

    /**
     * Read by DismissDialogTask only after execute2 returns, so clearing it from inside execute2
     * still stops the automatic dismissal.
     */
    boolean dismissOnFinish = true;
    /**
     * Read by CancelDispatcher when the dialog is cancelled. It is attached only if it is non-null
     * when ensureDialog first builds the dialog.
     */
    CancelListener listener;

    private WaitingDialog dialog;
    private boolean cancelable = true;
    private boolean indeterminate = true;
    private String message;
    /**
     * Kept weak so the wrapper does not hold the screen alive; callers cast its value to Activity,
     * so the context passed in must be one.
     */
    WeakReference<Context> contextRef;

    public BaseDialog(Context context, boolean cancelable) {
        contextRef = new WeakReference<>(context);
        this.cancelable = cancelable;
    }

    /**
     * Returns null when the Activity is gone. Otherwise it returns the cached dialog, which can
     * still be null if building it threw, because every Throwable here is only logged.
     */
    private Dialog showDialog(long delay) {
        try {
            Activity context = (Activity) contextRef.get();
            if (context == null || context.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed())) {
                return null;
            }
            ensureDialog(context);
            if (!dialog.isShowing()) {
                // A delay of 0 shows at once; any other value is handed to
                // WaitingDialog.showDelayed.
                if (delay == 0) {
                    dialog.show();
                } else {
                    dialog.showDelayed(delay);
                }
            }
        } catch (Throwable t) {
            Debug.logThrowable(t);
        }
        return dialog;
    }

    private void ensureDialog(Context context) {
        // Later changes to the settings or the listener never reach a dialog that already exists,
        // because it is built only on this first call.
        if (dialog == null) {
            dialog = new WaitingDialog(context);
            dialog.setCancelable(cancelable);
            dialog.setAnimated(indeterminate);
            if (!TextUtils.isEmpty(message)) {
                dialog.setTitleText(message);
            }
            dialog.setCanceledOnTouchOutside(false);
            if (listener != null) {
                dialog.setOnCancelListener(CancelDispatcher.create(this));
            }
        }
    }

    public abstract void execute2();

    public void showWithDelay(int delayTime) {
        // The returned dialog, possibly null, is captured by the task; the work in execute2 runs
        // even when nothing was shown. For example, showWithDelay(300) schedules the dialog and
        // immediately queues the work.
        Dialog dialog = showDialog(delayTime);
        TaskExecutor.getExecutor().execute(DismissDialogTask.create(this, dialog));
    }

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    public void show2() {
        showWithDelay(0);
    }

    public void executeAsync() {
        TaskExecutor.getExecutor().execute(ExecuteTask.create(this));
    }

    public void showImmediately() {
        // Shows the dialog without running execute2, so only dismiss() closes it.
        showDialog(0);
    }

    public void dismiss() {
        Activity context = (Activity) contextRef.get();
        // When the Activity is gone, the dismiss call is skipped rather than touching its window.
        if (context == null || context.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed())) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 执行结束后不自动关闭dialog
     *
     * @return 自身
     */
    public BaseDialog disableDismissOnFinish() {
        dismissOnFinish = false;
        return this;
    }

    public interface CancelListener {
        void onCancel(DialogInterface dialog);
    }
}
