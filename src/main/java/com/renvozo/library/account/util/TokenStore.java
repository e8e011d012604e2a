/*
 * Persists login tokens per client and serves them back. The save methods encode access and
 * refresh tokens with SecretEncoder and write them, with their expiry times, into ACCOUNT_TABLE.
 * saveAccessToken and saveRefreshedToken also update the SSO cache and push the plain token to
 * WebAuthManager; saveRefreshedClientToken updates only the SSO cache. loadLoginBean decodes the
 * same keys into its cached bean, which isBeanValid, needsRefresh and isTokenValid then judge for
 * callers such as TokenRefresher. removeClient and clearAll delete entries. loadAllClients and
 * saveAllClients keep a separate list of client ids, and clearToken and restoreToken work on keys
 * without a client id suffix.
 */
package com.renvozo.library.account.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountModuleClientBean;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.sso.AccountSSOBean;
import com.renvozo.library.account.sso.AccountSSOCache;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.account.webauth.WebAuthManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores per-client tokens in the ACCOUNT_TABLE preferences under keys suffixed with the client
 * id, and keeps one in-memory bean that is rebuilt after any write marks it dirty. The writes that
 * mark it and the load share one lock, so a load never caches what a write is replacing.
 */
public class TokenStore {

    /**
     * Starts true and is set by each synchronized write that gets past its checks. Only
     * loadLoginBean clears it, and only on its dirty-rebuild branch.
     */
    private static volatile boolean cacheDirty = true;
    /**
     * A single bean shared by all clients, not one per client id. Callers get this instance
     * itself. A rebuild replaces it with a new object, so a bean held from earlier keeps its old
     * values.
     */
    private static volatile AccountSdkLoginConnectBean cachedLoginBean;
    /**
     * The last client id passed to saveAccessToken or loadLoginBean.
     */
    private static String currentClientId;

