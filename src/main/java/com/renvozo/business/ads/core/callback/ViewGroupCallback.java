/*
 * Callback receiving the parent ViewGroup something attaches to, plus a source string.
 */
package com.renvozo.business.ads.core.callback;

import android.view.ViewGroup;

public interface ViewGroupCallback {
    void onAttach(ViewGroup parent, String source);
}
