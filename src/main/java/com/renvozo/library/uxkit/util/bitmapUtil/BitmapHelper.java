/*
 * Static helpers for reading, measuring and resizing image files and bitmaps on Android. The size
 * queries decode only the image bounds. getOrientedImageSize swaps width and height when the EXIF
 * tag says the image is stored rotated by 90 or 270 degrees, so calculateScaledSize works on the
 * size as displayed. decodeSampledBitmap first reads the bounds, passes them to
 * calculateInSampleSize and then decodes the pixels, while scaleBitmap resizes an already decoded
 * bitmap to fit or fill a box and can recycle the source. Failures are logged or printed rather
 * than thrown.
 */
package com.renvozo.library.uxkit.util.bitmapUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 *
 *  @Description: Bitmap助手类
 *
 */

public class BitmapHelper {

    /**
     *
     * @Description: 根据图片路径获取Exif中的Orientation值
     * @param path 文件绝对路径
     */
    public static int getExifOrientation(String path) {
        // A missing orientation tag makes getAttribute return null, and Integer.parseInt(null)
        // throws NumberFormatException. That is caught, so the method returns the normal
        // orientation, and an unreadable file ends the same way through IOException.
        ExifInterface exifInterface = null;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            exifInterface = new ExifInterface(path);
            orientation = Integer.parseInt(exifInterface
                    .getAttribute(ExifInterface.TAG_ORIENTATION));
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Zero is the EXIF undefined value, and it is mapped to normal so callers get a usable
        // orientation instead of it.
        if (orientation == 0) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
        return orientation;
    }

    /**
     * Returns the largest power of two that keeps both decoded sides at or above the requested
     * size, using the outWidth and outHeight already filled into options. Example: 4000x3000
     * asking 1000x750 has halves 2000x1500; the loop test passes at 1 and 2, each doubling, and
     * fails at 4 (500 < 1000), so the result is 4 and the decode is 1000x750. An image already
     * within the request gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * @param scaleX
     *            (1280 image to scaleX=640)的时候scaleX=640
     * @param scaleY
     *            (720 image to scaleY=480)的时候scaleY=480
     * @param canScaleUp
     *            是否允许放大
     * @param needRecycle
     *            是否执行回收不用的bitmap步骤
     * @return 一个缩放好了的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY, boolean canScaleUp, boolean needRecycle) {
        Bitmap res = null;
        if (isValid(bitmap)) {

            float source_width = bitmap.getWidth();
            float source_height = bitmap.getHeight();

            float _scale;
            // With canScaleUp the larger ratio is used, so the result covers the whole scaleX by
            // scaleY box; otherwise the smaller ratio fits it inside. The cross-multiplied test
            // compares aspect ratios without dividing. Example: 1280x720 into 640x480 compares
            // 614400 with 460800; fill uses 480/720 and gives 853x480, fit uses 640/1280 and gives
            // 640x360.
            if (canScaleUp) {
                if (source_width * scaleY > source_height * scaleX) {
                    _scale = scaleY / source_height;
                } else {
                    _scale = scaleX / source_width;
                }
            } else if (source_width * scaleY > source_height * scaleX) {
                _scale = scaleX / source_width;
            } else {
                _scale = scaleY / source_height;
            }

            // A scale of exactly 1 still produces a separate mutable ARGB_8888 copy, so recycling
            // the source below does not recycle the result.
            if (_scale == 1) {
                try {
                    res = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (OutOfMemoryError e) {
                    Debug.e("BitmapUtil", "内存溢出，发生OOM了");
                }

            } else {
                int width = (int) (source_width * _scale);
                int height = (int) (source_height * _scale);
                try {
                    res = Bitmap.createScaledBitmap(bitmap, width, height, true);
                } catch (OutOfMemoryError e) {
                    Debug.e("BitmapUtil", "内存溢出，发生OOM了");
                }
            }

            if (needRecycle) {
                recycle(bitmap);
            }
        }
        return res;
    }


    /**
     *
     * @Description: 采样压缩bitmap
     * @param pathName   路径
     * @param config     bitmap config
     * @param reqWidth   目标宽度
     * @param reqHeight  目标高度
     */
    public static Bitmap decodeSampledBitmap(String pathName, Bitmap.Config config, int reqWidth, int reqHeight) {
        // The bounds-only decode fills outWidth and outHeight without allocating pixels, and the
        // sample size is derived from them. inJustDecodeBounds must be cleared before the second
        // decode, or no bitmap would be returned.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);
        return bitmap;

    }

