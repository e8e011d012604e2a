/*
 * Base activity that turns off multi-touch splitting across its whole content view tree, only on
 * its first onStart.
 */
package com.renvozo.library.util.ui.activity;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvozo.library.util.ui.ViewUtils;

public abstract class BaseActivity extends Activity {
    protected boolean firstStart = false;
    IgnoreClickLock ignoreClickLock = new IgnoreClickLock();

    @Override
    protected void onStart() {
        super.onStart();

        // firstStart keeps the tree walk from repeating when the activity is restarted.
        if (!firstStart) {
            firstStart = true;
            ViewUtils.setTouchSplittingRecursive((ViewGroup) findViewById(android.R.id.content), false);
        }
    }
}
