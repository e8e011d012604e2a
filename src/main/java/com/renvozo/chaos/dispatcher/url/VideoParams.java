/*
 * Holds the codec, bitrate, URL and an extra string for one video choice, with JSON conversion and
 * a lookup key; extra is used in neither.
 */
package com.renvozo.chaos.dispatcher.url;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频参数
 */
public class VideoParams {

    public String codec = "H264"; //H264
    public int bitrate = 0;
    public String extra = "";


    public String url = "";


    /**
     * 在这个参数上面，创造一个专属于他的KEY
     */
    public String buildKey() {
        // Bitrate 1500 with codec H265 gives "1500-H265".
        return bitrate + "-" + codec;
    }


    public static JSONObject toJson(VideoParams params) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", params.url);
            json.put("bitrate", params.bitrate);
            json.put("codec", params.codec);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Merges into an existing object: an empty url or codec, or a missing bitrate, leaves the
     * current value in place.
     */
    public static void fromJson(VideoParams params, JSONObject json) {
        String url = json.optString("url");
        // -1 marks an absent bitrate, so an explicit -1 in the JSON is ignored as well.
        int bitrate = json.optInt("bitrate", -1);
        String codec = json.optString("codec");
        if (!TextUtils.isEmpty(url)) {
            params.url = url;
        }


        if (bitrate != -1) {
            params.bitrate = bitrate;
        }

        if (!TextUtils.isEmpty(codec)) {
            params.codec = codec;
        }
    }
}
