/*
 * Holds one module client's id, access and refresh tokens and their times as plain fields with
 * getter and setter pairs. Unset strings read as null and unset times as 0.
 */
package com.renvozo.library.account.bean;

/**
 * Tokens of one module client, as the login reply lists them under module_client_token.
 */
public class AccountModuleClientBean {
    private String client_id;
    private String access_token;
    private String refresh_token;
    /**
     * expires_at and refresh_expires_at are plain longs. Nothing here compares them with the
     * clock, so callers decide when a token counts as expired.
     */
    private long expires_at;
    private long refresh_expires_at;
    /**
     * refresh_time has a getter but no setter, so no method here changes it.
     */
    private long refresh_time;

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

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }

    public long getRefresh_expires_at() {
        return refresh_expires_at;
    }

    public void setRefresh_expires_at(long refresh_expires_at) {
        this.refresh_expires_at = refresh_expires_at;
    }

    public long getRefresh_time() {
        return refresh_time;
    }
}
