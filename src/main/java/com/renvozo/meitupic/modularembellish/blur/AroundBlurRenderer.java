/*
 * Applies ring, linear and portrait-mask blur to the image held by an ImageProcessProcedure, for
 * both the on-screen preview and the full-size save. Each public apply method scales the caller's
 * coordinates, configures one of three reusable pipeline callbacks and passes it to the procedure.
 * The callback renders a defocused copy of the image through BlurProcessor. It then either blends
 * that copy into the pipeline's current image along a ring or band, or replaces the image
 * outright. Preview-size renders are written to per-type disk caches, so returning to an earlier
 * blur type can skip re-rendering; setProcedure must precede any apply call, setScale must precede
 * setBlurRadius, and release frees the caches, masks, bitmaps and native blend processor.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.BlurProcessor;
import com.renvozo.core.processor.MteWeakBlendProcessor;
import com.renvozo.core.segment.MteBodyDetectorCPU;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.bitmapUtil.FaceBitmapProcessor;
import com.renvozo.library.uxkit.util.device.CompatibilityUtil;
import com.renvozo.library.uxkit.util.storage.FileUtils;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.util.prefs.SharedPrefs;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.tan;

/**
 * Description:
 * 环形/线性 虚化渲染代理类
 */

public class AroundBlurRenderer {
    private static final String TAG = "AroundBlurRenderer";

    /**
     * Each callback is a single instance reused on every apply call, and configure overwrites its
     * fields each time.
     */
    private final LinearBlurProcess linearProcess = new LinearBlurProcess();
    private final RingBlurProcess ringProcess = new RingBlurProcess();
    private final HumanBlurProcess humanProcess = new HumanBlurProcess();
    /**
     * Created by setProcedure and set to null by release; while it is null, the linear and ring
     * callbacks still render the defocus image but skip the blend step.
     */
    private MteWeakBlendProcessor blendProcessor = null;
    /**
     * Disk caches of preview-size renders, keyed by blur type. The first holds the plain defocus
     * image and the second the portrait-masked one; their file names differ (bare type number
     * versus smart plus type) inside the same cache directory.
     */
    private final SparseArray<CacheIndex> defocusCache = new SparseArray<>();
    private final SparseArray<CacheIndex> maskedDefocusCache = new SparseArray<>();
    /**
     * Blur style passed to BlurProcessor. Type 1 takes its material from the bundled asset folder
     * and any other type from external files, as chosen in getDefocusPath.
     */
    private int blurType = 1;
    /**
     * Latest full-frame defocus render, used by the ring and linear blends; it is owned here and
     * recycled before each replacement.
     */
    private NativeBitmap defocusBitmap = null;
    private NativeBitmap humanBitmap = null;
    /**
     * Segmentation masks sized to the preview image and to the processed image respectively, built
     * lazily by prepareMasks and kept until recycleMasks.
     */
    private NativeBitmap foregroundMask;
    private NativeBitmap processedMask;
    private ImageProcessProcedure procedure;
    /**
     * Factor from caller coordinates to preview-image pixels. It is applied to points in the apply
     * methods and to radii once, in setBlurRadius.
     */
    private float scale = 1.0f;
    private final AtomicBoolean released = new AtomicBoolean(true);
    private String cachePath = null;
    /**
     * Already multiplied by scale when stored, so they are in preview pixels.
     */
    private int innerRadius, outerRadius;

    public AroundBlurRenderer(String path) {
        cachePath = path;
    }

