// Stand-in for Google Mobile Ads' AdRequest (the SDK is not served by any registry): a request
// with no targeting; its builder only keeps the location the app may pass.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
    /** The SDK's "no fill" error code: the ad server had no ad for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * The location is dropped in this stub, while Google's builder sends it with the request.
         */
        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
