/*
 * Holds the cloud filter's settings in static fields shared by all callers. parseConfig fills
 * CloudFilterSettings and MultiFaceInfo from a JSON string. FaceDetectState is filled by
 * CloudFaceProcessor's detection. reset returns all three groups and the stored JSON to their
 * defaults.
 */
package com.renvozo.meitupic.cloudfilter;

import android.support.media.ExifInterface;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云滤镜配置
 */
public class CloudFilterConfig {

    private static String configJson = "";

    public static String getConfigJson() {
        return configJson;
    }

    public static void parseConfig(String configJson) {
        // The raw string is kept even when it fails to parse, and in that case the settings keep
        // their previous values.
        CloudFilterConfig.configJson = configJson;
        JSONObject json = null;
        try {
            json = new JSONObject(configJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return;
        }

        // Keys are read in three independent groups, so a missing key only loses its own group.
        // Keys before it in the group still apply; for example, a missing isSketchSelfie still
        // sets categoryId but leaves multiFace and photoRatioLimit unchanged.
        try {
            CloudFilterSettings.categoryId = json.getInt("categoryId");
            CloudFilterSettings.isSketchSelfie = json.getBoolean("isSketchSelfie");
            CloudFilterSettings.multiFace = json.getBoolean("multiFace");
            CloudFilterSettings.photoRatioLimit = json.getDouble("photoRatioLimit");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            CloudFilterSettings.redEnvelope = json.getBoolean("redEnvelope");
            CloudFilterSettings.cameraTips = json.getString("cameraTips");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject multiFaceInfo = json.getJSONObject("multiFaceInfo");
            MultiFaceInfo.name = multiFaceInfo.getString("name");
            MultiFaceInfo.categoryId = multiFaceInfo.getInt("categoryId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reset() {
        configJson = "";
        CloudFilterSettings.reset();
        MultiFaceInfo.reset();
        FaceDetectState.reset();
    }

    public static class CloudFilterSettings {
        /**
         * 云滤镜分类ID
         */
        public static int categoryId;
        /**
         * 是否素描自拍模式
         */
        public static boolean isSketchSelfie;
        /**
         * 是否支持多人脸
         */
        public static boolean multiFace;
        /**
         * 照片比例限制
         */
        public static double photoRatioLimit;

        /**
         * 相机提示文案
         */
        public static String cameraTips;

        /**
         * 是否红包
         */
        public static boolean redEnvelope;

        private static void reset() {
            categoryId = 0;
            isSketchSelfie = false;
            multiFace = false;
            photoRatioLimit = 0;
            cameraTips = null;
            redEnvelope = false;
        }
    }

    public static class MultiFaceInfo {

        public static String name;

        public static int categoryId;

        private static void reset() {
            name = null;
            categoryId = 0;
        }
    }

    /**
     * 人脸检测状态
     */
    public static class FaceDetectState {
        /**
         * The origin fields hold results from the full image and the cut fields those from the
         * cropped or shrunk image. CloudFilterStatistics treats a null cutFaceData as no face.
         */
        public static InterPoint originPoint;
        public static FaceData originFaceData;

        public static InterPoint cutPoint;
        public static FaceData cutFaceData;

        public static ExifInterface exifInterface = null;

        /**
         * reset puts this back to its starting value of 3.
         */
        public static int detectMode = 3;

        private static void reset() {
            originPoint = null;
            originFaceData = null;
            cutPoint = null;
            cutFaceData = null;
            exifInterface = null;
            detectMode = 3;
        }
    }
}
