/*
 * Adds a source query parameter to a URI.
 */
package com.renvozo.mtxx.analytics;

import android.net.Uri;

/**
 * Tags a deep link with the place it was opened from.
 */
public class SourceUriHelper {

    public static Uri appendSource(Uri uri, int source) {
        // Existing parameters stay: with query a=1 and source 3 the query becomes a=1&source=3. A
        // second call adds another source instead of replacing it.
        return uri.buildUpon().appendQueryParameter("source", String.valueOf(source)).build();
    }
}
