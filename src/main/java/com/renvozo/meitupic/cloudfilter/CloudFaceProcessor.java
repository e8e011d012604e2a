/*
 * Prepares a photo with detected faces for the cloud filter and grades its final size.
 * getFaceSizeLevel first records face points on the full image. It then shrinks a photo with
 * several faces, or crops and rescales around face 0 of any other photo. Both paths rerun
 * detection on the result, make sure cacheDir exists, save the result to cutEffectBitmapPath and
 * return it. The same FaceData object is cut and scaled in step with the bitmap so its points keep
 * matching, and snapshots of it land in CloudFilterConfig.FaceDetectState.
 */
package com.renvozo.meitupic.cloudfilter;

import android.graphics.Rect;
import android.graphics.RectF;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;

import java.io.File;

/**
 * 云滤镜人脸识别处理类
 */
public class CloudFaceProcessor {

    private static final String TAG = CloudFaceProcessor.class.getSimpleName();

    /**
     * 根据处理后图片的大小返回等级
     *
     * @param faceData 已经检测出来人脸数据
     * @return -1表示错误，0表示处理后宽高都不小于600，否则为1
     * 注意：这个方法会改变image的宽和高，使用后需要重新读取图片
     */
    public static int getFaceSizeLevel(FaceData faceData, NativeBitmap image) {
        // With null faceData nothing is touched and the image stays alive. On every other path the
        // passed image ends up recycled, either inside the helpers or just below, which is why
        // callers must reload it.
        if (faceData == null) {
            return -1;
        }
        //先对原图检测
        detectAndStore(image, faceData, true);

        //多人脸只缩放，单人脸裁切
        if (faceData.getFaceCount() > 1) {
            image = scaleDownAndSave(image, faceData);
        } else {
            image = cropAroundFace(image, faceData);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        if (!image.isRecycled()) {
            image.recycle();
        }
        // Example: a single-face result of 960x1280 gives 0, while a shrunk 1280x540 result gives
        // 1 because its height is under 600.
        return width >= 600 && height >= 600 ? 0 : 1;
    }

    /**
     * Caps the longer side at 1280 and keeps the aspect ratio. Example: 2560x1920 gives scale 0.5
     * and a 1280x960 result, while 1200x900 is kept as is. The face data is scaled by the same
     * factor so points and pixels stay aligned.
     */
    private static NativeBitmap scaleDownAndSave(NativeBitmap bitmap, FaceData faceData) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();

        //缩小图片
        float scale = w >= h ? w : h;
        NativeBitmap result = bitmap;
        if (scale > 1280) {
            scale = 1280 / scale;
            MTFaceUtils.scaleFaceData(faceData, scale);
            result = bitmap.scale((int) (w * scale), (int) (h * scale));
            // The source is recycled only when a scaled copy replaced it; when unscaled, result is
            // that same object.
            bitmap.recycle();
        }
        detectAndStore(result, faceData, false);
        File file = new File(CloudFilterPaths.cacheDir);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }

