package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * 脸部、脖子调色
 * 
 */
public class FaceNeckBrightnessProcessor {

    /**
     * 脖子脸部调色
     * 
     * @param inBmp      输入图像
     * @param maskMap    蒙版图
     * @param facedata   人脸数据
     * @param levelIndex 调色等级
     * @return 是否成功
     * 
     */
    public static boolean faceNeckBrightness(Bitmap inBmp, Bitmap maskMap, FaceData facedata, int levelIndex) {
        // All three inputs must be non-null. Otherwise the method returns false without logging.
        // levelIndex is passed through unchecked.
        if (inBmp != null && maskMap != null && facedata != null) {

            return nativeFaceNeckBrightness_bitmap(inBmp, maskMap, facedata.nativeInstance(), levelIndex);
        }
        return false;
    }
    
    /**
     * 脖子脸部调色
     * 
     * @param inBmp 输入图像
     * @param maskMap 蒙版图
     * @param facedata 人脸数据
     * @param levelIndex 调色等级
     * @return 是否成功
     */
    public static boolean faceNeckBrightness(NativeBitmap inBmp, Bitmap maskMap, FaceData facedata, int levelIndex) {
        if (inBmp != null && maskMap != null && facedata != null) {
            
            // The image is passed as a native handle, while the mask stays a Java Bitmap.
            return nativeFaceNeckBrightness(inBmp.nativeInstance(), maskMap, facedata.nativeInstance(), levelIndex);
        }
        return false;
    }

    // ============================ 脖子脸部调色 ============================ //
    /**
     * bitmap接口
     */
    private native static boolean nativeFaceNeckBrightness_bitmap(Bitmap inBmp, Bitmap maskMap, long inNativeFaceData, int levelIndex);

    /**
     * NativeBitmap接口
     */
    private native static boolean nativeFaceNeckBrightness(long inNativeBmp, Bitmap maskMap,long inNativeFaceData, int levelIndex);
}
