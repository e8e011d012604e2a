/*
 * Builds a bottom-anchored share dialog whose buttons come from an array of share-type strings.
 * setShareItemTypes turns each type into an icon TextView and lays the views out four per row in
 * up to three rows. setShareInfo or setShareInfoFromUri store the title, image, link, text and
 * callback that a later click passes on. Each click goes through one shared listener, which copies
 * the link for the link type, notifies the optional item listener, hands a ShareInfo to the global
 * share callback and closes the dialog. While shown, the dialog stores itself as a tag on the
 * activity's decor view, and the dismiss listener clears that tag.
 */
package com.renvozo.business.ads.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.business.ads.core.AdResources;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.data.bean.ShareInfo;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.core.callback.ShareCallbackHandler;
import com.renvozo.webview.listener.MTCommandScriptListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享对话框
 */

public class ShareDialog2 extends Dialog {

    /**
     * Read once at class load; every log call below runs only when it is true.
     */
    private static final boolean DEBUG = LogUtils.isEnabled;

    private Activity activity;
    private LinearLayout container;
    /**
     * Last array given to setShareItemTypes, kept so a later call with the same reference or equal
     * contents can skip rebuilding the views.
     */
    private String[] shareItemTypes;
    /**
     * One TextView per share type in array order; it is cleared and refilled together with the
     * container's children, so both always describe the same items.
     */
    private final List<TextView> shareItemViews = new ArrayList<>();
    /**
     * Pixel width parsed in the constructor; it picks one of three size tiers (1080 and up, 480 to
     * 1079, below 480) for row margins and icon bounds.
     */
    private int screenWidth;
    
    /**
     * Filled by setShareInfo and read only at click time, so share data may be set before or after
     * the buttons are built.
     */
    private final ShareInfoHolder shareInfo = new ShareInfoHolder();
    /**
     * Fetched in the constructor but fetched again on every click and cleared on detach, so the
     * click handler always uses the client's current callback.
     */
    private ShareCallbackHandler shareCallback;
    private ShareItemClickListener shareItemClickListener;

