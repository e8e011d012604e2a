/*
 * Called once for each executeJavascript call, and only when a callback was given.
 */
package com.renvozo.webview.core;

/**
 * Receives the value that a script run by {@link CommonWebView#executeJavascript} evaluates to.
 */
public interface JavascriptCallback {
    void onReceiveValue(String value);
}
