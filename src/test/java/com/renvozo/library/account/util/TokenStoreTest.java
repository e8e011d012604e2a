/*
 * Exercises TokenStore through saving, reading, single sign-on sharing, removal, overwriting and
 * refresh of a login. Logins come from the login helper with expiries measured from NOW in
 * seconds. Refresh tests point the static AccountUrlUtil.apiUrl at a LocalServer that answers a
 * fixed token-2 reply. They then poll the store until the refreshed token appears, restoring the
 * URL afterwards.
 */
package com.renvozo.library.account.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.http.LocalServer;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.sso.AccountSSOQuery;
import com.renvozo.library.account.sso.fetch.AccountSSOFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The login tokens kept on the device: stored, read back, shared for single sign-on, refreshed. */
@RunWith(RobolectricTestRunner.class)
public class TokenStoreTest {

    /**
     * Seconds since the epoch, taken once when the class loads; every expiry below is an offset
     * from it, for example NOW + 3600 for an hour.
     */
    private static final long NOW = System.currentTimeMillis() / 1000L;

    /**
     * The refresh token is "refresh-" plus the access token, so "token-1" pairs with
     * "refresh-token-1", which the tests check against the store and the refresh request.
     */
    private static AccountSdkLoginConnectBean login(String token, long expiresAt) {
        AccountSdkLoginConnectBean bean = new AccountSdkLoginConnectBean();
        bean.setAccess_token(token);
        bean.setRefresh_token("refresh-" + token);
        bean.setExpires_at(expiresAt);
        bean.setId_ex("42");
        return bean;
    }

    @Test
    public void aSavedLoginIsReadBackSharedAndRemoved() {
        String client = AccountSdk.getClientId();
        // Expires in 7 × 86400 = 604800 seconds, far enough ahead that needsRefresh answers false.
        TokenStore.saveAccessToken(login("token-1", NOW + 7 * 86400), client);

        AccountSdkLoginConnectBean stored = TokenStore.loadLoginBean(client);
        assertEquals("token-1", stored.getAccess_token());
        // MTAccount reads the same store, so the saved refresh token and id_ex "42" come back
        // through it.
        assertEquals("refresh-token-1", MTAccount.getRefreshToken());
        assertEquals("42", MTAccount.getUserId());
        assertTrue(TokenStore.isTokenValid(client));
        assertFalse(TokenStore.needsRefresh(stored));
        AccountSSOFetcher fetcher = new AccountSSOFetcher();
        // The SSO fetcher sees the saved login as its first query, and the bean it loads from that
        // query carries the same token.
        AccountSSOQuery query = fetcher.loadQueries().get(0);
        assertEquals("token-1", fetcher.loadBean(query).getAccess_token());

        TokenStore.removeClient(client);
        assertFalse(TokenStore.isTokenValid(client));
    }

    @Test
    public void aClientTokenSavedAfterALoadIsReadBack() {
        String client = AccountSdk.readClientId();
        TokenStore.saveAccessToken(login("token-1", NOW + 7 * 86400), client);
        assertEquals("token-1", TokenStore.loadLoginBean(client).getAccess_token());

        // saveClientToken replaces the stored login for the client, so the load returns token-3
        // instead of token-1.
        TokenStore.saveClientToken(login("token-3", NOW + 7 * 86400), client);
        assertEquals("token-3", TokenStore.loadLoginBean(client).getAccess_token());
    }

    @Test
    public void aLoginAboutToExpireIsRefreshedFromTheAccountServer() throws Exception {
        String client = AccountSdk.getClientId();
        // An expiry one hour ahead counts as due for refresh, while seven days ahead did not.
        assertTrue(TokenStore.needsRefresh(login("token-1", NOW + 3600)));
        List<String> requests = refreshAnHourBeforeExpiry(client);
        assertEquals("token-2", TokenStore.loadLoginBean(client).getAccess_token());
        assertTrue(requests.get(0).contains("refresh_token=refresh-token-1"));
    }

    @Test
    public void aModuleClientsLoginIsRefreshedUnderThatClient() throws Exception {
        refreshAnHourBeforeExpiry("module-client");
        assertEquals("token-2", TokenStore.loadLoginBean("module-client").getAccess_token());
    }

    /**
     * Saves a login of the client that expires in an hour and refreshes it from a local account
     * server that answers token-2; returns the requests the server got.
     */
    private static List<String> refreshAnHourBeforeExpiry(String client) throws Exception {
        // A success reply (meta code 0) with a new token pair that expires 30 days from NOW.
        String reply = "{\"meta\":{\"code\":0},\"response\":{\"access_token\":\"token-2\",\"refresh_token\":\"r2\","
                + "\"expires_at\":" + (NOW + 30 * 86400) + "}}";
        try (LocalServer server = new LocalServer().on(AccountUrlUtil.refreshTokenPath, LocalServer.text(200, reply))) {
            String api = AccountUrlUtil.apiUrl;
            // apiUrl is a static field, so it is swapped for the local server here and restored in
            // the finally block; otherwise later tests would keep calling the closed server.
            AccountUrlUtil.apiUrl = server.url("");
            try {
                TokenStore.saveAccessToken(login("token-1", NOW + 3600), client);
                TokenRefresher.refreshIfNeeded(client);
                // Polls up to 100 × 50 ms, about 5 seconds, of real time, and idles the main
                // looper each round, since the refresh can finish after refreshIfNeeded returns.
                for (int i = 0; i < 100 && !"token-2".equals(TokenStore.loadLoginBean(client).getAccess_token()); i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                return server.requests;
            } finally {
                AccountUrlUtil.apiUrl = api;
            }
        }
    }
}