    /**
     * 计算指定块模糊算法 线性模糊四个角点核心算法
     */
    public static boolean computeLinearKeyPoints(float[] x, float[] y, float ox, float oy, float angle, float small_r, float big_r, int width, int height) {
        float[] tempX = null;
        float[] tempY = null;
        double k = 0;
        try {
            // Key points sit on the axis through (ox, oy) with direction (sin angle, cos angle):
            // points 0 and 3 at the outer radius on either side, and points 1 and 2 at the inner
            // radius. For each point, the line through it perpendicular to that axis is clipped to
            // the image. Its two border crossings go into slots 2i and 2i+1 of x and y, so both
            // arrays need at least 8 entries.
            tempX = new float[4];
            tempY = new float[4];
            // 计算 左上角点
            tempX[0] = ox - (float) (big_r * sin(angle));
            tempY[0] = oy - (float) (big_r * cos(angle));
            // 计算 左下角点
            tempX[1] = ox - (float) (small_r * sin(angle));
            tempY[1] = oy - (float) (small_r * cos(angle));
            // 计算 右下角点
            tempX[2] = ox + (float) (small_r * sin(angle));
            tempY[2] = oy + (float) (small_r * cos(angle));
            // 计算 右上角点
            tempX[3] = ox + (float) (big_r * sin(angle));
            tempY[3] = oy + (float) (big_r * cos(angle));

            // limit range of angle
            while (angle < 0) {
                angle += Math.PI;
            }
            while (angle > Math.PI) {
                angle -= Math.PI;
            }

            // Horizontal lines. Example: ox 100, oy 200, small_r 20, big_r 50 give tempY values
            // 150, 180, 220 and 250, so each line runs from (0, y) to (width, y).
            if (angle == 0) {
                for (int i = 0; i < 4; i++) {
                    x[2 * i] = 0;
                    y[2 * i] = tempY[i];
                    x[2 * i + 1] = width;
                    y[2 * i + 1] = tempY[i];
                }
                return true;
            } else if (angle > 0 && angle < Math.PI / 2) {
                // 0~90度
                k = tan(angle);
            } else if (angle == Math.PI / 2) {
                // Vertical lines at each point's x, written bottom end (height) first and top end
                // (0) second.
                for (int i = 0; i < 4; i++) {
                    x[2 * i] = tempX[i];
                    y[2 * i] = height;
                    x[2 * i + 1] = tempX[i];
                    y[2 * i + 1] = 0;
                }
                return true;
            } else if (angle > Math.PI / 2 && angle < Math.PI) {
                // 90-180度
                k = -1 * tan(angle);
                for (int i = 0; i < 4; i++) {
                    // 线与y轴交点
                    if (abs(tempX[i] * k) <= tempY[i]) {
                        x[6 - i * 2] = 0;
                        y[6 - i * 2] = (float) (tempY[i] - tempX[i] * k);
                    } else {
                        // 线与x轴交点
                        x[6 - i * 2] = (float) (tempX[i] - tempY[i] / k);
                        y[6 - i * 2] = 0;
                    }

                    // 线与x=w交点
                    if ((width - tempX[i]) * k <= height - tempY[i]) {
                        x[8 - i * 2 - 1] = width;
                        y[8 - i * 2 - 1] = (float) (tempY[i] + (width - tempX[i]) * k);
                    } else {
                        // 线与y=H的交点
                        x[8 - i * 2 - 1] = (float) (tempX[i] + (height - tempY[i]) / k);
                        y[8 - i * 2 - 1] = height;
                    }
                }
                return true;
            } else if (angle == Math.PI) {
                // Horizontal again, but each pair is written right end first, the opposite of the
                // angle-0 order.
                for (int i = 0; i < 4; i++) {
                    x[2 * i] = width;
                    y[2 * i] = tempY[i];
                    x[2 * i + 1] = 0;
                    y[2 * i + 1] = tempY[i];
                }
                return true;
            } else {
                // After folding, the comparisons above all fail only for a NaN angle, which leaves
                // x and y untouched.
                return true;
            }

            // Example: angle π/4 (k = 1), point (100, 200), image 400×600. The left end is (0,
            // 300) because 100 ≤ 600 − 200. On the right, 300 > 200, so the line meets y = 0 at x
            // = 100 + 200 = 300.
            for (int i = 0; i < 4; i++) {
                // 线与x轴交点
                if (abs(tempX[i] * k) <= height - tempY[i]) {
                    x[2 * i] = 0;
                    y[2 * i] = (float) (tempX[i] * k + tempY[i]);
                } else {
                    // 线与y=H的交点
                    x[2 * i] = (float) (tempX[i] - (height - tempY[i]) / k);
                    y[2 * i] = height;
                }

                // 线与x=w交点
                if ((width - tempX[i]) * k <= tempY[i]) {
                    x[2 * i + 1] = width;
                    y[2 * i + 1] = (float) (tempY[i] - (width - tempX[i]) * k);
                } else {
                    // 线与y轴交点
                    x[2 * i + 1] = (float) (tempX[i] + tempY[i] / k);
                    y[2 * i + 1] = 0;
                }
            }

        } catch (Exception e) {
            // Exceptions, such as from output arrays shorter than 8, are only logged. Every path,
            // this one included, returns true.
            Debug.error(TAG, "Catch exception when trying to get linear blur key points.");
        }
        return true;
    }

