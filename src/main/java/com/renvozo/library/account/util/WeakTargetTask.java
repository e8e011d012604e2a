/*
 * Runs an AsyncTask for a target held only through a WeakReference, so the task does not keep it
 * alive. The result is handed over only while the target still looks usable.
 */
package com.renvozo.library.account.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class WeakTargetTask<Target, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private WeakReference<Target> targetRef;

    public WeakTargetTask(Target target) {
        if (target != null) {
            targetRef = new WeakReference<Target>(target);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        final Target target = targetRef == null ? null : targetRef.get();
        // An Activity must not be finishing, and a support Fragment must not be detached. Any
        // other non-null target qualifies.
        if (target != null && (!(target instanceof Activity) || !((Activity) target).isFinishing()) && (!(target
                instanceof Fragment) || !((Fragment) target).isDetached())) {
            onTargetResult(target, result);
        }
    }

    @Override
    protected void onPreExecute() {
        // May pass null, when the task was built with null or the target has been collected.
        onTargetReady(targetRef == null ? null : targetRef.get());
    }

    protected void onTargetReady(Target target) {
        return;
    }

    protected abstract void onTargetResult(@NonNull Target target, Result result);
}
