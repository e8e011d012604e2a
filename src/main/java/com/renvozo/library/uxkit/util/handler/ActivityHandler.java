/*
 * Base Handler that holds an Activity through a weak reference, so queued messages do not keep the
 * Activity alive. Each message goes to onMessage only while the Activity still exists, is not
 * finishing and, from API 17 where isDestroyed exists, is not destroyed.
 */
package com.renvozo.library.uxkit.util.handler;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler 支持防空指针，自带判空逻辑
 */
public abstract class ActivityHandler<T extends Activity> extends Handler {
    private WeakReference<T> activityRef;

    public ActivityHandler(T activity) {
        activityRef = new WeakReference<T>(activity);
    }

    protected abstract void onMessage(T activity, Message message);

    @Override
    public final void handleMessage(Message msg) {
        T activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return;
        }
        onMessage(activity, msg);
    }

}
