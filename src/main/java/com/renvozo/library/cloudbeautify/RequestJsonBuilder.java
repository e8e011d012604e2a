/*
 * Assembles the JSON body of a pic/handle request: app and effect ids, an exif object built from
 * the image file and caller data, optional face points, language, a signature and optional output
 * limits. ExifData supplies the file's tags, PointGroup strings supply the points, and SigEntity
 * signs with the secret from UploadSettings.
 */
package com.renvozo.library.cloudbeautify;

import com.renvozo.library.cloudbeautify.bean.ImageParams;
import com.renvozo.library.cloudbeautify.bean.PointGroup;
import com.renvozo.library.cloudbeautify.log.CloudLogger;
import com.renvozo.library.cloudbeautify.log.RequestUtils;
import com.renvozo.library.cloudbeautify.log.TimeUtils;
import com.renvozo.secret.SigEntity;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建请求Json串的助手
 */
public class RequestJsonBuilder {

    /**
     * A JSONException is only logged, and the partly filled object is still returned.
     */
    public static JSONObject buildRequestJson(String key, int sourceType, File file, String effectId, String groupId, List<PointGroup> points, ImageInfo2 extData, ImageParams imageParams, int source) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("fromApp", sourceType);
            obj.put("effectId", effectId);
            obj.put("groupId", groupId);
            JSONObject jsonObject = buildExifJson(file, extData);
            JSONObject points2 = buildPointsJson(points);
            if (points2 != null) {
                // Face points sit inside the exif object, not at the top level, and are left out
                // when there are no groups.
                jsonObject.put("facePoints", points2);
            }
            obj.put("exif", jsonObject);
            if (extData != null && extData.getExtraInfo() != null) {
                obj.put("extra_info", extData.getExtraInfo());
            }
            String language = RequestUtils.getLanguageTag();
            obj.put("version", "1.3.1");
            obj.put("lang", language);

            // 签名
            String userKey = "";
            if (key != null) {
                userKey = key;
            }

            String secretKey = UploadSettings.getSecretKey();
            SigEntity sig = SigEntity.generatorSig("pic/handle", new String[]{userKey, groupId, effectId, String.valueOf(sourceType)}, secretKey);
            obj.put("sig", sig.sig);
            obj.put("sigTime", sig.sigTime);
            obj.put("sigVersion", sig.sigVersion);
            // The output limits are added only when imageParams is given.
            if (imageParams != null) {
                obj.put("maxPixels", imageParams.getMaxPixels());
                obj.put("quality", imageParams.getQuality());
                obj.put("isFaceRect", imageParams.getFaceRect());
                obj.put("isMinEdge", imageParams.getMinEdge());
            }

            obj.put("pic_source", source);


        } catch (JSONException e) {
            CloudLogger.logWarning("", e);
        }
        return obj;
    }

    private static JSONObject buildExifJson(File file, ImageInfo2 extData) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The upload time is the current time, not a value from the file.
        ExifData data = new ExifData(file, new Date());
        jsonObject.put("UploadTime", TimeUtils.formatDate(data.getDate()));
        //gps信息优先外填
        double longitude = data.getLongitude();
        double latitude = data.getLatitude();
        if (extData != null) {
            jsonObject.put("FrontOrBack", extData.getFrontOrBack());
            // Caller coordinates override the file's only when positive, so a western longitude
            // such as -73.9 or a southern latitude never replaces the file value.
            if (extData.getLongitude() > 0) {
                longitude = extData.getLongitude();
            }
            if (extData.getLatitude() > 0) {
                latitude = extData.getLatitude();
            }
        }
        jsonObject.put("Longitude", longitude);
        jsonObject.put("Latitude", latitude);
        jsonObject.put("CreateTime", TimeUtils.normalizeDateString(data.getDateTimeOriginal()));
        jsonObject.put("IsoSensitive", data.getIsoSpeed());
        jsonObject.put("Aperture", data.getFNumber());
        jsonObject.put("ExposureTime", data.getExposureTime());
        jsonObject.put("ColorSpace", data.getColorSpace());
        jsonObject.put("FocalLength", data.getFocalLength());
        jsonObject.put("MeteringMode", data.getMeteringMode());
        jsonObject.put("ExposureCompensation", data.getExposureBias());
        jsonObject.put("ApertureVal", data.getApertureValue());
        jsonObject.put("FlashLight", data.getFlash());
        jsonObject.put("Width", data.getWidth());
        jsonObject.put("Height", data.getHeight());
        return jsonObject;
    }

    /**
     * Joins each non-null group's string with ";" and takes pointType from the first non-null
     * group only, so [A, null, B] gives A's label and points "A;B". Null or empty input returns
     * null, while a list of only nulls returns empty points and no pointType.
     */
    private static JSONObject buildPointsJson(List<PointGroup> groups) throws JSONException {
        if (groups == null || groups.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject();
        boolean isFirst = false;
        StringBuilder pointsBuild = new StringBuilder();
        for (PointGroup group : groups) {
            if (group != null) {
                if (!isFirst) {
                    isFirst = true;
                    json.put("pointType", group.getLabel());
                } else {
                    pointsBuild.append(";");
                }
                pointsBuild.append(group.toString());
            }
        }
        json.put("points", pointsBuild.toString());
        return json;
    }

}
