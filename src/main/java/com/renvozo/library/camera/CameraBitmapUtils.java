/*
 * Static helpers that count cameras through the legacy android.hardware.Camera API and that
 * decode, rotate, scale, mirror and crop captured bitmaps. decodeThumbnail drives the image path:
 * a bounds-only decode feeds calculateInSampleSize, a second decode uses that sample size, and
 * transformBitmap then applies rotateBitmap, mirrorBitmap and cropBitmap in that order. Each
 * transform returns null for a null or recycled input, and when asked it recycles its input only
 * if it produced a different bitmap. The remaining methods check for a null context and delegate
 * to CameraUtil.
 */
package com.renvozo.library.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.util.CameraUtil;

/**
 * 相机统一工具类
 */
public class CameraBitmapUtils {

    /**
     * 获取相机的个数
     *
     * @param context 上下文
     *
     * @return 相机的个数，出错返回0
     */
    public static int getCameraCount(Context context) {
        // A null context gives 0 without querying the camera; the context is only null-checked and
        // is never passed on.
        if (context == null) {
            return 0;
        }
        try {
            // Any exception from the query is printed and reported as 0, so callers can't tell a
            // failure from a device with no camera.
            return Camera.getNumberOfCameras();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Doubles the sample size until both the width and the height divided by it are at most
     * reqSize, so the result is always a power of two. For a 4000x3000 image and reqSize 1080: 1
     * gives 4000, 2 gives 2000x1500, and 4 gives 1000x750, so it returns 4. options must already
     * hold outWidth and outHeight from a bounds-only decode, and reqSize is expected to be
     * positive.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        // Raw height and width of the image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        while (width / inSampleSize > reqSize || height / inSampleSize > reqSize) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 旋转bitmap,旋转角度为0时，返回原图
     *
     * @param bitmap
     * @param angle       旋转角度
     */
    @Nullable
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle, boolean isRecycleSrcBitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        // A zero angle returns the same instance, so isRecycleSrcBitmap has no effect here and the
        // caller keeps ownership.
        if (angle == 0) {
            return bitmap;
        }

        long ts = System.currentTimeMillis();
        Bitmap rotateBmp = null;
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            rotateBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (isRecycleSrcBitmap && rotateBmp != bitmap) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CameraLog.error("MTCameraUtils", "Failed to rotate bitmap: " + e.getMessage());
        } finally {
            CameraLog.debug("MTCameraUtils", "Rotate bitmap: " + (System.currentTimeMillis() - ts) + "ms");
        }

        return rotateBmp;
    }

    /**
     * 缩放bitmap
     *
     * @param srcBitmap
     * @param destWidth             缩放后的宽
     * @param destHeight            缩放后的高
     * @param isRecycleSrcBitmap    是否释放src
     */
    @Nullable
    public static Bitmap scaleBitmap(Bitmap srcBitmap, int destWidth, int destHeight, boolean isRecycleSrcBitmap) {
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            return null;
        }

        // Both dimensions zero means no scaling. If only one is zero, destRatio becomes 0 or
        // Infinity, fails the ratio check below, and the source is returned as well.
        if (destWidth == 0 && destHeight == 0) {
            return srcBitmap;
        }

        //保持宽高比
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        float srcRatio = srcWidth * 1.0f / srcHeight;
        float destRatio = destWidth * 1.0f / destHeight;
        // Scaling happens only when the aspect ratios match exactly as floats. Scaling 4000x3000
        // to 1080x810 gives 4/3 on both sides and scales by 0.27, while 1080x800 returns the
        // source untouched.
        if (srcRatio != destRatio) {
            return srcBitmap;
        }

