package com.renvozo.meitupic.framework.web;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows one web page (EXTRA_ONLINE_HTML_FILE, or a local H5 module) in a WebviewH5Fragment, with a
 * title bar when tag_key_should_show_top_menu is set (title: the string resource
 * tag_key_title_content).
 */
public class WebviewH5Activity extends AbsShareWebViewActivity {
    private Dialog loadingDialog;
    private WebviewH5Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra("tag_key_should_show_top_menu", false)) {
            TextView title = new TextView(this);
            int titleId = getIntent().getIntExtra("tag_key_title_content", 0);
            if (titleId != 0) {
                title.setText(titleId);
            }
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            title.setPadding(padding, padding, padding, padding);
            root.addView(title);
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        Fragment restored = getSupportFragmentManager().findFragmentByTag(WebviewH5Fragment.TAG);
        if (restored instanceof WebviewH5Fragment) {
            fragment = (WebviewH5Fragment) restored;
        } else {
            fragment = new WebviewH5Fragment();
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment, WebviewH5Fragment.TAG).commit();
        }
    }

    /**
     * The dialog the page's fragment shows while it prepares a picture for the page.
     */
    public Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        return loadingDialog;
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean isAutoCloseActivity() {
        return false;
    }
}
