package com.renvozo.business.ads.core.cpm.s2s;

/**
 * Bitmap Target
 *
 * @see PhotoView
 */
public interface BitmapTarget {

    /**
     * Marker type with no methods; PhotoView only stores and clears an instance of it.
     */
    interface LoadBitmapCallback {

    }
}
