/*
 * Base activity that hosts one AccountSdkWebViewFragment in its content frame, hands it activity
 * results and back presses, and posts a LifecycleEvent on the default EventBus at each lifecycle
 * step. onCreate reads the AccountSdkExtra stored in the intent under the class's simple name, or
 * builds one from the client id if none is found. It then reuses the fragment found by tag or adds
 * a new one. Subclasses read the protected extra and webFragment fields, which stay null if
 * onCreate finishes early for lack of an intent.
 */
package com.renvozo.library.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.account.event.LifecycleEvent;
import com.renvozo.library.account.webview.AccountSdkWebViewFragment;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdk;

import org.greenrobot.eventbus.EventBus;

/**
 * 基类活动管理AccountSdkWebViewFragment，和拦截返回键
 */

public abstract class BaseAccountSdkWebViewActivity extends BaseAccountSdkActivity {

    protected AccountSdkExtra extra;
    protected AccountSdkWebViewFragment webFragment;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login listener gets the result first, then the fragment; either one may be absent
        // and is then skipped.
        MTAccount.LoginListener listener = AccountSdk.getLoginListener();
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
        if (webFragment != null) {
            webFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResources.Layout.accountsdk_webview_activity);
        // With no intent there is no page configuration, so the activity finishes before reading
        // extras or adding the fragment.
        if (getIntent() == null) {
            finish();
            return;
        }

        try {
            extra = getIntent().getParcelableExtra(AccountSdkExtra.class.getSimpleName());
        } catch (Exception e) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                bundle.setClassLoader(AccountSdkExtra.class.getClassLoader());
                extra = bundle.getParcelable(AccountSdkExtra.class.getSimpleName());
            }
        }

        // The fallback extra takes the client id as its url, and the String constructor sets its
        // title to the default index path.
        if (extra == null) {
            extra = new AccountSdkExtra(AccountSdk.getClientId());
        }

        String tagName = AccountSdkWebViewFragment.TAG;
        // On recreation the fragment manager has restored the page; it is reused, not added twice.
        webFragment = (AccountSdkWebViewFragment) getSupportFragmentManager().findFragmentByTag(tagName);
        if (webFragment == null) {
            webFragment = AccountSdkWebViewFragment.newInstance(extra);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(AccountResources.Id.content_frame, webFragment, tagName);
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the risk of losing the transaction if the activity is later restored.
            transaction.commitAllowingStateLoss();
        }
        // Code 1 marks create. The other callbacks post 2 to 7, each after the matching super
        // call.
        EventBus.getDefault().post(new LifecycleEvent(this, 1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new LifecycleEvent(this, 7));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a fragment exists, back is always consumed. If handleBack returns false, the
        // fragment exits the page instead. Without a fragment, the default key handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFragment != null) {
            if (!webFragment.handleBack()) {
                webFragment.exitPage();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().post(new LifecycleEvent(this, 5));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EventBus.getDefault().post(new LifecycleEvent(this, 2));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().post(new LifecycleEvent(this, 4));
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().post(new LifecycleEvent(this, 3));
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().post(new LifecycleEvent(this, 6));
    }
}
