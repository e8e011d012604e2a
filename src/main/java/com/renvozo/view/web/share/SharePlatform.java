/*
 * Lists the share targets with the four values each one needs; values() yields them in the order
 * declared here.
 */
package com.renvozo.view.web.share;

import com.renvozo.mtxx.R;

/**
 * The platforms the share board offers: the id the share task dispatches on, the name logged for
 * the tap, and the board's label and icon.
 */
public enum SharePlatform {
    WEIXIN_CIRCLE("wechattimeline", "微信朋友圈", R.string.share_platform_weixin_circle, R.drawable.save_and_share__weixin_circle_released),
    WEIXIN_FRIEND("wechat", "微信好友", R.string.share_platform_weixin_friend, R.drawable.save_and_share__weixin_released),
    SINA("sina", "新浪微博", R.string.share_platform_sina, R.drawable.save_and_share__weibo_released),
    QQ_ZONE("qzone", "QQ空间", R.string.share_platform_qq_zone, R.drawable.save_and_share__qzone_released),
    QQ("qq", "QQ", R.string.share_platform_qq, R.drawable.save_and_share__qq_released),
    MEI_PAI("meipai", "美拍", R.string.share_platform_mei_pai, R.drawable.save_and_share__meipai_released),
    INSTAGRAM("instagram", "Instagram", R.string.share_platform_instagram, R.drawable.save_and_share__instagram_released),
    FACEBOOK("facebook", "Facebook", R.string.share_platform_facebook, R.drawable.save_and_share__facebook_released),
    LINE("line", "Line", R.string.share_platform_line, R.drawable.save_and_share__line_released);

    /**
     * A short lowercase key such as "wechat" or "qzone"; the share task is given this key rather
     * than the constant's name.
     */
    private final String shareId;
    /**
     * The platform's name in Chinese or as its brand, written to the event log as it is. Unlike
     * the label, it is a literal and is not localized.
     */
    private final String eventName;
    /**
     * String resource id of the label shown on the board, which the caller resolves through
     * resources.
     */
    private final int platformNameId;
    /**
     * Drawable resource id of the icon shown on the board.
     */
    private final int shareIcon;

    /**
     * Only stores its four arguments; the getters return them unchanged.
     */
    SharePlatform(String shareId, String eventName, int platformNameId, int shareIcon) {
        this.shareId = shareId;
        this.eventName = eventName;
        this.platformNameId = platformNameId;
        this.shareIcon = shareIcon;
    }

    public String getShareId() {
        return shareId;
    }

    public String getEventName() {
        return eventName;
    }

    public int getPlatformNameId() {
        return platformNameId;
    }

    public int getShareIcon() {
        return shareIcon;
    }
}
