/*
 * Returns a new uri with a from parameter appended, e.g. from=3; an existing from is kept, not
 * replaced.
 */
package com.renvozo.mtxx.scheme;

import android.net.Uri;

/**
 * Tags a scheme uri with the entry it was opened from.
 */
public class SchemeUtils {

    public static Uri appendFrom(Uri uri, int from) {
        return uri.buildUpon().appendQueryParameter("from", String.valueOf(from)).build();
    }
}
