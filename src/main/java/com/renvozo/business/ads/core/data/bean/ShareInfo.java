/*
 * Mutable holder for share content: image, link, text, title and type strings, plus a
 * ShareCallback from MTCommandScriptListener. Every field starts as null, and the setters store
 * values without any checks.
 */
package com.renvozo.business.ads.core.data.bean;

import com.renvozo.webview.listener.MTCommandScriptListener;

/**
 * 分享的信息 bean
 *
 */
public final class ShareInfo extends BaseBean {

    private static final long serialVersionUID = 7911629946853766275L;

    /**
     * 分享回调
     */
    private MTCommandScriptListener.ShareCallback shareCallback;
    /**
     * 分享的图片
     */
    private String shareImage;
    /**
     * 分享的链接
     */
    private String shareLink;
    /**
     * 分享的文案
     */
    private String shareText;
    /**
     * 分享的标题
     */
    private String shareTitle;

    /**
     * 分享类型
     */
    private String type;

    /**
     * Returns the same callback reference that was set, or null if setShareCallback was never
     * called.
     */
    public MTCommandScriptListener.ShareCallback getShareCallback() {
        return shareCallback;
    }

    /**
     * Stores the reference as given; passing null clears any earlier callback.
     */
    public void setShareCallback(final MTCommandScriptListener.ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public String getShareImage() {
        return shareImage;
    }

    /**
     * An empty or null image string is stored as is, since nothing is validated here.
     */
    public void setShareImage(final String shareImage) {
        this.shareImage = shareImage;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(final String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(final String shareText) {
        this.shareText = shareText;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(final String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

}
