package com.renvozo.business.ads.meitu.callback.listener;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Supplies extra HTTP headers for a url; a null return means no headers are added.
 */
public interface HeaderProvider {
    @Nullable
    Map<String, String> getHeaders(String url);
}
