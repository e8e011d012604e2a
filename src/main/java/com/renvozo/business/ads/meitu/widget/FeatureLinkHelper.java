package com.renvozo.business.ads.meitu.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.utils.LaunchUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.meitu.MtbAdSetting;
import com.renvozo.business.ads.meitu.callback.SchemeInterceptor;
import com.renvozo.business.ads.meitu.ui.activity.WebViewActivity;
import com.renvozo.scheme.SchemeHandler;

/**
 * 针对广告业务的通用功能
 */
public class FeatureLinkHelper {
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * 解析链接，打开WebView或跳转
     *
     * @param uri           {@link Uri}   标准Url(即jump_link)
     * @param channelId     渠道Id
     */
    public static void handleLink(Context context, Uri uri, int channelId) {
        if (DEBUG) {
            LogUtils.i("MtbWidgetHelper", "appFeatureLink " + " link= " + uri);
        }

        //解析 scheme 和 backupUrl
        String scheme = uri.getQueryParameter("jump_scheme");
        // uri must be non-null, because its parameters are read right away. A parameter that is
        // missing comes back as null.
        String backupUrl = uri.getQueryParameter("backup_url");
        String backupUrlType = uri.getQueryParameter("backup_url_type");
        //如果版本号不支持，就直接走备用链接
        if (!LaunchUtils.isVersionCodeAvailable(context, uri)) {
            if (DEBUG) {
                LogUtils.i("MtbWidgetHelper", "appFeatureLink " + " !LanuchUtils.isVersionCodeAvaliable()");
            }
            // The backup url is used here even when a scheme is present.
            openBackupUrl(context, backupUrl, backupUrlType);
            return;
        } else { //如果版本号是支持的
            // The interceptor is read from the global settings on every call.
            SchemeInterceptor schemeInterceptor = MtbAdSetting.getInstance().getSchemeInterceptor();
            if (DEBUG) {
                LogUtils.i("MtbWidgetHelper", "appFeatureLink 解析出的scheme = " + scheme + " backupUrl=" + backupUrl + " backupUrlType=" + backupUrlType);
            }

            //先检查APP是否注册了拦截器，拦截则APP执行，否则SDK继续下一步执行
            if (null == schemeInterceptor) { //APP没有注册拦截器，直接走备用链接
                if (DEBUG) {
                    LogUtils.i("MtbWidgetHelper", "appFeatureLink " + " scheme = " + scheme + " APP 没有注册 mtbSchemeCallBack");
                }
                openBackupUrl(context, backupUrl, backupUrlType);
                return;
            } else {
                //APP 根据 scheme 协议自行处理，若不拦截，走下一步SDK处理
                boolean hasIntercepted = schemeInterceptor.interceptScheme(context, channelId, scheme, backupUrl);
                // If the interceptor returns true, handling ends here and only the log below runs.
                if (!hasIntercepted) { //若 APP 处理拦截，则 SDK 不进行处理
                    if (DEBUG) {
                        LogUtils.i("MtbWidgetHelper", "appFeatureLink " + " app 没有拦截scheme 需要sdk处理");
                    }
                    //scheme为空，走备用链接
                    if (TextUtils.isEmpty(scheme)) {
                        // A null scheme also takes this branch.
                        openBackupUrl(context, backupUrl, backupUrlType);
                        return;
                    } else if (scheme.startsWith("mtcommand://openapp")) { //判断是否为 OpenAppScheme 协议
                        //是OpenAppScheme，则去解析 OpenAppScheme
                        handleOpenAppScheme(context, scheme, backupUrl, backupUrlType);
                        return;
                    } else { //不是OpenAppScheme
                        // For any other scheme, the check and the jump both use the whole jump
                        // link uri, not the extracted scheme string.
                        if (DEBUG) {
                            LogUtils.i("MtbWidgetHelper", "appFeatureLink " + " 不是OpenAppScheme协议 scheme = " + scheme);
                        }
                        if (LaunchUtils.isEnableJumpByUri(context, uri)) { //可以通过 scheme 跳转 APP
                            if (DEBUG) {
                                LogUtils.i("MtbWidgetHelper", "appFeatureLink " + " 不是OpenAppScheme协议尝试去跳转 scheme = " + scheme);
                            }
                            LaunchUtils.jumpByUri(context, uri);
                            return;
                        }
                        if (DEBUG) {
                            LogUtils.i("MtbWidgetHelper", "appFeatureLink " + " 不是OpenAppScheme协议走备用链接 scheme = " + scheme + " backupUrlType=" + backupUrlType);
                        }
                        openBackupUrl(context, backupUrl, backupUrlType);
                        return;
                    }
                }
                // This is reached only when the interceptor returned true.
                if (DEBUG) {
                    LogUtils.i("MtbWidgetHelper", "appFeatureLink " + " app拦截了scheme");
                }
            }
        }
    }