    /**
     * 创建缓存对象
     */
    private CacheIndex createCacheIndex(NativeBitmap bitmap, int type) {
        // Writes the bitmap under cachePath/type and returns null for an invalid bitmap, so
        // callers skip storing the index.
        if (BitmapUtils.isValid(bitmap)) {
            CacheIndex result = CacheIndex.fromPath(cachePath + File.separator + type);
            result.cacheBitmap(bitmap);
            return result;
        }
        return null;
    }

    /**
     * 渲染虚化原始效果图
     */
    private void renderDefocus(float level, int type, boolean isLevel) {
        // Does nothing without a procedure. When isLevel and usePreviewImage are both set, the
        // preview-size image is copied; otherwise the full original is copied, so a save renders
        // at full size.
        if (procedure != null) {
            long endTime, startTime = System.currentTimeMillis();
            // 重置之前的虚化图
            if (BitmapUtils.isValid(defocusBitmap)) {
                defocusBitmap.recycle();
            }

            defocusBitmap = isLevel && AppConstants.usePreviewImage ? procedure.mProcessPipeline.fetch(ImageState.FIT_PREVIEW).copy() : procedure.getOriginalImage().copy();

            // Tuning values come from shared preferences, with defaults 0.2 and 8, and level
            // scales both. With the defaults and level 0.5, BlurProcessor receives 0.2 × 0.5 = 0.1
            // and (int)(1 + 7 × 0.5) = 4; level 0 gives 0 and 1.
            float alphaStep = SharedPrefs.getFloat(BaseApplication.getApplication(), "sp_key_defocus_degree", 0.2f);
            int repeatCount = SharedPrefs.getInt(BaseApplication.getApplication(), "sp_key_defocus_alpha", 8);
            BlurProcessor.defocus(defocusBitmap, getDefocusPath(type), "assets/style/defocus", type, alphaStep * level, (int) (1 + (repeatCount - 1) * level));
            endTime = System.currentTimeMillis();
            Debug.debug(TAG, "### 光斑虚化耗时: " + (endTime - startTime) + " on size w: " + defocusBitmap.getWidth() + " h: " + defocusBitmap.getHeight());
            // 仅缓存预览图，部分机型不缓存
            if (isLevel && AppConstants.usePreviewImage && !CompatibilityUtil.NO_CACHE_MODELS.contains(Build.MODEL)) {
                CacheIndex cacheIndex = createCacheIndex(defocusBitmap, type);
                if (cacheIndex != null) {
                    defocusCache.put(type, cacheIndex);
                }
            }
        }
    }

