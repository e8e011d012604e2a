/*
 * Builds its layout in code: an optional padded title bar above a container that fills the rest of
 * the screen and holds one WebviewH5Fragment. After recreation it reuses the fragment the manager
 * restored instead of adding another. The back key goes to the fragment first, and the title bar
 * follows every title change.
 */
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
 * title bar when tag_key_should_show_top_menu is set. The bar shows the screen's title: the string
 * resource tag_key_title_content or the text extra_title the opener passes, then the one the page
 * sets.
 */
public class WebviewH5Activity extends AbsShareWebViewActivity {
    private Dialog loadingDialog;
    private WebviewH5Fragment fragment;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Created before setTitle below, because setTitle calls onTitleChanged, which writes into
        // this view.
        if (getIntent().getBooleanExtra("tag_key_should_show_top_menu", false)) {
            titleView = new TextView(this);
            // 12 dp in pixels; at density 2.0 that is 24 px on each side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            titleView.setPadding(padding, padding, padding, padding);
            root.addView(titleView);
        }
        int titleId = getIntent().getIntExtra("tag_key_title_content", 0);
        // A non-zero resource id wins over the text extra.
        setTitle(titleId != 0 ? getText(titleId) : getIntent().getStringExtra("extra_title"));
        FrameLayout container = new FrameLayout(this);
        Fragment restored = getSupportFragmentManager().findFragmentByTag(WebviewH5Fragment.TAG);
        // A restored fragment is put back into the view that has its old container id, so the new
        // container must carry that id; a new fragment gets a fresh id.
        container.setId(restored != null ? restored.getId() : View.generateViewId());
        // Zero height with weight 1 lets the container take all the space below the title bar.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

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
        // Created once and reused; it is not cancelable, so back does not close it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        return loadingDialog;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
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
