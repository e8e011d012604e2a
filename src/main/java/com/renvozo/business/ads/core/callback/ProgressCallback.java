/*
 * Callback that receives progress as an int value named percent.
 */
package com.renvozo.business.ads.core.callback;

public interface ProgressCallback {
    void onProgress(int percent);
}
