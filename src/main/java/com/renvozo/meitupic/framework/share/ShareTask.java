/*
 * `Runnable` that `ShareDialog2.postShare` runs on the UI thread to start the actual share. It
 * maps the platform's share id to either the dialog's Meipai path, which takes only the image, or
 * one `ShareManager.shareMedia` call. That call gets a platform key plus the image path and the
 * dialog's title, description and link.
 */
package com.renvozo.meitupic.framework.share;

import com.facebook.FacebookSdk;
import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.view.web.share.SharePlatform;

final class ShareTask implements Runnable {
    private final ShareDialog2 dialog;
    private final SharePlatform platform;
    private final String text;

    private ShareTask(ShareDialog2 dialog, SharePlatform platform, String text) {
        this.dialog = dialog;
        this.platform = platform;
        this.text = text;
    }

    public static Runnable create(ShareDialog2 dialog, SharePlatform platform, String text) {
        return new ShareTask(dialog, platform, text);
    }

    @Override
    public void run() {
        // A dialog made without `create` has no `shareHelper`, so no platform is contacted.
        if (dialog.shareHelper == null) {
            return;
        }

        // A share id not listed here matches no case and the task does nothing.
        switch (platform.getShareId()) {
            case "meipai":
                dialog.shareToMeipai(text);
                break;
            case "wechattimeline":
                dialog.shareHelper.shareMedia(dialog.activity, "WeChat_Moments", text, dialog.title, dialog.description, dialog.link);
                break;
            case "wechat":
                dialog.shareHelper.shareMedia(dialog.activity, "WeChat_Friend", text, dialog.title, dialog.description, dialog.link);
                break;
            case "sina":
                dialog.shareHelper.shareMedia(dialog.activity, "WeiBo", text, dialog.title, dialog.description, dialog.link);
                break;
            case "qzone":
                dialog.shareHelper.shareMedia(dialog.activity, "QQ_Zone", text, dialog.title, dialog.description, dialog.link);
                break;
            case "qq":
                dialog.shareHelper.shareMedia(dialog.activity, "SHARE_ITEM_QQ", text, dialog.title, dialog.description, dialog.link);
                break;
            case "facebook":
                // The Facebook SDK is set up on demand the first time it is needed, before the
                // share call that relies on it.
                if (!FacebookSdk.isInitialized()) {
                    new PlatformFacebook(dialog.activity).initSdk();
                }
                dialog.shareHelper.shareMedia(dialog.activity, "Facebook", text, dialog.title, dialog.description, dialog.link);
                break;
            case "instagram":
                dialog.shareHelper.shareMedia(dialog.activity, "Instagram", text, dialog.title, dialog.description, dialog.link);
                break;
            case "line":
                dialog.shareHelper.shareMedia(dialog.activity, "Line", text, dialog.title, dialog.description, dialog.link);
                break;
        }
    }
}
