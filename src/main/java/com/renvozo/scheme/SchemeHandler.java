/*
 * Wraps one link string, parsed into a Uri once at build time, and reads its query parameters. The
 * constructor is private, so Builder is the only way to get an instance, and it copies in the
 * Context and callback. parse returns the title and content parameters. handle opens the link
 * found in the scheme parameter through the Context the Builder was given.
 */
package com.renvozo.scheme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Reads an app scheme such as meituxiuxiu://openapp?title=..&content=..&scheme=..: parse gives the
 * title and content it carries.
 */
public class SchemeHandler {
    private final Uri uri;
    private Context context;
    private String appId;
    private WebViewCallback webViewCallback;

    private SchemeHandler(Uri uri) {
        this.uri = uri;
    }

    /**
     * Opens the app scheme the link carries in its scheme parameter; false when there is none or
     * no app takes it. A web address is reported to the web view callback as it opens.
     */
    public boolean handle() {
        String target = uri.getQueryParameter("scheme");
        if (target == null || target.isEmpty()) {
            return false;
        }
        // NEW_TASK lets startActivity work when context is not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no app matches, nothing is started and the callback is not told.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        // This is a prefix test, so both http and https targets reach the callback, and only after
        // the activity has been started.
        if (webViewCallback != null && target.startsWith("http")) {
            webViewCallback.onOpenWebViewActivity(context, target);
        }
        return true;
    }

    /** Told when the handled link opens a web page. */
    public interface WebViewCallback {
        void onOpenWebViewActivity(Context context, String url);
    }

    public SchemeInfo parse() {
        // Either value is null when its parameter is missing from the link.
        return new SchemeInfo(uri.getQueryParameter("title"), uri.getQueryParameter("content"));
    }

    public static class Builder {
        private final Context context;
        private final String scheme;
        private String appId;
        private WebViewCallback webViewCallback;

        public Builder(Context context, String scheme) {
            this.context = context;
            this.scheme = scheme;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setWebViewCallback(WebViewCallback webViewCallback) {
            this.webViewCallback = webViewCallback;
            return this;
        }

        public SchemeHandler build() {
            // The string is parsed only here, and every later query read uses this Uri.
            SchemeHandler handler = new SchemeHandler(Uri.parse(scheme));
            handler.context = context;
            handler.appId = appId;
            handler.webViewCallback = webViewCallback;
            return handler;
        }
    }

    public static class SchemeInfo {
        private final String title;
        private final String content;

        SchemeInfo(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
