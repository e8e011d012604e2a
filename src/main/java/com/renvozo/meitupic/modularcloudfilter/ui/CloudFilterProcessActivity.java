/*
 * Shows CloudFilterFragment as its whole content view and tells the base activity not to close
 * itself automatically.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import android.os.Bundle;

import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;

/**
 * The processing page (process.html, see CloudFilterUtils.getProcessIntent): the picture the
 * album prepared goes through the cloud effect the page picks, and the page saves the result.
 */
public class CloudFilterProcessActivity extends AbsWebviewH5Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the earlier fragment, so adding another
        // one here would stack two copies.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CloudFilterFragment()).commit();
        }
    }

    @Override
    public boolean isAutoCloseActivity() {
        return false;
    }
}
