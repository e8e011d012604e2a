/*
 * A single static slot; BeautyMainActivity.showPicture fills it and
 * AppStateUtil.handleMissingImage clears it.
 */
package com.mt.mtxx.util;

import android.graphics.Bitmap;

/**
 * The picture the beauty editors work on; null when none is loaded.
 */
public class ImageHolder {

    public static Bitmap currentImage;
}
