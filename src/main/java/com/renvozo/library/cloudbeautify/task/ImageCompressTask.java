/*
 * Prepares the image that a beautify task will send, writing it into the task's cache file or
 * reusing the source file in place. compressImage picks the wifi or extra ImageParams and reuses
 * an existing cache file. Otherwise it either compresses, copies the source file, or saves a
 * bitmap source at quality 100. Compressing decodes at a bounded side, optionally crops to the
 * face area, downscales and saves at the configured quality. A face crop is handed to the task's
 * PointGroup list through normalize. A cancel only sets a flag, which the save and copy steps
 * consume.
 */
package com.renvozo.library.cloudbeautify.task;

import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.support.media.ExifInterface;

import com.renvozo.core.imageloader.MteSkiaImageLoader;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.cloudbeautify.BeautifyResult;
import com.renvozo.library.cloudbeautify.BeautifyTask;
import com.renvozo.library.cloudbeautify.ImageInfo2;
import com.renvozo.library.cloudbeautify.ExifData;
import com.renvozo.library.cloudbeautify.bean.ImageParams;
import com.renvozo.library.cloudbeautify.bean.PointGroup;
import com.renvozo.library.cloudbeautify.util.FileUtils;
import com.renvozo.library.cloudbeautify.log.CloudLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.List;

public class ImageCompressTask extends BaseTask {

    /**
     * One loader per task, used both to decode files and to save bitmaps.
     */
    private MteSkiaImageLoader imageLoader = new MteSkiaImageLoader();
    private boolean copyMode; // 是否需要生成拷贝文件
    private boolean compressEnabled; // 是否开启压缩功能
    private List<PointGroup> callbacks;// 监听回调
    /**
     * Pending-cancel flag: onCancel sets it, and consumeCancel reads and resets it at the save and
     * copy steps.
     */
    private boolean cancelled2 = false;

    public ImageCompressTask(boolean compressEnabled, boolean copyMode) {
        this.compressEnabled = compressEnabled;
        this.copyMode = copyMode;
    }

    /**
     * Chooses the side passed to the loader when decoding a file, based on the faceRect mode and
     * the minEdge mode. Example: a 3000x4000 image with maxPixels 1080 in minEdge mode 1 gives
     * 1080 * 4000 / 3000 + 0.5, truncated to 1440. Face mode 0 caps the side at 4000 and face mode
     * 1 at 6000.
     */
    private int calcTargetSide(int width, int height, ImageParams imageParams) {
        int side = 0;
        int widthTemp;
        int heightTemp;
        switch (imageParams.getFaceRect()) {
            case 0:
                widthTemp = Math.min(width, height);
                heightTemp = Math.max(width, height);
                switch (imageParams.getMinEdge()) {
                    case 0:
                        side = imageParams.getMaxPixels();
                        break;
                    case 1:
                        side = (int) ((float) (imageParams.getMaxPixels() * heightTemp) / widthTemp + 0.5f);
                        break;
                }
                if (side > 4000) {
                    side = 4000;
                }
                break;
            case 1:
                widthTemp = Math.min(width, height);
                heightTemp = Math.max(width, height);
                switch (imageParams.getMinEdge()) {
                    case 0:
                        // keeps the longer edge of the image itself
                        side = heightTemp;
                        break;
                    case 1:
                        side = (int) ((float) (imageParams.getMaxPixels() * heightTemp) / widthTemp + 0.5f);
                        break;
                }
                if (side > 6000) {
                    side = 6000;
                }
                break;
            default:;
        }
        // Reached with side 0 for unknown faceRect or minEdge values and when maxPixels is 0, so
        // these fall back to 4000.
        if (side == 0) {
            side = 4000;
        }
        return side;
    }

    /**
     * Downscales so that the limited edge fits maxPixels, keeping the aspect ratio and truncating
     * the other edge. minEdge 0 limits the longer edge: 4000x3000 with maxPixels 2000 becomes
     * 2000x1500. minEdge 1 limits the shorter edge: 4000x3000 with maxPixels 1080 becomes
     * 1440x1080. Images already within the limit, and other modes, come back unchanged.
     */
    private NativeBitmap scaleBitmap(NativeBitmap nativeBitmap, ImageParams imageParams) {
        int targetWidth = 0, targetHeight = 0;
        switch (imageParams.getMinEdge()) {
            case 0:
                if (Math.max(nativeBitmap.getWidth(), nativeBitmap.getHeight()) > imageParams.getMaxPixels()) {
                    if (nativeBitmap.getWidth() > nativeBitmap.getHeight()) {
                        targetWidth = imageParams.getMaxPixels();
                        targetHeight = (int) (targetWidth * nativeBitmap.getHeight() * 1f / nativeBitmap.getWidth());
                    } else {
                        targetHeight = imageParams.getMaxPixels();
                        targetWidth = (int) (targetHeight * nativeBitmap.getWidth() * 1f / nativeBitmap.getHeight());
                    }
                }
                break;
            case 1:
                if (Math.min(nativeBitmap.getWidth(), nativeBitmap.getHeight()) > imageParams.getMaxPixels()) {
                    if (nativeBitmap.getWidth() < nativeBitmap.getHeight()) {
                        targetWidth = imageParams.getMaxPixels();
                        targetHeight = (int) (targetWidth * nativeBitmap.getHeight() * 1f / nativeBitmap.getWidth());
                    } else {
                        targetHeight = imageParams.getMaxPixels();
                        targetWidth = (int) (targetHeight * nativeBitmap.getWidth() * 1f / nativeBitmap.getHeight());
                    }
                }
                break;
        }
        // When a scaled copy is made the input is recycled, so the caller must use only the
        // returned bitmap.
        if (targetWidth != 0 && targetHeight != 0) {
            NativeBitmap scaledBitmap = nativeBitmap.scale(targetWidth, targetHeight);
            nativeBitmap.recycle();
            return scaledBitmap;
        } else {
            return nativeBitmap;
        }
    }

