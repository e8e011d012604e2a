/*
 * Reads ad material that has already been downloaded into the disk cache. A url maps to a File
 * through MemberCallback with the disk cache from FileCacheManager. load checks that the file is
 * present, decodes it with BitmapFactory either on the calling thread or on AsyncPool with the
 * result posted back through the view, and then deliver wraps the bitmap, optionally shows it, and
 * tells the listener. The boolean result only says whether the file was cached, not whether it
 * decoded.
 */
package com.renvozo.business.ads.core.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.business.ads.core.asyn.AsyncPool;
import com.renvozo.business.ads.core.data.cache.disk.MemberCallback;
import com.renvozo.business.ads.core.data.cache.file.FileCacheManager;
import com.renvozo.business.ads.core.data.cache.image.ImageCallbacks;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 从素材缓存加载图片。素材先由下载队列存入缓存，这里只读取缓存文件。
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * url 对应的缓存文件，SDK 未初始化时为 null。
     */
    public static File getCacheFile(String url) {
        // A non-null File does not mean the file exists; isCached checks that.
        return MemberCallback.getCacheFile(url, FileCacheManager.getDiskCache());
    }

    /**
     * url 对应的缓存文件路径，SDK 未初始化时为 null。
     */
    public static String getLocalPath(String url) {
        File file = getCacheFile(url);
        // The path is returned even when nothing has been cached at it yet.
        return file == null ? null : file.getAbsolutePath();
    }

    public static boolean isCached(String url) {
        File file = getCacheFile(url);
        // False when the file is missing, when it is a directory, or when there is no File at all.
        return file != null && file.isFile();
    }

    public static String describeResource(String url) {
        // Builds the text as "url -> path (cached)" or "url -> path (not cached)", and prints
        // "null" for the path when there is no cache file.
        return url + " -> " + getCacheFile(url) + (isCached(url) ? " (cached)" : " (not cached)");
    }

    public static boolean load(View view, String url, boolean async, boolean display,
                               final ImageCallbacks.FailureCallback callback) {
        // Adapts the failure-only callback. Success is ignored, only failures are forwarded, and a
        // null callback makes failures silent too.
        return load(view, url, async, display, new ImageCallbacks.ImageLoadListener() {
            @Override
            public void onLoadingComplete(Drawable drawable) {
            }

            @Override
            public void onLoadingFailed(Throwable throwable, String failReason) {
                if (callback != null) {
                    callback.onFailure(throwable, failReason);
                }
            }
        });
    }

    /**
     * 读取缓存的素材图片；display 为 true 时放入 view（ImageView 的图片，其他 view 的背景）。
     * async 为 true 时在后台读取，结果回到 view 所在线程。
     *
     * @return 素材已缓存
     */
    public static boolean load(final View view, final String url, boolean async, final boolean display,
                               final ImageCallbacks.ImageLoadListener listener) {
        // The listener must not be null. A miss is reported at once on the calling thread, even
        // when async is true, with the url as the reason.
        if (!isCached(url)) {
            listener.onLoadingFailed(new FileNotFoundException(url), url);
            return false;
        }
        if (async) {
            AsyncPool.execute("ImageLoader", new Runnable() {
                @Override
                public void run() {
                    // The cache file is looked up again on the background thread. decodeFile
                    // returns null for data it cannot decode, and deliver turns that into a
                    // failure.
                    final Bitmap bitmap = BitmapFactory.decodeFile(getCacheFile(url).getAbsolutePath());
                    // view.post hands the result to the view's UI thread, so deliver and the
                    // listener always run there on the async path.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(view, url, bitmap, display, listener);
                        }
                    });
                }
            });
        } else {
            // The synchronous path decodes the whole file on the calling thread before returning.
            deliver(view, url, BitmapFactory.decodeFile(getCacheFile(url).getAbsolutePath()), display, listener);
        }
        // True only means the file was cached. A cached but corrupt file returns true and still
        // gets onLoadingFailed from deliver.
        return true;
    }

    private static void deliver(View view, String url, Bitmap bitmap, boolean display,
                                ImageCallbacks.ImageLoadListener listener) {
        if (bitmap == null) {
            listener.onLoadingFailed(new IllegalArgumentException("cannot decode " + url), url);
            return;
        }
        // The view's Resources supply the display metrics the drawable uses to size the bitmap.
        Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
        if (display) {
            // An ImageView gets the drawable as its image; any other view gets it as its
            // background.
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawable);
            } else {
                view.setBackground(drawable);
            }
        }
        // Called even when display is false, so the caller can use the drawable itself.
        listener.onLoadingComplete(drawable);
    }
}
