/*
 * Wraps a loaded native content ad with the second it was saved and the hash code passed to
 * DfpMemoryCache.saveNativeAd; the cache reads timeStamp for its one-hour expiry.
 */
package com.renvozo.business.ads.dfp.data.bean;

import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * 广告信息封装
 */

public class DfpNativeAd {

    public NativeContentAd contentAd;
    public long timeStamp;
    public int loadedHashCode;

    @Override
    public String toString() {
        // contentAd is left out of the text.
        return "DfpNativeAd{" +
                ", timeStamp=" + timeStamp +
                ", loadedHashCode=" + loadedHashCode +
                '}';
    }
}
