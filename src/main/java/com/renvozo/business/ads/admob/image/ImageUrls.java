/*
 * Turns the logo and first image of a native content ad into URL strings, returning null at any
 * missing step.
 */
package com.renvozo.business.ads.admob.image;

import android.net.Uri;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

public final class ImageUrls {

    /**
     * A null image or a null URI both yield null, so callers get null instead of an exception for
     * absent assets.
     */
    private static String toUrl(NativeAd.Image csjImage) {
        String url = null;
        if (csjImage != null) {
            Uri uri = csjImage.getUri();
            if (uri != null) {
                url = uri.toString();
            }
        }
        return url;
    }


    public static String getLogoUrl(NativeContentAd nativeContentAd) {
        if (nativeContentAd == null) {
            return null;
        }

        return toUrl(nativeContentAd.getLogo());
    }


    public static String getFirstImageUrl(NativeContentAd nativeContentAd) {
        if (nativeContentAd == null) {
            return null;
        }
        List<NativeAd.Image> csjImages = nativeContentAd.getImages();
        // Only the first image is used; a null or empty image list gives null.
        if (csjImages == null || csjImages.isEmpty()) {
            return null;
        }
        return toUrl(csjImages.get(0));
    }
}