    /**
     * 准备好做遮罩的图
     *
     * @param forPreview 是否是预览用
     */
    private void prepareMasks(boolean forPreview) {
        // When a face was detected, the body detector segments the image into the mask. Otherwise
        // a fixed mask image from assets is loaded and scaled to the image size. Each mask is
        // built only while its field is invalid, so it persists across renders until recycleMasks.
        if (FaceBitmapProcessor.getInstance().hasFace()) {
            MteBodyDetectorCPU detector = ModuleManager.getInstance().getBodyDetector();
            if (forPreview) {
                if (!BitmapUtils.isValid(foregroundMask)) {
                    NativeBitmap bitmap = procedure.mProcessPipeline.fetch(ImageState.FIT_PREVIEW);
                    foregroundMask = NativeBitmap.createBitmap();
                    detector.detect_nativeBitmap(bitmap, foregroundMask);
                }
            } else {
                if (!BitmapUtils.isValid(processedMask)) {
                    NativeBitmap bitmap = procedure.mProcessPipeline.processed();
                    processedMask = NativeBitmap.createBitmap();
                    detector.detect_nativeBitmap(bitmap, processedMask);
                }
            }
        } else {
            if (forPreview) {
                if (!BitmapUtils.isValid(foregroundMask)) {
                    NativeBitmap bitmap = procedure.mProcessPipeline.fetch(ImageState.FIT_PREVIEW);
                    foregroundMask = MteImageLoader.loadImageFromFileToNativeBitmap("assets/style/defocus.jpg", -1);
                    // scale returns a new bitmap here; the unscaled load is recycled and the field
                    // now holds the scaled one.
                    NativeBitmap newForegroundMask = foregroundMask.scale(bitmap.getWidth(), bitmap.getHeight());
                    foregroundMask.recycle();
                    foregroundMask = newForegroundMask;
                }
            } else {
                if (!BitmapUtils.isValid(processedMask)) {
                    NativeBitmap bitmap = procedure.mProcessPipeline.processed();
                    processedMask = MteImageLoader.loadImageFromFileToNativeBitmap("assets/style/defocus.jpg", -1);
                    NativeBitmap newProcessedMask = processedMask.scale(bitmap.getWidth(), bitmap.getHeight());
                    processedMask.recycle();
                    processedMask = newProcessedMask;
                }
            }
        }
    }

    /**
     * 获取遮罩
     */
    @Nullable
    private NativeBitmap getMask(boolean forPreview) {
        return forPreview ? foregroundMask : processedMask;
    }

    /**
     * 渲染人像虚化效果图
     */
    private void renderMaskedDefocus(float level, int type, boolean isLevel) {
        // Follows the same flow as renderDefocus, but BlurProcessor also receives the face data
        // and a mask, and the result goes to humanBitmap and the smart cache.
        if (procedure != null) {
            long endTime, startTime = System.currentTimeMillis();
            // 重置之前的虚化图
            if (BitmapUtils.isValid(humanBitmap)) {
                humanBitmap.recycle();
            }

            humanBitmap = isLevel && AppConstants.usePreviewImage ? procedure.mProcessPipeline.fetch(ImageState.FIT_PREVIEW).copy() : procedure.getOriginalImage().copy();

            float alphaStep = SharedPrefs.getFloat(BaseApplication.getApplication(), "sp_key_defocus_degree", 0.2f);
            int repeatCount = SharedPrefs.getInt(BaseApplication.getApplication(), "sp_key_defocus_alpha", 8);

            // The mask must match the size of the image just chosen above, so the same condition
            // selects the preview or processed mask.
            prepareMasks(isLevel && AppConstants.usePreviewImage);
            BlurProcessor.defocus(humanBitmap, FaceBitmapProcessor.getInstance().getFaceData(), getMask(isLevel && AppConstants.usePreviewImage), getDefocusPath(type), "assets/style/defocus", type,
                    alphaStep * level, (int) (1 + (repeatCount - 1) * level));

            endTime = System.currentTimeMillis();
            Debug.debug(TAG, "### 光斑虚化耗时: " + (endTime - startTime) + " on size w: " + humanBitmap.getWidth() + " h: " + humanBitmap.getHeight());
            // 仅缓存预览图，部分机型不缓存
            if (isLevel && AppConstants.usePreviewImage && !CompatibilityUtil.NO_CACHE_MODELS.contains(Build.MODEL)) {
                CacheIndex cacheIndex = createSmartCacheIndex(humanBitmap, type);
                if (cacheIndex != null) {
                    maskedDefocusCache.put(type, cacheIndex);
                }
            }
        }
    }

