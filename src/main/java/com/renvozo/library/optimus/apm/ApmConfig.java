/*
 * Holds the settings for the APM uploader: app key, RSA public key, password, channel and two
 * version numbers. fromApplication() reads them from the manifest meta-data and the package info.
 * It throws IllegalArgumentException as soon as a required value is missing. The constructor wraps
 * the raw RSA key in PEM form.
 */
package com.renvozo.library.optimus.apm;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApmConfig {
    private String appKey;
    private String rsaKey;
    private String password;
    private String channel;
    private int appVersion = 0;//app version，整型
    /**
     * Version code of the installed package, as distinct from appVersion, which comes from
     * meta-data.
     */
    private int versionCode = 0;

    public ApmConfig(String appKey, String rsaKey, String password) {
        // The key is stored already formatted; setRsaKey, by contrast, stores its argument
        // unchanged.
        rsaKey = DataProcessor.formatRsaKey(rsaKey);
        setAppKey(appKey);
        setRsaKey(rsaKey);
        setPassword(password);
    }

    public static ApmConfig fromApplication(Application application) {
        PackageInfo pi = null;
        ApplicationInfo ai = null;
        // A lookup failure is only printed. pi may then stay null, leaving versionCode at 0, while
        // a null ai is rejected below.
        try {
            String packageName = application.getPackageName();
            pi = application.getPackageManager().getPackageInfo(packageName, 0);
            ai = application.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ai == null) {
            throw new IllegalArgumentException("applicationInfo must not be null.");
        }
        // Required values are APM_APP_KEY, APM_PASSWORD, APM_RSA_KEY and a non-zero APM_VERSION;
        // APM_CHANNEL may be absent and then stays null.
        String appKey = ai.metaData.getString("APM_APP_KEY", null);
        if (appKey == null) {
            throw new IllegalArgumentException("App key must not be null.");
        }
        String channel = ai.metaData.getString("APM_CHANNEL", null);
        String password = ai.metaData.getString("APM_PASSWORD", null);
        if (password == null) {
            throw new IllegalArgumentException("Password must not be null.");
        }
        String rsaKey = ai.metaData.getString("APM_RSA_KEY", null);
        if (rsaKey == null) {
            throw new IllegalArgumentException("Rsa key must not be null.");
        }
        // An absent key and an explicit 0 both read as 0 and are rejected the same way.
        int appVersion = ai.metaData.getInt("APM_VERSION", 0);
        if (appVersion == 0) {
            throw new IllegalArgumentException("Version must not be set.");
        }

        int versionCode = 0;

        if (pi != null) {
            versionCode = pi.versionCode; // 项目实际版本号
        }
        // The constructor receives the raw manifest key and formats it itself.
        ApmConfig config = new ApmConfig(appKey, rsaKey, password);
        config.setVersionCode(versionCode);
        config.setAppVersion(appVersion);
        config.setChannel(channel);
        return config;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getRsaKey() {
        return rsaKey;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setRsaKey(String rsaKey) {
        this.rsaKey = rsaKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return channel;
    }
}
