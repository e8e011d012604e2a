/*
 * Carries an upload token with its key and expiry time, all held as plain strings, through getters
 * and setters.
 */
package com.renvozo.feedback.bean;

public class UploadTokenBean extends BaseBean {

    private String upload_token;
    private String key;
    private String expires_at;

    public UploadTokenBean() {
    }

    /**
     * Sets fields through the setters instead of direct assignment, so a subclass overriding a
     * setter also sees these values.
     */
    public UploadTokenBean(String uploadToken, String key, String expiresAt) {
        setUpload_token(uploadToken);
        setKey(key);
        setExpires_at(expiresAt);
    }


    public String getExpires_at() {
        return expires_at;
    }

    public String getKey() {
        return key;
    }

    public String getUpload_token() {
        return upload_token;
    }

    public void setExpires_at(String expires_at) {
        this.expires_at = expires_at;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setUpload_token(String upload_token) {
        this.upload_token = upload_token;
    }
}