    /**
     * @param bitmap 图片
     * @return 判断图片是否有效
     */
    public static boolean isValid(Bitmap bitmap) {
        return (bitmap != null && !bitmap.isRecycled());
    }


    /**
     * Computes the width and height to save at. The longer side of the oriented image is capped at
     * the larger of maxWidth and maxHeight, keeping the aspect ratio and never enlarging. Example:
     * 4000x3000 with limits 1920x1080 gives a cap of 1920 and a scale of 4000/1920, so the result
     * is about 1920x1440, where float truncation can drop a pixel. An empty path gives a zero size
     * and returns {0, 0}.
     */
    public static int[] calculateScaledSize(int maxWidth, int maxHeight, String path) {

        int[] originSize = getOrientedImageSize(path);
        if (originSize == null) {
            originSize = new int[2];
        } else {
            Debug.d("BitmapUtil", "原图的宽高： " + originSize[0] + "  " + originSize[1]);
        }

        //根据美容美化保存图片的规格获取的最大边：
        int maxEdge = Math.max(maxWidth, maxHeight);
        Debug.d("BitmapUtil", "根据美容美化保存图片的规格获取的最大边： " + maxEdge);
        //确定的目标最大边:
        int saveImageMaxEdge = Math.min(maxEdge, Math.max(originSize[0], originSize[1]));
        Debug.d("BitmapUtil", "确定的目标最大边: " + saveImageMaxEdge);

        float scale = 1.0f;

        // Portrait or square images scale by height and landscape ones by width, so the longer
        // side is the one divided down to the cap.
        if (originSize[0] <= originSize[1]) {
            if (originSize[1] > saveImageMaxEdge) {
                scale = 1.0f * originSize[1] / saveImageMaxEdge;
            }
        } else {
            if (originSize[0] > saveImageMaxEdge) {
                scale = 1.0f * originSize[0] / saveImageMaxEdge;
            }
        }
        Debug.d("BitmapUtil", "scale: " + scale);
        return new int[]{(int) (originSize[0] / scale), (int) (originSize[1] / scale)};
    }


    /**
     * @param bitmap bitmap
     * @return 是否回收成功
     */
    public static boolean recycle(Bitmap bitmap) {
        // Returns false for null or already recycled bitmaps, so a second call does nothing and
        // returns false.
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            bitmap.recycle();
            return true;
        }
        return false;
    }

    /**
     * @param path 地址
     * @return 获取图片大小
     */
    public static int[] getImageSize(String path) {
        // Decodes only the bounds, so no pixels are allocated, and returns the stored size without
        // the EXIF rotation applied, unlike getOrientedImageSize.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }


    /**
     * @param path 地址
     * @return 获取图片的边的大小(正确的)
     */
    public static int[] getOrientedImageSize(String path) {
        // Returns null only for an empty path. A file that cannot be opened or decoded still
        // returns an array holding whatever outWidth and outHeight the options were left with.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options opts = null;
        opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            BitmapFactory.decodeStream(inputStream, null, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        int[] originSize = new int[2];

        originSize[0] = opts.outWidth;
        originSize[1] = opts.outHeight;
        int temp;

        ExifInterface exifInterface = null;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            exifInterface = new ExifInterface(path);
            // getAttributeInt falls back to the normal orientation when the tag is missing.
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the 90 and 270 rotations swap the sides, and every other orientation value keeps
        // the stored width and height.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
                temp = originSize[0];
                originSize[0] = originSize[1];
                originSize[1] = temp;
                break;
        }
        return originSize;
    }

}
