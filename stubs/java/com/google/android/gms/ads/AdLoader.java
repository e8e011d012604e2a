// Stand-in for Google Mobile Ads' AdLoader (the SDK is not served by any registry): it never
// reaches an ad network. loadAd reports "no ad" (ERROR_CODE_NO_FILL) through the AdListener the
// app passed, on the main thread, and never delivers a native ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;

public final class AdLoader {
    private AdListener adListener;

    private AdLoader() {
    }

    /**
     * This stub always posts ERROR_CODE_NO_FILL to the main thread and never loads an ad, unlike
     * Google Mobile Ads. Without a listener it does nothing.
     */
    public void loadAd(AdRequest request) {
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    public static final class Builder {
        private final AdLoader loader = new AdLoader();

        public Builder(Context context, String adUnitId) {
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}
