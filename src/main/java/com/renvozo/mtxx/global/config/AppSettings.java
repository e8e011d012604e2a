/*
 * Reads and writes the app's settings in one SharedPreferences file, through static helpers and a
 * stateless singleton whose instance methods use the same file. The API environment is stored as a
 * numeric string and indexes the host table, so every URL from getApiUrl follows it. The many
 * environment getters are aliases of the same two checks. Each read goes to SharedPreferences, so
 * a value written with apply is seen by the next read. Language, picture quality, directories and
 * version come from LanguageUtil, the default preferences file, external storage and
 * PackageManager.
 */
package com.renvozo.mtxx.global.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mtxx.setting.PicQualityEnum;
import com.renvozo.util.LanguageUtil;

import java.io.File;
import java.util.Arrays;

/**
 * 应用设置：接口环境、缓存时间、语言、调试面板的各项开关，保存在 SharedPreferences 中。
 * 接口环境默认为正式环境；测试环境的接口指向本机。
 */
public class AppSettings {

    /** 接口环境：正式 */
    public static final int ENV_RELEASE = 0;
    /** 接口环境：测试 */
    public static final int ENV_TEST = 1;
    /** 接口环境：预上线 */
    public static final int ENV_PRE = 2;

    /**
     * Package-visible, so other classes in this package can use the same file and keys.
     */
    static final String PREFS_NAME = "app_settings";
    static final String KEY_ENVIRONMENT = "environment";
    static final String KEY_CACHE_EXPIRED_MINUTES = "cache_expired_minutes";
    static final String KEY_DEBUG_PANEL = "debug_panel_enabled";
    static final String KEY_LOG_UPLOAD = "log_upload_mode";

    /**
     * Indexed by the ENV_ constants, so the order must stay release, test, pre-release; an
     * environment outside 0 to 2 makes getApiUrl throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] API_HOSTS = {
            "https://api.example/",
            "http://localhost:18080/",
            "https://preapi.example/"
    };

    /** 反馈服务的软件编号 */
    private static final int SOFT_ID = 1;

