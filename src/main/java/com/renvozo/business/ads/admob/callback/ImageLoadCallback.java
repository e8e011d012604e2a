/*
 * Reports a native content ad whose images are ready, flagging whether they were already cached,
 * or reports an error code.
 */
package com.renvozo.business.ads.admob.callback;

import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * 下载Admob的图片callback
 */

public interface ImageLoadCallback {
    public void onSuccess(NativeContentAd nativeContentAd, boolean isCache);

    public void onError(int errorCode, CharSequence errorInfo);
}
