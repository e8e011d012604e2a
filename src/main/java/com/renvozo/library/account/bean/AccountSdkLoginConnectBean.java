/*
 * Keeps one login's tokens, times and related raw strings together so they can be read and
 * replaced piece by piece. Setters exist for the token fields, the three _ex strings and the
 * module client list.
 */
package com.renvozo.library.account.bean;

import java.util.List;

/**
 * A login: its tokens and their times (epoch seconds), the platform used, and the user, suggested profile and module client tokens of the reply.
 */
public class AccountSdkLoginConnectBean {
    /**
     * client_id, platform and is_register have getters but no setters, so code using these methods
     * can only read them.
     */
    private String client_id;
    private String platform;
    private String access_token;
    private long expires_at;
    private String refresh_token;
    private long refresh_expires_at;
    private long refresh_time;
    /**
     * An int rather than a boolean, 0 when never set.
     */
    private int is_register;
    private String id_ex;
    private String user_ex;
    private String suggested_info_ex;
    /**
     * Stored by reference as passed to setModuleClients and returned the same way, so changes to
     * the list show through. It may be null.
     */
    private List<AccountModuleClientBean> moduleClients;

    public String getClient_id() {
        return client_id;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAccess_token() {
        return access_token;
    }

    /**
     * Each token setter changes only its own field. Replacing the access token does not touch
     * expires_at, so a caller renewing the token has to set expires_at as well to keep them
     * matched.
     */
    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public long getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(long expires_at) {
        this.expires_at = expires_at;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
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

    /**
     * Unlike AccountModuleClientBean, this class lets refresh_time be rewritten after creation.
     */
    public void setRefresh_time(long refresh_time) {
        this.refresh_time = refresh_time;
    }

    public int getIs_register() {
        return is_register;
    }

    public String getId_ex() {
        return id_ex;
    }

    public void setId_ex(String id_ex) {
        this.id_ex = id_ex;
    }

    public String getUser_ex() {
        return user_ex;
    }

    public void setUser_ex(String user_ex) {
        this.user_ex = user_ex;
    }

    public String getSuggested_info_ex() {
        return suggested_info_ex;
    }

    public void setSuggested_info_ex(String suggested_info_ex) {
        this.suggested_info_ex = suggested_info_ex;
    }

    public List<AccountModuleClientBean> getModuleClients() {
        return moduleClients;
    }

    public void setModuleClients(List<AccountModuleClientBean> moduleClients) {
        this.moduleClients = moduleClients;
    }
}
