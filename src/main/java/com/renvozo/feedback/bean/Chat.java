/*
 * Holds one message of the feedback chat as a mutable data object: owner uid, text, source role,
 * time, send-failure flag, image link, image flag and upload state. Every field is read and
 * written through a paired getter and setter, with no checks and no shared state.
 */
package com.renvozo.feedback.bean;

public class Chat extends BaseBean {
    /**
     * Boxed Float, so it stays null until set.
     */
    private Float id;
    /**
     * 消息所属用户的 uid
     */
    private String uid;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 消息来源角色
     */
    private Integer role;
    /**
     * 消息时间
     */
    private String time;
    /**
     * 消息是否发送失败
     */
    private Boolean chatFail;
    /**
     * 用户反馈后图片消息的图片链接
     */
    private String image;
    /**
     * 用户反馈图片消息的标志位
     */
    private Integer hasimg;
    /**
     * 上传状态
     */
    private Integer uploadState;
    /**
     * The only primitive field, so a Chat built with the no-argument constructor reads false here
     * while every other getter returns null until its setter is called.
     */
    private boolean isMeiYin;

    public Chat() {
    }

    /**
     * Copies each argument straight into its field without validation, so null arguments are
     * stored as given.
     */
    public Chat(Float id, String uid, String content, Integer role, String time, Boolean chatFail, String image, Integer hasimg, Integer uploadState, boolean isMeiYin) {
        this.id = id;
        this.uid = uid;
        this.content = content;
        this.role = role;
        this.time = time;
        this.chatFail = chatFail;
        this.image = image;
        this.hasimg = hasimg;
        this.uploadState = uploadState;
        this.isMeiYin = isMeiYin;
    }

    public Boolean getChatFail() {
        return this.chatFail;
    }

    public String getContent() {
        return this.content;
    }

    public Integer getHasimg() {
        return this.hasimg;
    }

    public Float getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    /**
     * Returns the primitive flag, so unlike the other getters it never yields null.
     */
    public boolean getIsMeiYin() {
        return this.isMeiYin;
    }

    public Integer getRole() {
        return this.role;
    }

    public String getTime() {
        return this.time;
    }

    public String getUid() {
        return this.uid;
    }

    public Integer getUploadState() {
        return this.uploadState;
    }

    public void setChatFail(Boolean chatFail) {
        this.chatFail = chatFail;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHasimg(Integer hasimg) {
        this.hasimg = hasimg;
    }

    public void setId(Float id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsMeiYin(boolean isMeiYin) {
        this.isMeiYin = isMeiYin;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUploadState(Integer uploadState) {
        this.uploadState = uploadState;
    }
}
