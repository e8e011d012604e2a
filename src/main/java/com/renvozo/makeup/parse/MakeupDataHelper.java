/*
 * Turns makeup configuration into the Java types of this package. Makeup, color, figure,
 * face-beautify and thin-face data come from native parsers as handles, which are wrapped in
 * MakeupData or MakeupEffectColor. Face-model and watermark plists are read in Java with
 * MtePlistParser and copied into MakeupModelData and MakeupWatermark. SplitString is the shared
 * helper that turns separator-delimited plist strings into number tokens. Both plist parsers catch
 * any exception, print it and return whatever was built before the failure.
 */
package com.renvozo.makeup.parse;

import android.content.res.AssetManager;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;

import java.util.ArrayList;

public class MakeupDataHelper {

    public static final int BG_TYPE_INVALIDATE = -1;
    public static final int BG_TYPE_IMAGE = 0;
    public static final int BG_TYPE_VIDEO = 1;

    /**
     * 解析妆容配置文件，不同类型妆容的配置文件一样
     */
    public static MakeupData parserMakeupData(String Json, String Root,
                                              String Image) {
        // Short form: key 0, position -1 and makeup ID 0.
        return parserMakeupData(Json, Root, Image, 0, -1, 0);
    }

    public static MakeupData parserMakeupData(String Json, String Root,
                                              String Image, int Key, int ItemId, long SingleMakeupID) {
        // A null configuration yields null before any native call is made.
        if (Json == null) {
            return null;
        }
        // Null root and image paths become empty strings, so the native parser always receives
        // non-null strings.
        if (Root == null) {
            Root = "";
        }
        if (Image == null) {
            Image = "";
        }
        // ItemId is passed to the native parser as its position and then applied again through
        // setMPosition, which also records it on the Java side. SingleMakeupID is kept only in
        // Java.
        MakeupData data = new MakeupData(nParserMakeupData(Json, Root, Image,
                Key, ItemId));
        data.setMPosition(ItemId);
        data.setMakeupID(SingleMakeupID);
        return data;
    }

    public static MakeupData getFigureData(String path, int level) {
        // There is no null check; path goes straight to native code.
        return new MakeupData(nGetFigureData(path, level));
    }

    private static native long nGetFigureData(String path, int level);

    /**
     * 解析妆容水印数据
     *
     * @param Json
     * @param FaceType
     * @return
     */
    public static MakeupWatermark parserWatermarkData(String Json,
                                                      String FaceType) {
        if (Json == null) {
            return null;
        }
        if (FaceType == null) {
            FaceType = "";
        }
        // FaceType travels in the root-path argument, with an empty image path and -1 for key and
        // position. Only the watermark is returned, and the temporary MakeupData is left for its
        // finalize to free the native object.
        MakeupData data = new MakeupData(nParserMakeupData(Json, FaceType, "",
                -1, -1));
        return data.getMakeupWatermark();
    }

    /**
     * 解析妆容颜色配置文件
     */
    public static MakeupEffectColor parserMakeupColor(String path,
                                                      long SingleMakeupColorID) {
        // The color ID is stored only in the Java wrapper. That wrapper owns and later frees the
        // native handle, because nativeReleased stays false.
        MakeupEffectColor data = new MakeupEffectColor(nParserMakeupColor(path));
        data.setColorID(SingleMakeupColorID);
        return data;
    }

    /**
     * 把 bone 类型的妆容里的脸型妆容的配置文件替换为 model 类型妆容文件里面的脸型配置文件
     *
     * @param data
     * @param dataHelper
     * @return
     */
    public static boolean replaceFaceliftEffect(MakeupData data,
                                                MakeupData dataHelper) {
        // Passes both native handles; the boolean result comes straight from native code.
        return nReplaceFaceliftEffect(data.nativeInstance(),
                dataHelper.nativeInstance());
    }

    public static MakeupData getFaceBeautifyData() {
        // Uses a default level of 70.
        return new MakeupData(nGetFaceBeautifyData(70));
    }

    /**
     * 获取根据不同的美颜等级得到的美颜参数
     */
    public static MakeupData getFaceBeautifyData(int level) {
        return new MakeupData(nGetFaceBeautifyData(level));
    }

    public static MakeupData getThinFaceData() {
        // Uses a default level of 80.
        return new MakeupData(nGetThinFaceData(80));
    }

    /***
     *
     * @param level 0 - 100
     * @return
     */
    public static MakeupData getThinFaceData(int level) {
        return new MakeupData(nGetThinFaceData(level));
    }

