/*
 * Wraps the A/B testing SDK behind static helpers and shared static state. initAbSdk configures
 * the SDK once, under a class lock, then registers a result callback and requests codes.
 * isAbEnabled runs that setup lazily, so an option can be queried first; when the SDK does not
 * place the device in a test, it falls back to AppSettings for the option's code. Each SDK result
 * sets abReady and is forwarded to every listener.
 */
package com.renvozo.meitupic.framework.abtest;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.abtesting.AbConfig;
import com.renvozo.library.abtesting.CodeProvider;
import com.renvozo.library.abtesting.StringCallback;
import com.renvozo.library.analytics.AnalyticsAgent;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.secret.MtSecret;
import com.renvozo.util.prefs.SharedPrefs;

import java.util.HashSet;
import java.util.Set;

public final class AbTestManager {
    /**
     * Becomes true on the first SDK result callback; nothing shown resets it.
     */
    public static boolean abReady = false;

    public static interface AbTestListener {
        void onAbChanged(String abKey);
    }

    public static String abKey = null;

    /**
     * A HashSet, so adding the same listener twice keeps one entry; there is no removal.
     */
    private static Set<AbTestListener> listeners = new HashSet<AbTestListener>();

    public static boolean communityHidden = false;
    public static boolean communityEnabled = false;

    /**
     * Maps the communityABStatus preference onto the flags: 0 (the default passed in) leaves both
     * alone, 1 sets communityEnabled, 2 sets communityHidden, any other value changes nothing;
     * flags are never cleared here.
     */
    public static void applyCommunityStatus() {
        int status = SharedPrefs.getInt(BaseApplication.getApplication(), "communityABStatus", 0);
        switch (status) {
            case 0:
                return;
            case 1:
                communityEnabled = true;
                return;
            case 2:
                communityHidden = true;
            default:
                return;
        }
    }

    public static void addListener(@NonNull AbTestListener listener) {
        listeners.add(listener);
    }

    public static boolean isAbEnabled(@NonNull Context context, CodeProvider optionCode) {
        // Ensures the SDK is configured before it is queried.
        initAbSdk();

        boolean enabled = ABTestingManager.isInABTesting(context, optionCode);

        // Example for optionG: with no SDK membership, production returns
        // AppSettings.isCodeEnabled(697) and the test environment isCodeEnabled(370).
        if (!enabled) {
            // In the test environment the offline code is checked, otherwise the online code.
            int code = AppSettings.isTestEnv() ? optionCode.getOfflineCode() : optionCode.getOnlineCode();
            enabled = AppSettings.isCodeEnabled(code);
        }
        return enabled;
    }

    private static boolean initialized = false;

    // 加锁防止多次调用。
    public static void initAbSdk() {
        synchronized (AbTestManager.class) {
            // initialized is set last, still inside the lock, so a concurrent caller waits and
            // then skips this block.
            if (!initialized) {
                ABTestingManager.initWithConfig(BaseApplication.getApplication(), buildAbConfig());
                ABTestingManager.setDebug(false);
                // Registered before initAbAnalytics issues the code request.
                ABTestingManager.setCallback(new StringCallback() {

                    @Override
                    public void onResult(String abKey) {
                        abReady = true;
                        for (AbTestListener listener : listeners) {
                            listener.onAbChanged(abKey);
                        }
                    }
                });
                AnalyticsAgent.bindAbSdk(false);
                initAbAnalytics();
                initialized = true;
            }
        }
    }

    public static void initAbAnalytics() {
        ABTestingManager.requestCode(BaseApplication.getApplication(), false);
    }

    /**
     * Only clears the stored codes; it does not request new ones.
     */
    public static void refreshAbTests() {
        ABTestingManager.clearABTestingCodes(BaseApplication.getApplication());
    }

    public static boolean isAbTestEnabled() {
        // optionG holds an OptionD instance, so this checks code 697 online or 370 offline.
        return isAbEnabled(BaseApplication.getApplication(), AbTestOptions.optionG);
    }

    /**
     * Chooses key and app id by environment and passes each through MtSecret.ToolMtEncode before
     * building the config.
     */
    private static AbConfig buildAbConfig() {
        boolean IS_DEBUG = AppSettings.isTestEnv();

        String secretKey;
        // ＡＢ测试测试key
        if (IS_DEBUG) {
            secretKey =
                    "01010010001011101010100000101100110011110011011111"
                            + "100110000000000101110001010100101011010110111000100001111001000100101001010101";
        } else {
            secretKey =
                    "10111101001000010001010010001010100111101011100010"
                            + "101011101010110000100101110110100101010111001010010111010010111111101110010100";
        }
        secretKey = MtSecret.ToolMtEncode(secretKey, false);

        String appId;
        if (IS_DEBUG) {
            // ＡＢ测试测试id
            appId = "0110000001100110011001010011100010111100001100101100110010011011001111101000011101100100000111101001111100111110111001111100010001110000110011111001101110010111111100111101111111001001100100001011100001101101111011001001110001111100110111110001000001101110";
        } else {
            // ＡＢ测试正式id
            appId = "1110010000100111110000010011000111111000111000100001001101110101011111010111100100110100001001101111101101010000010000000010011000100000010010101101110111011000011110110110010110000101001010111100100000101001011100001000011100001100011110001110101000101000";
        }
        appId = MtSecret.ToolMtEncode(appId, false);

        AbConfig tmpConfig = new AbConfig(secretKey, appId, IS_DEBUG);
        tmpConfig.appKeyVersion = 1;
        tmpConfig.gid = AnalyticsAgent.getGid();
        tmpConfig.imei = DensityUtils.getImeiValue();

        // With a uid of 0, meituAccount keeps AbConfig's default.
        if (AccountHelper.getUid() != 0) {
            tmpConfig.meituAccount = String.valueOf(AccountHelper.getUid());
        }

        return tmpConfig;
    }
}
