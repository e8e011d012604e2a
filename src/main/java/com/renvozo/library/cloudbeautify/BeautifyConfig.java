/*
 * Holds the settings of the cloud beautify library. They are built once through the nested
 * Builder, and some can be changed later through setters. Building a config does more than fill
 * fields: the constructor pushes the token, timeouts, retry count and the debug, log and
 * environment flags into process-wide static settings (UploadSettings, CloudLogger, UrlConfig,
 * ApmLog, FileApmSettings), so the most recently built config decides those values for every
 * caller. The cache directory falls back to a folder under the app's external cache when none is
 * given.
 */
package com.renvozo.library.cloudbeautify;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.cloudbeautify.log.CloudLogger;
import com.renvozo.library.cloudbeautify.log.UrlConfig;
import com.renvozo.library.optimus.apm.File.FileApmSettings;
import com.renvozo.library.optimus.apm.log.ApmLog;

/**
 * 美化的配置参数
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class BeautifyConfig {

    // 应用id
    private String appId = null;
    // 应用秘钥
    private String appSecret = null;
    // 上下文
    private final Context context;
    // 来源，表明你的app
    private final int sourceType;
    // 上传的域名
    private String uploadHost;
    // 上传的地址
    private String uploadPath;
    // 是否使用安全端口
    private boolean secure;
    //缓存的目录
    private String cacheDir;
    // 用户位置
    private String latitude;
    // Set only through setLocation, together with latitude; both stay null until then.
    private String longitude;

    /**
     * 配置类的构造器
     *
     * @param builder 构造器
     */
    private BeautifyConfig(Builder builder) {
        context = builder.context;
        appId = builder.appId;
        appSecret = builder.appSecret;
        sourceType = builder.sourceType;
        uploadHost = builder.uploadHost;
        uploadPath = builder.uploadPath;
        secure = builder.secure;
        cacheDir = builder.cacheDir;
        // A null or empty builder path is replaced, so an external cache dir X yields
        // "X/cloud_beautify".
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = context.getExternalCacheDir() + "/cloud_beautify";
        }
        // These are static setters, so the values outlive this object and are overwritten by the
        // next build. UploadSettings ignores a retry count of zero or below.
        UploadSettings.setSecretKey(builder.token);
        UploadSettings.setConnectTimeout(builder.connectTimeout);
        UploadSettings.setReadTimeout(builder.readTimeout);
        UploadSettings.setRetryCount(builder.retryCount);
        UploadSettings.setDebug(builder.logEnabled);
        CloudLogger.setEnabled(builder.debug);
        // The preload flag selects the test environment here and, below, for file APM too.
        // enableLog goes to UrlConfig's global-environment switch and logEnabled to
        // UploadSettings' debug flag, while debug drives the logger and the APM debug output.
        UrlConfig.setTestEnv(builder.preload);
        UrlConfig.setGlobalEnv(builder.enableLog);

        // apm 相关开关设置
        ApmLog.setDebug(builder.debug);
        FileApmSettings.setDebug(builder.debug);
        if (builder.preload) {
            FileApmSettings.useTestEnv();
        }

    }

    public Context getContext() {
        return context;
    }

    /**
     * 设置从云美化申请的key
     *
     * @param appId     appId
     * @param appSecret 保密的 app secret
     */
    public void setAppCredentials(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void setLocation(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * 替换上传服务器地址
     *
     * @param host 云美化提供的地址
     * @param path 云美化提供的父目录
     */
    public void setUploadServer(String host, String path) {
        uploadHost = host;
        uploadPath = path;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getUploadHost() {
        return uploadHost;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getCacheDir() {
        return cacheDir;
    }


    /**
     * 配置类的建造者
     */
    public static class Builder {

        private final int sourceType;
        private String appId = null;
        private String appSecret = null;
        private String uploadHost;
        private String uploadPath;
        private Context context;
        private final String token;
        //连接超时
        private long connectTimeout = 5000L;
        //读取超时
        private long readTimeout = 8000L;
        //重试次数
        private int retryCount = 1;
        private boolean logEnabled = false;
        private String cacheDir;
        private boolean debug = false;
        private boolean preload = false;
        private boolean enableLog = false;
        private boolean secure = true;

        /**
         * 配置类建造者的构造函数
         *
         * @param context    上下文
         * @param sourceType 来源，标识你的app
         * @param token      签名使用的密钥
         */
        public Builder(Context context, int sourceType, String token) {
            // The application context is kept rather than the caller's, so the config can outlive
            // an Activity; a null context fails here with a NullPointerException.
            super();
            this.context = context.getApplicationContext();
            this.sourceType = sourceType;
            this.token = token;
        }

        /**
         * 设置缓存路径,建议配置在应用私有的cache路径
         *
         * @param path
         */
        public Builder setCacheDir(String path) {
            cacheDir = path;
            return this;
        }

        /**
         * 设置日志的开关，默认为不开启
         *
         * @param enabled 是否打开
         * @return 构造器
         */
        public Builder setLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        /**
         * Each call creates a new config and reapplies all global settings from this builder's
         * current values.
         */
        public BeautifyConfig build() {
            return new BeautifyConfig(this);
        }

        public Builder setDebug(boolean v) {
            debug = v;
            return this;
        }

        public Builder setPreload(boolean v) {
            preload = v;
            return this;
        }

        public Builder setEnableLog(boolean v) {
            enableLog = v;
            return this;
        }
    }
}
