/*
 * Turns a URI with one of three private schemes into an executable action and runs it. The scheme
 * picks a per-scheme factory, which reads the URI host and asks a launcher class for the matching
 * action, or yields null when nothing fits. A one-second throttle keyed on the action's class can
 * skip execution, and after a successful run the calling activity may be closed. A static map of
 * last call times, guarded by the class lock, is the only shared state.
 */
package com.renvozo.meitupic.framework.web.router;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.meitupic.bridge.CommunityPageAction;
import com.renvozo.meitupic.bridge.MaterialLauncher;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.community.MeituSchemeAction;
import com.renvozo.meitupic.framework.web.AbsMainActivity;
import com.renvozo.webview.core.CommonWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理 美图统一scheme ：
 * <ul>
 * <li>meituxiuxiu://</li>
 * <li>mtcommand://</li>
 * <li>mtxx://</li>
 * </ul>
 */
public class WebActionRouter {

    private static final String SCHEME_MEITUXIUXIU = "meituxiuxiu";
    private static final String SCHEME_MT_COMMAND = "mtcommand";
    private static final String SCHEME_MTXX = "mtxx";

    // 同一 Action 两次执行的最小间隔（毫秒）
    private static final long THROTTLE_INTERVAL = 1000L;

    /**
     * Last call time in milliseconds per action class name; it is written on every throttle check,
     * including throttled ones.
     */
    private static Map<String, Long> recentCalls = new HashMap<>();

    /**
     * 根据链接加载不同的 Action
     *
     * @param activity 上下文
     * @param webView  webView
     * @param uri      http://、meituxiuxiu://
     * @return 解析加载的 Action ，调用者需要自己执行
     */
    public static MeituSchemeAction createAction(Activity activity, CommonWebView webView, Uri uri) {
        // A null URI or one without a scheme yields no action; the three scheme checks exclude
        // each other, so at most one factory runs.
        String scheme = uri == null ? null : uri.getScheme();
        MeituSchemeAction action = null;
        if (scheme != null) {
            if (SCHEME_MEITUXIUXIU.equals(scheme)) {
                action = createMeituAction(activity, webView, uri);
            }

            if (SCHEME_MT_COMMAND.equals(scheme)) {
                action = createMtCommandAction(activity, webView, uri);
            }

            if (SCHEME_MTXX.equals(scheme)) {
                action = createMtxxAction(activity, webView, uri);
            }
        }

        return action;
    }

    /**
     * 执行 Uri
     */
    public static boolean executeUri(Activity activity, CommonWebView webView, Uri uri, boolean finishWebViewIfNeed) {
        boolean isExecuted = false;
        // Anything without a matching action, including ordinary http links, returns false so the
        // caller can treat it as unhandled.
        MeituSchemeAction action = createAction(activity, webView, uri);

        if (action != null) {
            // 判断是否需要控制时间间隔
            if (action.isNeedProcessInterval()) {
                // 检测时间间隔小于1秒则不执行
                if (isThrottled(action.getClass().getName())) {
                    // A throttled repeat reports true, so callers such as the dispatcher stop here
                    // instead of trying other handlers, and the activity is left open.
                    return true; // 认为该事件已执行
                }
            }
            isExecuted = action.execute();
            // The activity is closed only when the action ran, the activity exists, it is not
            // already finishing, it is not an AbsMainActivity, the caller asked for it and the
            // action agrees; all six must hold.
            if (isExecuted &&
                    activity != null &&
                    !activity.isFinishing() &&
                    !(activity instanceof AbsMainActivity) &&
                    finishWebViewIfNeed && action.shouldFinishActivity()) {
                activity.finish();
            }
        }

        return isExecuted;
    }