        float scale = destWidth * 1.0f / srcWidth;
        long ts = System.currentTimeMillis();
        Bitmap scaledBmp = null;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        try {
            scaledBmp = Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth, srcHeight, matrix, true);
            if (isRecycleSrcBitmap && scaledBmp != srcBitmap) {
                srcBitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            CameraLog.error("MTCameraUtils", "Failed to scale bitmap: " + e.getMessage());
        } finally {
            CameraLog.debug("MTCameraUtils", "scale bitmap: " + (System.currentTimeMillis() - ts) + "ms");
        }
        return scaledBmp;
    }

    /**
     * 按照SensorOrientation、Mirror、CropRect的先后顺序
     * 调整bitmap
     *
     * @param bitmap             原始Bmp,旋转角度为0 mirror为false 裁剪范围为整张图片，返回原图
     * @param sensorOrientation  顺时针旋转角度
     * @param mirror             是否镜像
     * @param cropRect           裁剪范围 相对于图片宽高的百分比
     * @param isRecycleSrcBitmap 是否释放src
     */
    @Nullable
    public static Bitmap transformBitmap(Bitmap bitmap, int sensorOrientation, boolean mirror, RectF cropRect, boolean isRecycleSrcBitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        Bitmap destBmp;
        try {
            // Passing isRecycleSrcBitmap to every step lets each intermediate bitmap be recycled
            // once the next step has copied it. Mirroring follows rotation, so it flips the
            // already rotated image. An OutOfMemoryError in rotate or mirror yields null there,
            // and that null passes through to the result.
            destBmp = rotateBitmap(bitmap, sensorOrientation, isRecycleSrcBitmap);
            if (mirror) {
                destBmp = mirrorBitmap(destBmp, isRecycleSrcBitmap);
            }

            // A null cropRect makes cropBitmap, and so the whole result, null.
            destBmp = cropBitmap(destBmp, cropRect, isRecycleSrcBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            destBmp = null;
        }

        return destBmp;
    }

    /**
     * 裁剪bitmap
     *
     * @param bitmap             原始Bmp,rect为图片范围时，返回原图
     * @param rect               裁剪范围  坐标为相对于宽高的百分比
     * @param isRecycleSrcBitmap 是否释放src
     */
    @Nullable
    public static Bitmap cropBitmap(Bitmap bitmap, RectF rect, boolean isRecycleSrcBitmap) {
        if (bitmap == null || bitmap.isRecycled() || rect == null) {
            return null;
        }

        // Only the size is checked, so any rect whose width and height are both 1 counts as the
        // whole image, whatever its left and top.
        if (rect.width() == 1 && rect.height() == 1) {
            return bitmap;
        }

        long ts = System.currentTimeMillis();
        Bitmap cropBmp;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int x = (int) (width * rect.left);
        int y = (int) (height * rect.top);
        // Offsets are truncated while sizes are rounded to the nearest pixel. With a 1000-wide
        // bitmap and a width fraction that comes out a hair under 0.5, adding 0.5 before
        // truncating still gives 500 rather than 499.
        int w = (int) (width * rect.width() + 0.5f);
        int h = (int) (height * rect.height() + 0.5f);

        // Clamping keeps the region inside the bitmap, for example when rect.right or rect.bottom
        // exceeds 1.
        if (x + w > width) {
            w = width - x;
        }

        if (y + h > height) {
            h = height - y;
        }

        // An OutOfMemoryError here propagates out, because transformBitmap and decodeThumbnail
        // catch only Exception.
        cropBmp = Bitmap.createBitmap(bitmap, x, y, w, h);
        if (isRecycleSrcBitmap && cropBmp != bitmap) {
            bitmap.recycle();
        }

        CameraLog.debug("MTCameraUtils", "Crop bitmap: " + (System.currentTimeMillis() - ts) + "ms");
        return cropBmp;
    }

    /**
     * 获取镜像的bitmap
     *
     * @param bitmap             原始bitmap
     * @param isRecycleSrcBitmap 是否释放src
     */
    public static Bitmap mirrorBitmap(Bitmap bitmap, boolean isRecycleSrcBitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        long ts = System.currentTimeMillis();
        Bitmap mirrorBitmap = null;
        try {
            //左右颠倒
            Matrix matrix = new Matrix();
            matrix.preScale(-1.0f, 1.0f);
            mirrorBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (isRecycleSrcBitmap && mirrorBitmap != bitmap) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            CameraLog.error("CameraUtils", "mirror oom");
        } finally {
            CameraLog.debug("MTCameraUtils", "Mirror bitmap: " + (System.currentTimeMillis() - ts) + "ms");
        }

        return mirrorBitmap;
    }

    /**
     * 解码bitmap，并调整宽高，旋转角度，镜像，裁剪
     *
     * @param bytes             图片的数据
     * @param UIWidth           原UI 的控件画布宽
     * @param sensorOrientation ui的旋转角度
     * @param mirror            是否镜像
     * @param cropRect          ui的裁剪范围  相对于宽高的百分比
     */
    @Nullable
    public static Bitmap decodeThumbnail(final byte[] bytes, int UIWidth, int sensorOrientation, boolean mirror, RectF cropRect) {
        Bitmap displayBitmap;
        long decodeStartTs = System.currentTimeMillis();
        try {

            //解码bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions. UIWidth then bounds both sides, so a
            // 4000x3000 JPEG with UIWidth 1080 decodes at sample size 4, about 1000x750.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = calculateInSampleSize(options, UIWidth);
            options.inJustDecodeBounds = false;
            Bitmap tempBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            CameraLog.debug("MTCameraUtils", "Decode bitmap: " + (System.currentTimeMillis() - decodeStartTs) + "ms");

            // Recycling is turned on because tempBitmap is owned only by this method; if decoding
            // failed it is null and the result is null.
            displayBitmap = transformBitmap(tempBitmap, sensorOrientation, mirror, cropRect, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CameraLog.debug("MTCameraUtils", "Process thumbnail bitmap: " + (System.currentTimeMillis() - decodeStartTs) + "ms");
        }

        return displayBitmap;
    }

    /**
     * Both setters ignore a null context and otherwise hand the value straight to CameraUtil.
     */
    public static void setCameraFacing(Context context, MTCamera.Facing facing, int cameraId) {
        if (context == null) {
            return;
        }

        CameraUtil.setImageOrientation(context, facing, cameraId);
    }

    public static void setCameraFlag(Context context, boolean flag) {
        if (context == null) {
            return;
        }

        CameraUtil.setAutoMirror(context, flag);
    }

    /**
     * hasMultipleCameras and isDualCameraDevice make the identical check for at least two cameras,
     * so both are false whenever getCameraCount falls back to 0.
     */
    public static boolean hasMultipleCameras(Context context) {
        return getCameraCount(context) >= 2;
    }

    public static boolean isDualCameraDevice(Context context) {
        return getCameraCount(context) >= 2;
    }

    public static boolean hasCamera(Context context) {
        if (context == null) {
            return false;
        }
        // The result comes from CameraUtil.isAutoMirror rather than from getCameraCount.
        return CameraUtil.isAutoMirror(context);
    }

}
