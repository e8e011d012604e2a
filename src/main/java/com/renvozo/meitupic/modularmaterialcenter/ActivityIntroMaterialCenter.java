/*
 * Hosts a material detail web page in a MaterialWebFragment with a configurable top bar. On first
 * launch onCreate adds the fragment under its tag; after recreation it looks it up by that tag.
 * initTopBar then reads intent extras to show or hide the bar, title, share button and shadow.
 * Back presses and activity results go to the fragment. onOpenWebViewActivity turns a URL into
 * extras for a new instance of this activity, splitting local-package URLs into a module name and
 * a relative path.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.webview.mtscript.OpenWebViewConfig;

/**
 * 素材详情 h5 页面
 */
public class ActivityIntroMaterialCenter extends AbsWebviewH5Activity implements View.OnClickListener {

    private MaterialWebFragment webviewFragment;

    private void initTopBar() {
        Intent intent = getIntent();
        // The bar shows unless the extra is explicitly false.
        boolean showTopMenu = intent.getBooleanExtra("tag_key_should_show_top_menu", true);
        if (showTopMenu) {
            findViewById(R.id.rl_webview_top).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_back).setOnClickListener(this);
            //展示 标题
            int titleResId = intent.getIntExtra("tag_key_title_content", 0);
            if (titleResId != 0) {
                TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
                title.setText(titleResId);
                title.setVisibility(View.VISIBLE);
            }

            //展示 分享按钮
            ImageView shareBtn = (ImageView) findViewById(R.id.btn_toolbar_right_navi);
            if (getIntent().getBooleanExtra("EXTRA_IS_NEED_SHOW_SHARE_ICON", false)) {
                shareBtn.setImageResource(R.drawable.uxkit_widget_toolbar_btn_share_dark_selector);
                shareBtn.setVisibility(View.VISIBLE);
                shareBtn.setOnClickListener(this);
            } else {
                shareBtn.setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.rl_webview_top).setVisibility(View.GONE);
        }

        // Shadow removal is read separately, so it applies even when the bar is hidden.
        if (intent.getBooleanExtra("tag_key_cancel_shadow_for_toolbar", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById(R.id.rl_webview_top).setElevation(0);
            }
        }

    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webviewFragment != null) {
            webviewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // True means the page stepped back in its own history, so the activity stays open.
        if (webviewFragment.goBackInWebView()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_h5);
        // On recreation the fragment manager restores the fragment itself, so adding again would
        // create a second copy; the tag lookup reuses the restored one.
        if (savedInstanceState == null) {
            webviewFragment = MaterialWebFragment.newInstance(true);
            String tag = MaterialWebFragment.TAG;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content_frame, webviewFragment, tag);
            fragmentTransaction.commit();
        } else {
            webviewFragment =
                    (MaterialWebFragment) getSupportFragmentManager().findFragmentByTag(MaterialWebFragment.TAG);
        }
        initTopBar();
    }

    public void onOpenWebViewActivity(Context context, boolean isLocalWebView,
            String url, String scriptMsg, OpenWebViewConfig
            config) {
        // A null or empty URL starts nothing.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(BaseApplication.getApplication(), ActivityIntroMaterialCenter.class);
            // local webview
            if (isLocalWebView) {
                // Example: "/pack/index.html?a=1" becomes "pack/index.html?a=1", slashIndex 4,
                // module "pack"; '?' sits at 15, so the relative path is substring(5, 15) =
                // "index.html".
                if (url.startsWith("/")) {
                    url = url.substring(1);
                }

                // 本地离线包
                int slashIndex = url.indexOf("/");
                // A URL without a slash cannot be split into module and path, so nothing is
                // started.
                if (slashIndex < 0) {
                    return;
                }
                String localModular = url.substring(0, slashIndex);
                int paramsIndex = url.indexOf("?");
                String localIndexRelativePath = null;
                if (slashIndex < url.length()) {
                    // The query is cut off only when '?' comes after the slash; otherwise
                    // everything after the slash is kept as the path.
                    if (paramsIndex >= 0 &&
                            slashIndex + 1 <= paramsIndex) {
                        localIndexRelativePath = url.substring(
                                slashIndex + 1, paramsIndex);
                    } else {
                        localIndexRelativePath =
                                url.substring(slashIndex + 1);
                    }

                }
                // Both parts must be non-empty; for example "pack/" gives an empty path and
                // returns without starting.
                if (!TextUtils.isEmpty(localModular) &&
                        !TextUtils.isEmpty(localIndexRelativePath)) {

                    intent.putExtra("EXTRA_LOCAL_MODULAR", localModular);
                    intent.putExtra("EXTRA_LOCAL_INDEX_RELATIVE_PATH",
                            localIndexRelativePath);
                } else {
                    return;
                }

            } else {
                // 非本地离线包
                intent.putExtra("EXTRA_ONLINE_HTML_FILE", url);
            }
            // The new page hides its top bar when config.isHideActionBar is set.
            intent.putExtra("tag_key_should_show_top_menu",
                    !config.isHideActionBar);
            intent.putExtra("EXTRA_DATA", scriptMsg);
            // Results for request 237 return through onActivityResult, which forwards them to the
            // web fragment.
            startActivityForResult(intent, 237);
        }
    }
}
