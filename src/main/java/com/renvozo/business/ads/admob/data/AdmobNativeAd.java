/*
 * Serializable holder pairing a content ad or an app-install ad object with an ad type string and
 * a timestamp.
 */
package com.renvozo.business.ads.admob.data;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.io.Serializable;

/**
 * Admob数据Bean
 */
public final class AdmobNativeAd implements Serializable {

    private static final long serialVersionUID = -1070802545506103596L;

    public NativeContentAd nativeContentAd;

    public NativeAppInstallAd nativeAppInstallAd;

    public String adType;
    public long timeStamp;
}
