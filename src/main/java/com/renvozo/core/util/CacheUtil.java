/*
 * Moves face data and images between native objects and cache files on disk through four native
 * calls, each given a Java wrapper's native handle and a file path. Readers either fill an
 * existing FaceData or NativeBitmap or create one and fill it. Writers check the input for null,
 * time the native write and log the elapsed milliseconds. The methods report success as the native
 * call's boolean, and @Keep stops the class from being stripped so the natives still bind by name.
 */
package com.renvozo.core.util;

import android.support.annotation.Keep;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

/**
 * 缓存
 */
@Keep
public class CacheUtil {

    private static native boolean nativeCache2FaceData(String path, long dstFaceDataNativeInstance);

    private static native boolean nativeFaceData2Cache(long faceDataNativeInstance, String savePath);

    private static native boolean nativeCache2Image(String path, long imageNativeInstance);

    private static native boolean nativeImage2Cache(long imageNativeInstance, String savePath);

    /**
     * 从缓存文件读FaceData
     *
     * @param path 缓存文件路径
     * @return FaceData
     */
    public static FaceData cache2FaceData(String path) {
        // The boolean from the native read is dropped, so a failed read still returns this new,
        // unfilled FaceData and the caller cannot tell the two cases apart.
        FaceData faceData = new FaceData();
        CacheUtil.nativeCache2FaceData(path, faceData.nativeInstance());
        return faceData;
    }

    /**
     * 从缓存文件读FaceData
     *
     * @param path    缓存文件路径
     * @param faceData FaceData
     * @return boolean 是否读取成功
     */
    public static boolean cache2FaceData(String path, FaceData faceData) {
        // There is no null check here, so a null faceData throws NullPointerException when its
        // handle is read.
        return CacheUtil.nativeCache2FaceData(path, faceData.nativeInstance());
    }


    /**
     * 把FaceData缓存到文件中
     *
     * @param faceData FaceData
     * @param savePath 缓存文件路径
     * @return boolean 是否缓存成功
     */
    public static boolean faceData2Cache(FaceData faceData, String savePath) {
        // The start time is taken before the null check, but only the non-null path logs the
        // elapsed time; for example, a start of 1000 and an end of 1042 logs "use42 ms".
        long start = System.currentTimeMillis();
        if (faceData != null) {
            boolean bResult = CacheUtil.nativeFaceData2Cache(faceData.nativeInstance(), savePath);
            long end = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore faceData2Cache use" + (end - start) + " ms");
            return bResult;
        }
        NDebug.e(NDebug.TAG, "ERROR:faceData2Cache face data is null");
        return false;
    }

    /**
     * 从缓存文件读Bitmap
     *
     * @param path 缓存文件路径
     * @return NativeBitmap
     */
    public static NativeBitmap cache2image(String path) {
        // As in cache2FaceData(path), the success flag from the two-argument overload is discarded
        // and the new bitmap is returned either way.
        NativeBitmap output = NativeBitmap.createBitmap();
        CacheUtil.cache2image(path, output);
        return output;
    }

    /**
     * @param path   缓存文件路径
     * @param output NativeBitmap
     * @return boolean 是否成功
     */
    public static boolean cache2image(String path, NativeBitmap output) {
        boolean bResult = false;
        if (output != null) {
            bResult = CacheUtil.nativeCache2Image(path, output.nativeInstance());
            // This runs after the native read whether it succeeded or not, so output is
            // invalidated even when the file could not be loaded.
            output.invalidate();
        }
        return bResult;
    }

    /**
     * 把bitmap缓存到文件中
     *
     * @param input    输入的NativeBitmap
     * @param savePath 缓存文件路径
     * @return boolean 是否成功
     */
    public static boolean image2cache(NativeBitmap input, String savePath) {
        long start = System.currentTimeMillis();
        boolean bResult = false;
        if (input != null) {
            bResult = CacheUtil.nativeImage2Cache(input.nativeInstance(), savePath);
            long end = System.currentTimeMillis();
            // Width and height are read from the Java wrapper after the write, so the log line
            // shows the size of the image that was cached.
            NDebug.i(NDebug.TAG, "effectcore image2cache("
                    + input.getWidth() + "*" + input.getHeight() + ") use" + (end - start) + " ms");
        } else {
            NDebug.e(NDebug.TAG, "ERROR:effectcore image2cache image is null");
        }
        return bResult;
    }

}
