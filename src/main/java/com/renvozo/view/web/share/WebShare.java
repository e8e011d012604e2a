/*
 * Adds the chosen platform to a page link as a query parameter; the class keeps no fields.
 */
package com.renvozo.view.web.share;

import android.net.Uri;

/**
 * Shares a web page: the shared link names the platform it was shared to.
 */
public class WebShare {

    public String buildShareUrl(String url, String platform) {
        // The value is percent-encoded and appended, so an existing share_platform parameter stays
        // and the link then carries both.
        return Uri.parse(url).buildUpon().appendQueryParameter("share_platform", platform).build().toString();
    }

    /**
     * Called when a page share is cancelled; building the link keeps no state, so there is
     * nothing to undo.
     */
    public void clear() {
    }
}
