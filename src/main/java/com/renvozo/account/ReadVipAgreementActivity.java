/*
 * Shows the VIP membership agreement in a web view and picks the page language from the app
 * locale: simplified Chinese, traditional Chinese, or English otherwise. The title bar's back
 * button closes the screen. The web view's pause, resume and destruction follow the activity's
 * lifecycle.
 */
package com.renvozo.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.renvozo.meitupic.framework.web.AbsShareWebViewActivity;
import com.renvozo.meitupic.framework.web.MTCommonWebView;
import com.renvozo.mtxx.common.locale.LocaleUtil;

import java.util.Locale;

public class ReadVipAgreementActivity extends AbsShareWebViewActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_member_read_vip_agrement_activity_layout);
        // Must follow setContentView, since initWebView looks up views in that layout.
        initWebView();
    }

    /**
     * Null before onCreate and after onDestroy, which the lifecycle methods check.
     */
    private MTCommonWebView webView;

    private void initWebView() {
        ((TextView) findViewById(R.id.tv_title_text)).setText(R.string.str_vip_member_agreenment);
        findViewById(R.id.iv_title_back).setOnClickListener(this);
        findViewById(R.id.iv_title_background).setVisibility(View.GONE);

        webView = (MTCommonWebView) findViewById(R.id.common_wv);
        webView.setIsNeedShowErrorPage(true);
        // LOAD_NO_CACHE makes each visit load from the network rather than the cache, and a failed
        // load shows the web view's error page.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        String url = "https://api.agreement.example/agreements/app/google.html?lang=en";
        // 获取应用多语言设置
        Locale locale = LocaleUtil.getLocale();
        // Locale.equals compares language and country, so only zh_CN and zh_TW match; zh_HK or
        // plain zh fall back to the English page.
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
            // 简体中文
            url = "https://api.agreement.example/agreements/app/google.html?lang=zh";
        } else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
            // 繁体中文
            url = "https://api.agreement.example/agreements/app/google.html?lang=tw";
        }

        webView.request(url, null, null, null, null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_back) {
            finish();
        }
    }

    public boolean isAutoCloseActivity() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy and then nulled, so a later onPause or onResume
            // skips it.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
