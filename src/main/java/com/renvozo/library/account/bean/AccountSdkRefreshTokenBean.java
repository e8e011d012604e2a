/*
 * Has getters only, for the two outer parts and all nested fields, so none of its methods change a
 * value.
 */
package com.renvozo.library.account.bean;

/**
 * Reply of the token refresh and grant requests: a meta part with the error, if any, and the new
 * tokens (times in epoch seconds).
 */
public class AccountSdkRefreshTokenBean {
    /**
     * Both parts are null until filled, so callers check them before reading code or tokens.
     */
    private MetaBean meta;
    private ResponseBean response;

    public MetaBean getMeta() {
        return meta;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class MetaBean {
        /**
         * code is 0, and msg and error are null, when unset.
         */
        private int code;
        private String msg;
        private String error;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getError() {
            return error;
        }
    }

    public static class ResponseBean {
        private String access_token;
        private long expires_at;
        private String refresh_token;
        private long refresh_expires_at;
        private long refresh_time;
        /**
         * need_phone is false unless the reply set it, and the times are 0 when missing.
         */
        private boolean need_phone;

        public String getAccess_token() {
            return access_token;
        }

        public long getExpires_at() {
            return expires_at;
        }

        public String getRefresh_token() {
            return refresh_token;
        }

        public long getRefresh_expires_at() {
            return refresh_expires_at;
        }

        public long getRefresh_time() {
            return refresh_time;
        }

        public boolean isNeed_phone() {
            return need_phone;
        }
    }
}
