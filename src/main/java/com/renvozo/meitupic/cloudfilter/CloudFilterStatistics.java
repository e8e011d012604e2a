/*
 * Sends cloud filter analytics through EventLogger, with each event name paired with 1 in a fixed
 * entry. The report methods add parameters such as category, source and face count, taken from
 * CloudFilterSettings and the cut face data. reportPicCenter stores whether the photo came from
 * the album, and reportFilterPhoto later reads that flag, so it must run first for the source to
 * be right.
 */
package com.renvozo.meitupic.cloudfilter;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.cloudfilter.CloudFilterConfig.CloudFilterSettings;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * 云滤镜统计
 */
public class CloudFilterStatistics {

    public static final AbstractMap.SimpleEntry<String, Integer> picCenterEvent = new AbstractMap.SimpleEntry<>("cloudfilter_picenter", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> makeNextEvent = new AbstractMap.SimpleEntry<>("cloudfilter_makenext", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> filterPhotoEvent = new AbstractMap.SimpleEntry<>("cloudfilter_filterphoto", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> picCenterFailEvent = new AbstractMap.SimpleEntry<>("cloudfilter_picenterfail", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> sizeCancelEvent = new AbstractMap.SimpleEntry<>("cloudfilter_sizecancel", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> faceToOtherEvent = new AbstractMap.SimpleEntry<>("cloudfilter_facestoother", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> faceToOtherCancelEvent = new AbstractMap.SimpleEntry<>("cloudfilter_facestoothercancel", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> takePhotoEvent = new AbstractMap.SimpleEntry<>("yzhb_takephoto", 1);
    public static final AbstractMap.SimpleEntry<String, Integer> photoConfirmEvent = new AbstractMap.SimpleEntry<>("yzhb_photoconfirm", 1);


    public static void reportTakePhoto() {
        // Sent only when the red-envelope setting from the config is on.
        if(CloudFilterSettings.redEnvelope) {
            EventLogger.onEvent(takePhotoEvent);
        }
    }

    public static void reportFaceToOther(int curCategoryId, int toCategoryId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("原分类", String.valueOf(curCategoryId));
        param.put("目标分类", String.valueOf(toCategoryId));
        EventLogger.logEventWithParams(faceToOtherEvent, param);
    }

    public static void reportFilterPhoto(String path) {
        // With no cut face data there is no detection result, so nothing is logged.
        if (CloudFilterConfig.FaceDetectState.cutFaceData == null) {
            return; //没有人脸则不统计
        }
        HashMap<String, String> param = new HashMap<String, String>();
        String categoryId = "无";
        // Example: path 12_3_1 logs category 12, subcategory 3 and save effect 1, and passes 12 on
        // to reportAppsFlyerEvent. An unparsable path logs the 无 placeholder for all three and
        // passes that on instead.
        int[] category = CloudFilterPaths.parseCategory(path);
        if (category != null && category.length == 3) {
            categoryId = String.valueOf(category[0]);
            param.put("分类", categoryId);
            param.put("子分类", String.valueOf(category[1]));
            param.put("保存效果", String.valueOf(category[2]));
        } else {
            param.put("分类", "无");
            param.put("子分类", "无");
            param.put("保存效果", "无");
        }
        String source;
        // The source comes from the flag stored by the latest reportPicCenter call, which is false
        // until one runs.
        if (fromAlbum) {
            source = "相册导入";
        } else {
            source = "相机拍摄";
        }
        param.put("来源", source);
        param.put("人脸数", String.valueOf(CloudFilterConfig.FaceDetectState.cutFaceData.getFaceCount()));
        EventLogger.logEventWithParams(filterPhotoEvent, param);
        ModuleLauncher.reportAppsFlyerEvent(BaseApplication.getApplication(), filterPhotoEvent.getKey(), categoryId);
    }

    private static boolean fromAlbum; //是否相册导入，用于统计

    public static void reportPicCenter(boolean fromAlbum) {
        // The flag is stored before the face check, so it is updated even when this report is
        // skipped.
        CloudFilterStatistics.fromAlbum = fromAlbum;
        if (CloudFilterConfig.FaceDetectState.cutFaceData == null) {
            return; //没有人脸则不统计
        }
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("分类", String.valueOf(CloudFilterSettings.categoryId));
        String source;
        if (fromAlbum) {
            source = "相册导入";
        } else {
            source = "相机拍摄";
        }
        param.put("来源", source);
        param.put("人脸数", String.valueOf(CloudFilterConfig.FaceDetectState.cutFaceData.getFaceCount()));
        EventLogger.logEventWithParams(picCenterEvent, param);
        // The confirm event is sent in addition to picCenterEvent, only for camera photos with the
        // red-envelope setting on.
        if(!fromAlbum && CloudFilterSettings.redEnvelope) {
            EventLogger.onEvent(photoConfirmEvent);
        }
    }

    public static void reportFaceToOtherCancel(int curCategoryId, int toCategoryId) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("原分类", String.valueOf(curCategoryId));
        param.put("目标分类", String.valueOf(toCategoryId));
        EventLogger.logEventWithParams(faceToOtherCancelEvent, param);
    }

    /**
     * Failures are logged whether or not face data exists, with the caller's reason string.
     */
    public static void reportPicCenterFail(String reason) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("分类", String.valueOf(CloudFilterSettings.categoryId));
        param.put("失败原因", reason);
        EventLogger.logEventWithParams(picCenterFailEvent, param);
    }

    public static boolean isFromAlbum() {
        return fromAlbum;
    }

    public static void reportMakeNext() {
        // Logs the category as a single key and value instead of a map.
        EventLogger.logEvent(makeNextEvent, "分类", String.valueOf(CloudFilterSettings.categoryId));
    }

    public static void reportSizeCancel() {
        EventLogger.onEvent(sizeCancelEvent);
    }
}
