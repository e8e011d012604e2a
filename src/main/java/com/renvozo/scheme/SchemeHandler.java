package com.renvozo.scheme;

import android.content.Context;
import android.net.Uri;

/**
 * Reads an app scheme such as meituxiuxiu://openapp?title=..&content=..&scheme=..: parse gives the
 * title and content it carries.
 */
public class SchemeHandler {
    private final Uri uri;

    private SchemeHandler(Uri uri) {
        this.uri = uri;
    }

    public SchemeInfo parse() {
        return new SchemeInfo(uri.getQueryParameter("title"), uri.getQueryParameter("content"));
    }

    public static class Builder {
        private final String scheme;

        public Builder(Context context, String scheme) {
            this.scheme = scheme;
        }

        public SchemeHandler build() {
            return new SchemeHandler(Uri.parse(scheme));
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
