package com.renvozo.library.analytics.device;

import android.net.Uri;
import android.text.TextUtils;

public class UriUtils {
    /*
     * 根据 Uri 中的 source_type、origin_app_key、position_id 和 creative_id 参数生成 key，
     * 后三者缺一则返回 null；source_type 为空时默认为 "0"。
     * */

    public static String buildKeyFromUri(Uri uri) {
        String sourceType = null;
        String originAppKey = null;
        String positionID = null;
        String creativeID = null;
        String key = null;
        if (uri != null) {
            sourceType = uri.getQueryParameter("source_type");
            originAppKey = uri.getQueryParameter("origin_app_key");
            positionID = uri.getQueryParameter("position_id");
            creativeID = uri.getQueryParameter("creative_id");
            if (!TextUtils.isEmpty(originAppKey) && !TextUtils.isEmpty(positionID) && !TextUtils.isEmpty(creativeID)) {
                if (TextUtils.isEmpty(sourceType)) {
                    sourceType = "0";
                }
                key = joinKey(sourceType, originAppKey, positionID, creativeID);
            }
        }
        return key;
    }

    public static String joinKey(String source_type, String origin_app_key, String position_id, String creative_id) {
        return source_type + '\u0007' + origin_app_key + '\u0007' + position_id + '\u0007' + creative_id;
    }
}
