/*
 * Loads video frame thumbnails into ImageViews off the main thread, using a process-wide bitmap
 * cache keyed by frame timestamp. loadThumbnail tags the view with the timestamp, starts a
 * ThumbnailTask on the shared TaskExecutor and records the task in pendingTasks. The task shows a
 * grey placeholder, then takes the frame from the cache or extracts it from the video. It crops
 * the frame for rotated videos, caches it, and sets it on the view only if the view's tag still
 * matches. clearCache cancels running tasks and resets the cache and the fallback key.
 */
package com.renvozo.app.mediaImport.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;
import android.widget.ImageView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.media.log.EditorLog;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.video.tool.VideoEditorTool;
import com.renvozo.util.BitmapUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缩略图加载工具
 * <p/>
 * 内部的缓存使用一个简单的Map,没有LRU策略,可能占用较多内存
 */
public class ThumbnailLoader {
    private static ThumbnailLoader instance;
    /**
     * Keyed by timestamp alone; entries stay until clearCache.
     */
    private static ConcurrentHashMap<Long, Bitmap> bitmapCache = new ConcurrentHashMap<Long, Bitmap>();
    /**
     * Keyed by timestamp, so a later load for the same timestamp replaces the earlier entry.
     */
    private static LongSparseArray<ThumbnailTask> pendingTasks = new LongSparseArray<ThumbnailTask>();
    /**
     * Largest timestamp cached so far; its bitmap stands in when frame extraction for a rotated
     * video fails. -1 means nothing is cached yet.
     */
    private static long fallbackKey = -1;

    private ThumbnailLoader() {

    }

    public static ThumbnailLoader getInstance() {
        // Locking on the class makes the lazy creation return a single instance across threads.
        synchronized (ThumbnailLoader.class) {
            if (instance == null) {
                instance = new ThumbnailLoader();
            }
            return instance;
        }
    }

    private void cancelAll() {
        int size = pendingTasks.size();
        for (int i = 0; i < size; i++) {
            ThumbnailTask task = pendingTasks.valueAt(i);
            // Only tasks in the RUNNING state are cancelled, with interruption; the map is cleared
            // either way.
            if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
        pendingTasks.clear();
    }

    /**
     * 异步加载缩略图,加载前设置占位drawable
     *
     * @param ivThumbnail 显示缩略图的控件
     * @param path        视频路径
     * @param timestamp   视频中的时间点
     */
    public void loadThumbnail(ImageView ivThumbnail, String path, float timestamp, int rotation) {
        // The float timestamp is truncated to a long (2500.7 becomes 2500) and used as tag, task
        // argument and map key. The tag lets a reused view ignore results from older requests.
        ivThumbnail.setTag((long) timestamp);
        ThumbnailTask task = new ThumbnailTask(path, ivThumbnail, rotation);
        task.executeOnExecutor(TaskExecutor.getExecutor(), (long) timestamp);
        pendingTasks.put((long) timestamp, task);
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        cancelAll();
        bitmapCache.clear();
        fallbackKey = -1;
    }

    /**
     * 异步加载视频缩略图不做策略
     * 持有时间点不同的kv缓存
     */
    private static class ThumbnailTask extends AsyncTask<Long, Void, BitmapDrawable> {

        private final WeakReference<ImageView> viewRef;
        private String path;

        // 时间戳初始为负数
        private long key = -1;
        private int rotation = 0;
        /**
         * Each task has its own placeholder, shown in onPreExecute until a result is applied.
         */
        private Drawable placeholder = new ColorDrawable(Color.parseColor("#BBBBBB"));

        public ThumbnailTask(String path, ImageView ivThumbnail, int rotation) {
            this.path = path;
            viewRef = new WeakReference<>(ivThumbnail);
            this.rotation = rotation;
        }

        private void applyDrawable(ImageView imageView, Drawable drawable) {
            // getTag returns the Long set in loadThumbnail and key is autoboxed to Long, so equals
            // compares values. A view tagged again by a newer request keeps the newer image.
            if (imageView.getTag().equals(key)) {
                imageView.setImageDrawable(drawable);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ImageView imageView = viewRef.get();
            if (imageView != null) {
                imageView.setImageDrawable(placeholder);
            }
        }

        @Override
        protected BitmapDrawable doInBackground(Long... params) {
            return loadBitmap(params);
        }

        /**
         * 获取图片分三级
         * 1.从内存缓存里面获取 {@link ThumbnailLoader#bitmapCache}
         * 2.从视频中取帧,获取到的话把拿到的bitmap放进内存缓存
         * 3.拿不到图片,静默,返回null,占位图兜底
         */
        protected BitmapDrawable loadBitmap(Long... params) {
            BitmapDrawable drawable = null;
            if (isCancelled()) {
                return null;
            }

            // key is stored here on the worker thread and read later by applyDrawable when the
            // result is delivered.
            key = params[0];
            Bitmap bitmap = bitmapCache.get(key);

            if (bitmap == null) {
                // Requests a frame sized 48 by 64 dp, converted to pixels.
                bitmap = VideoEditorTool.getFrameThumb(path, key,
                        DensityUtils.dip2px(48.0F), DensityUtils.dip2px(64.0F), false);
                // For rotated videos only: a failed extraction falls back to the bitmap under
                // fallbackKey, and the resulting bitmap is cropped using the rotation and a 64 dp
                // size. The step is skipped once the view is gone.
                if (rotation != 0 && viewRef.get() != null) {
                    bitmap = (bitmap == null) ? bitmapCache.get(fallbackKey) : bitmap;
                    bitmap = (bitmap == null) ? bitmap :
                            BitmapUtil.cropBitmap(bitmap, 0, 0, rotation, DensityUtils.dip2px(64.0F));
                }
                // The processed bitmap is cached, so a later hit uses it as is; a fallback bitmap
                // is also stored under the new key.
                if (bitmap != null) {
                    bitmapCache.put(key, bitmap);
                    // Keeps the maximum; for example, caching 3000 after 5000 leaves fallbackKey
                    // at 5000.
                    fallbackKey = (key > fallbackKey) ? key : fallbackKey;
                }
            }

            if (bitmap != null) {
                drawable = new BitmapDrawable(BaseApplication.getApplication().getResources(), bitmap);
            }

            // A null result leaves the placeholder on the view.
            if (drawable == null) {
                EditorLog.logWarn("LoadImageTask", "Put bitmap to LruCache failed,the Drawable is NULL");
                return drawable;
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            deliver(drawable);
        }

        protected void deliver(BitmapDrawable result) {
            // A cancelled task delivers nothing, and neither does one whose view has been garbage
            // collected.
            if (isCancelled()) {
                result = null;
            }
            if (result != null) {
                final ImageView imageView = viewRef.get();
                if (imageView != null) {
                    applyDrawable(imageView, result);
                }
            }
        }
    }
}
