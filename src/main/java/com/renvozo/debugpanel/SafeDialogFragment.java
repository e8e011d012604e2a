/*
 * Base DialogFragment whose two show overloads catch and print any exception instead of passing it
 * on; the transaction version then returns -1. getAttachedActivity returns null when the activity
 * is missing or finishing, or on API 17 and later is destroyed, so subclasses can check it before
 * use.
 */
package com.renvozo.debugpanel;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 列加保护的DialogFragment
 *
 */
public abstract class SafeDialogFragment extends DialogFragment {

    /**
     * 安全获取mActivity
     */
    protected Activity getAttachedActivity() {
        Activity activity = getActivity();
        // Activity.isDestroyed exists only from API 17, which is why the version is checked first.
        if (activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && activity.isDestroyed())) {
            return null;
        }
        return activity;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            return super.show(transaction, tag);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
