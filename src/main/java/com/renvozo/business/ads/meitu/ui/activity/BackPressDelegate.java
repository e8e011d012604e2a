/*
 * Lets a host activity expose its framework back handling and accept a callback that replaces it.
 */
package com.renvozo.business.ads.meitu.ui.activity;

import com.renvozo.business.ads.meitu.callback.FinishCallback;

public interface BackPressDelegate {
    void callSuperOnBackPressed();

    void setBackPressCallback(FinishCallback callback);
}
