/*
 * Holds debug settings for effect code: a parameter dictionary parsed from a plist file on
 * external storage, a recursive list of image files in a source folder, and the source and result
 * folder paths. The static initializer loads the default locations when the class is first used.
 * loadEffectParamFromStorage can repoint all three locations, create the folders and reload both
 * the list and the parameters. All state is static and shared: the typed getters read a section of
 * effectParams and fall back to null, false or 0, the batch helpers read imageList, and
 * clearResultDir empties the result folder.
 */
package com.renvozo.core.util;

import android.os.Environment;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 特效调试类
 * <p>使用说明</p>
 * <p>
 * <p>在SD目录下新建MEITU_EFFECT文件夹，并把调试参数config文件放入此文件夹中，格式必须为plist格式。如果根节点是只含一个元素的数组，则使用该元素。保存的key值格式为：</p>
 * <p>
 * <p><pre>
 * <plist version="1.0">
 * <array>
 * <dict>
 * <key>key1</key>
 * <string>value1</string>
 * <key>key2</key>
 * <string>value2</string>
 * </dict>
 * </array>
 * </plist>
 * </pre></p>
 * <p>
 * 在效果中添加相应的代码：
 * <ul>
 * <li>
 * 判断自己是否是调试状态：MteDebugData.isDebug();有参数文件的情况下，就是调试状态 </li>
 * <li>获取一个key值：MteDebugData.stringValueForKey(key1, key2);获取失败，则返回null。
 * </li>
 * <li>
 * 在SD的Image文件夹里面放置自己的测试图片，效果类编写中可以使用MteDebugData.getCountOfImagesForBatch()函数的获取此文件夹中图片总数量，方便适应不同美化效果的图片
 * </li>
 * <li>
 * 通过这两个方法可以获取两个文件路径：MteDebugData.getDirOfImageForBatch()和MteDebugData.getDirOfProcessedImageForBatch()
 * </li>
 * <li>
 * 通过序号获取测试图片的路径，MteDebugData.getPathOfImageWithIndex();
 * </li>
 * </ul>
 */
public class MteDebugData {

    /**
     * Filled by loadEffectParamFromStorage with the paths of image files under the source folder
     * and its subfolders; it stays null until then or when the folder cannot be listed.
     */
    public static ArrayList<String> imageList = null;

    private final static String SDcard_DIR = Environment.getExternalStorageDirectory().toString();

    /**
     * Null means there are no debug parameters: isDebug() then reports false and the value getters
     * return their defaults.
     */
    public static MteDict effectParams = null;

    /**
     * These are the default locations under external storage; loadEffectParamFromStorage reassigns
     * them, and the path getters read them.
     */
    private static String DEBUG_PARAM_CONFIG = SDcard_DIR + "/MEITU_EFFECT/effect_debug.plist";
    private static String DEBUG_IMAGE_DIR = SDcard_DIR + "/MEITU_EFFECT/Image";
    private static String DEBUG_IMAGE_RESULT_DIR = SDcard_DIR + "/MEITU_EFFECT/Result";

    static {
        // Any Throwable is swallowed here, so loading this class never fails; debug mode simply
        // stays off.
        try {
            loadEffectParamFromStorage(DEBUG_IMAGE_DIR, DEBUG_IMAGE_RESULT_DIR, DEBUG_PARAM_CONFIG);
        } catch (Throwable e) {
        }
    }

    /**
     * 是否存在测试参数
     */
    public static boolean isDebug() {
        return effectParams != null ? true : false;
    }

