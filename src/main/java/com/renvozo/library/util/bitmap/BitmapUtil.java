/*
 * Decodes, scales, crops, rotates and saves Android bitmaps while keeping memory use low. The
 * decoding paths first read only the image bounds. They pass those sizes through computeSampleSize
 * and computeInSampleSize to pick a sample size, then decode again with it. decodeFileWithSize
 * also applies the file's EXIF orientation through rotateBitmap. The transform methods take a
 * needOverturn flag that recycles the input bitmap, so callers must stop using the source after
 * passing true. Several paths catch OutOfMemoryError and return null instead.
 */
package com.renvozo.library.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.asset.StreamProvider;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.util.file.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class BitmapUtil {

    /**
     * Log tag that loadBitmap and decodeSampledStream pass to Debug.logDebug when they report the
     * chosen sample size.
     */
    private static final String TAG = "BitmapUtil";

    /**
     * 获取Bitmap的长宽比
     *
     * @param path 文件地址
     * @return 高度未知或小于等于0时返回 0
     */
    public static float getAspectRatio(String path) {
        float aspectRatio = 0;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; for
        // example, a 1920x1080 file gives 1920/1080 ≈ 1.78.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        if (options != null) {
            int width = options.outWidth;
            int height = options.outHeight;
            if (height > 0) {
                aspectRatio = ((float) width) / height;
            }
        }

        return aspectRatio;
    }

    /**
     * Returns one uniform factor. The cross-multiplied test compares aspect ratios without
     * dividing: it is true when the bitmap is relatively wider than the target. With isFill the
     * result covers the target and may overflow one axis; otherwise the result fits inside it.
     * Example: for a 100x100 target and a 200x100 bitmap, fill gives 100/100 = 1.0 (200x100) and
     * fit gives 100/200 = 0.5 (100x50).
     */
    public static float computeScale(float targetWidth, float targetHeight,
            float bitmapWidth, float bitmapHeight, boolean isFill) {
        float scale = 1;
        if (isFill) {
            if (bitmapWidth * targetHeight > bitmapHeight * targetWidth) {
                scale = targetHeight / bitmapHeight;
            } else {
                scale = targetWidth / bitmapWidth;
            }
        } else {
            if (bitmapWidth * targetHeight > bitmapHeight * targetWidth) {
                scale = targetWidth / bitmapWidth;
            } else {
                scale = targetHeight / bitmapHeight;
            }
        }

        return scale;
    }

    /**
     * Return the sample size of the Bitmap: a power of 2 up to 8, a multiple of 8 above.
     */
    public static int computeInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        int sampleSize = computeSampleSize(options, reqWidth, reqHeight);

        // Round the sample size up to a power of 2.
        if (sampleSize <= 8) {
            // Doubles from 1 until it reaches sampleSize: a raw value of 5 steps 1, 2, 4, 8 and
            // returns 8, while a raw value of 1 or less stays 1.
            int i = 1;
            while (i < sampleSize) {
                i <<= 1;
            }
            sampleSize = i;
        } else {
            // Integer ceiling to the next multiple of 8: a raw value of 11 gives (18/8)*8 = 16,
            // and 16 stays 16.
            sampleSize = ((sampleSize + 7) / 8) * 8;
        }
        return sampleSize;
    }

    /**
     * Loads bitmap, sampled down to roughly the expected area (expectedWidth * expextedHeight)
     */
    public static Bitmap loadBitmap(Context context, StreamProvider streamProvider,
            int expectedWidth, int expextedHeight) {
        Bitmap result = null;
        InputStream stream = null;
        try {
            // The provider is opened twice, because the bounds pass consumes the stream and the
            // pixel decode needs a fresh one.
            stream = streamProvider.open(context);

            // Read the image size first to lower down the OOM chance.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inJustDecodeBounds = true;
            Rect pad = new Rect();
            BitmapFactory.decodeStream(stream, pad, options);
            // A width of -1 makes computeSampleSize use only the area bound, ceil(sqrt(w*h/area));
            // a 4000x3000 image with an expected size of 1000x750 gives sqrt(16) = 4, which stays
            // 4 after rounding.
            options.inSampleSize = computeInSampleSize(options, -1, expectedWidth * expextedHeight);
            Debug.logDebug(TAG, "options.inSampleSize = " + options.inSampleSize);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            // Closed here because the variable is reassigned below; the finally block closes
            // whichever stream is current, including the first one if the bounds pass throws.
            stream.close();

            stream = streamProvider.open(context);
            Bitmap bitmap = BitmapFactory.decodeStream(stream, pad, options);
            result = bitmap;
        } catch (OutOfMemoryError e) {
            Debug.logThrowable(e);
            result = null;
        } catch (IOException e) {
            Debug.logThrowable(e);
            result = null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Debug.logThrowable(e);
                }
            }
        }
        return result;
    }

    /**
     * @param bitmap       原图
     * @param shortSide    目标宽度
     * @param longSide     目标高度
     * @param fillScreen
     * @param needOverturn 是否回收原图
     * @return or null if load failed.
     */
    public static Bitmap scaleBitmapToFit(Bitmap bitmap, float shortSide, float longSide,
            boolean fillScreen, boolean needOverturn) {
        if (!isBitmapValid(bitmap)) {
            return null;
        }
        Bitmap result = null;
        float bWidth = bitmap.getWidth();
        float bHeight = bitmap.getHeight();
        try {
            // fillScreen is negated before it becomes computeScale's isFill, so fillScreen=true
            // takes the fit-inside branch and false takes the cover branch.
            float scale = computeScale(shortSide, longSide, bWidth, bHeight, !fillScreen);
            // A scale of 1 still produces a new mutable ARGB_8888 copy instead of the input, so
            // recycling the source below leaves the result usable.
            if (scale == 1) {
                result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                // Ceil rounds each side up, so 1000 at a scale of 0.3333 becomes 334 rather than
                // 333.
                int newWidth = (int) Math.ceil(bWidth * scale);
                int newHeight = (int) Math.ceil(bHeight * scale);
                result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            }
        } catch (OutOfMemoryError e) {
            Debug.logThrowable(e);
        }

        // This sits after the try block, so it also runs when scaling failed and result is null.
        if (needOverturn) {
            recycleBitmap(bitmap);
        }

        return result;
    }

    public static Bitmap scaleBitmapByRatio(Bitmap bitmap, float ratio, boolean needOverturn) {
        if (!isBitmapValid(bitmap)) {
            return null;
        }

        // Sizes are rounded: 101x51 at a ratio of 0.5 gives 51x26, since 50.5 rounds to 51 and
        // 25.5 to 26.
        final int newW = Math.round(bitmap.getWidth() * ratio);
        final int newH = Math.round(bitmap.getHeight() * ratio);
        // When rounding leaves the size unchanged, the same instance is returned and needOverturn
        // is ignored.
        if (newW == bitmap.getWidth() && newH == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap dstBitmap = null;
        try {
            dstBitmap = Bitmap.createBitmap(newW, newH, getConfigOrDefault(bitmap));
            Canvas canvas = new Canvas(dstBitmap);
            // The canvas is scaled rather than the bitmap, so drawing at 0,0 fills the new size;
            // the filter and dither flags smooth the resampling.
            canvas.scale(ratio, ratio);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            canvas.drawBitmap(bitmap, 0, 0, paint);

            // Recycling happens only after drawing finished, so on OutOfMemoryError the source
            // stays alive.
            if (needOverturn) {
                recycleBitmap(bitmap);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return dstBitmap;
    }

    /**
     * Crops without recycling the source.
     */
    public static Bitmap cropBitmap(Bitmap source, int left, int top, int width, int height) {
        return cropBitmapRecycling(source, left, top, width, height, false);
    }

    /**
     * 裁剪
     *
     * @param source       原图
     * @param x            裁剪区域x坐标
     * @param y            裁剪区域y坐标
     * @param cropWidth    裁剪宽度
     * @param cropHeight   裁剪高度
     * @param needOverturn 是否回收原图
     * @return
     */
    public static Bitmap cropBitmapRecycling(Bitmap source, int x, int y, int cropWidth, int cropHeight, boolean needOverturn) {
        if (!isBitmapValid(source)) {
            return null;
        }
        Bitmap result = null;
        try {
            int realWidth = cropWidth;
            // Clamps the width to the part of the source right of x: with a source 100 wide, x=80
            // and cropWidth=50 give 20, while x=120 gives -20, which is clamped to 0.
            if ((x + cropWidth) > source.getWidth()) {
                // 超出右边界
                realWidth = source.getWidth() - x;
                if (realWidth < 0) {
                    realWidth = 0;
                }
            }
            int realHeight = cropHeight;
            if ((y + cropHeight) > source.getHeight()) {
                // 超出下边界
                realHeight = source.getHeight() - y;
                if (realHeight < 0) {
                    realHeight = 0;
                }
            }

            // A crop that starts past the right or bottom edge, or has zero size, returns null
            // before any allocation and without recycling the source.
            if (realWidth == 0 || realHeight == 0) {
                return null;
            }

            result = Bitmap.createBitmap(realWidth, realHeight, getConfigOrDefault(source));
            // Copying the density keeps the crop on the same display scale as the source.
            result.setDensity(source.getDensity());
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            paint.setAntiAlias(true); // 设置抗锯齿
            // The source rectangle and the equally sized destination rectangle make this a 1:1
            // copy of the clamped region.
            canvas.drawBitmap(source, new Rect(x, y, x + realWidth, y + realHeight), new Rect(0, 0, realWidth, realHeight), paint);
            if (needOverturn) {
                // 裁剪完是否释放掉原图
                recycleBitmap(source);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param source       原图
     * @param orientation  EXIF orientation.
     * @param needOverturn 是否回收原图
     * @return Can be null.
     */
    public static Bitmap rotateBitmap(Bitmap source, int orientation, boolean needOverturn) {
        // ORIENTATION_NORMAL yields null rather than the source, which is why decodeFileWithSize
        // checks for that value before calling.
        if (orientation == ExifInterface.ORIENTATION_NORMAL) {
            return null;
        }
        Matrix matrix = new Matrix();
        // Each known EXIF orientation maps to a rotation, a mirror or both; any other value leaves
        // the matrix as the identity.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.preRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.preRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.preRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.preScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.preScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose is rotate 90 then mirror; pre calls apply last-called first, so the
                // mirror is called first. Swapping the calls changes the result.
                matrix.preScale(-1, 1);
                matrix.preRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // Here the mirror takes effect first and the 90° rotation second, the reverse of
                // the transpose case.
                matrix.preRotate(90);
                matrix.preScale(-1, 1);
                break;
            default:
                break;
        }
        Bitmap dest;
        // With an identity matrix the pixels are copied unfiltered; createBitmap can hand back the
        // source instance itself in this case.
        if (matrix.isIdentity()) {
            dest = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), null,
                    false);
        } else {
            dest = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix,
                    true);
        }
        // The identity check prevents recycling the very bitmap being returned when createBitmap
        // gave back the source.
        if (needOverturn && (dest != source)) {
            source.recycle();
        }
        return dest;
    }

    public static Bitmap decodeStream(InputStream is) {
        if (is == null) {
            return null;
        }
        Bitmap result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A full-resolution decode without density scaling, so the pixel size equals the
            // encoded size; an undecodable stream makes the decoder return null.
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Rect pad = new Rect();
            result = BitmapFactory.decodeStream(is, pad, options);
        } catch (OutOfMemoryError e) {
            Debug.logThrowable(e);
            result = null;
        }
        return result;
    }

    public static Bitmap decodeSampledStream(InputStream is, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;

        // Decode dimensions
        Rect pad = new Rect();
        // The bounds pass consumes the stream, so reset() rewinds it for the pixel pass; this
        // relies on the stream supporting reset, and an IOException is only logged.
        BitmapFactory.decodeStream(is, pad, options);

        // Decode bitmap with inSampleSize set
        try {
            is.reset();
        } catch (IOException e) {
            Debug.logThrowable(e);
        }
        // As in loadBitmap, the product is treated as a target pixel area with a width of -1, so
        // only the area bound applies.
        options.inSampleSize = computeInSampleSize(options, -1, reqWidth * reqHeight);
        Debug.logDebug(TAG, "options.inSampleSize = " + options.inSampleSize);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(is, pad, options);
        } catch (OutOfMemoryError e) {
            Debug.logThrowable(e);
        }
        return bitmap;
    }

    /**
     * @param filePath File path.
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeFile(String filePath, int reqWidth, int reqHeight) {
        if (!DirectoryUtils.fileExists(filePath)) {
            return null;
        }

        Bitmap result = null;
        InputStream is = null;
        try {
            is = StreamUtils.getFileInputStream(filePath);
            // A -1 in either dimension selects a full-size decode; otherwise the two are
            // multiplied into a target area.
            if (reqHeight == -1 || reqWidth == -1) {
                result = decodeStream(is);
            } else {
                result = decodeSampledStream(is, reqWidth, reqHeight);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing happens here, after decoding, because decodeStream and decodeSampledStream
            // leave the stream open.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 从文件解码Bitmap
     *
     * @param filePath     原图路径
     * @param reqWidth     缩放后的宽度 请输入大于0的值，如果不缩放请输入-1
     * @param reqHeight    缩放后的高度 请输入大于0的值，如果不缩放请输入-1
     * @param inSampleSize 大于0时直接作为采样率使用
     * @return 返回Bitmap
     * @throws OutOfMemoryError 内存溢出
     */
    private static Bitmap decodeFileWithSize(String filePath, int reqWidth, int reqHeight, int inSampleSize) throws OutOfMemoryError {
        final Options options = new Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        BitmapFactory.decodeFile(filePath, options);
        // A positive explicit sample size skips the calculation, although the bounds pass above
        // still runs.
        if (inSampleSize > 0) {
            options.inSampleSize = inSampleSize;
        } else {
            // With -1 for both arguments, computeSampleSize returns 1, giving a full-resolution
            // decode.
            options.inSampleSize = computeInSampleSize(options, reqWidth, reqHeight);
        }
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (Exception e) {
            return null;
        }
        // The value is the EXIF orientation code from getExifOrientation, passed unchanged to
        // rotateBitmap's switch.
        int degree = getExifOrientation(filePath);
        // A null decode is returned as is, since rotateBitmap reads the source's size.
        if (bitmap != null && degree != ExifInterface.ORIENTATION_NORMAL) {
            // Passing true recycles the unrotated decode once the rotated copy exists.
            bitmap = rotateBitmap(bitmap, degree, true);
        }
        return bitmap;
    }

    /**
     * 从文件解码Bitmap(原分辨率)
     *
     * @param filePath 原图路径
     * @return 返回Bitmap
     * @throws OutOfMemoryError 内存溢出
     */
    public static Bitmap decodeFileUnsampled(String filePath) {
        // Decodes at full resolution and applies the EXIF rotation, unlike decodeFileFull, which
        // goes through decodeFile and never rotates.
        return decodeFileWithSize(filePath, -1, -1, -1);
    }

    /**
     * 从文件解码Bitmap(不缩放)
     *
     * @param filePath 原图路径
     * @return 返回Bitmap
     */
    public static Bitmap decodeFileFull(String filePath) {
        return decodeFile(filePath, -1, -1);
    }

    /**
     * 从文件解码Bitmap(按面积压缩)
     *
     * @param filePath 原图路径
     * @param subRate  与 subArea 相乘得到缩放后的面积
     * @param subArea  与 subRate 相乘得到缩放后的面积
     * @return 返回Bitmap
     * @throws OutOfMemoryError 内存溢出
     */
    public static Bitmap decodeFileByArea(String filePath, int subRate, int subArea) {
        // The area is subRate*subArea; for example, 2 * 500000 gives a target of 1,000,000 pixels,
        // so a 4000x3000 file samples at ceil(sqrt(12)) = 4.
        return decodeFileWithSize(filePath, -1, subRate * subArea, -1);
    }

    public static Bitmap decodeByteArray(byte[] data, int reqWidth, int reqHeight) {
        if (data == null) {
            return null;
        }
        InputStream stream = StreamUtils.getByteArrayInputStream(data, 0, data.length);
        // Uses the same -1 rule as decodeFile; the sampled branch rewinds this array-backed stream
        // between its two passes.
        if (reqHeight == -1 || reqWidth == -1) {
            return decodeStream(stream);
        } else {
            return decodeSampledStream(stream, reqWidth, reqHeight);
        }
    }

    public static boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static boolean saveBitmap(Bitmap bitmap, String outFilePath, CompressFormat format) {
        File file = new File(outFilePath);
        try {
            // createNewFile returns false without error when the file already exists, and
            // FileOutputStream then truncates it, so existing files are overwritten.
            file.createNewFile();
        } catch (IOException e1) {
            Debug.printThrowable(e1);
            return false;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Debug.printThrowable(e);
            return false;
        }
        // Quality 100 is the highest setting for lossy formats; PNG ignores it.
        bitmap.compress(format, 100, fos);

        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Debug.printThrowable(e);
            return false;
        }
        return true;
    }

    /**
     * Derives a raw, unrounded sample size from the bounds stored in options. reqHeight acts as a
     * maximum pixel area, and lowerBound is the smallest factor that brings the area under it.
     * reqWidth acts as a minimum side, and upperBound is the largest factor keeping both sides at
     * least reqWidth. If the two conflict, the area bound wins. Example: 4000x3000 with an area of
     * 1,000,000 and reqWidth 500 gives lower ceil(sqrt(12)) = 4 and upper min(8, 6) = 6, so the
     * result is 6, which computeInSampleSize rounds to 8.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (reqHeight == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / reqHeight));
        int upperBound = (reqWidth == -1) ? 128 : (int) Math.min(Math.floor(w / reqWidth),
                Math.floor(h / reqWidth));

        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((reqHeight == -1) && (reqWidth == -1)) {
            return 1;
        } else if (reqWidth == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Skips null and already-recycled bitmaps, so repeated calls on the same bitmap do nothing
     * after the first.
     */
    public static void recycleBitmap(Bitmap bmp) {
        if (isBitmapValid(bmp)) {
            bmp.recycle();
        }
    }

    /**
     * getConfig can be null for bitmaps whose format has no public Config, so the new bitmap falls
     * back to ARGB_8888.
     */
    private static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        return config == null ? Bitmap.Config.ARGB_8888 : config;
    }

    public static int[] getImageSize(String fileLocation) {
        // Both entries start at -1, so a null path returns {-1, -1}; for an undecodable file the
        // decoder's own out values are copied in.
        int[] size = new int[2];
        Arrays.fill(size, -1);

        if (fileLocation != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(fileLocation, options);
            if (options != null) {
                size[0] = options.outWidth;
                size[1] = options.outHeight;
            }
        }

        return size;
    }

    public static int getExifOrientation(String path) {
        // Defaults to 1, the normal orientation. A missing tag makes parseInt throw on null, which
        // is caught and leaves 1, and a tag value of 0 is also mapped to 1.
        int orientation = 1;
        try {
            ExifInterface exif = new ExifInterface(path);
            String orientstring = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            int orient = Integer.parseInt(orientstring);
            if (orient == 0) {
                orient = 1;
            }
            orientation = orient;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * 判断图像文件是否有效,允许大小大于等于(1px * 1px)
     *
     * @param path
     * @return
     */
    public static boolean isValidImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode; a missing or non-image file leaves the out sizes non-positive,
            // so false is returned without allocating pixels.
            BitmapFactory.decodeFile(path, options);
            if (options.outHeight > 0 && options.outWidth > 0) {
                return true;
            }
        }
        return false;
    }
}
