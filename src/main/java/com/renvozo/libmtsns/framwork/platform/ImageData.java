package com.renvozo.libmtsns.framwork.platform;

import android.graphics.Bitmap;

/**
 * One image to share, given as a bitmap, a URL or both.
 */
public class ImageData {
    public Bitmap bitmap;
    public String imageUrl;
}
