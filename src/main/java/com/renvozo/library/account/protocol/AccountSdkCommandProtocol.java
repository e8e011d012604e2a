/*
 * Maps each host string sent by web-page JavaScript commands to a handler class, and lazily
 * creates one handler instance per constant. A caller resolves a host with setHost, then calls
 * getSchemeProcessor to get the cached handler. Because enum constants are singletons, that
 * instance and any listener it holds live for the whole process. clearCallBack walks every
 * constant and clears listeners on handlers already created, so it belongs where the hosting
 * screen goes away.
 */
package com.renvozo.library.account.protocol;

import android.support.annotation.Nullable;

public enum AccountSdkCommandProtocol {
    LOGIN_AUTHORIZATION("accountLoginAuth", AccountSdkJsFunLoginAuth.class),
    LOGIN_CONNECTED("accountLoginConnect", AccountSdkJsFunLoginConnected.class),
    WEBVIEW_TITLE("accountSetWebViewTitle", AccountSdkJsFunWebViewTitle.class),
    LOGIN_CLOSE_WEBVIEW("accountCloseWebView", CloseActivityHandler.class),
    LOGOUT("accountLogout", AccountClearHandler.class),
    REFRESH_TOKEN("accountRefreshAccessToken", AccountSdkJsFunRefreshToken.class),
    SELECT_COUNTRY_CODE("accountSelectCountryCallingCodes", AccountSdkJsFunSelectCountryCodes.class),
    SELECT_REGION("accountSelectRegion", AccountSdkJsFunSelectRegion.class),
    SELECT_DATE("accountSelectDate", AccountSdkJsFunSelectDate.class),
    RELOGIN("accountRelogin", AccountExitHandler.class),
    THIRD_AUTH_FAILED("accountThirdPartyAccountAuthFailed", AccountSdkJsThirdAuthFaild.class),
    SHOW_WEBVIEW("accountNeedShowWebView", WebViewTransCloseHandler.class),
    JS_BACK("accountBacking", AccountSdkJsBackContinue.class),
    SAFETY_VERIFIED("accountSafetyVerified", AccountSdkJsSafetyVerified.class),
    SAFETY_VERIFIED_SUBMITED("accountSafetyVerifiySubmited", AccountSdkJsSafetyVerifiySubmited.class),
    SAFETY_VERIFIED_IGNORED("accountSafetyVerifyUserIgnored", LoginOpenHandler.class),
    ACCOUNT_NOTICE("accountNotice", AccountSdkJsFunAccountNotice.class),
    ACCOUNT_UNBIND_PLATFORM("accountThirdPartyAccountUnbind", AccountSdkThirdPartyAccountUnbind.class),
    ACCOUNT_READY_SHOW_WEBVIEW("accountReadyShowWebView", ReturnHandler.class),
    ACCOUNT_OPEN_ZM_CERT("accountOpenZmxy", AccountSdkJsOpenZMCert.class);

    /**
     * Host string matched ignoring case by setHost; fixed for each constant.
     */
    private String mHost;
    /**
     * Cached handler, null until getSchemeProcessor first creates one; shared by every caller of
     * this constant.
     */
    private BaseJsHandler mSchemeProcessor;
    private Class<? extends BaseJsHandler> mSchemeProcessorCls;

    AccountSdkCommandProtocol(String host, Class<? extends BaseJsHandler> clz) {
        mHost = host;
        mSchemeProcessorCls = clz;
    }

    public static void clearCallBack() {
        for (AccountSdkCommandProtocol protocol : AccountSdkCommandProtocol
                .values()) {
            protocol.unbindCallBack();
        }
    }

    /**
     * Returns the constant whose host equals the argument ignoring case, e.g. "ACCOUNTLOGOUT"
     * gives LOGOUT, or null when none matches; it changes no state.
     */
    public static AccountSdkCommandProtocol setHost(String host) {
        for (AccountSdkCommandProtocol protocol : AccountSdkCommandProtocol
                .values()) {
            if (protocol.mHost.toLowerCase().equals(host.toLowerCase())) {
                return protocol;
            }
        }
        return null;
    }

    @Nullable
    public BaseJsHandler getSchemeProcessor() {
        // Reuses the handler built earlier, so a listener set on it stays in place between
        // commands.
        if (null != mSchemeProcessor) {
            return mSchemeProcessor;
        }
        if (null != mSchemeProcessorCls) {
            try {
                // Needs a public no-argument constructor; if creation throws, the field stays
                // null, null is returned, and creation is tried again on the next call.
                mSchemeProcessor = mSchemeProcessorCls.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSchemeProcessor;
    }

    /**
     * Handlers never created are skipped, so no instance is made just to clear it.
     */
    public void unbindCallBack() {
        if (null != mSchemeProcessor) {
            mSchemeProcessor.clearListener();
        }
    }

}
