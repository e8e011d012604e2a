/*
 * Shows CloudFilterH5Fragment as its content in the same way and offers hideSoftInputDelayed for
 * closing the keyboard after a short wait.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;

/**
 * The result page (result.html) shown after a save, with the saved picture for sharing.
 */
public class CloudFilterResultActivity extends AbsWebviewH5Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CloudFilterH5Fragment()).commit();
        }
    }

    /**
     * Hides the keyboard the page may have opened, once the page has had time to drop its focus.
     */
    public void hideSoftInputDelayed() {
        final View decor = getWindow().getDecorView();
        // The 200 ms delay runs the hide on the UI thread through the decor view's queue, and each
        // call queues another hide.
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The decor view's window token covers the whole window, so the keyboard is
                    // hidden whichever view opened it.
                    imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
                }
            }
        }, 200);
    }

    @Override
    public boolean isAutoCloseActivity() {
        return false;
    }
}
