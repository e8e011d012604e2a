/*
 * Static state shared by the whole process. The client id and secret fall back to the manifest
 * values whenever none was set. The environment and domain type pick one of six API addresses, and
 * the host's callbacks are kept for the account screens to read. Token and preference lookups are
 * handed to TokenStore and AccountPrefs.
 */
package com.renvozo.library.account.util;

import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.application.BaseApplication;

/**
 * Configuration of the account module: the host client (read from the manifest meta-data
 * ACCOUNT_CLIENT_ID / ACCOUNT_CLIENT_SECRET), the client currently logging in (a module may
 * switch it), the account server environment and the listeners of the host app.
 */
public class AccountSdk {

    /**
     * Look settings of the host app for the account screens; without one the defaults of
     * AccountSdkSettings apply.
     */
    public interface SdkCallback {
        boolean isMDTopBarEnabled();

        boolean isDividerShown();

        boolean isCloseButtonEnabled();

        int getBackgroundColorResId();

        int getTitleColorResId();

        int getLeftIconResId();

        int getLeftSubIconResId();

        boolean isHardwareAccelerationEnabled();

        boolean isLeftMenuHidden();

        int getLeftTextColorResId();

        int getLeftLayoutMargin();

        int getLeftMenuMargin();

        int getDividerColorResId();

        int getWebBackgroundColor();

        int getRootBackgroundColor();

        int getSearchBarBackground();

        int getSearchHintTextColor();

        int getMobileCodeTextColor();

        int getMobileNameTextColor();

        int getDividerColor();

        int getChildItemBackground();

        int getGroupBackgroundColor();

        int getGroupNameTextColor();

        int getCityIndexColorId();

        boolean isRegionDrillDownEnabled();

        int getCityIndexPreviewColorId();
    }

    /** 0 online, 1 pre-release, 2 beta. */
    private static int environment = 0;
    /** 0 the normal account domains, 1 the gray ones. */
    private static int domainType = 0;
    private static boolean debugEnabled = false;

    /**
     * Null means the manifest id is used; setClientId(null) returns to the host client.
     */
    private static String clientId;
    private static String clientSecret;

    private static SdkCallback sdkCallback;
    /**
     * Set by setLoginListener; null until then.
     */
    private static MTAccount.AccountSdkLoginFromWebListener loginListener;
    private static MTAccount.AccountSdkBindFromWebListener bindListener;
    private static MTAccount.MTAccountCallback accountListener;

    public static SdkCallback getSdkCallback() {
        return sdkCallback;
    }

    public static MTAccount.AccountSdkLoginFromWebListener getLoginListener() {
        return loginListener;
    }

    /** The host app answers the account page's third-party login requests through it. */
    public static void setLoginListener(MTAccount.AccountSdkLoginFromWebListener listener) {
        loginListener = listener;
    }

    public static MTAccount.AccountSdkBindFromWebListener getBindListener() {
        return bindListener;
    }

    public static MTAccount.MTAccountCallback getAccountListener() {
        return accountListener;
    }

    /**
     * True once BaseApplication holds an application, which readClientId and the other manifest
     * reads rely on.
     */
    public static boolean isReady() {
        return BaseApplication.getApplication() != null;
    }

    /** The host app's client id; empty when the manifest names none. */
    public static String readClientId() {
        String id = DeviceInfo.getMetaData(BaseApplication.getApplication(), "ACCOUNT_CLIENT_ID");
        // Normalised to an empty string, so isCurrentClient never compares against null.
        return id == null ? "" : id;
    }

    public static String readClientSecret() {
        // Returned as read, without the normalisation the id gets.
        return DeviceInfo.getMetaData(BaseApplication.getApplication(), "ACCOUNT_CLIENT_SECRET");
    }

    public static String getClientId() {
        // A module's id set through setClientId wins; otherwise the host's manifest id is used.
        return clientId != null ? clientId : readClientId();
    }

    public static void setClientId(String id) {
        clientId = id;
    }

    public static String getClientSecret() {
        return clientSecret != null ? clientSecret : readClientSecret();
    }

    public static void setClientSecret(String secret) {
        clientSecret = secret;
    }

    /** Whether the id is the host app's own client (not a module's). */
    public static boolean isCurrentClient(String id) {
        // Compared with the manifest id, not with getClientId, so a switched module client never
        // counts as current. Null is never equal, because readClientId always returns a string.
        return readClientId().equals(id);
    }

    public static String getAccessToken(String id) {
        // Reads the saved login of the given client, so the token depends on which id is passed.
        return TokenStore.loadLoginBean(id).getAccess_token();
    }

    public static String getClientTag() {
        return DeviceInfo.getMetaData(BaseApplication.getApplication(), "ACCOUNT_CLIENT_TAG");
    }

    public static String getVersion() {
        return "2.4.1.0";
    }

    public static int getEnvironment() {
        return environment;
    }

    public static int getDomainType() {
        return domainType;
    }

    public static String getEnvironmentUrl() {
        // Example: environment 2 with domainType 1 returns grayBetaApiUrl. Any environment other
        // than 1 or 2 falls to the online address.
        boolean gray = domainType == 1;
        switch (environment) {
            case 1:
                return gray ? AccountUrlUtil.grayPreApiUrl : AccountUrlUtil.preApiUrl;
            case 2:
                return gray ? AccountUrlUtil.grayBetaApiUrl : AccountUrlUtil.betaApiUrl;
            default:
                return gray ? AccountUrlUtil.grayApiUrl : AccountUrlUtil.apiUrl;
        }
    }

    /**
     * Reports debugEnabled, not whether the module is set up; isReady answers that.
     */
    public static boolean isEnabled() {
        return debugEnabled;
    }

    public static boolean isOverseas() {
        return AccountPrefs.isAbroad();
    }

    public static boolean isSandbox() {
        return AccountPrefs.isIdc();
    }

    /** Forgets the accounts that logged in on this device. */
    public static void refreshSettings() {
        AccountPrefs.clearUserHistory();
    }
}
