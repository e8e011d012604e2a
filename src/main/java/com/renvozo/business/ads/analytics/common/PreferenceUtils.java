package com.renvozo.business.ads.analytics.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 自定义的SharedPreferences管理工具类.<br/>
 * 用以持久化存储的数据<br/>
 */
public class PreferenceUtils {

    /**
     * 将键值对保存到SharedPreferences中.
     *
     * @param context Context上下文对象.
     * @param key     需要保存的Key
     * @param value   需要保存的值
     */
    public static void putPreference(Context context, String key, String value) {
        // A null context makes the write a no-op.
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("Default", Context.MODE_PRIVATE).edit();
        // Concatenation turns a null value into the text "null" instead of storing null.
        editor.putString(key, value + "");
        editor.apply();
    }

    /**
     * 从SharedPreferences中获取指定的值.
     *
     * @param context      Context上下文对象.
     * @param key          需要获取的Key
     * @param defaultValue 默认值
     *
     * @return 获得到的值
     */
    public static String getPreference(Context context, String key, String defaultValue) {
        if (context == null) {
            // A null context returns an empty string rather than defaultValue.
            return "";
        }
        return context.getSharedPreferences("Default", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

}