    /**
     * 执行该 Url
     *
     * @param activity        上下文
     * @param webView         webview
     * @param url             url，为空则不执行
     */
    public static boolean executeUrl(Activity activity, CommonWebView webView, String url, boolean finishWebViewIfNeed) {
        // A null or empty string never reaches parsing and counts as not handled.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            return executeUri(activity, webView, uri, finishWebViewIfNeed);
        } else {
            return false;
        }
    }

    public static boolean executeUrlNoView(Activity activity, String url, boolean finishWebViewIfNeed) {
        return executeUrl(activity, null, url, finishWebViewIfNeed);
    }

    /**
     * 是否需要节流操作
     *
     * @param key 节流的键
     * @return true 需要节流
     */
    public static boolean isThrottled(String key) {
        // Locks on the class because the shared map is a plain HashMap that concurrent callers
        // could otherwise corrupt.
        synchronized (WebActionRouter.class) {
            Long lastCallTime = recentCalls.get(key);
            boolean isThrottled = false;
            if (lastCallTime != null) {
                // A negative interval, from the clock moving backwards, is not throttled. Example:
                // calls at 0, 400, 1300 and 2400 ms give intervals of 400, 900 and 1100, so only
                // the second and third calls are throttled.
                long interval = System.currentTimeMillis() - lastCallTime;
                if (interval >= 0 && interval < THROTTLE_INTERVAL)
                    isThrottled = true;
            }
            // The time is stored even for throttled calls, so a steady stream of calls less than
            // one second apart stays throttled after the first.
            recentCalls.put(key, System.currentTimeMillis());
            return isThrottled;
        }
    }

    //=====================================
    // meituxiuxiu://
    //=====================================

    private static MeituSchemeAction createMeituAction(Activity activity, CommonWebView webView, Uri uri) {
        String host = uri.getHost();

        if (!TextUtils.isEmpty(host)) {
            if (TextUtils.isEmpty(host)) {
                return null;
            }

            // Order matters: exact host names are tested before the substring ones, and the first
            // substring match wins, so a host containing both camera and home goes to the module
            // redirect.
            if ("materialcenter".equals(host)) { // 跳转到素材中心的某一个页面
                return MaterialLauncher.getRedirectMaterialCenterScript(activity, webView, uri);
            } else if ("community".equals(host) || "community_enable".equals(host)) {
                return CommunityPageAction.getCommunityScript(activity, webView, uri);
            } else if (host.contains("redirectModular") || host.contains("meihua")
                    || host.contains("meirong") || host.contains("puzzle") || host.contains("camera")) { // 跳转到相对应的模块
                return ModuleLauncher.getRedirectModularScript(activity, webView, uri);
            } else if ("webview".equals(host)) {
                return ModuleLauncher.getWebviewScript(activity, webView, uri);
            } else if ("AutoBeauty".equals(host)) {
                return ModuleLauncher.getRedirectAutoBeautyScript(activity, webView, uri);
            } else if ("sketchselfie".equals(host)) {
                return ModuleLauncher.getRedirectCloudFilterScript(activity, webView, uri);
            } else if (host.contains("home")) {
                return ModuleLauncher.getHomeScript(activity, webView, uri);
            } else if (host.contains("feedBack")) {
                return ModuleLauncher.getFeedbackScript(activity, webView, uri);
            } else if (host.contains("memberCenter")) {
                return ModuleLauncher.getMemberCenterScript(activity, webView, uri);
            }
        }
        return null;
    }

    //=====================================
    // 处理以上所有的 scheme
    //=====================================

    public static boolean isKnownScheme(String url) {
        boolean isKnownScheme = false;
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith(SCHEME_MEITUXIUXIU) || url.startsWith(SCHEME_MT_COMMAND) || url.startsWith(SCHEME_MTXX)) {
                isKnownScheme = true;
            }
        }

        return isKnownScheme;
    }

    //=====================================
    // mtcommand://
    //=====================================

    private static MeituSchemeAction createMtCommandAction(Activity activity, CommonWebView webView, Uri uri) {
        String host = uri.getHost();

        // The check matters because switching on a null string throws NullPointerException; an
        // unlisted host falls through to null.
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        if (TextUtils.isEmpty(host)) {
            return null;
        }

        switch (host) {
            case "close": // 关闭
                return ModuleLauncher.getCloseScript(activity, webView, uri);
            case "result": // 结果
                return ModuleLauncher.getResultScript(activity, webView, uri);
            case "camera": // 相机
                return ModuleLauncher.getCameraScript(activity, webView, uri);
            case "photolib":
                return ModuleLauncher.getAlbumScript(activity, webView, uri);
            case "updateVersion": // 软件版本升级
                return ModuleLauncher.getUpdateScript(activity, webView, uri);
            case "login": // 登录
                return ModuleLauncher.getLoginScript(activity, webView, uri);
            case "setWebviewHeader": // 设置顶部的显示
                return ModuleLauncher.getTitleScript(activity, webView, uri);
        }

        return null;
    }

    //=====================================
    // mtxx://
    //=====================================

    private static MeituSchemeAction createMtxxAction(Activity activity, CommonWebView webView, Uri uri) {
        String host = uri.getHost();

        if (TextUtils.isEmpty(host)) {
            return null;
        }

        if (TextUtils.isEmpty(host)) {
            return null;
        }

        // Hosts other than the two listed produce no action.
        switch (host) {
            case "toast": {
                return ModuleLauncher.getToastScript(activity, webView, uri);
            }

            case "count_appsflyer": {
                return ModuleLauncher.getAppsFlyerScript(activity, webView, uri);
            }
        }

        return null;
    }
}