    /**
     * Hands the face rectangle to every registered PointGroup; does nothing when none are set.
     */
    private void notifyFaceArea(RectF rectF) {
        if (callbacks == null || callbacks.size() == 0) {
            return;
        }
        for (int i = 0; i < callbacks.size(); i++) {
            callbacks.get(i).normalize(rectF);
        }
    }

    private void setCallbacks(List<PointGroup> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Reads and clears the pending cancel in one step, so each cancel is reported at most once.
     */
    private boolean consumeCancel() {
        if (cancelled2) {
            cancelled2 = false;
            return true;
        }
        return false;
    }

    /**
     * Crops only in face mode 1 with a non-null rectangle. An invalid rectangle or a failed cut
     * returns false, and every other case returns true with the bitmap untouched. Point groups are
     * notified only after a successful cut.
     */
    private boolean cutFaceArea(NativeBitmap nativeBitmap, ImageParams imageParams, RectF faceRect) {
        switch (imageParams.getFaceRect()) {
            case 1:
                if (hasFaceArea(faceRect)) {
                    if (!isFaceAreaValid(faceRect)) {
                        CloudLogger.logDebug("pic faceArea is error.");
                        return false;
                    }

                    boolean cutSuccess = ImageEditProcessor.cut(nativeBitmap, faceRect);
                    if (cutSuccess) {
                        notifyFaceArea(faceRect);
                    } else {
                        CloudLogger.logDebug("pic cut fail.");
                        return false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Takes ownership of the bitmap and recycles it whenever it is non-null, even when a pending
     * cancel skips the save.
     */
    private boolean saveBitmap(NativeBitmap nativeBitmap, String targetPath, int quality) {
        if (consumeCancel()) {
            if (nativeBitmap != null) {
                nativeBitmap.recycle();
            }
            return false;
        } else {
            if (nativeBitmap != null) {
                boolean saveSuccess = imageLoader.saveImageToDisk(nativeBitmap, targetPath, quality);
                nativeBitmap.recycle();

                // Clears a cancel that arrived during the save; the save's own result is still
                // returned.
                consumeCancel();
                return saveSuccess;
            } else {
                return false;
            }
        }
    }

    /**
     * Deletes any old destination first, so that the final exists() check reflects only this copy.
     * Tries a channel transfer and, on IOException, deletes the partial file and falls back to
     * FileUtils.copyFile.
     */
    private boolean copyFileSafely(String srcPath, String targetPath) throws IOException {
        File src = new File(srcPath);
        File dest = new File(targetPath);
        if (dest.exists()) {
            dest.delete();
        }
        if (consumeCancel()) {
            return false;
        }
        FileInputStream stream = null;
        FileOutputStream fileOutputStream = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            stream = new FileInputStream(src);
            in = stream.getChannel();//得到对应的文件通道
            fileOutputStream = new FileOutputStream(dest);
            out = fileOutputStream.getChannel();//得到对应的文件通道
            out.transferFrom(in, 0, in.size());
        } catch (IOException err) {
            if (dest.exists()) {
                dest.delete();
            }
            FileUtils.copyFile(src, dest);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            // The result is whether the destination exists at the end, and any cancel raised
            // during the copy is consumed here.
            consumeCancel();
            return dest.exists();
        }
    }

    private boolean hasFaceArea(RectF rectF) {
        return rectF != null;
    }

    /**
     * Expects coordinates normalized to the image: left and top in [0, 1), right and bottom in (0,
     * 1], with left <= right and top <= bottom. Example: (0.2, 0.1, 0.8, 0.9) passes; left 1.0 or
     * right 0 fails.
     */
    private boolean isFaceAreaValid(RectF faceArea) {
        return !(faceArea.left < 0f || faceArea.left >= 1f || faceArea.right <= 0f || faceArea.right > 1f
                || faceArea.top < 0f || faceArea.top >= 1f || faceArea.bottom <= 0f || faceArea.bottom > 1f
                || faceArea.left > faceArea.right || faceArea.top > faceArea.bottom);
    }

    /**
     * The arguments are the BeautifyTask, a source path and a wifi flag. The path is used only to
     * name the cache file, while the image data comes from task.getSource().
     */
    protected BeautifyResult compressImage(Object... args) {
        BeautifyTask task = (BeautifyTask) args[0];
        String sourcePath = (String) args[1];
        boolean wifi = (boolean) args[2];
        ImageParams imageParams;
        if (wifi) {
            imageParams = task.getConfig().getWifiParams();
        } else {
            imageParams = task.getConfig().getExtraParams();
        }
        File cacheFile = task.getCacheFile(sourcePath, imageParams, compressEnabled);
        ImageInfo2 imageInfo = task.getImageInfo();
        ExifInterface exif = null;
        if (imageInfo != null) {
            exif = imageInfo.getExif();
        }
        boolean resultCompress = true;
        File resultFile = cacheFile;
        String targetPath = cacheFile.getAbsolutePath();
        if (cacheFile.exists()) {
            // On a cache hit nothing is re-encoded, but point groups are still normalized with the
            // task's face rectangle when a fresh compress would have cropped, so they match the
            // cached image.
            if (compressEnabled && imageParams.getFaceRect() == 1 && hasFaceArea(task.getFaceRect()) && isFaceAreaValid(task.getFaceRect())) {
                setCallbacks(task.getPoints());
                notifyFaceArea(task.getFaceRect());
            }
            CloudLogger.logDebug("pic load from cache , allow: " + task.isKeepCache());
        } else {
            // 执行压缩
            String copySourcePath = null;
            if (compressEnabled) {
                CloudLogger.logDebug("pic compress start ");
                setCallbacks(task.getPoints());
                if (task.getSource() instanceof String) {
                    String sourceFile = (String) task.getSource();
                    // copySourcePath is set only for file sources that are compressed, so only
                    // this path gives ExifData a source file.
                    copySourcePath = sourceFile;
                    resultCompress = compressFile(sourceFile, targetPath, imageParams, task.getFaceRect(), task.isEnableCache());
                } else if (task.getSource() instanceof NativeBitmap) {
                    // Bitmap sources are copied because compressBitmap recycles what it is given,
                    // which leaves the task's bitmap intact.
                    resultCompress = compressBitmap(((NativeBitmap) task.getSource()).copy(), targetPath, imageParams, task.getFaceRect());
                }
            } else {
                CloudLogger.logDebug("pic copy start ");
                if (task.getSource() instanceof String) {
                    if (this.copyMode) {
                        try {
                            resultCompress = copyFileSafely((String) task.getSource(), targetPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            resultCompress = false;
                        }
                    } else {
                        // Without copy mode the source file is used in place: nothing is written
                        // and the result points at the source.
                        resultFile = new File((String) task.getSource());
                        targetPath = resultFile.getAbsolutePath();
                    }
                } else if (task.getSource() instanceof NativeBitmap) {
                    resultCompress = saveBitmap(((NativeBitmap) task.getSource()).copy(), targetPath, 100);
                }
            }
            // EXIF is written only to files this task produced; in the in-place case (neither
            // compress nor copy mode) the source file is left alone.
            if (resultCompress && (compressEnabled || copyMode)) {
                File sourceFile0;
                if (copySourcePath == null) {
                    sourceFile0 = null;
                } else {
                    sourceFile0 = new File(copySourcePath);
                }
                ExifData exifData = ExifData.create(sourceFile0, exif, new Date());
                exifData.writeAttributes(new File(targetPath));
            }
        }
        // Success needs both a true step result and an existing file at targetPath. The returned
        // path is resultFile, which differs from the cache file only in the in-place case.
        if (resultCompress && new File(targetPath).exists()) {
            // 成功
            BeautifyResult result = new BeautifyResult(0);
            result.setData(resultFile.getAbsolutePath());
            return result;
        } else {
            // 失败
            return new BeautifyResult(10002, "pic compress failed");
        }
    }

    /**
     * The crop comes first, so the scaling limits apply to the cropped region; saveBitmap then
     * recycles the bitmap it receives.
     */
    public boolean compressBitmap(NativeBitmap source, String targetPath, ImageParams imageParams, RectF faceRect) {
        boolean result = cutFaceArea(source, imageParams, faceRect);
        if (!result) {
            return false;
        }
        NativeBitmap scaledBitmap = scaleBitmap(source, imageParams);
        return saveBitmap(scaledBitmap, targetPath, imageParams.getQuality());
    }

    /**
     * Reads only the dimensions first (inJustDecodeBounds) to pick the decode side. BitmapFactory
     * reports -1 when the file cannot be decoded.
     */
    public boolean compressFile(String sourcePath, String targetPath, ImageParams imageParams, RectF faceRect, boolean allowOrientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);
        if (options.outWidth == -1 || options.outHeight == -1) {
            CloudLogger.logDebug("pic decode failed.");
            return false;
        }
        int side = calcTargetSide(options.outWidth, options.outHeight, imageParams);
        NativeBitmap nativeBitmap = imageLoader.loadImageFromFileToNativeBitmap(sourcePath, side, allowOrientation, false);
        return compressBitmap(nativeBitmap, targetPath, imageParams, faceRect);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return compressImage(params);
    }

    @Override
    protected void onCancel() {
        // Only raises the flag; the running step notices it at its next consumeCancel.
        cancelled2 = true;
    }

}