    /**
     * 打开APP内嵌WebView
     *
     * @param uri     Meitu 标准 WebView Url(即jump_link)
     */
    public static void openWebView(Context context, Uri uri, String pageId, String adNetworkId, String dspName, String adType) {
        // Both web_url and page_id must be non-empty, or nothing is launched. The link's page_id
        // is passed as the report parameters, separately from the pageId argument.
        String webUrl = uri.getQueryParameter("web_url");
        String reportParams = uri.getQueryParameter("page_id");
        if (DEBUG) {
            LogUtils.i("MtbWidgetHelper", "解析获取的 webUrl : " + webUrl);
        }

        if (!TextUtils.isEmpty(webUrl) && !TextUtils.isEmpty(reportParams)) {
            WebViewActivity.launch(context, webUrl, reportParams, pageId, adNetworkId, dspName, adType);
        }
    }

    private static void openBackupUrl(Context context, String backupUrl, String backupUrlType) {
        if (DEBUG) {
            LogUtils.i("MtbWidgetHelper", "appFeatureLink " + "走备用链接 backupUrl = " + backupUrl + " backupUrlType=" + backupUrlType);
        }
        // The app callback is used only when the type is exactly "1" and a callback is registered.
        // Any other case opens the backup url as a web url.
        if ("1".equals(backupUrlType) && MtbAdSetting.getInstance().getSchemeCallback() != null) {
            //交给APP注册的回调处理备用链接
            AppSchemeCallback.notifyCallback(context, backupUrl);
        } else {
            LaunchUtils.openWebUrl(context, backupUrl);
        }
    }

    //SDK处理 OpenAppScheme 协议跳转
    public static void handleOpenAppScheme(Context context, String scheme, String backupUrl, String backupUrlType) {
        if (DEBUG) {
            LogUtils.i("MtbWidgetHelper", "handleOpenAppScheme " + "appFeatureLink 开始处理OpenAppScheme协议 scheme = " + scheme + " backupUrl=" + backupUrl);
        }
        // The handler is built from the scheme string and the global app key.
        SchemeHandler.Builder builder = new SchemeHandler.Builder(context, scheme);
        builder.setAppId(AdsGlobalConfig.getAppKey());
        builder.setWebViewCallback(new SchemeHandler.WebViewCallback() {
            // This callback only logs the url; the page itself is opened by SchemeHandler.
            @Override
            public void onOpenWebViewActivity(Context context, String url) { //打开H5页面时的回调
                if (DEBUG) {
                    LogUtils.i("MtbWidgetHelper", "handleOpenAppScheme " + "appFeatureLink onOpenWebViewActivity  context = " + context + " url=" + url);
                }
            }
        });

        SchemeHandler schemeHandler = builder.build();
        // If handle() returns false, the backup url is opened with the same type rule as the other
        // fallbacks.
        boolean isSuccess = schemeHandler.handle();
        if (!isSuccess) {
            //走备用链接
            if (DEBUG) {
                LogUtils.i("MtbWidgetHelper", "handleOpenAppScheme " + "appFeatureLink OPENAPP跳转失败 scheme = " + scheme + " backupUrl=" + backupUrl);
            }
            openBackupUrl(context, backupUrl, backupUrlType);
        }
    }
}