    /**
     * The singleton has no fields; it exists only to carry the instance methods below.
     */
    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return BaseApplication.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean flag(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    private static String string(String key) {
        return prefs().getString(key, null);
    }

    /**
     * apply writes to disk in the background but updates the in-memory values at once, so a
     * following read sees the new value.
     */
    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    // ---- 接口环境 ----

    public static int getEnvironment() {
        // Null or empty means ENV_RELEASE, "2" means ENV_PRE, and text that is not a number makes
        // parseInt throw NumberFormatException.
        String env = string(KEY_ENVIRONMENT);
        return TextUtils.isEmpty(env) ? ENV_RELEASE : Integer.parseInt(env);
    }

    public static void setEnvironment(String env) {
        // env must be the number as a string, such as "1"; it is stored without any check.
        put(KEY_ENVIRONMENT, env);
    }

    /**
     * The API, server and test-mode getters all return the same stored environment.
     */
    public static int getApiEnvironment() {
        return getEnvironment();
    }

    public static int getServerEnvironment() {
        return getEnvironment();
    }

    public static int getTestMode() {
        return getEnvironment();
    }

    /** 是否为非正式（测试或预上线）环境 */
    public static boolean isTestEnv() {
        // Every non-release value, pre-release included, counts as test, and all the test and
        // debug checks below return this same result.
        return getEnvironment() != ENV_RELEASE;
    }

    public static boolean isTestEnvironment() {
        return isTestEnv();
    }

    public static boolean isDebugEnvironment() {
        return isTestEnv();
    }

    public static boolean isTestMode() {
        return isTestEnv();
    }

    public static boolean isDebug() {
        return isTestEnv();
    }

    public static boolean isDebugMode() {
        return isTestEnv();
    }

    public static boolean isDebugEnabled() {
        return isTestEnv();
    }

    /**
     * @param path 接口路径，如 "tool/material/center.json"
     * @return 当前环境下的完整接口地址
     */
    public static String getApiUrl(String path) {
        // With environment 2 and path "tool/material/center.json", the result is the third host
        // followed directly by that path. The path is appended as is, so one starting with a slash
        // gives a double slash.
        return API_HOSTS[getEnvironment()] + path;
    }

    /** 测试环境下素材列表缓存的有效分钟数 */
    public static int getCacheExpiredMinutes() {
        // Defaults to 1 minute when never set; the region cache below defaults to 5.
        return prefs().getInt(KEY_CACHE_EXPIRED_MINUTES, 1);
    }

    /** 调试时地区信息缓存的有效分钟数 */
    public static int getRegionCacheMinutes() {
        return prefs().getInt("region_cache_minutes", 5);
    }

    /** 测试环境下强制使用的地区，未设置时为 null */
    public static String getTestRegion() {
        return string("test_region");
    }

    // ---- 发布与功能开关 ----

    public static boolean isPublicBeta() {
        // This and the market update answer are fixed values, not stored settings.
        return false;
    }

    /** 升级通过应用市场完成 */
    public static boolean isMarketUpdate() {
        return true;
    }

    public static boolean useAppMarket() {
        return isMarketUpdate();
    }

    public static int getSoftId() {
        return SOFT_ID;
    }

    public static AppConfig getConfig() {
        return AppConfig.getInstance();
    }

    public static boolean isHighEndForced() {
        return flag("high_end_forced", false);
    }

    public static boolean isHomeDialogIntervalEnabled() {
        return flag("home_dialog_interval_enabled", true);
    }

    public static boolean isDialogIntervalConfigured() {
        // Tells whether a value was ever stored, which getDialogIntervalMinutes cannot show
        // because it falls back to 60.
        return prefs().contains("dialog_interval_minutes");
    }

    public static int getDialogIntervalMinutes() {
        return prefs().getInt("dialog_interval_minutes", 60);
    }

    public static boolean isNewToolbarEnabled() {
        return flag("new_toolbar_enabled", false);
    }

    /** 用户是否已同意云端滤镜协议 */
    public static boolean isAgreed() {
        return flag("cloud_filter_agreed", false);
    }

    public static boolean isUpdateAllowed() {
        return flag("material_update_allowed", true);
    }

    public static boolean isChargePackageEnabled() {
        return flag("charge_package_enabled", true);
    }

    public static boolean isMemberSpaceEnabled() {
        return flag("member_space_enabled", true);
    }

    public static String getMeizuCameraDirectory() {
        // This directory is Camera at the external storage root; the next one is Camera under the
        // public DCIM directory.
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "Camera";
    }

    public static String getVivoCameraDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
                + File.separator + "Camera";
    }

    // ---- 调试面板 ----

    public static boolean isDebugPanelEnabled() {
        return flag(KEY_DEBUG_PANEL, false);
    }

    public static boolean isLogUploadMode() {
        return flag(KEY_LOG_UPLOAD, false);
    }

    /** 日志上传模式同时打开（或关闭）调试面板 */
    public static void setLogUploadMode(boolean enabled) {
        // Both keys are written in one edit, so after this call the panel flag equals the log
        // upload flag.
        prefs().edit().putBoolean(KEY_LOG_UPLOAD, enabled).putBoolean(KEY_DEBUG_PANEL, enabled).apply();
    }

    public static String getAbTestName() {
        return string("ab_test_name");
    }

    public static void setAbTestName(String name) {
        put("ab_test_name", name);
    }

    public static boolean isAbTestEnabled() {
        // Any non-empty stored name enables the AB test; null or empty disables it.
        return !TextUtils.isEmpty(getAbTestName());
    }

    public static boolean isCommunityMode() {
        // Boolean.parseBoolean is true only for "true" in any letter case, so null or any other
        // text means off. The community, community theme and theme checks all read this entry.
        return Boolean.parseBoolean(string("community_mode"));
    }

    public static void setCommunityMode(String enabled) {
        put("community_mode", enabled);
    }

    public static boolean isCommunityEnabled() {
        return isCommunityMode();
    }

