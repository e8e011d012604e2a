/*
 * Builds javascript: urls that call MTJs.postMessage.
 */
package com.renvozo.webview.mtscript;

import org.json.JSONObject;

/**
 * Builds the javascript: urls that hand data back to a page.
 */
public class MTJavaScriptFactory {

    /**
     * A call of MTJs.postMessage with the handler id and the data, which must be a JS expression
     * (e.g. a JSON object).
     */
    public static String createJsPostString(String handler, String data) {
        // Only the handler is quoted; data goes in as written. For example, "{a:1}" with handler
        // "h" gives javascript:MTJs.postMessage({handler:"h",data:{a:1}});.
        return "javascript:MTJs.postMessage({handler:" + JSONObject.quote(handler) + ",data:" + data + "});";
    }
}
