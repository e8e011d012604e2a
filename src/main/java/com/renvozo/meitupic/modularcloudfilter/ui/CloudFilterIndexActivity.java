/*
 * Hosts the entry web fragment in android.R.id.content and initialises the cloud filter API on
 * every creation. On a fresh start the fragment is added. After recreation, the fragment the
 * manager restored is looked up instead, so no second copy is stacked on top.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import android.os.Bundle;

import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.modularcloudfilter.api.CloudFilterApi;

/**
 * The cloud filter's entry page (index.html of the local H5 module, see
 * CloudFilterUtils.createIndexIntent). The cloud beautify service is set up here, for the current
 * server environment, before any picture is processed.
 */
public class CloudFilterIndexActivity extends AbsWebviewH5Activity {
    private CloudFilterWebFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CloudFilterApi.init();
        if (savedInstanceState == null) {
            fragment = new CloudFilterWebFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            fragment = (CloudFilterWebFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment first; the screen handles it only when goBackInWebView returns
        // false or no fragment is held.
        if (fragment != null && fragment.goBackInWebView()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean isAutoCloseActivity() {
        // Returns false for this screen.
        return false;
    }
}