    /**
     * 创建人像虚化图缓存
     *
     * @param bitmap bitmap
     * @param type   类型
     * @return 缓存索引
     */
    private CacheIndex createSmartCacheIndex(NativeBitmap bitmap, int type) {
        if (BitmapUtils.isValid(bitmap)) {
            // The smart prefix keeps these files apart from the plain defocus files, which are
            // written under the bare type number.
            CacheIndex result = CacheIndex.fromPath(cachePath + File.separator + "smart" + type);
            result.cacheBitmap(bitmap);
            return result;
        }
        return null;
    }

    /**
     * 获取原始虚化图
     */
    private boolean restoreDefocusCache(int type) {
        // Fast path: the in-memory render is kept when the requested type is the current one.
        // Otherwise the cached file for that type replaces the current bitmap, which is recycled
        // first. Returns false when nothing usable exists, and the caller then renders afresh.
        if (blurType == type && BitmapUtils.isValid(defocusBitmap)) {
            return true;
        }

        CacheIndex index;
        if ((index = defocusCache.get(type)) != null && index.isCached()) {
            if (BitmapUtils.isValid(defocusBitmap)) {
                defocusBitmap.recycle();
            }
            defocusBitmap = index.getBitmap();
            return BitmapUtils.isValid(defocusBitmap);
        }

        return false;
    }

    /**
     * 获取人像虚化图
     */
    private boolean restoreMaskedDefocusCache(int type) {
        // Same lookup as restoreDefocusCache, applied to humanBitmap and the masked cache.
        if (blurType == type && BitmapUtils.isValid(humanBitmap)) {
            return true;
        }

        CacheIndex index;
        if ((index = maskedDefocusCache.get(type)) != null && index.isCached()) {
            if (BitmapUtils.isValid(humanBitmap)) {
                humanBitmap.recycle();
            }
            humanBitmap = index.getBitmap();
            return BitmapUtils.isValid(humanBitmap);
        }

        return false;
    }

    /**
     * 获取光斑素材路径
     *
     * @param type 索引
     * @return 拓展路径 或者 光斑对应路径
     */
    private String getDefocusPath(int type) {
        // Type 1 uses the same bundled folder that BlurProcessor.defocus also receives as its
        // fixed asset argument.
        if (type == 1) {
            return "assets/style/defocus";
        } else {
            return FileUtils.getExternalFilesPath(BaseApplication.getApplication());
        }
    }

    /**
     * 清理预览缓存
     */
    private void recycleCaches() {
        CacheIndex cacheIndex;
        // Deletes the cache files but leaves the entries in both arrays; the restore methods check
        // isCached before using an entry.
        for (int i = 0; i < defocusCache.size(); i++) {
            if ((cacheIndex = defocusCache.valueAt(i)) != null) {
                cacheIndex.deleteCache();
            }
        }

        for (int i = 0; i < maskedDefocusCache.size(); i++) {
            if ((cacheIndex = maskedDefocusCache.valueAt(i)) != null) {
                cacheIndex.deleteCache();
            }
        }
    }

    private void recycleMasks() {
        if (BitmapUtils.isValid(foregroundMask)) {
            foregroundMask.recycle();
        }

        if (BitmapUtils.isValid(processedMask)) {
            processedMask.recycle();
        }
    }

    public void recycleDefocusBitmap() {
        // The field still refers to the recycled bitmap; render and restore check
        // BitmapUtils.isValid before recycling or reusing it.
        if (BitmapUtils.isValid(defocusBitmap)) {
            defocusBitmap.recycle();
        }
    }

    public void setScale(float scale) {
        // Non-positive values are ignored. Radii are multiplied by scale when they are set, so
        // this must run before setBlurRadius.
        if (scale > 0) {
            this.scale = scale;
        }
    }