    /**
     * 设置调试目录，并载入图片列表和参数文件
     */
    public static void loadEffectParamFromStorage(String dirOfSourceImage, String dirOfProcessedImage, String pathOfPlistParams) {

        if (!DEBUG_IMAGE_DIR.equals(dirOfSourceImage)) {
            DEBUG_IMAGE_DIR = dirOfSourceImage;
        }

        if (!DEBUG_IMAGE_RESULT_DIR.equals(dirOfProcessedImage)) {
            DEBUG_IMAGE_RESULT_DIR = dirOfProcessedImage;
        }

        if (!DEBUG_PARAM_CONFIG.equals(pathOfPlistParams)) {
            DEBUG_PARAM_CONFIG = pathOfPlistParams;
        }

        // Both folders are created with mkdirs when absent, so the later scan and any result
        // writes have a directory to use.
        File resultDir = new File(DEBUG_IMAGE_RESULT_DIR);
        if (resultDir == null || !resultDir.exists()) {
            resultDir.mkdirs();
        }

        File sourceImageDir = new File(DEBUG_IMAGE_DIR);
        if (sourceImageDir == null || !sourceImageDir.exists()) {
            sourceImageDir.mkdirs();
        }

        // The scan uses the argument, which equals DEBUG_IMAGE_DIR after the assignments above.
        imageList = (ArrayList<String>) scanImagePathListForDir(dirOfSourceImage);

        effectParams = new MtePlistParser().parse(pathOfPlistParams, null);

        // A root that is an array of exactly one element is replaced by that element, so the
        // documented layout, a dict wrapped in an array, lets getters look up sections directly;
        // arrays of any other size are kept unchanged.
        if (effectParams != null && effectParams.type() == MteDict.DICT_TYPE.TYPE_ARRAY && effectParams.size() == 1) {
            effectParams = (MteDict) effectParams.objectForIndex(0);
        }
    }

    private static boolean isTextEmpty(String s) {
        return (null == s || s.length() <= 0 || s.equals("")) ? true : false;
    }

    private static boolean checkIsImageFile(String fName) {
        boolean isImageFile = false;

        // 获取扩展名
        String FileEnd = fName.substring(fName.lastIndexOf(".") + 1,
                fName.length()).toLowerCase();

        // Only six extensions count as images: jpg, png, jpeg, gif, bmp and webp.
        if (FileEnd.equals("jpg") || FileEnd.equals("png")
                || FileEnd.equals("jpeg") || FileEnd.equals("gif")
                || FileEnd.equals("bmp") || FileEnd.equals("webp")) {
            isImageFile = true;
        }

        return isImageFile;
    }


    /**
     * 通过文件夹生成一个这个文件夹下面所有图片的路径
     *
     * @param dir 文件夹名称
     * @return 图片列表
     */
    private static List<String> scanImagePathListForDir(String dir) {
        // Returns null for an empty or absent directory path or when listing fails; otherwise it
        // returns a list that may be empty.
        List<String> tList = null;
        if (!isTextEmpty(dir)) {
            File dirFile = new File(dir);
            if (dirFile != null && dirFile.exists()) {
                File[] dirFiles = dirFile.listFiles();
                if (dirFiles != null) {
                    tList = new ArrayList<String>();
                    for (int i = 0; i < dirFiles.length; i++) {
                        File file = dirFiles[i];
                        // Subfolders are scanned recursively and their results appended, so the
                        // list holds images at every depth, in the order listFiles returns them.
                        if (file.exists() && file.isDirectory()) {
                            List<String> tinitList = scanImagePathListForDir(file
                                    .getPath());
                            for (int j = 0; !tinitList.isEmpty()
                                    && j < tinitList.size(); j++) {
                                tList.add(tinitList.get(j));
                            }
                        } else if (file.exists() && file.isFile() && checkIsImageFile(file.getPath())) {
                            tList.add(file.getPath());
                        }
                    }
                }
            }
        }
        return tList;
    }

    /**
     * 获取参数文件中from字典下key对应的字符串值
     */
    public static String stringValueForKey(String from, String key) {
        String value = null;
        // Values are looked up two levels deep: first the section named by from, then key inside
        // it. If section "blur" holds "radius" as "5", stringValueForKey("blur", "radius") gives
        // "5"; a missing section, missing parameters or an empty name gives null.
        if (effectParams != null && !isTextEmpty(from) && !isTextEmpty(key)) {

            // The cast assumes the entry named by from is itself a dictionary.
            MteDict temp = (MteDict) effectParams.objectForKey(from);
            if (temp != null) {
                value = temp.stringValueForKey(key);
            }
        }
        return value;
    }

