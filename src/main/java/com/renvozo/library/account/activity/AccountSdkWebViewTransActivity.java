/*
 * Web view activity that posts a NoDataEvent before the base class builds the page. It can also
 * make the hosted fragment's view visible from any thread.
 */
package com.renvozo.library.account.activity;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.renvozo.library.account.event.NoDataEvent;

import org.greenrobot.eventbus.EventBus;

public class AccountSdkWebViewTransActivity extends BaseAccountSdkWebViewActivity {

    private void showWebView() {
        if (webFragment != null) {
            View view = webFragment.getView();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Compares the current thread with the main looper's thread. On the main thread the view is
     * shown at once; otherwise the call goes through runOnUiThread, because views may only be
     * changed on the UI thread.
     */
    public void showWebViewSafely() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showWebView();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showWebView();
                }
            });

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Posted before super.onCreate, so subscribers get it before the fragment is added and
        // before lifecycle code 1 is sent.
        EventBus.getDefault().post(new NoDataEvent());
        super.onCreate(savedInstanceState);
    }
}
