/*
 * Holds keyed native bitmaps plus one current bitmap and runs chained image operations on them,
 * with one shared instance for the preview and one for the original photo. Callers pick a target
 * with a create call or setCurrent, then chain steps that change the current bitmap in place. Each
 * step does nothing when there is no usable current bitmap or its flag is false. copyTo and
 * scaleTo write results under other keys, and pin shields bitmaps from recycling.
 * saveInstanceState and restoreInstanceState move bitmaps through cache files named in a Bundle.
 */
package com.renvozo.app.meitucamera.controller.procedure;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.BeautyProcessor;
import com.renvozo.core.processor.DarkCornerProcessor;
import com.renvozo.core.processor.FilterProcessor;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.processor.MteFaceWrapProcessor;
import com.renvozo.core.processor.RemoveBlackEyeProcessor;
import com.renvozo.core.processor.RemoveSpotsProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.core.util.MixingUtil;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.uxkit.util.codingUtil.KeyValue;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.util.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ImageProcedure {
    private static final String TAG = ImageProcedure.class.getSimpleName();


    /**
     * The holder keys also name the nested bundles written by saveInstanceState and read by
     * restoreInstanceState.
     */
    private static KeyValue<ImageProcedure> previewProcedure = KeyValue.of("ProcedureForPreview", null);

    private static KeyValue<ImageProcedure> originalProcedure = KeyValue.of("ProcedureForOriginal", null);

    /**
     * Maps each stage key to its bitmap; wrapped in a synchronized map, so iteration must hold the
     * map's own lock, as saveInstanceState and releaseAll do.
     */
    protected final Map<String, NativeBitmap> bitmaps;

    /**
     * Bitmaps listed here are skipped by recycleCurrent and releaseAll; only releasePinned
     * recycles them.
     */
    protected final Vector<NativeBitmap> pinnedBitmaps;

    /**
     * Target of every in-place processing step; it is null after setCurrent on a missing key, and
     * it stays set but recycled after recycleCurrent.
     */
    protected NativeBitmap currentBitmap;
    protected String currentKey;

    protected ImageProcedure() {
        this.bitmaps = Collections.synchronizedMap(new HashMap<String, NativeBitmap>());//保证在多线程下安全读
        this.pinnedBitmaps = new Vector<>();//保证在多线程下安全读
        this.currentBitmap = null;
        this.currentKey = null;
    }

    /**
     * Created on the first call; the same instance is returned after that.
     */
    public static ImageProcedure getPreviewProcedure() {
        if (previewProcedure.value == null) {
            previewProcedure.value = new ImageProcedure();
        }
        return previewProcedure.value;
    }

    public static ImageProcedure getOriginalProcedure() {
        if (originalProcedure.value == null) {
            originalProcedure.value = new ImageProcedure();
        }
        return originalProcedure.value;
    }

    /**
     * The bundle maps each stage key to a cache file path. A missing or empty path, or a decode
     * that throws, yields null, which the caller drops.
     */
    private static NativeBitmap loadBitmapFromCache(String key, @NonNull Bundle bundle) {
        NativeBitmap bitmap0 = null;
        String filePath = bundle.getString(key, null);

        if (!(TextUtils.isEmpty(filePath))) {
            try {
                bitmap0 = CacheUtil.cache2image(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return bitmap0;
    }

    /**
     * Both instances are created first so restored bitmaps always have a home, even if nothing had
     * been built before the state was lost.
     */
    public static void restoreInstanceState(@NonNull Bundle savedInstanceState) {
        if (previewProcedure.value == null) {
            previewProcedure.value = new ImageProcedure();
        }

        if (originalProcedure.value == null) {
            originalProcedure.value = new ImageProcedure();
        }

        long atime = System.currentTimeMillis();
        Bundle bundle = savedInstanceState.getBundle(previewProcedure.key);
        if (bundle != null) {
            String currentKey = null;
            // Every bundle entry except KEY_CURRENT is treated as a cache file path for the bitmap
            // under that key.
            for (String key : bundle.keySet()) {
                if (key.equals("KEY_CURRENT")) {
                    currentKey = bundle.getString("KEY_CURRENT");
                } else {
                    NativeBitmap bitmap = loadBitmapFromCache(key, bundle);
                    if (BitmapUtils.isValid(bitmap)) {
                        previewProcedure.value.bitmaps.put(key, bitmap);
                    }
                }
            }
            // The current key is applied only after the loop, because setCurrent looks up the
            // bitmap, and KEY_CURRENT may come before its bitmap in the iteration.
            if (currentKey != null) {
                previewProcedure.value.setCurrent(currentKey);
            }
        }
        Debug.log(TAG, previewProcedure.key + "\u4f8b\u7a0b\u6570\u636e\u8fd8\u539f\u8017\u65f6: " + (System.currentTimeMillis() - atime));

        atime = System.currentTimeMillis();
        bundle = savedInstanceState.getBundle(originalProcedure.key);
        if (bundle != null) {
            String currentKey = null;
            for (String key : bundle.keySet()) {
                if (key.equals("KEY_CURRENT")) {
                    currentKey = bundle.getString("KEY_CURRENT");
                } else {
                    NativeBitmap bitmap = loadBitmapFromCache(key, bundle);
                    if (BitmapUtils.isValid(bitmap)) {
                        originalProcedure.value.bitmaps.put(key, bitmap);
                    }
                }
            }
            if (currentKey != null) {
                originalProcedure.value.setCurrent(currentKey);
            }
        }
        Debug.log(TAG, originalProcedure.key + "\u4f8b\u7a0b\u6570\u636e\u8fd8\u539f\u8017\u65f6: " + (System.currentTimeMillis() - atime));
    }

    /**
     * The file write runs on the task executor, and any old file at the path is deleted first. The
     * path is put into the bundle right away, so the caller never waits for the encode.
     */
    private static void cacheBitmap(String key, NativeBitmap bitmap, @NonNull Bundle bundle) {
        final String path = StorageUtils.getCachePath() + File.separator + key;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    CacheUtil.image2cache(bitmap, path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bundle.putString(key, path);
    }

    public static void saveInstanceState(@NonNull Bundle outState) {
        Debug.log(TAG, "saveInstanceState");
        if (previewProcedure.value != null) {
            long atime = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            // Holding the map's lock is needed to iterate a synchronized map's key set without
            // concurrent changes during the loop.
            synchronized (previewProcedure.value.bitmaps) {
                Set<String> bitmapMap = previewProcedure.value.bitmaps.keySet();
                for (String key : bitmapMap) {
                    NativeBitmap bitmap = previewProcedure.value.getBitmap(key);
                    // Null or invalid bitmaps are not cached, so they are absent after restore.
                    if (BitmapUtils.isValid(bitmap)) {
                        //线程执行

                        cacheBitmap(key, bitmap, bundle);
                    }
                }
            }
            // Restore reads this entry as the current key rather than as a bitmap path.
            if (previewProcedure.value.currentKey != null) {
                bundle.putString("KEY_CURRENT", previewProcedure.value.currentKey);
            }
            outState.putBundle(previewProcedure.key, bundle);
            Debug.log(TAG, previewProcedure.key + "\u4f8b\u7a0b\u7f13\u5b58\u8017\u65f6: " + (System.currentTimeMillis() - atime));
        }


        // Same steps as the preview branch, stored under the original holder's key.
        if (originalProcedure.value != null) {
            long atime = System.currentTimeMillis();
            Bundle bundle = new Bundle();
            synchronized (originalProcedure.value.bitmaps) {
                Set<String> bitmapMap = originalProcedure.value.bitmaps.keySet();
                for (String key : bitmapMap) {
                    NativeBitmap bitmap = originalProcedure.value.getBitmap(key);
                    if (BitmapUtils.isValid(bitmap)) {
                        cacheBitmap(key, bitmap, bundle);
                    }
                }
            }
            if (originalProcedure.value.currentKey != null) {
                bundle.putString("KEY_CURRENT", originalProcedure.value.currentKey);
            }
            outState.putBundle(originalProcedure.key, bundle);
            Debug.log(TAG, originalProcedure.key + "\u4f8b\u7a0b\u7f13\u5b58\u8017\u65f6: " + (System.currentTimeMillis() - atime));
        }
    }

    /**
     * Usable means non-null and not yet recycled; pin and releasePinned rely on it.
     */
    private boolean isUsable(NativeBitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    private boolean isPinned(NativeBitmap bitmap) {
        return this.pinnedBitmaps.contains(bitmap);
    }

    /**
     * Guard used by every processing step: false when the current bitmap is null or recycled, or
     * when no key was ever set.
     */
    private boolean hasCurrentBitmap() {
        return isUsable(currentBitmap) && currentKey != null;
    }

    private boolean isCurrentPinned() {
        return isPinned(currentBitmap);
    }

    /**
     * Stores the given bitmap object itself under the key and makes it current; any previous entry
     * under that key is replaced without being recycled.
     */
    public ImageProcedure createFromNative(String key, NativeBitmap bitmap) {
        currentBitmap = bitmap;
        currentKey = key;
        Debug.log(TAG, "createFrom");
        bitmaps.put(key, currentBitmap);
        return this;
    }

    /**
     * An invalid input bitmap leaves the current bitmap and map untouched. Otherwise its pixels
     * are drawn into a newly created native bitmap of the same size.
     */
    public ImageProcedure createFromBitmap(String key, Bitmap inputBitmap) {
        if (BitmapUtil.isBitmapValid(inputBitmap)) {
            currentBitmap = NativeBitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight());
            NativeBitmap.drawBitmap(inputBitmap, currentBitmap);
            currentKey = key;
            Debug.log(TAG, "createFrom");
            bitmaps.put(key, currentBitmap);
        }
        return this;
    }

    /**
     * Decodes the bytes with the given rotation degree and mirror flag; if the loader returns
     * null, that null becomes current and later steps do nothing.
     */
    public ImageProcedure createFromBytes(String key, byte[] data, int degree, boolean mirror) {
        currentBitmap = MteImageLoader.loadImageFromMemoryToNativeBitmap(data, degree, mirror, true);
        currentKey = key;
        Debug.log(TAG, "createFrom");
        bitmaps.put(key, currentBitmap);
        return this;
    }

    // 保存当前图片到磁盘，成功后按需通知
    public ImageProcedure saveToDisk(String path, boolean notifySaved) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (MteImageLoader.saveImageToDisk(currentBitmap, path, 100) && notifySaved) {
            com.renvozo.meitupic.framework.media.BitmapUtils.notifyMediaScanner(path, BaseApplication.getApplication());
        }
        return this;
    }

    /**
     * A key with no stored bitmap makes the current bitmap null, so the chained steps after it do
     * nothing.
     */
    public ImageProcedure setCurrent(String key) {
        currentBitmap = this.bitmaps.get(key);
        currentKey = key;
        return this;
    }

    public NativeBitmap getBitmap(String key) {
        return this.bitmaps.get(key);
    }

    public NativeBitmap removeBitmap(String key) {
        return this.bitmaps.remove(key);
    }

    /**
     * Copies the current bitmap under another key and leaves the current one unchanged. An older
     * bitmap under the target key is recycled unless its hashCode matches the current bitmap. For
     * example, copyTo("a") while "b" is current recycles the old "a" and stores a fresh copy.
     */
    public ImageProcedure copyTo(String key) {
        synchronized (this) {
            if (hasCurrentBitmap()) {
                NativeBitmap bitmap = bitmaps.get(key);
                if (bitmap != null && bitmap.hashCode() != currentBitmap.hashCode()) {
                    bitmap.recycle();
                }
                NativeBitmap copyResult = currentBitmap.copy();
                Debug.log(TAG, "copyTo");

                bitmaps.put(key, copyResult);
            }
        }

        return this;
    }

    /**
     * Crops the current bitmap in place to rectF, with type passed on to the processor.
     */
    public ImageProcedure cut(RectF rectF, int type) {
        if (!hasCurrentBitmap()) {
            return this;
        }
        ImageEditProcessor.cutWithExif(currentBitmap, rectF, type);
        return this;
    }

    /**
     * Each face step here needs the current bitmap and its own flag; a false flag lets callers
     * pass a setting straight through and skip the work.
     */
    public ImageProcedure zoomEyes(InterPoint detector, float value, boolean needZoomEyes) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (!needZoomEyes) {
            return this;
        }
        MteFaceWrapProcessor.ZoomEyes(currentBitmap, detector, value);
        return this;
    }

    public ImageProcedure faceWrap(InterPoint detector, float value, boolean needFaceWrap) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (!needFaceWrap) {
            return this;
        }
        MteFaceWrapProcessor.faceWrap(currentBitmap, detector, value);
        return this;
    }

    public ImageProcedure scaleNose(InterPoint detector, float value, boolean isNose) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (!isNose) {
            return this;
        }
        MteFaceWrapProcessor.scaleAlaNasi(currentBitmap, detector, value);
        return this;

    }

    public ImageProcedure scaleMouth(InterPoint detector, float value, boolean isMouth) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (!isMouth) {
            return this;
        }
        MteFaceWrapProcessor.scaleMouth(currentBitmap, detector, value);
        return this;
    }

    public ImageProcedure reshapeFace(InterPoint detector, float value, boolean isReShape) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (!isReShape) {
            return this;
        }
        MteFaceWrapProcessor.wheeEditFeature(currentBitmap, detector, value);
        return this;
    }

    /**
     * Stores a w by h scaled copy under key and keeps the current bitmap; it recycles an old entry
     * under the same rule as copyTo.
     */
    public ImageProcedure scaleTo(String key, int w, int h) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        NativeBitmap bitmap = bitmaps.get(key);
        if (bitmap != null && bitmap.hashCode() != currentBitmap.hashCode()) {
            bitmap.recycle();
        }

        NativeBitmap scaled = currentBitmap.scale(w, h);
        Debug.log(TAG, "scaleTo");
        bitmaps.put(key, scaled);
        return this;
    }

    /**
     * Draws dark corners in place with the given type and strength when needDarkCorner is true.
     */
    public ImageProcedure darkCorner(int darkType, float value, boolean needDarkCorner) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (!needDarkCorner) {
            return this;
        }

        DarkCornerProcessor.darkCorner(currentBitmap, darkType, value);
        return this;
    }

    /**
     * The caller sets only the strength; minimum alpha 0.4, minimum white 0.2 and the light
     * setting 1 are fixed here.
     */
    public ImageProcedure removeBlackEyes(FaceData faceData, InterPoint detector, float value, boolean needRemoveBlackEyes) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (!needRemoveBlackEyes) {
            return this;
        }
        float minAlpha = 0.4f;
        float minWhite = 0.2f;
        int screenelight = 1;
        RemoveBlackEyeProcessor.autoRemoveBlackEyeOpt(currentBitmap, faceData, detector, minAlpha, value, minWhite, screenelight);
        return this;
    }

    public ImageProcedure removeSpots(FaceData faceData, InterPoint detector, boolean needRemoveSpots) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (!needRemoveSpots) {
            return this;
        }
        RemoveSpotsProcessor.autoRemoveSpots2(currentBitmap, faceData, detector);
        return this;
    }

    public ImageProcedure beautifySkin(FaceData faceData, InterPoint detector, boolean isBigEyes, float value, boolean beautifyFace) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (!beautifyFace) {
            return this;
        }
        BeautyProcessor.skinBeauty(currentBitmap, faceData, detector, isBigEyes, value);
        return this;
    }

    /**
     * Blends inputBitmap into the current bitmap by offsetValue; a failure in the mix is printed
     * and swallowed, so the chain continues.
     */
    public ImageProcedure mixWith(NativeBitmap inputBitmap, float offsetValue, boolean onlineMixing) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (!onlineMixing) {
            return this;
        }

        try {
            MixingUtil.alphaMix(currentBitmap, inputBitmap, offsetValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * A non-zero skinTone selects the renderProc overload that takes a skin tone; zero uses the
     * shorter one.
     */
    public ImageProcedure renderFilter(FaceData faceData, int indexColor, float alpha, int skinTone, boolean needFilterColor) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (!needFilterColor) {
            return this;
        }

        if (skinTone != 0) {
            FilterProcessor.renderProc(currentBitmap, faceData, indexColor, alpha, skinTone);
        } else {
            FilterProcessor.renderProc(currentBitmap, faceData, indexColor, alpha);
        }
        return this;
    }

    /**
     * Renders the filter described by the config file at onlineFilterPath onto the current bitmap
     * at the given alpha.
     */
    public ImageProcedure renderOnlineFilter(FaceData faceData, InterPoint detector, String onlineFilterPath, float alpha, boolean needFilterColor) {
        if (!hasCurrentBitmap()) {
            return this;
        }

        if (!needFilterColor) {
            return this;
        }

        FilterProcessor.renderProc_online(currentBitmap, faceData ,
                onlineFilterPath, false, alpha);

        return this;
    }

    /**
     * Only a usable bitmap stored under key can be pinned; a missing or recycled one is ignored.
     */
    public ImageProcedure pin(String key) {
        NativeBitmap bitmap = bitmaps.get(key);
        if (isUsable(bitmap)) {
            pinnedBitmaps.add(bitmap);
        }
        return this;
    }

    /**
     * Recycles the current bitmap and drops its map entry unless it is pinned. The field still
     * points at the recycled bitmap, so hasCurrentBitmap turns false.
     */
    public ImageProcedure recycleCurrent() {
        if (hasCurrentBitmap() && !isCurrentPinned()) {
            currentBitmap.recycle();
            bitmaps.remove(currentKey);
        }
        return this;
    }

    /**
     * Recycles pinned bitmaps that no longer appear in the map and leaves mapped ones alive, then
     * unpins all. Calling it after releaseAll therefore recycles every pinned bitmap.
     */
    public void releasePinned() {
        for (NativeBitmap bitmap : pinnedBitmaps) {
            if (!bitmaps.values().contains(bitmap)) {
                if (isUsable(bitmap)) {
                    bitmap.recycle();
                }
            }
        }
        pinnedBitmaps.clear();
    }

    /**
     * Recycles every unpinned bitmap that is still live and has a non-zero native instance, then
     * empties the map; pinned bitmaps stay alive until releasePinned.
     */
    public void releaseAll() {
        synchronized (bitmaps) {
            for (NativeBitmap bitmap : bitmaps.values()) {
                if (bitmap != null && !bitmap.isRecycled() && bitmap.nativeInstance() != 0L) {
                    if (!isPinned(bitmap)) {
                        bitmap.recycle();
                    }
                }
            }
            bitmaps.clear();
        }
    }
}
