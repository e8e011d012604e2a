/*
 * Plain holder with getters and setters; AccountSSOCache writes it as JSON and AccountSSOFetcher
 * parses it back.
 */
package com.renvozo.library.account.sso;

/**
 * The login shared for single sign-on: the client id and access token, both stored encoded.
 */
public class AccountSSOBean {
    private String client_id;
    private String access_token;

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
