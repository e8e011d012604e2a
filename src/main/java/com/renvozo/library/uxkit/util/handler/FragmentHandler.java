/*
 * Handler that holds a Fragment weakly and passes each message to onMessage only while the
 * Fragment exists and is added. Its Activity must also be present, not finishing and, on API 17
 * and later, not destroyed.
 */
package com.renvozo.library.uxkit.util.handler;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class FragmentHandler<T extends Fragment> extends Handler {
    private WeakReference<T> fragmentRef;

    public FragmentHandler(T fragment) {
        this.fragmentRef = new WeakReference<T>(fragment);
    }

    protected abstract void onMessage(T fragment, Message message);

    @Override
    public final void handleMessage(Message msg) {
        T fragment = fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        Activity activity = fragment.getActivity();
        // A null host Activity drops the message.
        if (activity != null && !activity.isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
            onMessage(fragment, msg);
        }
    }
}