        if (isValidBitmap(result)) {
            MteImageLoader.saveImageToDisk(result, CloudFilterPaths.cutEffectBitmapPath, 100);
        }
        return result;
    }

    /**
     * Runs InterPoint over the bitmap with the current face data. It stores faceData.copy() and
     * the point object in either the origin or the cut slots of FaceDetectState. A copy is stored
     * because the caller keeps cutting and scaling the same faceData afterwards.
     */
    private static void detectAndStore(NativeBitmap bitmap, FaceData faceData, boolean isOrigin) {
        InterPoint point = new InterPoint();
        point.run(bitmap, faceData);

        if (isOrigin) {
            CloudFilterConfig.FaceDetectState.originFaceData = faceData.copy();
            CloudFilterConfig.FaceDetectState.originPoint = point;
        } else {
            CloudFilterConfig.FaceDetectState.cutFaceData = faceData.copy();
            CloudFilterConfig.FaceDetectState.cutPoint = point;
        }
    }

    // 比例在 0.95到1.05之间
    private static boolean isWithinRatio(float w, float h) {
        // True when h lies within 5% of w; for example, w = 1000 accepts h from 950 to 1050.
        return w * 0.95f <= h && h <= w * 1.05f;
    }

    private static boolean isValidBitmap(NativeBitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * 对bitmap进行裁剪，并设置bitmap的faceData点集
     */
    private static NativeBitmap cropAroundFace(NativeBitmap bitmap, FaceData faceData) {
        // Works in stages: a crop around a small face, a scale toward 960 wide or 1280 high, then
        // trims to at most 960x1280 and no taller than 4:3. The cut margins always stay in
        // original pixels, while faceRectF and the later cutW/cutH move to the scaled frame. That
        // is why each later delta is divided by scale before it is added to a margin.
        float originW, originH;
        originW = bitmap.getWidth();
        originH = bitmap.getHeight();

        //裁切上下左右
        float cutTop = 0f, cutBottom = 0f, cutLeft = 0f, cutRight = 0f;
        float cutW = originW, cutH = originH;

        //脸部在最开始的位置（未经过裁切和缩放）
        RectF faceRectF = new RectF(faceData.getFaceRect(0, bitmap.getWidth(), bitmap.getHeight()));

        //人脸比例
        float faceRatio = faceRectF.height() / bitmap.getHeight();
        float curFaceCenterX = faceRectF.centerX();

        Debug.log(TAG, faceRatio + "  人脸比例");

        final float ratioLimit = 0.25f;
        // Only a face shorter than a quarter of the image height is cropped around here. Example:
        // a 4000-high image with a face from 1500 to 2300 (ratio 0.2) keeps 1040 above and 1360
        // below, giving cutTop 460, cutBottom 340 and cutH 3200.
        if (faceRatio < ratioLimit) {
            //上方保留1.3倍脸高，下方保留1.7倍脸高
            if (faceRectF.top >= faceRectF.height() * 1.3f && originH - faceRectF.bottom >= faceRectF.height() * 1.7f) {
                cutTop = faceRectF.top - faceRectF.height() * 1.3f;
                cutBottom = originH - faceRectF.bottom - faceRectF.height() * 1.7f;
            } else if (faceRectF.top >= faceRectF.height() * 1.3f) {
                //下边不足1.7，从下边往上推
                cutTop = faceRectF.top - faceRectF.height() * 1.3f - (faceRectF.height() * 1.7f - (originH - faceRectF.bottom));
            } else if (originH - faceRectF.bottom >= faceRectF.height() * 1.7f) {
                //上面不足1.3，从上面往下推
                cutBottom = originH - faceRectF.bottom - faceRectF.height() * 1.7f - (faceRectF.height() * 1.3f - faceRectF.top);
            }

            //宽度最大为3倍脸高，能居中就居中，不行则尽量靠近居中
            float desiredWidth = Math.min(bitmap.getWidth(), faceRectF.height() * 3);
            // When the face is at least as wide as that width, the full width is kept and no
            // horizontal cut happens.
            if (desiredWidth <= faceRectF.width()) {
                //返回图片宽度和原图一样
                desiredWidth = originW;
            }
            // Example: width 3000 and a face 600 high centred at x 1000 give desiredWidth 1800, so
            // cutLeft is 100 and cutRight is 1100.
            if (originW - curFaceCenterX >= desiredWidth / 2 && curFaceCenterX >= desiredWidth / 2) {
                //可以100%居中
                cutLeft = curFaceCenterX - desiredWidth / 2;
                cutRight = originW - curFaceCenterX - desiredWidth / 2;
            } else if (originW - curFaceCenterX >= desiredWidth / 2) {
                //左边削到0， 右边削部分
                cutLeft = 0;
                cutRight = originW - desiredWidth;
            } else if (curFaceCenterX >= desiredWidth / 2) {
                //右边削到0， 左边削部分
                cutRight = 0;
                cutLeft = originW - desiredWidth;
            }

            cutW = originW - cutLeft - cutRight;
            cutH = originH - cutTop - cutBottom;

            //人脸框随裁切平移
            faceRectF.set(faceRectF.left - cutLeft, faceRectF.top - cutTop
                    , faceRectF.right - cutLeft, faceRectF.bottom - cutTop);
            curFaceCenterX = faceRectF.centerX();
        }
        float scale = 1;
        // Near-square crops of at least 960 each way get their shorter side scaled to 960 and skip
        // all trims below. Example: 1200x1180 takes max(0.8, 0.8136) and ends up about 976x960.
        if (isWithinRatio(cutW, cutH) && cutW >= 960 && cutH >= 960) {
            scale = 960 / cutW >= 960 / cutH ? 960 / cutW : 960 / cutH;
            //修改faceRectF值
            faceRectF.set(faceRectF.left * scale, faceRectF.top * scale, faceRectF.right * scale, faceRectF.bottom * scale);
            curFaceCenterX = faceRectF.centerX();
        } else {
            // Scaling only happens when both sides exceed 960x1280. The larger factor is taken so
            // neither side drops below its target; for example, 1920x3200 takes max(0.5, 0.4) =
            // 0.5 and becomes 960x1600.
            if (cutW > 960 && cutH > 1280) {
                //等比例缩放，取宽缩至960与高缩至1280两者中较大的比例
                scale = 960 / cutW >= 1280 / cutH ? 960 / cutW : 1280 / cutH;
                cutW *= scale;
                cutH *= scale;

                //修改faceRectF值
                faceRectF.set(faceRectF.left * scale, faceRectF.top * scale, faceRectF.right * scale, faceRectF.bottom * scale);
                curFaceCenterX = faceRectF.centerX();
            }

            if (cutW > 960) {
                //把多出的960宽度依据人脸在左右中的尽量多的比例左右平分裁切
                float delta = cutW - 960;
                // The surplus is split in proportion to the free space beside the face. Example: a
                // surplus of 320 with 100 free on the left and 300 on the right trims 80 left and
                // 240 right.
                float cutLeftDelta = (faceRectF.left * delta / (faceRectF.left + (cutW - faceRectF.right)));
                float cutRightDelta = delta - cutLeftDelta;

                // Dividing by scale turns a scaled-frame trim back into original pixels; at scale
                // 0.5, an 80 trim adds 160 to the margin.
                cutLeft += cutLeftDelta / scale;
                cutRight += cutRightDelta / scale;
                cutW = cutW - cutLeftDelta - cutRightDelta;

                //修改faceRectF
                faceRectF.set(faceRectF.left - cutLeftDelta, faceRectF.top, faceRectF.right - cutLeftDelta, faceRectF.bottom);
                curFaceCenterX = faceRectF.centerX();
            }

            if (cutH > 1280) {
                //把多出的1280高度依据人脸在上下中的尽量多的比例上下平分裁切
                float delta = cutH - 1280;
                float cutTopDelta = (faceRectF.top * delta / (faceRectF.top + (cutH - faceRectF.bottom)));
                float cutBottomDelta = delta - cutTopDelta;

                cutTop += cutTopDelta / scale;
                cutBottom += cutBottomDelta / scale;
                cutH = cutH - cutTopDelta - cutBottomDelta;

                //修改faceRectF
                faceRectF.set(faceRectF.left, faceRectF.top - cutTopDelta, faceRectF.right, faceRectF.bottom - cutTopDelta);
                curFaceCenterX = faceRectF.centerX();
            }


            //满足4：3的比例
            if (cutH / 4 > cutW / 3) {
                //使得满足比例
                float cutVertical = cutH - (cutW / 3) * 4;

                //如果裁切后留不下人脸，则不裁切
                if (cutH - cutVertical <= faceRectF.height()) {
                    cutVertical = 0f;
                }

                //依据人脸在上下中的尽量多的比例上下平分裁切
                float cutTopDelta = cutVertical * faceRectF.top / (faceRectF.top + (cutH - faceRectF.bottom));
                float cutBottomDelta = cutVertical - cutTopDelta;

                // Example: 900x1280 is taller than 4:3 by 1280 - 1200 = 80 rows, which are shared
                // between top and bottom the same way as above.
                cutTop += cutTopDelta / scale;
                cutBottom += cutBottomDelta / scale;
                //修改faceRectF
                faceRectF.set(faceRectF.left, faceRectF.top - cutTopDelta, faceRectF.right, faceRectF.bottom - cutTopDelta);
                curFaceCenterX = faceRectF.centerX();

            }
        }

        NativeBitmap result = bitmap;
        if (cutTop != 0 || cutBottom != 0 || cutLeft != 0 || cutRight != 0 || scale != 1) {
            // The rect is in original pixels. faceData is cut with the same rect times changeRatio
            // because its coordinates follow its detection width; a detect width of 1000 on a
            // 4000-wide image gives 0.25.
            Rect rect = new Rect((int) cutLeft, (int) cutTop, (int) (originW - cutRight), (int) (originH - cutBottom));
            //对原图裁切，和修改FaceData

            //人脸数据检测宽度与原图宽度的比例
            float changeRatio = (float) faceData.getDetectWidth() / bitmap.getWidth();
            ImageEditProcessor.cut(bitmap, rect);
            //修改FaceData
            MTFaceUtils.cutFaceData(faceData, new Rect((int) (rect.left * changeRatio), (int) (rect.top * changeRatio), (int) (rect.right * changeRatio), (int) (rect.bottom * changeRatio)));

            if (scale != 1) {
                MTFaceUtils.scaleFaceData(faceData, scale);
                // The scale is applied to the bitmap size as read after the cut, and the pre-scale
                // bitmap is recycled once the scaled copy exists.
                result = bitmap.scale((int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
                bitmap.recycle();
            }
        }
        detectAndStore(result, faceData, false);

        File file = new File(CloudFilterPaths.cacheDir);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        if (isValidBitmap(result)) {
            MteImageLoader.saveImageToDisk(result, CloudFilterPaths.cutEffectBitmapPath, 100);
        }
        return result;
    }
}