    /**
     * Uses the same two-level lookup as stringValueForKey and returns false when anything along
     * the way is missing.
     */
    public static boolean booleanValueForKey(String from, String key) {
        boolean value = false;
        if (effectParams != null && !isTextEmpty(from) && !isTextEmpty(key)) {

            MteDict temp = (MteDict) effectParams.objectForKey(from);
            if (temp != null) {
                value = temp.booleanValueForKey(key);
            }
        }
        return value;
    }

    /**
     * Uses the same lookup and returns 0 when the parameters or the section are absent.
     */
    public static int intValueForKey(String from, String key) {
        int value = 0;
        if (effectParams != null && !isTextEmpty(from) && !isTextEmpty(key)) {

            MteDict temp = (MteDict) effectParams.objectForKey(from);
            if (temp != null) {
                value = temp.intValueForKey(key);
            }
        }
        return value;
    }

    /**
     * Uses the same lookup, with 0.0f as the fallback.
     */
    public static float floatValueForKey(String from, String key) {
        float value = 0.0f;
        if (effectParams != null && !isTextEmpty(from) && !isTextEmpty(key)) {
            MteDict temp = (MteDict) effectParams.objectForKey(from);
            if (temp != null) {
                value = temp.floatValueForKey(key);
            }
        }
        return value;
    }

    /**
     * 批量测试图片时，获取图片总数
     *
     * @return 图片总数
     */
    public static int getCountOfImagesForBatch() {
        return imageList == null ? 0 : imageList.size();
    }

    /**
     * 获取原图的文件路径
     *
     * @return 原图的文件路径
     */
    public static String getDirOfImageForBatch() {
        return DEBUG_IMAGE_DIR;
    }

    /**
     * 获取处理结果的文件路径
     *
     * @return 处理结果的文件路径
     */
    public static String getDirOfProcessedImageForBatch() {
        return DEBUG_IMAGE_RESULT_DIR;
    }

    /**
     * 批量测试图片时，根据序号获取图片路径
     *
     * @param index 序号
     * @return 图片路径
     */
    public static String getPathOfImageWithIndex(int index) {
        String path = null;
        if (imageList != null) {
            // Only the upper bound is checked, so an index at or past the list size returns null.
            if (index < imageList.size()) {
                path = imageList.get(index);
            }
        }

        return path;
    }

    /**
     * 清空结果DIR目录及其以下一级的文件夹和文件列表
     *
     */
    public static void clearResultDir() {
        try {
            // Deletes the contents of the result folder but keeps the folder itself, because the
            // top call passes flag false; any exception is printed and ignored.
            File parent = new File(DEBUG_IMAGE_RESULT_DIR);
            deleteDirectory(parent, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除文件；对目录而言，
     * flag false表示删除目录下的内容,true表示直接删除该目录
     */
    private static boolean deleteDirectory(File file, boolean flag) {
        // Returns false for null or nonexistent input; a file's result follows its delete() call,
        // while for a directory with flag true a single File.delete() is tried, which in java.io
        // removes only an empty directory, and true is returned regardless.
        if (file == null || !file.exists()) {
            return false;
        }
        boolean rst = true;
        if (file.isFile()) {
            rst &= file.delete();
        } else if (file.isDirectory()) {
            if (flag) {
                file.delete();
                return true;
            }
            File[] files = file.listFiles();
            // With flag false, each child is handled with flag true, so files inside are deleted
            // and subfolders get one delete attempt; the children's results do not affect rst.
            for (File subf : files) {
                deleteDirectory(subf, true);
            }
        }
        return rst;
    }
}