    /**
     * One listener instance serves every share button; it tells them apart by the type string
     * stored as each view's tag.
     */
    private View.OnClickListener shareButtonClickListener = new View
            .OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DEBUG) {
                LogUtils.d("MtbShareDialog", "mOnShareButtonClickListener click share button");
            }
            final String shareType = (String) v.getTag();
            final Context context = v.getContext();
            // The link type copies the link and shows a toast, then falls through to the same
            // notification and dismiss steps as every other type.
            if ("Share_Link".equals(shareType)) {
                if (DEBUG) {
                    LogUtils.d("MtbShareDialog", "SHARE_ITEM_SHARE_LINK equals type type:" + shareType);
                }
                ClipboardManager clipboardManager = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(shareInfo.linkUrl);
                Toast.makeText(AdsGlobalConfig.getContext(), AdResources.MtbStringIds.mtb_copy_success, Toast.LENGTH_SHORT)
                     .show();
            }
            if (shareItemClickListener != null) {
                shareItemClickListener.onShareItemClick(shareType);
            }
            // Re-reads the callback here because onDetachedFromWindow may have set the field to
            // null since construction.
            shareCallback = StartupAdClient.getInstance().getShareCallback();
            if (shareCallback != null) {
                if (DEBUG) {
                    LogUtils.d("MtbShareDialog", "shareCallback onItemClick");
                }
                // A fresh ShareInfo is built per click from the stored fields plus the clicked
                // type, so the callback never sees the dialog's own holder.
                final ShareInfo shareInfo = new ShareInfo();
                shareInfo.setShareTitle(ShareDialog2.this.shareInfo.title);
                shareInfo.setShareImage(ShareDialog2.this.shareInfo.imageUrl);
                shareInfo.setShareLink(ShareDialog2.this.shareInfo.linkUrl);
                shareInfo.setShareText(ShareDialog2.this.shareInfo.text);
                shareInfo.setShareCallback(ShareDialog2.this.shareInfo.callback);
                shareInfo.setType(shareType);
                shareCallback.onItemClick(context, shareInfo);
            } else if (DEBUG) {
                LogUtils.d("MtbShareDialog", "shareCallback null");
            }
            // Dismisses only when visible, so a click arriving after the dialog has already closed
            // does not dismiss it a second time.
            if (isShowing()) {
                if (DEBUG) {
                    LogUtils.d("MtbShareDialog", "dismiss share dialog");
                }
                dismiss();
            }
        }
    };

    /**
     * 创建分享对话框
     *
     * @param activity 环境参数
     */
    public ShareDialog2(@NonNull Activity activity) {
        super(activity, AdResources.StyleRes.CustomDialog);
        if (DEBUG) {
            LogUtils.d("MtbShareDialog", "MtbShareDialog");
        }
        this.activity = activity;
        // Expects a "WIDTHxHEIGHT" string; for example "1080x1920" splits into "1080" and "1920",
        // and the width becomes 1080. Parsing as float and casting also accepts a decimal width.
        String strSize = ScreenUtils.getScreenSizeString(activity);
        String[] sizeArray = strSize.split("x");
        screenWidth = (int) Float.parseFloat(sizeArray[0]);

        shareCallback = StartupAdClient.getInstance().getShareCallback();

        // Vertical root that receives the row layouts; it stays empty until setShareItemTypes adds
        // rows.
        container = new LinearLayout(activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
        container.setOrientation(LinearLayout.VERTICAL);
        setContentView(container);
        // The listener holds the activity only weakly, so the dialog's own listener reference does
        // not keep a finished activity alive.
        setOnDismissListener(new WeakDismissListener(this.activity));
        configureWindow(this);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Builds one horizontal row; only row 0 gets a top margin. For a width of 720 the middle tier
     * applies: row 0 gets margins 19, 32, 19, 0 and later rows get 19, 0, 19, 0.
     */
    private LinearLayout createShareItemContent(Context context, int index) {
        if (DEBUG) {
            LogUtils.d("MtbShareDialog", "createShareItemContent");
        }
        LinearLayout itemContent = new LinearLayout(context);
        LinearLayout.LayoutParams itemContentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemContent.setLayoutParams(itemContentParams);
        itemContent.setOrientation(LinearLayout.HORIZONTAL);

        if (screenWidth >= 1080) {
            if (index != 0) {
                itemContentParams.setMargins(38, 0, 38, 0);
            } else {
                itemContentParams.setMargins(38, 64, 38, 0);
            }
        } else if (screenWidth < 1080 && screenWidth >= 480) {
            if (index != 0) {
                itemContentParams.setMargins(19, 0, 19, 0);
            } else {
                itemContentParams.setMargins(19, 32, 19, 0);
            }
        } else if (screenWidth < 480) {
            if (index != 0) {
                itemContentParams.setMargins(9, 0, 9, 0);
            } else {
                itemContentParams.setMargins(9, 16, 9, 0);
            }
        }

        return itemContent;
    }

    /**
     * Zero width with weight 0.1 lets every view in a row share the width equally; since each row
     * is padded to four views, each takes a quarter.
     */
    private TextView createShareItemView(Context context, String shareType, String customName) {
        if (DEBUG) {
            LogUtils.d("MtbShareDialog", "createShareItemView type=" + shareType);
        }
        TextView itemView = new TextView(context);
        LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (float) 0.1);
        itemView.setLayoutParams(itemViewParams);
        bindShareItemByType(context, shareType, itemView, customName);
        return itemView;
    }

    /**
     * Pins the window to the bottom edge, stretches it to full screen width and applies the
     * slide-up animation style.
     */
    private void configureWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(AdResources.StyleRes.PopupBottom);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    /**
     * 在父容器 container 中 addView
     * 根据 shareItemViews 中分享项的数量来 addView，每行 4个
     *
     * @param context 环境参数
     */
    private void addShareItemViews(Context context) {
        // Distributes shareItemViews over at most three rows of four. With 6 items, row 0 gets
        // four, row 1 gets two plus two blank spacers, and row 2 is never added; with 13 items the
        // loop fills three rows, then breaks, leaving the thirteenth view unshown.
        if (DEBUG) {
            LogUtils.d("MtbShareDialog", "addShareItemView");
        }
        int item_count = shareItemViews.size();
        // 3行，每行4个，共可显示12个item
        LinearLayout[] shareItemLineContents = new LinearLayout[3];
        for (int i = 0; i < shareItemLineContents.length; i++) {
            shareItemLineContents[i] = createShareItemContent(context, i);
        }
        int item_index = 0;
        int line_index = 0;
        while (item_index < item_count) {
            if (line_index < shareItemLineContents.length) {
                // A row joins the container only once it receives items, so unused rows take no
                // space.
                container.addView(shareItemLineContents[line_index]);
                int item_in_line = 0;
                while (item_in_line < 4 && item_index < item_count) {
                    shareItemLineContents[line_index].addView(shareItemViews.get(item_index));
                    item_in_line++;
                    item_index++;
                }
                // 用空白 view 补齐，使每行总是由 4个 view构成，保持各项对齐
                if (item_in_line < 4) {
                    for (int i = item_in_line; i < 4; i++) {
                        TextView view_space = new TextView(context);
                        LinearLayout.LayoutParams itemViewParams =
                                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, (float) 0.1);
                        view_space.setLayoutParams(itemViewParams);
                        shareItemLineContents[line_index].addView(view_space);
                    }
                }
            } else {
                if (DEBUG) {
                    LogUtils.d("MtbShareDialog", "line count more than shareItemLineContents length:" + shareItemLineContents.length);
                }
                break;
            }
            line_index++;
        }
    }

    /**
     * Sets the label only when customName is non-empty, then sizes the icon by screen tier (150,
     * 75 or 40 pixels square). setCompoundDrawables uses the bounds already set on the drawable,
     * which is why bounds are assigned first.
     */
    private void bindShareItemContent(Context context, TextView itemView, String customName, int icon_res_id) {
        if (DEBUG) {
            LogUtils.d("MtbShareDialog", "bindShareItemViewUI mDeviceScreenWidth=" + screenWidth);
        }
        if (!TextUtils.isEmpty(customName)) {
            itemView.setText(customName);
        }

        Drawable drawable = context.getResources().getDrawable(icon_res_id);
        if (drawable != null) {
            if (screenWidth >= 1080) {
                drawable.setBounds(0, 0, 150, 150);
            } else if (screenWidth < 1080 && screenWidth >= 480) {
                drawable.setBounds(0, 0, 75, 75);
            } else if (screenWidth < 480) {
                drawable.setBounds(0, 0, 40, 40);
            }
        }
        itemView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 设置分享item对应的 icon, text ，并且设置对应的 tag 和回调函数
     *
     * @param context      环境参数
     * @param shareType    分享类型
     * @param itemView     分享按钮 TextView, 用于设置相关参数
     * @param customString 分享按钮对应的文字
     */
    private void bindShareItemByType(Context context, String shareType, TextView itemView, String customString) {
        if (DEBUG) {
            LogUtils.d("MtbShareDialog", "bindShareItemView type=" + shareType);
        }
        // shareType must not be null, since a switch on a String calls its hashCode.
        switch (shareType) {
            case "WeChat_Moments": {
                bindShareItemContent(context, itemView, customString, AdResources.DrawableRes2.mtb_main_share_wechat_moments_2x);
            }
            break;
            case "WeChat_Friend": {
                bindShareItemContent(context, itemView, customString, AdResources.DrawableRes2.mtb_main_share_wechat_friend_2x);
            }
            break;
            case "WeiBo": {
                bindShareItemContent(context, itemView, customString, AdResources.DrawableRes2.mtb_main_share_weibo_2x);
            }
            break;
            case "SHARE_ITEM_QQ": {
                bindShareItemContent(context, itemView, customString, AdResources.DrawableRes2.mtb_main_share_qq_2x);
            }
            break;
            case "QQ_Zone": {
                bindShareItemContent(context, itemView, customString, AdResources.DrawableRes2.mtb_main_share_qq_zone_2x);
            }
            break;
            case "Line": {
                bindShareItemContent(context, itemView, customString, AdResources.DrawableRes2.mtb_main_share_line_2x);
            }
            break;
            case "MeiPai": {
                bindShareItemContent(context, itemView, customString, AdResources.DrawableRes2.mtb_main_share_meipai_2x);
            }
            break;
            case "Facebook": {
                bindShareItemContent(context, itemView, customString, AdResources.DrawableRes2.mtb_main_share_facebook_2x);
            }
            break;

            case "Twitter": {
                bindShareItemContent(context, itemView, customString, AdResources.DrawableRes2.mtb_main_share_twitter_2x);
            }
            break;

            case "Instagram": {
                bindShareItemContent(context, itemView, customString, AdResources.DrawableRes2.mtb_main_share_ins_2x);
            }
            break;

            case "Share_Link": {
                bindShareItemContent(context, itemView, customString, AdResources.DrawableRes2.mtb_main_share_link_normal_2x);
            }
            break;

            // An unknown type gets neither icon nor label but still receives the tag and click
            // listener below, so it stays clickable.
            default: {
                if (DEBUG) {
                    LogUtils.d("MtbShareDialog", "share item type error, unknown:" + shareType);
                }
            }
            break;
        }
        // 设置分享项的tag，用于分享按钮的click时获取
        itemView.setTag(shareType);
        itemView.setOnClickListener(shareButtonClickListener);
        itemView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Reads share_title, share_text, share_image and share_link from the query string; missing
     * parameters become null, and a null Uri clears all four. The callback is always set to null
     * on this path.
     */
    public void setShareInfoFromUri(Uri fromUri) {
        if (DEBUG) {
            LogUtils.d("MtbShareDialog", "setShareInfo");
        }
        String shareTitleText = null;
        String shareContentText = null;
        String shareImageUrl = null;
        String shareLinkUrl = null;
        if (fromUri != null) {
            if (DEBUG) {
                LogUtils.d("MtbShareDialog", "itemArray uri:" + fromUri.toString());
            }

            shareTitleText = fromUri.getQueryParameter("share_title");
            shareContentText = fromUri.getQueryParameter("share_text");
            shareImageUrl = fromUri.getQueryParameter("share_image");
            shareLinkUrl = fromUri.getQueryParameter("share_link");
        }

        setShareInfo(shareTitleText, shareImageUrl, shareLinkUrl, shareContentText, null);
    }

    public void setShareItemClickListener(ShareItemClickListener shareItemClickListener) {
        this.shareItemClickListener = shareItemClickListener;
    }

    /**
     * Overwrites all five fields at once, so passing null for any argument clears the value stored
     * earlier.
     */
    public void setShareInfo(String shareTitleText, String shareImageUrl, String shareLinkUrl,
                             String shareContentText, MTCommandScriptListener.ShareCallback shareCallback) {
        if (DEBUG) {
            LogUtils.d("MtbShareDialog", "setShareInfo, shareTitleText = [" + shareTitleText + "],"
                    + " shareImageUrl = [" + shareImageUrl + "], shareLinkUrl = [" + shareLinkUrl + "],"
                    + " shareContentText = [" + shareContentText + "], shareCallback = [" + shareCallback
                    + "]");
        }
        shareInfo.title = shareTitleText;
        shareInfo.imageUrl = shareImageUrl;
        shareInfo.linkUrl = shareLinkUrl;
        shareInfo.text = shareContentText;
        shareInfo.callback = shareCallback;
    }

    /**
     * Rebuilds the buttons only when the type list changes. A visible dialog is dismissed first,
     * whether or not anything is rebuilt.
     */
    public void setShareItemTypes(String[] itemArray) {
        if (isShowing()) {
            if (DEBUG) {
                LogUtils.d("MtbShareDialog", "setShareItemTypes, setDialogConfigs when share dialog show, dismiss pre show dialog");
            }
            dismiss();
        }
        /*
         * 1. 未修改分享项时, 直接返回
         *
         */
        if (shareItemTypes == itemArray) {
            if (DEBUG) {
                LogUtils.d("MtbShareDialog", "setShareItemTypes, share items not changed, don't create");
            }
            return;
        }
        /*
         * 2. 判断新的itemArray是否与原来的不一样, 如果不一样再创建新的 View
         */
        boolean differentItems = false;
        // Compares element by element; for example a new array holding the same strings in the
        // same order counts as unchanged and keeps the existing views.
        if (shareItemTypes == null || itemArray == null || shareItemTypes.length != itemArray.length) {
            differentItems = true;
        } else {
            for (int i = 0; i < shareItemTypes.length; i++) {
                if (!itemArray[i].equals(shareItemTypes[i])) {
                    differentItems = true;
                    break;
                }
            }
        }
        if (!differentItems) {
            if (DEBUG) {
                LogUtils.d("MtbShareDialog", "setShareItemTypes, share items not changed, don't create");
            }
            return;
        }
        /*
         * 3. share items changed, 重新创建 shareItemViews
         */
        if (DEBUG) {
            LogUtils.d("MtbShareDialog", "setShareItemTypes, share items different, recreate");
        }
        // Stored before rebuilding, so a null or empty array still replaces the old list and
        // leaves the dialog with no buttons.
        shareItemTypes = itemArray;
        // 3.1 移除原来的所有view, 重新创建新的分享项并加入到 shareItemViews 中
        shareItemViews.clear();
        container.removeAllViews();
        // 3.2 遍历数组分享类型，依次创建对应的 textview
        if (itemArray != null && itemArray.length > 0) {
            if (DEBUG) {
                LogUtils.d("MtbShareDialog", "setShareItemTypes, item array length:" + itemArray.length);
            }
            for (String str : itemArray) {
                // Passes a null label, so each button shows only its icon.
                TextView item = createShareItemView(activity, str, null);
                shareItemViews.add(item);
            }
            addShareItemViews(activity);
        } else {
            if (DEBUG) {
                LogUtils.d("MtbShareDialog", "setShareItemTypes, item array empty");
            }
        }
    }

    /**
     * Clears the cached callback when the window goes away; the next click fetches it again from
     * StartupAdClient.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (DEBUG) {
            LogUtils.i("MtbShareDialog", "[onDetachedFromWindow] mMtbShareCallback 赋值为null");
        }
        shareCallback = null;
    }

    @Override
    public void show() {
        if (DEBUG) {
            LogUtils.d("MtbShareDialog", "show, itemList size : " + shareItemViews.size());
        }
        if (isShowing()) {
            if (DEBUG) {
                LogUtils.d("MtbShareDialog", "show, shareDialog is showing");
            }
            try {
                dismiss();
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                if (DEBUG) {
                    LogUtils.e("MtbShareDialog", "show, dialog dismiss error : ");
                }
            }
            return;
        }

        activity.getWindow().getDecorView().setTag(AdResources.IdRes2.tag_mtb_mei_tu_ad_share_dialog, this);
        super.show();
    }

    /**
     * Told the clicked type after the link copy and before the global share callback runs.
     */
    public interface ShareItemClickListener {
        void onShareItemClick(String shareType);
    }

    /**
     * Clears the decor-view tag set in show(), unless the activity has already been collected.
     */
    private static class WeakDismissListener implements OnDismissListener {
        final WeakReference<Activity> activityRef;

        WeakDismissListener(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (DEBUG) {
                LogUtils.d("MtbShareDialog", "dismiss");
            }
            Activity activity = activityRef.get();
            if (activity != null) {
                activity.getWindow().getDecorView().setTag(AdResources.IdRes2.tag_mtb_mei_tu_ad_share_dialog, null);
            }
        }
    }

    /**
     * Maps each share type to a channel name; the link type, two of the named types and any
     * unknown type all map to "other". A null type throws, because the switch is on a String.
     */
    public static class ShareTypeMapper {
        public static String getChannelName(String type) {
            switch (type) {
                case "WeChat_Moments":
                    return "weixinCycle";
                case "WeChat_Friend":
                    return "weixin";
                case "Twitter":
                    return "twitter";
                case "Instagram":
                    return "instagram";
                case "Facebook":
                    return "facebook";
                case "Share_Link":
                case "Line":
                case "MeiPai":
                    return "other";
                case "QQ_Zone":
                    return "qqzone";
                case "SHARE_ITEM_QQ":
                    return "qq";
                case "WeiBo":
                    return "weibo";
                default:
                    return "other";
            }
        }
    }

    /**
     * 分享参数
     */
    private static class ShareInfoHolder {
        private String title;
        private String imageUrl;
        private String linkUrl;
        private String text;
        private MTCommandScriptListener.ShareCallback callback;
    }
}