    public static boolean isCommunityThemeEnabled() {
        return isCommunityMode();
    }

    public static boolean isThemeEnabled() {
        return isCommunityMode();
    }

    public static boolean isCheckOptionEnabled() {
        return Boolean.parseBoolean(string("check_option"));
    }

    public static void setCheckOptionEnabled(String enabled) {
        put("check_option", enabled);
    }

    /** 调试面板里输入的 AB 测试编号，逗号分隔 */
    public static String getCode() {
        return string("ab_codes");
    }

    public static void setCode(String code) {
        put("ab_codes", code);
    }

    public static boolean isCodeEnabled(int code) {
        // Spaces are removed, the list is split on commas and each part is matched as an exact
        // string. Stored "12, 7" gives 12 and 7, so code 7 is enabled and 1 is not; a stored "07"
        // would not match 7.
        String codes = getCode();
        return !TextUtils.isEmpty(codes)
                && Arrays.asList(codes.replace(" ", "").split(",")).contains(String.valueOf(code));
    }

    public String getCloudName() {
        return string("cloud_name");
    }

    public void setCloudName(String name) {
        put("cloud_name", name);
    }

    // ---- 语言 ----

    /** 语言类型，见 {@link LanguageUtil#getLanguageType()} */
    public int getLanguage(Context context, boolean fromSettings) {
        // This and all the other getters below that take the same two arguments return this one
        // value from LanguageUtil.
        return LanguageUtil.getLanguageType();
    }

    public int getLanguageType(Context context, boolean fromSettings) {
        return getLanguage(context, fromSettings);
    }

    public int getLanguageCode(Context context, boolean fromSettings) {
        return getLanguage(context, fromSettings);
    }

    public int getLocaleType(Context context, boolean fromSettings) {
        return getLanguage(context, fromSettings);
    }

    public int getSkinType(Context context, boolean fromSettings) {
        return getLanguage(context, fromSettings);
    }

    public int getTipsType(Context context, boolean fromSettings) {
        return getLanguage(context, fromSettings);
    }

    public int getAppId(Context context, boolean fromSettings) {
        return getLanguage(context, fromSettings);
    }

    public int getFeedbackSwitch(Context context, boolean fromSettings) {
        return getLanguage(context, fromSettings);
    }

    // ---- 图片与目录 ----

    /** 保存图片的质量，与拍照设置共用默认设置里的 "picSize" */
    public PicQualityEnum getQuality(Context context) {
        // Reads the default preferences file, named after the package plus _preferences, shared
        // with the camera settings. The stored number is used as a position in
        // PicQualityEnum.values(), so the saved numbers and the enum order must agree; a number
        // outside that range throws ArrayIndexOutOfBoundsException.
        String value = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString("picSize", String.valueOf(PicQualityEnum.Normal.getInt()));
        return PicQualityEnum.values()[Integer.parseInt(value)];
    }

    public PicQualityEnum getImageQuality(Context context) {
        return getQuality(context);
    }

    public String getCameraDirectory(Context context) {
        // A saved camera_directory is used first; otherwise Camera under the public DCIM
        // directory.
        return prefs().getString("camera_directory",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
                        + File.separator + "Camera");
    }

    public String getDefaultBucketPath(Context context) {
        return getCameraDirectory(context);
    }

    public String getLastAlbumBucketPath(Context context) {
        // Null when no bucket path was stored.
        return string("last_album_bucket_path");
    }

    public void markShown(Activity activity, boolean shown) {
        prefs().edit().putBoolean("share_shown", shown).apply();
    }

    // ---- 版本 ----

    private static PackageInfo packageInfo() {
        // Looks up this app's own package on every call; NameNotFoundException is rethrown
        // unchecked.
        Context context = BaseApplication.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getChannelId() {
        // Comes from AppConfig's fixed channel.
        return AppConfig.getInstance().getChannel();
    }

    public String getVersionName() {
        return packageInfo().versionName;
    }

    public int getVersionCode() {
        return packageInfo().versionCode;
    }
}