    /**
     * Encodes when isPrivate is true; loads call it with false to decode. Empty input comes back
     * empty and null comes back null, so an absent token never turns into SecretEncoder's null
     * result for empty text.
     */
    private static String encryptValue(String value, boolean isPrivate) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return SecretEncoder.encode(value, isPrivate);
    }

    /**
     * Clears every key in ACCOUNT_TABLE for all clients, then the SSO uuid and the WebAuth
     * cookies. The client id list in ACCOUNT_CLINETS_INFO_TABLE is not touched.
     */
    public static synchronized void clearAll() {
        cacheDirty = true;
        final SharedPreferences preferences =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        AccountSSOCache.clearUuid();
        WebAuthManager.getInstance().clearCookies();
    }

    /**
     * 缓存登录结果，同时包括各个client_id的信息。
     *
     * @param bean     包含全部信息，如果一个client_id，就只是当前client_id的信息，如果包含全部client_id，
     *                 就是全部client_id的信息
     * @param clientId 当前操作的client_id
     */
    public static synchronized void saveAccessToken(@NonNull AccountSdkLoginConnectBean bean, String clientId) {
        // Marked before anything is written. loadLoginBean holds the same lock, so it cannot
        // rebuild until this method returns.
        cacheDirty = true;
        AccountSdkLog.debug("keepAccessToken start:" + clientId);
        final SharedPreferences preferences =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        final List<AccountModuleClientBean> allClientInfo = bean.getModuleClients();
        // When module clients are present, the main client's keys are filled from the bean's own
        // top-level tokens. They are stored under AccountSdk.readClientId(), not under the
        // clientId argument.
        if (allClientInfo != null && !allClientInfo.isEmpty()) { // 包含多个 client_id，先缓存主 client_id 的信息
            final String mainClientId = AccountSdk.readClientId();
            final String mainToken = encryptValue(bean.getAccess_token(), true);
            editor.putString("PREFERENCES_KEY_TOKEN_" + mainClientId, mainToken);
            final String mainRefreshToken = encryptValue(bean.getRefresh_token(), true);
            editor.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + mainClientId, mainRefreshToken);
            editor.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + mainClientId, bean.getRefresh_expires_at());
            editor.putLong("PREFERENCES_KEY_EXPIRES_" + mainClientId, bean.getExpires_at());
            editor.putLong("PREFERENCES_KEY_REFRESH_TIME_" + mainClientId, bean.getRefresh_time());

            // Suggested info, user and uid are shared keys with no client suffix, so the latest
            // save overwrites them for every client.
            editor.putString("PREFERENCES_KEY_SUGGEST_INFO", bean.getSuggested_info_ex());
            editor.putString("PREFERENCES_KEY_USER", bean.getUser_ex());
            editor.putString("PREFERENCES_KEY_UID", bean.getId_ex());

            final AccountSSOBean ssoBean = new AccountSSOBean();
            // The SSO cache receives the already encoded token and an encoded main client id, not
            // plain values.
            ssoBean.setAccess_token(mainToken);
            ssoBean.setClient_id(encryptValue(AccountSdk.readClientId(), true));
            AccountSSOCache.saveBean(ssoBean);
            // The sync runs before the loop, so WebAuth gets the main client's token even if the
            // loop then rewrites the bean for another clientId.
            WebAuthManager.getInstance().syncToken(bean.getAccess_token(), bean.getExpires_at());

            for (int i = 0; i < allClientInfo.size(); i++) { // 依次缓存各个 client_id, 并处理当前 Bean 和 clientId 对应的 Module
                final AccountModuleClientBean clientInfo = allClientInfo.get(i);
                // This local shadows the static currentClientId; the static field is assigned only
                // after apply. If a module's id equals the main id, these puts replace the main
                // values written above, because within one editor the later put of a key wins.
                final String currentClientId = clientInfo.getClient_id();
                final String accessToken = encryptValue(clientInfo.getAccess_token(), true);
                editor.putString("PREFERENCES_KEY_TOKEN_" + currentClientId, accessToken);
                final String refreshToken = encryptValue(clientInfo.getRefresh_token(), true);
                editor.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + currentClientId, refreshToken);
                editor.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + currentClientId,
                        clientInfo.getRefresh_expires_at());
                editor.putLong("PREFERENCES_KEY_EXPIRES_" + currentClientId, clientInfo.getExpires_at());
                editor.putLong("PREFERENCES_KEY_REFRESH_TIME_" + currentClientId, clientInfo.getRefresh_time());

                // 用当前 client_id 的信息更新 bean
                if (currentClientId.equals(clientId)) {
                    bean.setAccess_token(clientInfo.getAccess_token());
                    bean.setRefresh_token(clientInfo.getRefresh_token());
                    bean.setExpires_at(clientInfo.getExpires_at());
                    bean.setRefresh_expires_at(clientInfo.getRefresh_expires_at());
                    bean.setRefresh_time(clientInfo.getRefresh_time());
                }
            }
        } else { // 单级登录只有一个client_id
            final String accessToken = encryptValue(bean.getAccess_token(), true);
            editor.putString("PREFERENCES_KEY_TOKEN_" + clientId, accessToken);
            final String refreshToken = encryptValue(bean.getRefresh_token(), true);
            editor.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + clientId, refreshToken);
            editor.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + clientId, bean.getRefresh_expires_at());
            editor.putLong("PREFERENCES_KEY_EXPIRES_" + clientId, bean.getExpires_at());
            editor.putLong("PREFERENCES_KEY_REFRESH_TIME_" + clientId, bean.getRefresh_time());

            // Shared user fields are written only when saving for the main client, so a sub-client
            // login leaves them as they were.
            if (clientId != null && clientId.equals(AccountSdk.readClientId())) {
                editor.putString("PREFERENCES_KEY_SUGGEST_INFO", bean.getSuggested_info_ex());
                editor.putString("PREFERENCES_KEY_USER", bean.getUser_ex());
                editor.putString("PREFERENCES_KEY_UID", bean.getId_ex());
            }

            final AccountSSOBean ssoBean = new AccountSSOBean();
            // Here the SSO token is this clientId's encoded token, while the SSO client id is
            // still the main one.
            ssoBean.setAccess_token(accessToken);
            ssoBean.setClient_id(encryptValue(AccountSdk.readClientId(), true));
            AccountSSOCache.saveBean(ssoBean);
            WebAuthManager.getInstance().syncToken(bean.getAccess_token(), bean.getExpires_at());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a loadLoginBean right after this sees the new values.
        editor.apply();
        currentClientId = clientId;
        AccountSdkLog.debug("keepAccessToken end:" + clientId);
    }

    /**
     * Marks the cache dirty even for a null id, which then changes nothing else.
     */
    public static synchronized void removeClient(String clientId) {
        cacheDirty = true;
        if (clientId != null) {
            final SharedPreferences preferences =
                    BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();
            // 主 client_id 清空全部，其他 client_id 只删除自己的数据
            if (clientId.equals(AccountSdk.readClientId())) {
                editor.clear();
            } else {
                editor.remove("PREFERENCES_KEY_TOKEN_" + clientId);
                editor.remove("PREFERENCES_KEY_REFRESH_TOKEN_" + clientId);
                editor.remove("PREFERENCES_KEY_REFRESH_EXPIRES_" + clientId);
                editor.remove("PREFERENCES_KEY_EXPIRES_" + clientId);
                editor.remove("PREFERENCES_KEY_REFRESH_TIME_" + clientId);
            }
            editor.apply();

            if (clientId.equals(AccountSdk.readClientId())) {
                AccountSSOCache.clearUuid();
                WebAuthManager.getInstance().clearCookies();
            }
        }

    }


    /**
     * 需要对 ArrayList 进行读取时调用此方法
     */
    public static ArrayList loadAllClients() {
        // Returns a new list, so callers may change it without touching the stored set. With
        // nothing stored the list is empty, and its order is whatever the set's iteration gives.
        final SharedPreferences loadPreferences =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_CLINETS_INFO_TABLE", Context.MODE_PRIVATE);
        final Set<String> clientsSet = loadPreferences.getStringSet("PREFERENCES_KEY_ALL_CLIENTS", null);
        if (clientsSet != null) {
            final ArrayList<String> list = new ArrayList<>(clientsSet);
            return list;
        }
        return new ArrayList<>();

    }

    /**
     * 需要对 ArrayList 进行存储时调用此方法
     */
    public static void saveAllClients(ArrayList clientList) {
        if (clientList == null) {
            return;
        }
        // Copying into a set drops duplicates, so [a, a, b] is stored as two ids. The stored set
        // is replaced as a whole, not merged.
        final Set<String> clientsSet = new HashSet<>(clientList);
        final SharedPreferences preferences =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_CLINETS_INFO_TABLE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("PREFERENCES_KEY_ALL_CLIENTS", clientsSet);
        editor.apply();
    }

    /**
     * Checks only that an access token is present; expiry is left to needsRefresh.
     */
    public static boolean isBeanValid(AccountSdkLoginConnectBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.getAccess_token())) {
            return true;
        }
        return false;
    }

    /**
     * Reads the unsuffixed keys, which in this class only clearToken writes. Values are returned
     * as stored, without decoding, and the cache is not touched. An empty token gives null.
     */
    public static AccountSdkLoginConnectBean restoreToken() {
        final SharedPreferences preferences =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
        final String mainToken = preferences.getString("PREFERENCES_KEY_TOKEN", "");
        if (TextUtils.isEmpty(mainToken)) {
            AccountSdkLog.debug("No need to restore");
            return null;
        }

        final AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token(mainToken);

        final String refreshToken = preferences.getString("PREFERENCES_KEY_REFRESH_TOKEN", "");
        bean.setRefresh_token(refreshToken);

        final long refreshExpires = preferences.getLong("PREFERENCES_KEY_REFRESH_EXPIRES", 0);
        bean.setRefresh_expires_at(refreshExpires);

        final long expiresAt = preferences.getLong("PREFERENCES_KEY_EXPIRES", 0);
        bean.setExpires_at(expiresAt);

        final String suggestInfo = preferences.getString("PREFERENCES_KEY_SUGGEST_INFO", "");
        bean.setSuggested_info_ex(suggestInfo);

        final String userInfo = preferences.getString("PREFERENCES_KEY_USER", "");
        bean.setUser_ex(userInfo);

        final String uid = preferences.getString("PREFERENCES_KEY_UID", "");
        bean.setId_ex(uid);

        return bean;
    }

    /**
     * Builds the bean from the keys for clientId. cacheDirty starts true and the first-use branch
     * leaves it set, so the first two calls both read preferences. After that the cached bean is
     * returned, for any clientId, until a write marks it dirty.
     */
    public static synchronized AccountSdkLoginConnectBean loadLoginBean(String clientId) {
        // 初始化缓存对象
        if (cachedLoginBean == null) {
            cachedLoginBean = new AccountSdkLoginConnectBean();
        } else if (cacheDirty) {
            // 如果缓存不可用或者已被更改，释放原有缓存对象，同时读取最新的缓存
            cachedLoginBean = new AccountSdkLoginConnectBean();
            cacheDirty = false;
        } else {
            return cachedLoginBean;
        }

        // Compares references, but since it assigns only when they differ, the effect is the same
        // as always assigning.
        if (clientId != currentClientId) {
            currentClientId = clientId;
        }

        final SharedPreferences preferences =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);

        final String token = preferences.getString("PREFERENCES_KEY_TOKEN_" + clientId, "");
        // Passing false decodes. A value that fails to decode becomes null through SecretEncoder,
        // and isBeanValid then reports no token.
        final String decToken = encryptValue(token, false);
        cachedLoginBean.setAccess_token(decToken);

        final String refreshToken = preferences.getString("PREFERENCES_KEY_REFRESH_TOKEN_" + clientId, "");
        final String decRefreshToken = encryptValue(refreshToken, false);
        cachedLoginBean.setRefresh_token(decRefreshToken);
        final long refreshExpires = preferences.getLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + clientId, 0);
        cachedLoginBean.setRefresh_expires_at(refreshExpires);

        final long expiresAt = preferences.getLong("PREFERENCES_KEY_EXPIRES_" + clientId, 0);
        cachedLoginBean.setExpires_at(expiresAt);

        // A missing refresh time defaults to 86400. needsRefresh reads a non-zero refresh time as
        // a deadline in epoch seconds, and 86400 minus the current seconds is negative, so such a
        // token is treated as due for refresh.
        final long refreshTime = preferences.getLong("PREFERENCES_KEY_REFRESH_TIME_" + clientId, 24 * 3600);
        cachedLoginBean.setRefresh_time(refreshTime);

        final String suggestInfo = preferences.getString("PREFERENCES_KEY_SUGGEST_INFO", "");
        cachedLoginBean.setSuggested_info_ex(suggestInfo);

        final String userInfo = preferences.getString("PREFERENCES_KEY_USER", "");
        cachedLoginBean.setUser_ex(userInfo);

        final String uid = preferences.getString("PREFERENCES_KEY_UID", "");
        cachedLoginBean.setId_ex(uid);

        return cachedLoginBean;
    }

    /**
     * 缓存刷新后的 token 信息。
     *
     * @param loginBean 刷新后的 token 信息
     * @param clientId  当前操作的client_id
     */
    public static synchronized void saveRefreshedToken(@NonNull AccountSdkLoginConnectBean loginBean, String clientId) {
        // Writes only the five token keys of clientId; shared user fields and other clients are
        // untouched.
        cacheDirty = true;
        AccountSdkLog.debug("refreshAccessToken start:" + clientId);
        final SharedPreferences preferences =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        final String accessToken = encryptValue(loginBean.getAccess_token(), true);
        editor.putString("PREFERENCES_KEY_TOKEN_" + clientId, accessToken);
        final String refreshToken = encryptValue(loginBean.getRefresh_token(), true);
        editor.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + clientId, refreshToken);
        editor.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + clientId, loginBean.getRefresh_expires_at());
        editor.putLong("PREFERENCES_KEY_EXPIRES_" + clientId, loginBean.getExpires_at());
        editor.putLong("PREFERENCES_KEY_REFRESH_TIME_" + clientId, loginBean.getRefresh_time());
        editor.apply();

        final AccountSSOBean ssoBean = new AccountSSOBean();
        ssoBean.setAccess_token(accessToken);
        ssoBean.setClient_id(encryptValue(AccountSdk.readClientId(), true));
        AccountSSOCache.saveBean(ssoBean);
        // WebAuth gets the plain token, while the SSO cache got the encoded one.
        WebAuthManager.getInstance().syncToken(loginBean.getAccess_token(), loginBean.getExpires_at());
        AccountSdkLog.debug("refreshAccessToken end:" + clientId);
    }

    /**
     * Times are in seconds. When refresh_time is set, refresh once it has passed: refresh_time
     * 1000 with now at 1001 gives -1, so true. Without it, refresh when fewer than 86400 seconds
     * remain before expires_at: 3600 left gives true, and expires_at 0 also gives true. A null
     * bean gives false.
     */
    public static boolean needsRefresh(AccountSdkLoginConnectBean bean) {
        if (bean != null) {
            if (bean.getRefresh_time() != 0) {
                if (bean.getRefresh_time() - System.currentTimeMillis() / 1000L < 0) {
                    return true;
                }
            } else if (bean.getExpires_at() - System.currentTimeMillis() / 1000L < 24 * 3600) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blanks only the unsuffixed token that restoreToken reads, so restoreToken then returns null.
     * Per-client tokens stay as they are, and the cache is not marked dirty.
     */
    public static void clearToken() {
        final SharedPreferences preferences =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PREFERENCES_KEY_TOKEN", "");
        editor.apply();
    }

    /**
     * 缓存各子 ClientId 对应的 Token 信息
     */
    public static synchronized void saveRefreshedClientToken(@NonNull AccountSdkLoginConnectBean loginBean, String clientId) {
        // An empty access token writes nothing and leaves the cache as it was, unlike
        // saveClientToken.
        if (TextUtils.isEmpty(loginBean.getAccess_token())) {
            return;
        }

        cacheDirty = true;

        AccountSdkLog.debug("refreshAccessToken start:" + clientId);
        final SharedPreferences preferences =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        final String accessToken = encryptValue(loginBean.getAccess_token(), true);
        editor.putString("PREFERENCES_KEY_TOKEN_" + clientId, accessToken);
        final String refreshToken = encryptValue(loginBean.getRefresh_token(), true);
        editor.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + clientId, refreshToken);
        editor.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + clientId, loginBean.getRefresh_expires_at());
        editor.putLong("PREFERENCES_KEY_EXPIRES_" + clientId, loginBean.getExpires_at());
        editor.putLong("PREFERENCES_KEY_REFRESH_TIME_" + clientId, loginBean.getRefresh_time());
        editor.apply();

        // Updates the SSO cache but, unlike saveRefreshedToken, does not sync WebAuthManager.
        final AccountSSOBean ssoBean = new AccountSSOBean();
        ssoBean.setAccess_token(accessToken);
        ssoBean.setClient_id(encryptValue(AccountSdk.readClientId(), true));
        AccountSSOCache.saveBean(ssoBean);
        AccountSdkLog.debug("refreshAccessToken end:" + clientId);
    }

    /**
     * 保存各子 ClientId 对应的 Token 信息
     */
    public static synchronized void saveClientToken(@NonNull AccountSdkLoginConnectBean loginBean, String clientId) {
        // Writes no refresh time, so an earlier stored value for clientId stays, or else
        // loadLoginBean falls back to 86400. There is no SSO or WebAuth update and no empty-token
        // check.
        cacheDirty = true;
        AccountSdkLog.debug("refreshAccessToken start:" + clientId);
        final SharedPreferences preferences =
                BaseApplication.getApplication().getSharedPreferences("ACCOUNT_TABLE", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        final String accessToken = encryptValue(loginBean.getAccess_token(), true);
        editor.putString("PREFERENCES_KEY_TOKEN_" + clientId, accessToken);
        final String refreshToken = encryptValue(loginBean.getRefresh_token(), true);
        editor.putString("PREFERENCES_KEY_REFRESH_TOKEN_" + clientId, refreshToken);
        editor.putLong("PREFERENCES_KEY_REFRESH_EXPIRES_" + clientId, loginBean.getRefresh_expires_at());
        editor.putLong("PREFERENCES_KEY_EXPIRES_" + clientId, loginBean.getExpires_at());
        editor.apply();
        AccountSdkLog.debug("refreshAccessToken end:" + clientId);
    }

    /**
     * Loads through the cache, so the bean is never null. The expiry comparison only feeds the
     * debug log; the result is true exactly when the access token is non-empty.
     */
    public static boolean isTokenValid(String clientId) {
        final AccountSdkLoginConnectBean bean = TokenStore.loadLoginBean(clientId);

        boolean isValid = false;
        if (System.currentTimeMillis() / 1000L < bean.getExpires_at()) {
            isValid = true;
        }
        AccountSdkLog.debug("oauth " + System.currentTimeMillis() + " " + bean.getExpires_at() + " " + isValid);

        if (!TextUtils.isEmpty(bean.getAccess_token())) {
            return true;
        }

        return false;
    }
}
