/*
 * AppUtils.isImageDataUsable accepts it when the bitmap is live or the URL is set.
 */
package com.renvozo.libmtsns.framwork.platform;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One image to share, given as a bitmap, a URL or both.
 */
public class ImageData {
    public Bitmap bitmap;
    public Uri imageUrl;
}
