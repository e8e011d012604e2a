/*
 * Wraps two native routines that stretch a material Android Bitmap onto a base NativeBitmap
 * between left and right anchor coordinate arrays. Each public method passes the base image's
 * native handle, the material Bitmap, the anchor arrays and its int arguments to one native call
 * and returns its boolean. When either bitmap is null it returns false without logging; otherwise
 * it times the call and logs the base size and elapsed milliseconds.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;

import com.renvozo.core.NativeBaseClass;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * 贴图处理类，把一张贴图按照一定算法拉抻到两个顶点之间
 * 
 *
 */
public class ImageBindingProcessor extends NativeBaseClass{

    /**
     * 对两个矩形区域做缩放
     * 
     * @param renderedBitmap
     *            进行缩放的Bitmap
     * @param stretchBitmap
     *            用来进行缩放的Bitmap
     * @param left
     *            左锚点
     * @param right
     *            右锚点
     * @param distance
     *            缩放点间距
     * @return
     */
    public static boolean bindingBitmapSvg(NativeBitmap renderedBitmap,
            Bitmap stretchBitmap, float[] left, float[] right, int distance) {
        // t1 is taken before the null check, but only the non-null path reaches the log that uses
        // it.
        long t1 = System.currentTimeMillis();
        final boolean ret;
        if (renderedBitmap == null || stretchBitmap == null) {
            return false;
        } else {
            // This overload routes to the scale native even though it shares the bindingBitmapSvg
            // name with the six-argument overload.
            ret = nativeBindingBitmapScale(renderedBitmap.nativeInstance(),
                    stretchBitmap, left, right, distance);
        }
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,"ImageBindingProcessor bindingBitmapScale(" + renderedBitmap.getWidth() + "*"
                        + renderedBitmap.getHeight() + ") use" + (t2 - t1) + " ms");
        return ret;
    }

    /**
     * 对两个三角区域做缩放
     * 
     * @param renderedBitmap
     *            进行缩放的Bitmap 底图
     * @param stretchBitmap
     *            进行缩放的Bitmap 素材
     * @param left
     *            左锚点区域，必须是三角形,***注意moveBitmap(或者素材图)中坐标区域都要参与计算，因此记得将
     *            不相关的坐标换为图像区域外***
     * @param right
     *            右锚点区域，必须是三角形，***同left
     * @param direction
     *            左右开关，决定是否需要缩放，通过将moveBitmap左、右或同时向上移动，即可决定素材图复制的区域
     *            0,1,3 仅左边缩放，2，3仅右边缩放
     * @return
     */
    public static boolean bindingBitmapSvg(NativeBitmap renderedBitmap,
            Bitmap stretchBitmap, float[] left, float[] right,
            int direction, int distance) {
        long t1 = System.currentTimeMillis();
        final boolean ret;
        if (renderedBitmap == null || stretchBitmap == null) {
            return false;
        } else {
            // direction and distance are forwarded in that order as the last two native arguments.
            ret = nativeBindingBitmapSvg(renderedBitmap.nativeInstance(),
                    stretchBitmap, left, right, direction, distance);
        }
        long t2 = System.currentTimeMillis();
        NDebug.i(NDebug.TAG,"ImageBindingProcessor bindingBitmapSvg(" + renderedBitmap.getWidth()
                + "*" + renderedBitmap.getHeight() + ") use" + (t2 - t1)+ " ms");
        return ret;
    }

    /**
     * jni接口
     */
    private native static boolean nativeBindingBitmapScale(long renderedBitmap,
            Bitmap stretchBitmap, float[] left, float[] right, int distance);

    private native static boolean nativeBindingBitmapSvg(long renderBitmap,
            Bitmap moveBitmap, float[] left, float[] righ, int mode,
            int direction);
}
