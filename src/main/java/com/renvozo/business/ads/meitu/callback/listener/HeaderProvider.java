/*
 * Declares one lookup that maps a URL to a header map, which may be null.
 */
package com.renvozo.business.ads.meitu.callback.listener;

import android.support.annotation.Nullable;

import java.util.HashMap;

public interface HeaderProvider {
    /**
     * A null return is allowed, so callers must handle a missing map.
     */
    @Nullable
    HashMap<String, String> getHeaders(String url);
}
