// Stand-in for Google Mobile Ads' AdListener (the SDK is not served by any registry): the
// callbacks the ad loaders invoke; the app overrides them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
