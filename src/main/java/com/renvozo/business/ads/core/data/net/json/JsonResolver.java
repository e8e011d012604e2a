/*
 * Provides two shared JsonParser instances and two Gson-backed conversion helpers. SETTINGS_PARSER
 * builds a SettingsBean from a JSON object, and INSTALL_APPS_PARSER turns the "appfilterlist"
 * array into an AppInstallFilter.InstallAppsList. Both parsers are stateless and are created once
 * in the static block. toJson2 and fromJson2 catch every exception, log it and return null.
 */
package com.renvozo.business.ads.core.data.net.json;

import com.google.gson.Gson;
import com.renvozo.business.ads.core.data.bean.SettingsBean;
import com.renvozo.business.ads.core.utils.AppInstallFilter;
import com.renvozo.business.ads.core.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析工具类：支持fromJson与toJson2
 */

public final class JsonResolver {
    // 设置类Json解析指令：SETTINGS方式
    public static final JsonParser<SettingsBean> SETTINGS_PARSER;
    // 安装应用列表Json解析指令：INSTALL_APPS方式
    public static final JsonParser<AppInstallFilter.InstallAppsList> INSTALL_APPS_PARSER;

    private static final boolean DEBUG = LogUtils.DEBUG;

    static {
        SETTINGS_PARSER = new JsonParser<SettingsBean>() {
            @Override
            public SettingsBean parse(String jsonStr) throws JSONException {
                // A null string gives a default SettingsBean rather than null. Malformed text
                // throws JSONException from the JSONObject constructor.
                if (jsonStr != null) {
                    if (DEBUG) {
                        LogUtils.debug("JsonResolver", "SETTINGS_FACTORY SettingsBean json: " + jsonStr);
                    }
                    return new SettingsBean(new JSONObject(jsonStr));
                }
                return new SettingsBean();
            }
        };

        INSTALL_APPS_PARSER = new JsonParser<AppInstallFilter.InstallAppsList>() {
            @Override
            public AppInstallFilter.InstallAppsList parse(String jsonStr) throws JSONException {
                // Stays null when jsonStr is null, so in that case the caller gets null rather
                // than an empty list.
                AppInstallFilter.InstallAppsList installAppsList = null;
                if (jsonStr != null) {
                    if (DEBUG) {
                        LogUtils.debug("JsonResolver", "INSTALL_APPS_FACTORY2 InstallAppsList json: " + jsonStr);
                    }
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    installAppsList = new AppInstallFilter.InstallAppsList();
                    // getJSONArray, getInt and getString throw JSONException on a missing key or a
                    // wrong type, which aborts the whole parse. For example,
                    // {"appfilterlist":[{"id":7,"package_name":"a.b"}]} yields one
                    // PackageChange(7, 1, "a.b"); the middle argument is always 1.
                    JSONArray filterList = jsonObject.getJSONArray("appfilterlist");
                    int length = filterList.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject object = filterList.getJSONObject(i);
                        installAppsList.add(new AppInstallFilter.PackageChange(object.getInt("id"), 1, object.getString("package_name")));
                    }
                }
                return installAppsList;
            }
        };
    }

    /**
     * 从object转换成json string
     *
     */
    public static String toJson2(Object object) {
        String text = null;
        try {
            // A new Gson is created on each call. Any exception is logged and leaves text as null.
            Gson gson = new Gson();
            text = gson.toJson(object);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return text;
    }

    /**
     * 将json string转换成object
     *
     * @param text
     * @param classType
     */
    public static <T> T fromJson2(String text, Class<? extends T> classType) {
        T object = null;
        try {
            if (DEBUG) {
                LogUtils.debug("JsonResolver", "JsonResolver fromJson  json: " + text);
            }
            Gson gson = new Gson();
            // Null is returned when Gson throws, and Gson itself returns null for null or empty
            // text.
            object = gson.fromJson(text, classType);
        } catch (Exception e) {
            LogUtils.error(e);
            if (DEBUG) {
                LogUtils.debug("JsonResolver", "JsonResolver fromJson  json parse exception");
            }
        }
        return object;
    }
}
