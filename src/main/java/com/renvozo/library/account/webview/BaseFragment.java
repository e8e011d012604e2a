/*
 * Provides a process-wide double-click guard and toast helpers that can be called from any thread.
 * The resource-id toast overloads resolve their text and then pass it to the String version, which
 * finds the hosting activity and posts to the UI thread when it is called from a background
 * thread.
 */
package com.renvozo.library.account.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.renvozo.library.application.BaseApplication;

public class BaseFragment extends Fragment {

    /**
     * Static, so it is shared by every fragment instance: a click checked in one fragment counts
     * as the last click for all of them.
     */
    private static long lastClickTime;

    /**
     * Returns true when this call comes less than timeout ms after the previous one, and always
     * records the current time as the new last click. Example: with timeout 500 and calls at 1000
     * ms and 1300 ms, 300 < 500, so the second call returns true.
     */
    public static boolean isDoubleClick(long timeout) {
        synchronized (BaseFragment.class) {
            boolean isDoubleClick = System.currentTimeMillis() - lastClickTime < timeout;
            lastClickTime = System.currentTimeMillis();
            return isDoubleClick;
        }
    }

    public void showToast(int resId, int lengthLong) {
        Context context = BaseApplication.getApplication();
        String msg = context.getString(resId);
        showToast(msg, lengthLong);
    }

    public void showToast(final String msg, final int lengthLong) {
        final Activity activity = getActivity();
        // When the fragment is detached, getActivity() is null and the message is dropped without
        // any error.
        if (activity != null) {
            if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getApplication(), msg, lengthLong).show();
                    }
                });
            } else {
                Toast.makeText(getActivity().getApplicationContext(), msg, lengthLong).show();
            }
        }
    }

    public void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }
}