    /**
     * Converts the centre to preview pixels with scale, and for a save further by the
     * preview-to-original ratio. The radii already include scale, so only the ratio applies to
     * them. Example: ox 50, scale 2, ratio 3 gives 100 for preview and 300 for save.
     */
    public void applyRingBlur(float ox, float oy, float level, boolean reRender, boolean preview) {
        int originX = (int) (ox * scale * (preview ? 1 : procedure.getScaleBetweenOriginalAndPreview()));
        int originY = (int) (oy * scale * (preview ? 1 : procedure.getScaleBetweenOriginalAndPreview()));
        int small_r = (int) (innerRadius * (preview ? 1 : procedure.getScaleBetweenOriginalAndPreview()));
        int big_r = (int) (outerRadius * (preview ? 1 : procedure.getScaleBetweenOriginalAndPreview()));

        if (procedure != null) {
            long startTime, endTime;
            startTime = System.currentTimeMillis();
            // 预览效果
            if (preview) {
                // reRender becomes the callback's forceRender, which bypasses the cached defocus
                // image on preview.
                procedure.adjustProcessOnPreview(ringProcess.configure(originX, originY, small_r, big_r, level, reRender, true), false);
            } else {
                // 保存时处理原图
                procedure.adjustProcess(ringProcess.configure(originX, originY, small_r, big_r, level, reRender, false), false);
            }
            endTime = System.currentTimeMillis();
            Debug.debug(TAG, "## 圆形虚化耗时: " + (endTime - startTime) + " 真实图与预览图缩放比： " + procedure.getScaleBetweenOriginalAndPreview());
        }
    }

    /**
     * Takes no coordinates. Preview goes to adjustProcessOnPreview and a save goes to
     * adjustProcess; the level and reRender values pass straight to the human callback.
     */
    public void applyHumanBlur(float level, boolean reRender, boolean preview) {
        if (procedure != null) {
            long startTime, endTime;
            startTime = System.currentTimeMillis();
            // 预览效果
            if (preview) {
                procedure.adjustProcessOnPreview(humanProcess.configure(level, reRender, true), false);
            } else {
                // 保存时处理原图
                procedure.adjustProcess(humanProcess.configure(level, reRender, false), false);
            }
            endTime = System.currentTimeMillis();
            Debug.debug(TAG, "## 人形虚化耗时: " + (endTime - startTime) + " 真实图与预览图缩放比： " + procedure.getScaleBetweenOriginalAndPreview());
        }
    }

    public void setBlurType(int blurType) {
        this.blurType = blurType;
    }

    public void setProcedure(ImageProcessProcedure procedure) {
        // The blend processor is created only once and reused across procedures until release.
        this.procedure = procedure;
        if (blendProcessor == null) {
            blendProcessor = new MteWeakBlendProcessor();
        }
        released.set(false);
    }

    /**
     * x and y hold the eight border points in the layout produced by computeLinearKeyPoints. Each
     * point is scaled like the ring centre and truncated to int.
     */
    public void applyLinearBlur(float[] x, float[] y, float angle, float level, boolean reRender, boolean preview) {
        int[] tempX = new int[8];
        int[] tempY = new int[8];
        for (int i = 0; i < 8; i++) {
            tempX[i] = (int) (x[i] * scale * (preview ? 1 : procedure.getScaleBetweenOriginalAndPreview()));
            tempY[i] = (int) (y[i] * scale * (preview ? 1 : procedure.getScaleBetweenOriginalAndPreview()));
        }
        int blur_s = (int) (innerRadius * (preview ? 1 : procedure.getScaleBetweenOriginalAndPreview()));
        int blur_t = (int) (outerRadius * (preview ? 1 : procedure.getScaleBetweenOriginalAndPreview()));

        // Angles past π/2 are mirrored to π − angle, so input in [0, π] reaches the blend in [0,
        // π/2]; for example, 2.0 rad becomes about 1.14 rad.
        if (angle > Math.PI / 2) {
            angle = (float) (Math.PI - angle);
        }

        if (procedure != null) {
            long startTime, endTime;
            startTime = System.currentTimeMillis();
            // 预览效果
            if (preview) {
                procedure.adjustProcessOnPreview(linearProcess.configure(tempX, tempY, blur_s, blur_t, angle, level, reRender, true), false);
            } else {
                // 保存时处理原图
                procedure.adjustProcess(linearProcess.configure(tempX, tempY, blur_s, blur_t, angle, level, reRender, false), false);
            }
            endTime = System.currentTimeMillis();
            Debug.debug(TAG, "## 线性虚化耗时: " + (endTime - startTime) + " 真实图与预览图缩放比： " + procedure.getScaleBetweenOriginalAndPreview());
        }
    }

