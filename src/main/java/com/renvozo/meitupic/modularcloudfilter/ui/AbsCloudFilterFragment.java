/*
 * Gives each cloud filter page a web view created in onCreateView, a parser bound to that web
 * view, and a listener that forwards the page's commands to the host activity. Subclasses get the
 * ready web view in initContentView before it is returned as the fragment's view, so webView and
 * webHelper are set from then until onDestroy. getHostActivity guards every use of the activity
 * against a finishing or destroyed screen, and goHome and subclasses go through it.
 */
package com.renvozo.meitupic.modularcloudfilter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.framework.web.MTCommonWebView;
import com.renvozo.meitupic.framework.web.WebParamParser;
import com.renvozo.meitupic.framework.web.delegate.ExtendedCommandScriptListener;
import com.renvozo.meitupic.framework.web.delegate.ForwardingCommandScriptListener;

/**
 * Base of the cloud filter pages: one web view filling the fragment, the parser that reads the
 * parameters the page sends with its commands, and the host screen while it is alive.
 */
public abstract class AbsCloudFilterFragment extends Fragment {
    protected MTCommonWebView webView;
    protected WebParamParser webHelper;
    /**
     * The host's command listener when it has one; otherwise the page's commands do nothing.
     */
    protected final ForwardingCommandScriptListener scriptListener = new ForwardingCommandScriptListener();

    protected abstract void initContentView(View content, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new MTCommonWebView(getActivity());
        webHelper = new WebParamParser(webView);
        // This check runs before initContentView, so the listener already has its target when the
        // subclass attaches it to the web view.
        if (getActivity() instanceof ExtendedCommandScriptListener) {
            scriptListener.setCommandListener((ExtendedCommandScriptListener) getActivity());
        }
        initContentView(webView, savedInstanceState);
        return webView;
    }

    /**
     * @return the host screen, or null once it is finishing or destroyed
     */
    public AbsWebviewH5Activity getHostActivity() {
        Activity activity = getActivity();
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older systems rely on
        // isFinishing alone.
        if (!(activity instanceof AbsWebviewH5Activity) || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return null;
        }
        return (AbsWebviewH5Activity) activity;
    }

    /**
     * Back to the home screen, closing the cloud filter screens above it.
     */
    protected void goHome() {
        Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        // setPackage limits the action to activities of this app.
        Intent intent = new Intent("com.renvozo.intent.action.GO_HOME").setPackage(activity.getPackageName());
        // CLEAR_TOP together with SINGLE_TOP reuses an existing home activity in the task and
        // finishes the activities above it, instead of starting a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        // The field is nulled after destroy so that a second call does not touch a destroyed web
        // view. Subclasses run their own cleanup before calling this.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
