package com.renvozo.business.ads.core.data.net.json;

import org.json.JSONException;

/**
 * Json字段解析接口
 */
public interface JsonParser<T> {

    /**
     * 解析Json字符串
     *
     */
    T parse(String jsonStr) throws JSONException;
}