    public boolean setBlurRadius(float innerRadius, float outerRadius) {
        try {
            // Stores the radii multiplied by the current scale and truncated; for example, 30 with
            // scale 1.5 becomes 45.
            this.innerRadius = (int) (innerRadius * scale);
            this.outerRadius = (int) (outerRadius * scale);
        } catch (Exception e) {
            Debug.error(TAG, "Catch exception when set blur radius in native interface.");
            return false;
        }

        return true;
    }

    public void recycleHumanBitmap() {
        if (BitmapUtils.isValid(humanBitmap)) {
            humanBitmap.recycle();
        }
    }

    public void release() {
        // Marks the renderer released, deletes the disk caches, frees the native blend processor
        // and recycles every held bitmap. A later setProcedure recreates the processor, and masks
        // and renders are rebuilt lazily on demand.
        released.set(true);
        recycleCaches();
        if (blendProcessor != null) {
            blendProcessor.release();
            blendProcessor = null;
        }
        recycleMasks();
        recycleDefocusBitmap();
        recycleHumanBitmap();
    }

    public Bitmap getResultBitmap() {
        if (procedure != null) {
            // The preview or full processed image is chosen by usePreviewImage. Returns null when
            // there is no procedure or the bitmap is invalid.
            NativeBitmap bitmap = AppConstants.usePreviewImage ? procedure.getPreviewProcessedImage() : procedure.getProcessedImage();
            if (BitmapUtils.isValid(bitmap)) {
                return bitmap.getImage();
            }
        }
        return null;
    }

    public int getBlurType() {
        return blurType;
    }

    /**
     * Pipeline callback for portrait blur: renders or restores the masked defocus image and swaps
     * it in as the pipeline's image.
     */
    private class HumanBlurProcess implements ImageProcessProcedure.PipelineCallback {
        private float level;
        private boolean preview;
        private boolean forceRender = true;
        HumanBlurProcess() {}

        HumanBlurProcess configure(float level, boolean forceRender, boolean preview) {
            this.level = level;
            this.preview = preview;
            this.forceRender = forceRender;
            return this;
        }
        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            // Skips all work when the pipeline has no valid current image.
            if (pipeline == null || !BitmapUtils.isValid(pipeline.current())) {
                return;
            }