    private static native long nParserMakeupData(String Json, String Root,
                                                 String Image, int Key, int Position);

    private static native long nParserWatermarkData(String Json, String FaceType);

    private static native long nParserMakeupColor(String path);

    private static native boolean nReplaceFaceliftEffect(long effect,
                                                         long bone3DSource);

    private static native long nGetFaceBeautifyData(int level);

    private static native long nGetThinFaceData(int level);

    /**
     * 分割图片路径字符串
     *
     * @param strSplit 被分割字符串
     * @param strSep01 分割点
     * @param strSep02 分割点
     * @return
     */
    public static String[] SplitString(String strSplit, String strSep01,
                                       String strSep02) {
        // String.split takes a regular expression and drops trailing empty pieces. Only the text
        // before the first strSep01 is kept and then split by strSep02: "1,2;3,4" with ";" and ","
        // gives ["1","2"].
        String[] mSplit = strSplit.split(strSep01);
        if (mSplit.length > 0) {
            mSplit = mSplit[0].split(strSep02);
        } else {
            // This branch runs when the first split leaves nothing, as for a string made only of
            // strSep01 separators such as ";;". The whole string is then split by strSep02.
            mSplit = strSplit.split(strSep02);
        }
        return mSplit;
    }

    /**
     * plist文件解析 FaceCount int 识别的人脸数量, 0: none face, 1: one face, ... FacePoints
     * 人脸点位坐标，每两个为一组用;分隔开 EyeInfo string 人眼坐标，x y,半圆形（半透明）,采用Version
     * 2.0规则 -1,代表不存在，2.0规则 Info（x,y,flag,angle,Strength） 当两眼距离为 1 时, 对应以下值；
     * x: x 坐标，y: y 坐标，flag(线，半圆，全) 0表示未知 1直线 2半圆 3全眼, angle: 眼睛角度, Strength:
     * 眼睛强度
     */
    public static ArrayList<MakeupModelData> parseForMakeupModel(
            String plistPath, String plistName, AssetManager mAssetManager) {
        // A null path gives an empty list; on failure the list still holds the entries parsed so
        // far.
        ArrayList<MakeupModelData> list = new ArrayList<MakeupModelData>();
        if (plistPath != null) {
            MtePlistParser parser = new MtePlistParser();
            try {
                // The root is read by index as an ordered collection of dictionaries, one per face
                // model.
                MteDict dicyArray = parser.parse(plistPath, mAssetManager);
                if (dicyArray != null && dicyArray.size() > 0) {
                    for (int i = 0; i < dicyArray.size(); i++) {
                        MteDict dict = (MteDict) dicyArray.objectForIndex(i);
                        MakeupModelData modelData = new MakeupModelData();
                        // Each key is optional, and a missing key leaves the MakeupModelData
                        // default. A value of another type makes the Integer cast throw, which
                        // ends the whole parse.
                        Object scriptFaceCount = dict.objectForKey("FaceCount");
                        if (scriptFaceCount != null) {
                            modelData.setFaceCount((Integer) scriptFaceCount);
                        }

                        Object scriptImageWidth = dict.objectForKey("imageWidth");
                        if (scriptImageWidth != null) {
                            modelData.setImageWidth((Integer) scriptImageWidth);
                        }

                        Object scriptImageHeight = dict.objectForKey("imageHeight");
                        if (scriptImageHeight != null) {
                            modelData
                                    .setImageHeight((Integer) scriptImageHeight);
                        }

                        String scriptFacePoints = dict
                                .stringValueForKey("FacePoints");
                        if (scriptFacePoints != null) {
                            // Semicolons are first turned into commas, so SplitString keeps every
                            // point instead of only the first group: "10,20;30,40" becomes
                            // "10,20,30,40" and yields four floats.
                            String[] temps = SplitString(
                                    scriptFacePoints.replace(";", ","), ";", ",");
                            if (temps != null && temps.length > 0) {
                                int len = temps.length;
                                float[] points = new float[len];
                                for (int index = 0; index < len; index++) {
                                    // A token that is not a float throws NumberFormatException,
                                    // caught below. The current entry and all later ones are then
                                    // dropped.
                                    points[index] = Float
                                            .parseFloat(temps[index]);
                                }
                                modelData.setFacePoints(points);
                            }
                        }

                        String scriptEyeInfo = dict.stringValueForKey("EyeInfo");
                        if (scriptEyeInfo != null) {
                            // Unlike FacePoints, semicolons are not replaced here, so only the
                            // values before the first semicolon are read: "0.5,0.4,2;0.6" gives
                            // three floats.
                            String[] temps = SplitString(scriptEyeInfo, ";",
                                    ",");
                            if (temps != null && temps.length > 0) {
                                int len = temps.length;
                                float[] eyes = new float[len];
                                for (int index = 0; index < len; index++) {
                                    eyes[index] = Float.parseFloat(temps[index]);
                                }
                                modelData.setEyeInfo(eyes);
                            }
                        }

                        // An entry is added even when none of its keys were present.
                        list.add(modelData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * plist文件解析
     * <p/>
     * PlistDict - Root - FacePart array 字段 - - path 字段 - - Rectangle 字段 - - Mixcolor
     * array 字段 - - Opcity 字段 - Operation 字段
     */
    public static MakeupWatermark parseForMakeupWatermark(String plistPath,
                                                          String prefixPath, AssetManager mAssetManager) {
        // A null prefix becomes empty; otherwise string concatenation would put the text null in
        // front of each path.
        if (prefixPath == null) {
            prefixPath = "";
        }
        // All parsed values land in this one object, so a later entry or part overwrites the
        // values of earlier ones. With a null path or a failure, the defaults or the values set so
        // far are returned.
        MakeupWatermark makeupWatermark = new MakeupWatermark();
        if (plistPath != null) {
            MtePlistParser parser = new MtePlistParser();
            try {
                MteDict dicyArray = parser.parse(plistPath, mAssetManager);
                if (dicyArray != null) {
                    for (int i = 0; i < dicyArray.size(); i++) {
                        MteDict dict = (MteDict) dicyArray
                                .objectForIndex(i);
                        MakeupWatermark watermark = new MakeupWatermark();
                        MteDict scriptFacePart = (MteDict) dict
                                .objectForKey("FacePart");
                        if (scriptFacePart != null && scriptFacePart.size() > 0) {
                            for (int j = 0; j < scriptFacePart
                                    .size(); j++) {
                                MteDict scriptPathDict = (MteDict) scriptFacePart
                                        .objectForIndex(j);
                                String scriptPath = scriptPathDict
                                        .stringValueForKey("Path");
                                if (scriptPath != null) {
                                    makeupWatermark.setPath(prefixPath
                                            + scriptPath);
                                }

                                // Rectangle, ORGBA and Operation are read from the part entry
                                String scriptPathRectangle = scriptPathDict
                                        .stringValueForKey("Rectangle");
                                if (scriptPathRectangle != null) {
                                    String[] temps = SplitString(
                                            scriptPathRectangle, ";",
                                            ",");
                                    // Exactly four ints are read. Fewer tokens throw
                                    // ArrayIndexOutOfBoundsException, which ends the parse, and
                                    // any extra tokens are ignored.
                                    int[] rect = new int[4];
                                    for (int k = 0; k < 4; k++) {
                                        rect[k] = Integer
                                                .parseInt(temps[k]);
                                    }
                                    makeupWatermark.setRect(rect);
                                }

                                String scriptPathMixcolor = scriptPathDict
                                        .stringValueForKey("ORGBA");
                                if (scriptPathMixcolor != null) {
                                    String[] temps = SplitString(
                                            scriptPathMixcolor, ";",
                                            ",");
                                    // The first token is opacity on a 0-100 scale and the rest are
                                    // 0-255 channels. So "80,255,128,0,255" gives opacity 0.8 and
                                    // mix color {1.0, about 0.502, 0.0, 1.0}. Fewer than five
                                    // tokens leave both values unchanged.
                                    if (temps != null && temps.length >= 5) {
                                        float o = Integer
                                                .parseInt(temps[0]);
                                        float r = Integer.parseInt(temps[1])
                                                / 255.0f;
                                        float g = Integer.parseInt(temps[2])
                                                / 255.0f;
                                        float b = Integer.parseInt(temps[3])
                                                / 255.0f;
                                        float a = Integer.parseInt(temps[4])
                                                / 255.0f;
                                        makeupWatermark.setOpcity(o * 0.01f);
                                        makeupWatermark.setMixColor(new float[]{
                                                r, g, b, a});
                                    }
                                }

                                Object scriptPathOperation = scriptPathDict
                                        .objectForKey("Operation");
                                if (scriptPathOperation != null) {
                                    // Stored as the watermark position code; a non-Integer value
                                    // throws and ends the parse.
                                    int position = (Integer) scriptPathOperation;
                                    makeupWatermark.setPosition(position);
                                }
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return makeupWatermark;
    }
}
