package com.renvozo.meitupic.framework.web.router;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.meitupic.framework.web.router.handler.SchemeActionHandler;
import com.renvozo.meitupic.framework.web.router.handler.WebActionHandler;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.MTCommandScriptExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * MT Command 分发器
 * <p>
 * <ul>
 * <li>判断 Activity 是否实现了 {@link MTCommandScriptListener}</li>
 * <li>把 {@link MTCommandScriptListener} 交给 {@link MTCommandScriptExecutor} 处理</li>
 * <li>其它的交给 {@link WebActionRouter}，其中会处理 {@code meituxiuxiu://}、{@code mtcommand://} 和 {@code mtxx://} </li>
 * <li>上面两个都不能处理则返回 false</li>
 * </ul>
 *
 * </p>
 */
public class CommandDispatcher {
    /**
     * Checked in order before the executor and the router, but only by dispatchUrl; the Uri
     * overloads of dispatch skip them.
     */
    private static List<WebActionHandler> handlers = new ArrayList<>();
    static {
        handlers.add(new SchemeActionHandler());
    }

    /**
     * 分发Scheme到处理类执行，不会关闭WebView
     */
    public static boolean dispatch(Activity activity, CommonWebView webView, Uri uri) {
        return dispatch(activity, webView, uri, false);
    }

    /**
     * 分发Scheme到处理类执行
     *
     * @param finishWebViewIfNeed 是否在该操作后关闭 WebView
     * @return true: 已被处理，false:未处理
     */
    public static boolean dispatch(Activity activity, CommonWebView webView, Uri uri, boolean finishWebViewIfNeed) {
        MTCommandScriptListener commandScriptListener = null;
        // The activity is passed as listener only when it implements MTCommandScriptListener;
        // otherwise the executor gets null.
        if (activity != null && activity instanceof MTCommandScriptListener) {
            commandScriptListener = (MTCommandScriptListener) activity;
        }

        // 交给 MTCommandScriptExecutor 处理
        if (MTCommandScriptExecutor.execute(activity, webView, uri, commandScriptListener)) {
            return true;
        }

        // 处理 meituxiuxiu://、mtcommand://、mtxx://
        if (WebActionRouter.executeUri(activity, webView, uri, finishWebViewIfNeed)) {
            return true;
        }

        return false;
    }

    private static boolean dispatchUrl(Activity activity, CommonWebView webView, String url, boolean finishWebViewIfNeed) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);

        // The first handler returning true ends dispatch, so later handlers, the executor and the
        // router are skipped.
        if (!handlers.isEmpty()) {
            for (WebActionHandler handler : handlers) {
                if (handler.handle(activity, webView, uri)) {
                    return true;
                }
            }
        }

        MTCommandScriptListener commandScriptListener = null;
        if (activity != null && activity instanceof MTCommandScriptListener) {
            commandScriptListener = (MTCommandScriptListener) activity;
        }

        // 交给 MTCommandScriptExecutor 处理
        if (MTCommandScriptExecutor.execute(activity, webView, uri, commandScriptListener)) {
            return true;
        }

        // 处理 meituxiuxiu://、mtcommand://、mtxx://
        if (WebActionRouter.executeUri(activity, webView, uri, finishWebViewIfNeed)) {
            return true;
        }

        return false;
    }

    /**
     * 分发Scheme到处理类执行，不会关闭WebView
     * <p>
     * 该方法意在不包含WebView的Activity下使用
     * </p>
     *
     * @param activity 来源Activity
     * @param url      Scheme Url地址
     * @return true: 已被处理, false: 未被处理
     */
    public static boolean dispatchUrlSimple(Activity activity, String url) {
        // Passes false, so the activity is never finished by the routed action.
        return dispatchUrlNoView(activity, url, false);
    }


    /**
     * 分发Scheme到处理类执行
     * <p>
     * 该方法意在不包含WebView的Activity下使用
     * </p>
     *
     * @param activity            来源Activity
     * @param url                 Scheme Url地址
     * @param finishWebViewIfNeed 是否在该操作后关闭 WebView
     * @return true: 已被处理, false: 未被处理
     */
    public static boolean dispatchUrlNoView(Activity activity, String url, boolean finishWebViewIfNeed) {
        return dispatchUrl(activity, null, url, finishWebViewIfNeed);
    }

    /**
     * 判断url是否能被处理
     *
     * @param url 地址
     * @return true: 是Webview能处理的Scheme地址，false 不是Webview能处理的Scheme地址
     */
    public static boolean isSupportedScheme(String url) {
        // True if either the executor or WebActionRouter recognises the url; WebActionRouter
        // matches only by prefix, so a match here does not promise that dispatch will handle it.
        if (MTCommandScriptExecutor.isMTCommandScript(url) || WebActionRouter.isKnownScheme(url)) {
            return true;
        }

        return false;
    }

}