            long startTime, endTime;
            startTime = System.currentTimeMillis();
            // Preview reuses the in-memory or cached render unless forceRender is set; a save
            // always renders again from the full original.
            if (preview) {
                // 强制重绘或缓存不可用时重新渲染
                if (forceRender || !restoreMaskedDefocusCache(blurType)) {
                    renderMaskedDefocus(level, blurType, true);
                }
            } else {
                renderMaskedDefocus(level, blurType, false);
            }
            // A copy is handed to the pipeline, so humanBitmap stays owned here for later restore
            // or recycling.
            pipeline.pipeline_replace(humanBitmap.copy(), null);
            endTime = System.currentTimeMillis();
            Debug.debug(TAG, "### 人形虚化耗时: " + (endTime - startTime) + " on size w: " + pipeline.current().getWidth() + " h: " + pipeline.current().getHeight());
        }
    }

    /**
     * Pipeline callback for linear blur: renders or restores the plain defocus image, then blends
     * it into the current image across the band described by the eight points.
     */
    private class LinearBlurProcess implements ImageProcessProcedure.PipelineCallback {
        int[] xCoords;
        int[] yCoords;
        int innerRadius, outerRadius;
        float angle;
        boolean preview;
        float blurLevel;
        boolean forceRender = true;

        LinearBlurProcess() {
        }

        LinearBlurProcess configure(int[] xCoords, int[] yCoords, int innerRadius, int outerRadius, float angle, float level, boolean forceRender, boolean preview) {
            this.xCoords = xCoords;
            this.yCoords = yCoords;
            this.innerRadius = innerRadius;
            this.outerRadius = outerRadius;
            this.angle = angle;
            this.blurLevel = level;
            this.forceRender = forceRender;
            this.preview = preview;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            if (pipeline == null || !BitmapUtils.isValid(pipeline.current())) {
                return;
            }

            long startTime, endTime;
            startTime = System.currentTimeMillis();
            if (preview) {
                // 强制重绘或缓存不可用时重新渲染
                if (forceRender || !restoreDefocusCache(blurType)) {
                    renderDefocus(blurLevel, blurType, true);
                }
            } else {
                renderDefocus(blurLevel, blurType, false);
            }

            // Blends in place: the pipeline's current image is mixed with defocusBitmap according
            // to the points, angle and the two radii.
            if (blendProcessor != null) {
                long t1 = System.currentTimeMillis();
                blendProcessor.blendWithLine(pipeline.current(), defocusBitmap, xCoords, yCoords, angle, innerRadius, outerRadius);
                long t2 = System.currentTimeMillis();
                Debug.debug(TAG, "linear blend duration: " + (t2 - t1) + "ms");
            }
            endTime = System.currentTimeMillis();
            Debug.debug(TAG, "### 线型虚化耗时: " + (endTime - startTime) + " on size w: " + pipeline.current().getWidth() + " h: " + pipeline.current().getHeight());
        }
    }

    /**
     * Pipeline callback for ring blur: renders or restores the plain defocus image, then blends it
     * into the current image around the configured centre.
     */
    private class RingBlurProcess implements ImageProcessProcedure.PipelineCallback {
        int centerX, centerY;
        int innerRadius, outerRadius;
        float blurLevel;
        boolean preview;
        boolean forceRender = true;

        RingBlurProcess() {
        }

        RingBlurProcess configure(int centerX, int centerY, int innerRadius, int outerRadius, float level, boolean foreRender, boolean preview) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.innerRadius = innerRadius;
            this.outerRadius = outerRadius;
            this.blurLevel = level;
            this.forceRender = foreRender;
            this.preview = preview;
            return this;
        }

        @Override
        public void onPipelineReady(ImageProcessPipeline pipeline) {
            if (pipeline == null || !BitmapUtils.isValid(pipeline.current())) {
                return;
            }

            long startTime, endTime;
            startTime = System.currentTimeMillis();
            if (preview) {
                // 强制重绘或缓存不可用时重新渲染
                if (forceRender || !restoreDefocusCache(blurType)) {
                    renderDefocus(blurLevel, blurType, true);
                }
            } else {
                renderDefocus(blurLevel, blurType, false);
            }

            if (blendProcessor != null) {
                // The log prints the outer renderer's radii, while the blend below uses this
                // callback's configured radii, which for a save also include the
                // preview-to-original ratio.
                Debug.debug(TAG, "### RingBlurProcess process : inner: " + AroundBlurRenderer.this.innerRadius + " outer: " + AroundBlurRenderer.this.outerRadius + " center x: " + centerX + " center y: " + " scale: " + scale);
                long t1 = System.currentTimeMillis();
                blendProcessor.blendWithRound(pipeline.current(), defocusBitmap, centerX, centerY, innerRadius, outerRadius, blurLevel);
                long t2 = System.currentTimeMillis();
                Debug.debug(TAG, "round blend duration: " + (t2 - t1) + "ms");
            }
            endTime = System.currentTimeMillis();
            Debug.debug(TAG, "### 圆形虚化耗时: " + (endTime - startTime) + " on size w: " + pipeline.current().getWidth() + " h: " + pipeline.current().getHeight());
        }
    }
}
