/*
 * Keeps one client's stored token fresh. refreshIfNeeded loads the bean from TokenStore and stops
 * if it has no access token. It starts an asynchronous refresh when TokenStore.needsRefresh says
 * so, and otherwise pushes the current token to WebAuthManager. refreshToken posts the stored
 * refresh token to the refresh endpoint. On a usable reply it writes the new tokens back through
 * TokenStore.saveRefreshedToken, which also syncs WebAuth; on some rejections it drops the
 * client's tokens instead. Results go to an optional RefreshCallback as a numeric code.
 */
package com.renvozo.library.account.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.bean.AccountSdkRefreshTokenBean;
import com.renvozo.library.account.webauth.WebAuthManager;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.ResponseCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在必要的时候刷新 token 的工具类
 */
public class TokenRefresher {

    /**
     * Codes used here: 10001 success, 10004 no refresh token, 10005 request failure, 10006
     * unreadable reply or exception. Any other code is the server's meta code.
     */
    public interface RefreshCallback {
        void onResult(int code, String msg);
    }

    /**
     * Only the missing refresh token case reports before returning. Every other outcome reaches
     * the callback later, from the ResponseCallback.
     */
    private static void refreshToken(@NonNull final AccountSdkLoginConnectBean bean, final String clientId,
                                     final RefreshCallback callback) {
        if (TextUtils.isEmpty(bean.getRefresh_token())) {
            AccountSdkLog.debug("refresh_token is null");
            if (callback != null) {
                callback.onResult(10004, "refresh_token is null");
            }
            return;
        }

        final HttpRequest request = new HttpRequest();
        request.setUrl(AccountSdk.getEnvironmentUrl() + AccountUrlUtil.refreshTokenPath);

        // The current access token goes both into this header and into addParamsToRequest; the
        // refresh token travels as a parameter.
        request.addHeader("Access-Token", bean.getAccess_token());

        HashMap<String, String> commonParams = AccountUrlUtil.getCommonParams();
        commonParams.put("refresh_token", bean.getRefresh_token());
        AccountUrlUtil.addParamsToRequest(request, false, bean.getAccess_token(), commonParams);
        HttpManager.getInstance().enqueueDefault(request, new ResponseCallback() {
            @Override
            public void onSuccess(int code, Map<String, List<String>> headers, String responseBody) {
                try {

                    final AccountSdkRefreshTokenBean tokenBean =
                            JsonUtil.fromJson(responseBody, AccountSdkRefreshTokenBean.class);
                    if (tokenBean == null) {
                        if (callback != null) {
                            callback.onResult(10006, "tokenBean is null");
                        }
                        return;
                    }

                    final AccountSdkRefreshTokenBean.ResponseBean responseBean = tokenBean.getResponse();
                    final AccountSdkRefreshTokenBean.MetaBean meta = tokenBean.getMeta();
                    // A reply counts as a failure when it has no response object, or when its meta
                    // carries a non-empty error. A response whose meta has an empty error goes on
                    // to be saved.
                    if (responseBean == null || (meta != null && !TextUtils.isEmpty(meta.getError()))) {
                        // 失败的几种情况
                        switch (meta.getCode()) {
                        // For these two server codes the stored tokens of the refreshed client are
                        // dropped, so later loads see no valid token.
                        case 10109:
                        case 10111:
                            TokenStore.removeClient(clientId);
                            break;
                        default:
                        }
                        if (callback != null) {
                            callback.onResult(meta.getCode(), meta.getMsg());
                        }
                        return;
                    }

                    // 刷新 Token 成功，保存数据
                    final AccountSdkLoginConnectBean loginConnectBean = new AccountSdkLoginConnectBean();
                    loginConnectBean.setAccess_token(responseBean.getAccess_token());
                    loginConnectBean.setExpires_at(responseBean.getExpires_at());
                    loginConnectBean.setRefresh_token(responseBean.getRefresh_token());
                    loginConnectBean.setRefresh_expires_at(responseBean.getRefresh_expires_at());
                    loginConnectBean.setRefresh_time(responseBean.getRefresh_time());
                    TokenStore.saveRefreshedToken(loginConnectBean, clientId);
                    if (callback != null) {
                        callback.onResult(10001, "get token success");
                    }

                } catch (Exception e) {
                    AccountSdkLog.error(e.toString());
                    if (callback != null) {
                        callback.onResult(10006, e.toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest request, Exception e) {
                AccountSdkLog.debug(e.toString());
                if (callback != null) {
                    callback.onResult(10005, e.toString());
                }
            }
        });

    }

    /**
     * Reuses TokenStore's cached bean unless a write has marked it dirty.
     */
    public static void refreshIfNeeded(String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            AccountSdkLog.debug("clientId is null, refresh token fail");
            return;
        }

        final AccountSdkLoginConnectBean bean = TokenStore.loadLoginBean(clientId);

        // token 不可用，不做任何处理
        if (!TokenStore.isBeanValid(bean)) {
            AccountSdkLog.debug("token is invalid");
            return;
        }

        // token 可用，需要刷新，启动刷新
        if (TokenStore.needsRefresh(bean)) {
            AccountSdkLog.debug("need refresh");
            // No callback is passed, so the outcome shows only in what TokenStore and
            // WebAuthManager end up holding.
            refreshToken(bean, clientId, null);
            return;
        }


        // token 可用，不需要刷新，同步到 WebAuth
        WebAuthManager.getInstance().syncToken(bean.getAccess_token(), bean.getExpires_at());
    }
}
