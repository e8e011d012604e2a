/*
 * Links one message, identified by its token and owner uid, to the local path of its image, along
 * with an upload state and a flag. It is a mutable data object read and written through paired
 * getters and setters.
 */
package com.renvozo.feedback.bean;

public class ChatFiled extends BaseBean {
    private Long id;
    /**
     * 消息所属用户的 uid
     */
    private String uid;
    /**
     * 消息的唯一标识
     */
    private String token;
    /**
     * 消息的图片本地路径
     */
    private String imagePath;
    /**
     * Boxed, so it is null until set; there is no default state.
     */
    private Integer uploadState;
    /**
     * Primitive, so it defaults to false on the no-argument constructor.
     */
    private boolean isMeiYin;

    public ChatFiled() {
    }

    /**
     * Assigns each argument directly, without checks; nulls are kept as passed.
     */
    public ChatFiled(Long id,String uid, String token, String imagePath, Integer uploadState, boolean isMeiYin) {
        this.id = id;
        this.uid = uid;
        this.token = token;
        this.imagePath = imagePath;
        this.uploadState = uploadState;
        this.isMeiYin = isMeiYin;
    }

    public Long getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean getIsMeiYin() {
        return isMeiYin;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public Integer getUploadState() {
        return uploadState;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIsMeiYin(boolean isMeiYin) {
        this.isMeiYin = isMeiYin;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUploadState(Integer uploadState) {
        this.uploadState = uploadState;
    }

}
