// Stand-in for Google Mobile Ads' NativeAd (the SDK is not served by any registry): the base of
// the native ad formats and its image asset. No instance is ever made, as no ad is ever loaded.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
