package com.renvozo.view.web.share;

import com.renvozo.mtxx.R;

/**
 * The platforms the share board offers: the id the share task dispatches on, the name logged for
 * the tap, and the board's label and icon.
 */
public enum SharePlatform {
    WEIXIN_CIRCLE("wechattimeline", "微信朋友圈", R.string.share_platform_weixin_circle),
    WEIXIN_FRIEND("wechat", "微信好友", R.string.share_platform_weixin_friend),
    SINA("sina", "新浪微博", R.string.share_platform_sina),
    QQ_ZONE("qzone", "QQ空间", R.string.share_platform_qq_zone),
    QQ("qq", "QQ", R.string.share_platform_qq),
    MEI_PAI("meipai", "美拍", R.string.share_platform_mei_pai),
    INSTAGRAM("instagram", "Instagram", R.string.share_platform_instagram),
    FACEBOOK("facebook", "Facebook", R.string.share_platform_facebook),
    LINE("line", "Line", R.string.share_platform_line);

    private final String shareId;
    private final String eventName;
    private final int platformNameId;

    SharePlatform(String shareId, String eventName, int platformNameId) {
        this.shareId = shareId;
        this.eventName = eventName;
        this.platformNameId = platformNameId;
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
        return R.drawable.share_platform_icon;
    }
}
