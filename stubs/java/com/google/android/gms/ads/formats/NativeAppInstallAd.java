// Stand-in for Google Mobile Ads' NativeAppInstallAd (the SDK is not served by any registry):
// only held as a type by the app.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {
}
