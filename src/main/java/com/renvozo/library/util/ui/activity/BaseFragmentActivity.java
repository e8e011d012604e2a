/*
 * Fragment-activity base that turns off touch splitting on its first start, gives subclasses a
 * click-debounce lock and shows toasts from any thread. Subclasses call beginIgnoreNextClick
 * before handling a click and endIgnoreNextClick after it, and onPause clears the lock.
 */
package com.renvozo.library.util.ui.activity;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renvozo.library.util.ui.ViewUtils;

public abstract class BaseFragmentActivity extends FragmentActivity {
    IgnoreClickLock ignoreClickLock = new IgnoreClickLock();
    protected boolean firstStart = false;

    /**
     * Returns true when the click may proceed; a false result means a click is already being
     * handled or the 600 ms window in IgnoreClickLock has not yet passed.
     */
    protected boolean beginIgnoreNextClick() {
        return ignoreClickLock.tryAcquire();
    }

    protected void endIgnoreNextClick() {
        ignoreClickLock.recordClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing on pause means an unrecorded click cannot keep the screen blocked after the
        // user returns.
        ignoreClickLock.reset();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!firstStart) {
            firstStart = true;
            ViewUtils.setTouchSplittingRecursive((ViewGroup) findViewById(android.R.id.content), false);
        }
    }

    public void toastOnUIThread(final CharSequence message) {
        toastOnUIThread(message, Toast.LENGTH_LONG);
    }

    /** 非UI线程调用时切换到UI线程显示. */
    public void toastOnUIThread(final CharSequence message, final int duration) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Toast.makeText(this, message, duration).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseFragmentActivity.this, message, duration).show();
                }
            });
        }
    }
}
