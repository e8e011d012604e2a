/*
 * Shows a bottom-sheet share board of up to nine platform buttons and sends a chosen image or link
 * to the picked platform. `create` fills the fields and builds an ordered platform list.
 * `onCreate` binds button slot i to list entry i, and `onClick` maps each button id back to that
 * same index. `shareToPlatform` logs the click, dismisses the board and checks the network. It
 * then turns `imagePath` into a local file path inside a `BaseDialog`, and `postShare` runs a
 * `ShareTask` on the UI thread. The host activity has to forward `onActivityResult` and
 * `onNewIntent`, and call `releaseHelper`, through the matching methods here.
 */
package com.renvozo.meitupic.framework.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.util.StorageUtils;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.res.AppResources;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.view.web.share.SharePlatform;
import com.renvozo.view.web.share.ShareImageDownloader;
import com.mt.mtxx.mtxx.share.ShareUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareDialog2 extends AlertDialog implements View.OnClickListener {
    /**
     * Package-private so that `ShareTask` can read the activity and helper. A dialog made only
     * through a constructor leaves `shareHelper` null, and `ShareTask` then does nothing.
     */
    Activity activity;
    ShareManager shareHelper;

    /**
     * Read by `ShareTask` and passed unchanged to `shareMedia` for every platform except Meipai.
     */
    String description;
    String link;
    String title;

    /**
     * List order decides which button shows which platform: entry i feeds button slot i in
     * `onCreate` and `onClick`.
     */
    private List<SharePlatform> platforms = new ArrayList<>();
    private String imagePath;
    /**
     * Selects how `execute2` reads `imagePath`: 3 is a local file, 2 is Base64 image data, and any
     * other value, including the default 1, goes to the downloader.
     */
    private int sourceType = 1;
    /**
     * Number of leading button slots that `onCreate` shows and binds. The rest are hidden.
     */
    private int visibleCount = 9;
    /**
     * Selects the analytics event in `reportShareEvent`. Only 0 and 1 log anything.
     */
    private int eventSource;

    /**
     * Created on the first Meipai share and reused by later ones on the same dialog.
     */
    private ShareUtils meipaiShare;


    /**
     * The two branches put the same nine platforms in different orders, and excluded ones are then
     * removed. For example, `weixinFirst` true with FACEBOOK and LINE excluded leaves seven
     * platforms starting at WEIXIN_CIRCLE, and `visibleCount` becomes 7.
     */
    public static ShareDialog2 create(Activity activity, boolean weixinFirst, String path,
                                      int shareSourceType,
                                      String title, String description, String link,
                                      int eventSource,
                                      SharePlatform[] excludedPlatforms) {
        ShareDialog2 dialog = new ShareDialog2(activity);
        dialog.eventSource = eventSource;
        dialog.activity = activity;
        dialog.shareHelper = new ShareManager();
        dialog.title = title;
        dialog.description = description;
        dialog.link = link;
        dialog.imagePath = path;
        dialog.sourceType = shareSourceType;
        // Slot count is nine minus the length of the exclusion array: two excluded platforms give
        // 7, null gives 9.
        dialog.visibleCount = excludedPlatforms == null ? 9 : (9 - excludedPlatforms.length);

        if (!weixinFirst) {
            dialog.platforms.add(SharePlatform.INSTAGRAM);
            dialog.platforms.add(SharePlatform.FACEBOOK);
            dialog.platforms.add(SharePlatform.LINE);

            dialog.platforms.add(SharePlatform.WEIXIN_CIRCLE);
            dialog.platforms.add(SharePlatform.WEIXIN_FRIEND);

            dialog.platforms.add(SharePlatform.SINA);
            dialog.platforms.add(SharePlatform.MEI_PAI);
            dialog.platforms.add(SharePlatform.QQ_ZONE);
            dialog.platforms.add(SharePlatform.QQ);
        } else {
            dialog.platforms.add(SharePlatform.WEIXIN_CIRCLE);
            dialog.platforms.add(SharePlatform.WEIXIN_FRIEND);
            dialog.platforms.add(SharePlatform.SINA);
            dialog.platforms.add(SharePlatform.QQ_ZONE);
            dialog.platforms.add(SharePlatform.QQ);
            dialog.platforms.add(SharePlatform.MEI_PAI);
            dialog.platforms.add(SharePlatform.INSTAGRAM);
            dialog.platforms.add(SharePlatform.FACEBOOK);
            dialog.platforms.add(SharePlatform.LINE);
        }
        if (excludedPlatforms != null) {
            // `removeAll` drops every occurrence of each excluded platform, and the remaining
            // entries keep their relative order.
            dialog.platforms.removeAll(Arrays.asList(excludedPlatforms));
        }

        return dialog;
    }

    public ShareDialog2(Context context) {
        this(context, AppResources.style.material_style_scrollable_dialog);
    }

    public ShareDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The click is logged and the board dismissed before the network check, so an offline tap
     * still counts and closes the sheet. Only the toast then follows.
     */
    private void shareToPlatform(final SharePlatform platform) {
        reportShareEvent(platform.getEventName());
        dismiss();
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.show(AppResources.string.feedback_error_network);
            return;
        }

        BaseDialog baseDialog = new BaseDialog(activity, true) {
            @Override
            public void execute2() {
                // With neither an image nor a link there is nothing to share, and no `ShareTask`
                // is posted.
                if ((TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(link))) {
                    return;
                }

                // Stays empty when only a link is given, so the share task receives an empty image
                // path.
                String text = "";

                if (!TextUtils.isEmpty(imagePath)) {
                    // Source type 3: local file path, 2: Base64 image data, otherwise fetched by the downloader
                    if (sourceType == 3 && new File(imagePath).exists()) {
                        text = imagePath;
                    } else if (sourceType == 2) {
                        byte[] decode = Base64.decode(imagePath, Base64.NO_WRAP);
                        Bitmap bmp = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        // The name includes the current millisecond time, so shares made at
                        // different moments write separate cache files.
                        String shareTempFileName = "temp_" + System.currentTimeMillis() + ".thm";
                        String path = new File(StorageUtils.getCacheDirPath(BaseApplication.getApplication()), shareTempFileName).getAbsolutePath();
                        boolean saveBitmap = BitmapUtil.saveBitmap(bmp, path, Bitmap.CompressFormat.JPEG);
                        // The bitmap is needed only to write the JPEG, so it is recycled right
                        // after saving, whether or not the save worked.
                        BitmapUtil.recycleBitmap(bmp);
                        if (saveBitmap) {
                            text = path;
                        } else {
                            // If the decoded image can't be written, the share stops here with no
                            // message shown.
                            return;
                        }
                    } else {
                        ShareImageDownloader imageHelper = new ShareImageDownloader();
                        text = imageHelper.download(imagePath, "qzone");
                    }
                }

                postShare(platform, text);
            }
        };

        // Cancelling this progress dialog triggers the shared listener, which asks the image
        // downloader to cancel.
        baseDialog.setListener(ShareDismissListener.getInstance());
        baseDialog.show2();
    }

    private void postShare(final SharePlatform platform, final String text) {
        // The activity may have finished while the image was prepared. `isDestroyed` exists only
        // from API 17, so older devices rely on `isFinishing` alone.
        if (activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }
        // The platform call is made on the UI thread whichever thread reached this point.
        activity.runOnUiThread(ShareTask.create(this, platform, text));
    }

    private void reportShareEvent(String clickEventName) {
        // 0 and 1 log different events with the platform's event name as the value. Any other
        // source logs nothing.
        switch (eventSource) {
            case 0:
                EventLogger.logEvent(AnalyticsConfig.SHARE_PLATFORM_ICON_CLICK, "各分享平台icon点击", clickEventName);
                break;
            case 1:
                EventLogger.logEvent(AnalyticsConfig.SHARE_PLATFORM, "分享平台", clickEventName);
                break;
        }
    }

    /**
     * An empty path and a path to a missing file both show the same failure toast and return
     * false.
     */
    private boolean isValidImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.show(activity.getString(AppResources.string.share_request_failed));
            return false;
        }
        if (!new File(imagePath).exists()) {
            ToastUtil.show(activity.getString(AppResources.string.share_request_failed));
            return false;
        }
        return true;
    }

    /**
     * Called by `ShareTask` on the UI thread. The image must be an existing local file; the
     * `ShareUtils` instance is kept in `meipaiShare` for later shares.
     */
    final void shareToMeipai(String image) {
        if (!isValidImage(image)) {
            return;
        }
        if (meipaiShare == null) {
            meipaiShare = new ShareUtils(activity);
        }
        meipaiShare.share(image, null, new MeipaiShareCallback(activity, image), 0, false);
    }

    /**
     * The host activity calls these three methods from its own lifecycle and result callbacks so
     * that the static `ShareManager` can finish or cancel platform shares.
     */
    public void releaseHelper() {
        ShareManager.cancelAllShares(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        ShareManager.dispatchWeiboIntent(activity, intent);
    }

    @Override
    public void onClick(View target) {
        int id = target.getId();
        // Ids a to i map to indexes 0 to 8, the same order as `shareButtonIds` in `onCreate`. Only
        // slots below `visibleCount` get this listener, so the index is within the list.
        if (id == AppResources.id.share_platform_a) {
            shareToPlatform(platforms.get(0));
        } else if (id == AppResources.id.share_platform_b) {
            shareToPlatform(platforms.get(1));
        } else if (id == AppResources.id.share_platform_c) {
            shareToPlatform(platforms.get(2));
        } else if (id == AppResources.id.share_platform_d) {
            shareToPlatform(platforms.get(3));
        } else if (id == AppResources.id.share_platform_e) {
            shareToPlatform(platforms.get(4));
        } else if (id == AppResources.id.share_platform_f) {
            shareToPlatform(platforms.get(5));
        } else if (id == AppResources.id.share_platform_g) {
            shareToPlatform(platforms.get(6));
        } else if (id == AppResources.id.share_platform_h) {
            shareToPlatform(platforms.get(7));
        } else if (id == AppResources.id.share_platform_i) {
            shareToPlatform(platforms.get(8));
        } else if (id == AppResources.id.btn_cancel) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View outerView = inflater.inflate(AppResources.layout.pop_window_share_view, null);
        View scrollView = outerView.findViewById(AppResources.id.sv_share_board);
        // The scroll area's height is set before `setContentView` so that the inflated layout is
        // sized before it is attached.
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        // Board height: a fixed dimension, or the screen height minus a 3:4 area; both less 48dp
        if (DisplayUtil.isShortScreen) {
            layoutParams.height = BaseApplication.getApplication().getResources().
                    getDimensionPixelSize(AppResources.dimen.meitu_framework__share_popupwindow_height) -
                    DensityUtils.dip2px(48.0f);

        } else {
            // For example, a 1080x1920 screen gives 1920 − 1440 = 480 px, less 48dp (144 px at 3x
            // density), so the board is 336 px tall.
            layoutParams.height = (int) (DisplayUtil.getInstance().getScreenHeight() - DisplayUtil.getInstance().getScreenWidth() * 4 / 3.0f -
                    DensityUtils.dip2px(48.0f));
        }
        scrollView.setLayoutParams(layoutParams);
        scrollView.requestLayout();

        // The window is anchored at the bottom and set to full width with wrap-content height,
        // which makes the dialog act as a bottom sheet.
        final Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(AppResources.style.uxkit_dialog__common_items_dialog_animation_style);
        }
        setContentView(outerView);
        setCanceledOnTouchOutside(true);

        View cancelButton = outerView.findViewById(AppResources.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        // Opaque white fill for the inflated board.
        outerView.setBackgroundColor(0xFFFFFFFF);

        // The order of this array must match the id-to-index chain in `onClick`, because slot i
        // reads `platforms.get(i)`.
        int[] shareButtonIds = {AppResources.id.share_platform_a,
                AppResources.id.share_platform_b,
                AppResources.id.share_platform_c,
                AppResources.id.share_platform_d,
                AppResources.id.share_platform_e,
                AppResources.id.share_platform_f,
                AppResources.id.share_platform_g,
                AppResources.id.share_platform_h,
                AppResources.id.share_platform_i};

        for (int i = 0; i < shareButtonIds.length; i++) {
            View button = outerView.findViewById(shareButtonIds[i]);
            if (i < visibleCount) {
                TextView content = (TextView) button.findViewById(AppResources.id.pop_window_view_zone_item_content);
                content.setText(platforms.get(i).getPlatformNameId());
                ImageView icon = (ImageView) button.findViewById(AppResources.id.pop_window_view_zone_item_image);
                icon.setImageResource(platforms.get(i).getShareIcon());

                button.setOnClickListener(this);
            } else {
                // `GONE` rather than invisible, so hidden slots take no space in the board.
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the activity through a `WeakReference` so that a pending Meipai callback doesn't keep
     * it alive. The callback shows no toast once `isActivityAlive` reports it gone.
     */
    private static final class MeipaiShareCallback implements ShareUtils.ShareCallback {
        private WeakReference<Activity> activityRef;
        private String text;

        MeipaiShareCallback(Activity activity, String text) {
            activityRef = new WeakReference<>(activity);
            this.text = text;
        }

        @Override
        public void onNotInstalled() {
            Activity activity = activityRef.get();
            if (!ShareUtils.isActivityAlive(activity)) {
                return;
            }
            // Called when Meipai is not installed on the device; tells the user to install it.
            ToastUtil.show(activity.getString(AppResources.string.install_meipai_tips));
        }

        @Override
        public void onComplete() {

        }

        @Override
        public void errorCall(String errorCode) {
            if (!ShareUtils.isActivityAlive(activityRef.get())) {
                return;
            }
        }
    }
}
