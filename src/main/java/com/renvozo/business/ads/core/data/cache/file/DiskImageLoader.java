/*
 * Decodes a cached image file on the calling thread and reports the result through
 * BackPressListener, calling exactly one of its two methods.
 */
package com.renvozo.business.ads.core.data.cache.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.IOException;

/**
 * 从磁盘缓存读取图片。
 */
public final class DiskImageLoader {

    /**
     * 读取结果的回调
     */
    public interface BackPressListener {
        void onSuccess(Drawable drawable);

        void onFailure(Exception e);
    }

    private DiskImageLoader() {
    }

    /**
     * 读取 GIF 素材（取第一帧）。
     */
    public static void loadGifImage(File file, BackPressListener listener) {
        // BitmapFactory decodes only the first frame of a GIF and returns null for an unreadable
        // file. That null becomes an IOException passed to onFailure, not thrown.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            listener.onFailure(new IOException("cannot decode " + file));
        } else {
            listener.onSuccess(new BitmapDrawable(bitmap));
        }
    }
}
