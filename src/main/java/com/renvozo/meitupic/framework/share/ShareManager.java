/*
 * Routes share requests from screens to the social platform wrappers obtained from SnsManager, and
 * offers two static helpers that build Intents opening a Facebook page or an Instagram profile.
 * The entry points shareText, shareMedia and showFacebookShareDialog check connectivity and then
 * funnel into shareToPlatform. That method drops requests for a gone activity, requires either a
 * message or an existing image file, and on the UI thread picks a per-platform method by exact
 * platform name. Each per-platform method installs a PlatformListener on its platform before
 * launching its share parameters. The listener logs an analytics launch event on status -1001,
 * posts a ShareResultEvent through dispatchShareResult and, on status 0, updates AppSettings via
 * dismissProgress. The hosting activity forwards results and intents through onActivityResult and
 * dispatchWeiboIntent, and calls cancelAllShares to stop platforms.
 */
package com.renvozo.meitupic.framework.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.renvozo.analytics.EventLogger;
import com.renvozo.event.ShareResultEvent;
import com.renvozo.res.AppResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.libmtsns.Facebook.PlatformFacebookSSOShare;
import com.renvozo.libmtsns.Instagram.PlatformInstagram;
import com.renvozo.libmtsns.Line.PlatformLine;
import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.Tencent.PlatformTencent;
import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.framwork.SnsManager;
import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.libmtsns.framwork.platform.PlatformListener;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.view.web.share.WebShare;
import com.mt.mtxx.mtxx.share.ShareStatistics;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享界面管理类,类似于外观模式
 */
public class ShareManager {
    public final int requestCode = 1000;
    private static final String TAG = ShareManager.class.getSimpleName();

    /**
     * Builds a VIEW Intent for the Facebook app's page scheme built from pageId, but swaps it for
     * a VIEW Intent on the given web url when the package lookup throws. Any exception selects the
     * fallback, not only NameNotFoundException.
     */
    public static Intent facebookIntent(PackageManager pm, String pageId, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
                "fb://page/%s", pageId)));
        try {
            // Only the exception matters here; the returned PackageInfo is discarded.
            pm.getPackageInfo("com.facebook.katana", 0);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); // catchs
            // and
            // opens
            // a
            // url
            // to
            // the
            // desired
            // page
        }
        return intent;
    }

    /**
     * When the Instagram package is found, returns a profile Intent built from userName and pinned
     * with setPackage so only that app resolves it. A NameNotFoundException returns a plain VIEW
     * Intent for url instead; other exceptions are not caught here.
     */
    public static Intent instagramIntent(PackageManager pm, String userName, String url) {
        try {
            pm.getPackageInfo("com.instagram.android", 0);
            Intent instagram = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
                    "http://instagram.com/_u/%s", userName)));
            instagram.setPackage("com.instagram.android");
            return instagram;
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }

    /**
     * Forwards an activity result to SnsManager so SSO platforms can finish their flows. A
     * NullPointerException thrown inside is logged and swallowed, so the caller never sees it.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            SnsManager.onActivityResult(requestCode, resultCode, data);
        } catch (NullPointerException e) {
            Debug.logError("SSO,Error.....");
        }
    }

    /**
     * 分享文字,图片
     */
    public void shareText(Activity activity, String platformName, String imagePath, String text, String desc,
            int shareFlag, boolean staticticsAnalytics) {
        // When offline, shows the network error toast and stops before any platform is fetched or
        // any listener is set.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showToast(AppResources.MaterialCenterStrings.feedback_error_network);
            return;
        }
        // Arguments are positional. text fills the text slot and imagePath fills the slot that
        // shareToPlatform validates as an image file. The message slot is null, so the image file
        // must exist for anything to be shared.
        shareToPlatform(activity, platformName, text, imagePath, null, desc, shareFlag, staticticsAnalytics);
    }
    
    /**
     * 分享,文本或图片
     */
    public void shareMedia(Activity activity, String platformName,                                          
            String imagePath, String textUrl, String desc, String message) {
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showToast(AppResources.MaterialCenterStrings.feedback_error_network);
            return;
        }
        // Same flow as shareText, but message is passed through, so a non-empty message skips the
        // image file check. shareFlag 0 and analytics false mean no launch event is ever logged
        // for these shares.
        shareToPlatform(activity, platformName, textUrl, imagePath, message, desc, 0, false);
    }

    /**
     * Acts only on status 0, by calling markShown(activity, true). Every other status, including
     * -1001, leaves settings unchanged.
     */
    private void dismissProgress(Activity activity, int errorCode) {
        if (errorCode == 0) {
            AppSettings.getInstance().markShown(activity, true);
        }
    }

    /**
     * Hands an intent received by the activity to the PlatformWeiboSSOShare that SnsManager binds
     * to that activity.
     */
    public static void dispatchWeiboIntent(Activity activity, Intent intent) {
        SnsManager.dispatchIntent(activity, PlatformWeiboSSOShare.class, intent);
    }

    /**
     * Works only for an Activity context. Other contexts return silently, while an Activity
     * without network gets the error toast and no dialog.
     */
    public void showFacebookShareDialog(final Context context, final String platformName,
            final String title, final String shareUrl,
            final String imagePath, final String desc) {
        // 仅Activity的环境下展示
        if (context instanceof Activity) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                BaseDialog dialog = new BaseDialog(context, true) {
                    // The share starts only from execute2. A WebShare builds a facebook-tagged url
                    // from shareUrl, and shareToPlatform runs with shareFlag 0 and analytics off.
                    @Override
                    public void execute2() {
                        final WebShare shareManager = new WebShare();
                        String pageUrl = shareManager.buildShareUrl(shareUrl, "facebook");
                        shareToPlatform((Activity) context, platformName, title, pageUrl, imagePath, desc, 0, false);
                    }
                };
                // Cancelling calls clear() on a freshly created WebShare and starts no share.
                dialog.setListener(new BaseDialog.CancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        final WebShare shareManager = new WebShare();
                        shareManager.clear();
                    }
                });
                dialog.show2();
            } else {
                ToastUtil.showToast(AppResources.MaterialCenterStrings.feedback_error_network);
            }
        }
    }
    
    /**
     * Common dispatcher. Every per-platform method receives message, text, desc and title in that
     * order and gives them its own parameter names. In every call the title slot ends up as the
     * image path, and the message slot becomes the content, share url or Weibo title.
     */
    private void shareToPlatform(final Activity activity, final String platformType, final String text,
            final String title, final String message, final String desc, final int shareFlag, final boolean staticticsAnalytics) {
        // Returns when the activity is null, finishing or destroyed. isDestroyed exists only from
        // API 17, hence the version guard. No platform work is started for an activity that is
        // going away.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            return;
        }
        // runOnUiThread runs the block at once when already on the UI thread and otherwise posts
        // it. Callers on background threads therefore return before the share begins.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Proceeds when a message is present, or else when the title slot names an
                // existing file. isShareImageValid shows the failure toast itself. Example: with
                // message null and a deleted file path, the user gets a toast and no share starts.
                if (!TextUtils.isEmpty(message) || isShareImageValid(activity, title)) {
                    // Names are compared exactly and case-sensitively. An unrecognised name falls
                    // through every branch, so nothing happens and no toast is shown.
                    if (TextUtils.equals(platformType, "QQ_Zone")) {
                        shareToQQZone(activity, message, text, desc, title, shareFlag, staticticsAnalytics);
                    } else if (TextUtils.equals(platformType, "WeChat_Friend")) {
                        shareToWeixinFriend(activity, message, text, desc, title, shareFlag, staticticsAnalytics);
                    } else if (TextUtils.equals(platformType, "WeChat_Moments")) {
                        shareToWeixinMoments(activity, message, text, desc, title, shareFlag, staticticsAnalytics);
                    } else if (TextUtils.equals(platformType, "Facebook")) {
                        shareToFacebook(activity, message, text, desc, title, shareFlag, staticticsAnalytics);
                    } else if (TextUtils.equals(platformType, "WeiBo")) {
                        shareToWeibo(activity, message, text, desc, title, shareFlag, staticticsAnalytics);
                    } else if (TextUtils.equals(platformType, "SHARE_ITEM_QQ")) {
                        shareToQQFriend(activity, message, text, desc, title, shareFlag, staticticsAnalytics);
                    } else if (TextUtils.equals(platformType, "Instagram")) {
                        shareToInstagram(activity, message, text, desc, title, shareFlag, staticticsAnalytics);
                    } else if (TextUtils.equals(platformType, "Line")) {
                        shareToLine(activity, message, text, desc, title, shareFlag, staticticsAnalytics);
                    }
                }
            }
        });
    }

    /**
     * Stops every share platform bound to the given activity.
     */
    public static void cancelAllShares(Context context) {
        // Only an Activity can own platforms here, so other contexts are ignored. Each lookup is
        // null-checked because SnsManager may hold no instance of that class for the activity.
        if (context instanceof Activity) {
            Platform platform = SnsManager.getPlatform((Activity) context, PlatformWeiboSSOShare.class);
            if (platform != null) {
                platform.onStop();
            }

            platform = SnsManager.getPlatform((Activity) context, PlatformWeixin.class);
            if (platform != null) {
                platform.onStop();
            }

            platform = SnsManager.getPlatform((Activity) context, PlatformFacebookSSOShare.class);
            if (platform != null) {
                platform.onStop();
            }

            platform = SnsManager.getPlatform((Activity) context, PlatformTencent.class);
            if (platform != null) {
                platform.onStop();
            }

            // PlatformFacebook is not stopped. Only its listener is cleared, so later status
            // callbacks no longer reach a share listener.
            platform = SnsManager.getPlatform((Activity) context, PlatformFacebook.class);
            if (platform != null) {
                platform.setListener(null);
            }
            
            platform = SnsManager.getPlatform((Activity) context, PlatformLine.class);
            if (platform!= null) {
                platform.onStop();
            }
        }
    }

    /**
     * Used by the QQ, WeChat and Weibo listeners, where only status 0 posts a ShareResultEvent.
     */
    private void handleShareResult(ErrorInfo info) {
        dispatchShareResult(info, false);
    }

    /**
     * @param onlyFacebook when true, a -1001 result also posts the share result event
     */
    private void dispatchShareResult(ErrorInfo info, boolean onlyFacebook) {
        if (info != null) {
            if (onlyFacebook && info.getErrorCode() == -1001) {
                EventBus.getDefault().post(new ShareResultEvent());
            } else if (info.getErrorCode() == 0) {
                EventBus.getDefault().post(new ShareResultEvent());
            }
        }
    }

    /**
     * An empty path and a path with no file both show the same share_request_failed toast and
     * return false. Only existence is checked, not readability or image format.
     */
    private boolean isShareImageValid(Context context, String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.showToast(context.getString(AppResources.MaterialCenterStrings.share_request_failed));
            return false;
        }

        File file = new File(imagePath);
        if (!file.exists()) {
            ToastUtil.showToast(context.getString(AppResources.MaterialCenterStrings.share_request_failed));
            return false;
        }
        return true;
    }
    
    /**
     * With non-empty content, launches a ZoneShare whose imageUrls list holds the single imageUrl;
     * otherwise launches a FallbackShare with shareType 2. A null title or targetUrl leaves the
     * parameter default in place, while empty strings are still copied.
     */
    private void shareToQQZone(final Activity activity, String content, String title, String targetUrl,
            String imageUrl, final int shareFlag, final boolean staticticsAnalytics) {
        Platform platform = SnsManager.getPlatform(activity, PlatformTencent.class);
        // Installed before launch so that status callbacks from this share reach it. A null info
        // ends the callback with no event, no analytics and no settings change.
        platform.setListener(new PlatformListener() {
            @Override
            public void onStatus(Platform platform, int action, ErrorInfo info, Object... extra) {
                if (info == null) {
                    return;
                }
                
                // With analytics on, status -1001 logs EVENT_SHARE_LAUNCH with the share flag and
                // the platform label. The result dispatch below still runs for every non-null
                // status.
                if(staticticsAnalytics && info.getErrorCode() == -1001) {
                    HashMap<String, String> veMap = new HashMap();
                    ShareStatistics.putShareFlag(veMap, shareFlag);
                    veMap.put("各分享平台成功调起", "QQ空间");
                   
                    EventLogger.logEventWithParams(AnalyticsConfig.EVENT_SHARE_LAUNCH, veMap);
                }
                handleShareResult(info);
                dismissProgress(activity, info.getErrorCode());
            }
        });

        // 带内容的分享
        if (!TextUtils.isEmpty(content)) {
            PlatformTencent.ZoneShare shareParams = new PlatformTencent.ZoneShare();
            shareParams.content = content;
            if (title != null) {
                shareParams.title = title;
            }
            shareParams.showLoading = true;
            if (targetUrl != null) {
                shareParams.targetUrl = targetUrl;
            }
            ArrayList<String> iconAndUrls = new ArrayList<String>();
            // imageUrl can be null or empty here, because a non-empty message skipped the image
            // check in shareToPlatform. It is added to the list regardless.
            iconAndUrls.add(imageUrl);
            shareParams.imageUrls = iconAndUrls;

            platform.launch(shareParams);
        } else { // 没有带内容的分享
            PlatformTencent.FallbackShare shareParams = new PlatformTencent.FallbackShare();
            shareParams.imagePath = imageUrl;
            shareParams.showLoading = true;
            shareParams.shareType = 2;
            if (targetUrl != null) {
                shareParams.targetUrl = targetUrl;
            }
            if (title != null) {
                shareParams.title = title;
            }
            platform.launch(shareParams);
        }
    }
    
    /**
     * Mirrors the zone share. Non-empty content launches a FriendShare with shareType 1; otherwise
     * a FallbackShare with shareType 1 and the QQ-not-installed string as uninstalledTips. Unlike
     * the zone path, optional fields are copied only when non-empty.
     */
    private void shareToQQFriend(final Activity activity, String content, String title, String targetUrl,
            String url, final int shareFlag, final boolean staticticsAnalytics) {
        Platform platform = SnsManager.getPlatform(activity, PlatformTencent.class);
        platform.setListener(new PlatformListener() {
            @Override
            public void onStatus(Platform platform, int action, ErrorInfo info, Object... extra) {
                if (info == null) {
                    return;
                }
                
                // This check also requires shareFlag != -1. A caller passing -1 gets no launch
                // event from QQ friend shares, while the other platforms still log one for the
                // same flag.
                if(staticticsAnalytics && info.getErrorCode() == -1001 && shareFlag != -1) {
                    HashMap<String, String> veMap = new HashMap();
                    ShareStatistics.putShareFlag(veMap, shareFlag);
                    veMap.put("各分享平台成功调起", "QQ好友");
                   
                    EventLogger.logEventWithParams(AnalyticsConfig.EVENT_SHARE_LAUNCH, veMap);
                }
                
                handleShareResult(info);
                dismissProgress(activity, info.getErrorCode());
            }
        });

        if (!TextUtils.isEmpty(content)) {
            PlatformTencent.FriendShare shareParams = new PlatformTencent.FriendShare();
            shareParams.content = content;
            if (!TextUtils.isEmpty(title)) {
                shareParams.title = title;
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.imagePath = url;
            }
            if (!TextUtils.isEmpty(targetUrl)) {
                shareParams.targetUrl = targetUrl;
            }
            shareParams.shareType = 1;
            shareParams.showLoading = true;

            platform.launch(shareParams);
        } else {
            PlatformTencent.FallbackShare shareParams = new PlatformTencent.FallbackShare();
            shareParams.imagePath = url;
            shareParams.uninstalledTips = activity.getString(AppResources.MaterialCenterStrings.share_uninstalled_qq);
            shareParams.shareType = 1;
            shareParams.showLoading = true;
            platform.launch(shareParams);
        }
    }
    
  /**
   * Friend and Moments differ only in isMoments. In the call to shareToWeixin, imagePath is passed
   * before title and desc.
   */
  private void shareToWeixinFriend(Activity activity, String shareUrl, String title,
            String desc, String imagePath, final int shareFlag, final boolean staticticsAnalytics) {
        shareToWeixin(activity, false, shareUrl, imagePath, title, desc, shareFlag, staticticsAnalytics);
    }

    private void shareToWeixinMoments(Activity activity, String shareUrl, String title,
            String desc, String imagePath, final int shareFlag, final boolean staticticsAnalytics) {
        shareToWeixin(activity, true, shareUrl, imagePath, title, desc, shareFlag, staticticsAnalytics);
    }

    /**
     * With no imagePath, substitutes the app logo, cached as a JPEG in the external cache dir
     * under a file named by the drawable's resource id. If decoding or saving fails, the method
     * returns without launching, after the listener has already been set.
     */
    private void shareToWeixin(final Activity activity, final boolean isMoments,
            String pureUrl, String imagePath, String title, String desc, final int shareFlag, final boolean staticticsAnalytics) {
        Platform platform = SnsManager.getPlatform(activity, PlatformWeixin.class);
        platform.setListener(new PlatformListener() {

            @Override
            public void onStatus(Platform platform, int action, ErrorInfo info, Object... extra) {
                if (info == null) {
                    return;
                }
                
                if(staticticsAnalytics && info.getErrorCode() == -1001) {
                    HashMap<String, String> veMap = new HashMap();
                    veMap.put("各分享平台成功调起", isMoments ? "朋友圈" : "微信好友");
                    ShareStatistics.putShareFlag(veMap, shareFlag);
                   
                    EventLogger.logEventWithParams(AnalyticsConfig.EVENT_SHARE_LAUNCH, veMap);
                }
                
                handleShareResult(info);
                dismissProgress(activity, info.getErrorCode());
            }
        });
        
        // 没有图片时使用缓存到外部存储的应用图标
        if (TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = BitmapFactory.decodeResource(BaseApplication.getApplication().getResources(), AppResources.Drawables.mtxx_logo);
            if(bitmap != null && !bitmap.isRecycled()) {
                final File cacheFile = new File(BaseApplication.getApplication().getExternalCacheDir(),
                        String.valueOf(AppResources.Drawables.mtxx_logo));
                final String cachePath = cacheFile.getAbsolutePath();
                // An existing cache file is reused without being compared to the current logo, so
                // whatever was saved first stays in use.
                if(cacheFile.exists()) {
                    imagePath = cachePath;
                } else {
                    if(BitmapUtil.saveBitmap(bitmap, cachePath, Bitmap.CompressFormat.JPEG)) {
                        imagePath = cachePath;
                    } else {
                        //默认图片保存失败直接返回
                        return;
                    }
                }
            } else {
                return;
            }
        }
        
        // A non-empty url sends a WebpageShare: title becomes text, desc becomes description and
        // the url becomes webpageUrl. Otherwise an ImageShare is sent, where title stays title and
        // desc becomes text. isMoments sets toTimeline in both branches.
        if (!TextUtils.isEmpty(pureUrl)) {
            PlatformWeixin.WebpageShare share = new PlatformWeixin.WebpageShare();
            share.imagePath = imagePath;
            share.showLoading = true;
            if (!TextUtils.isEmpty(title)) {
                share.text = title;
            }
            if (!TextUtils.isEmpty(imagePath)) {
                share.imagePath = imagePath;
            }
            if (!TextUtils.isEmpty(desc)) {
                share.description = desc;
            }
            if (isMoments) {
                share.toTimeline = true;
            }
            share.webpageUrl = pureUrl;
            platform.launch(share);
        } else {
            PlatformWeixin.ImageShare share = new PlatformWeixin.ImageShare();
            share.imagePath = imagePath;
            if (!TextUtils.isEmpty(title)) {
                share.title = title;
            }

            if (!TextUtils.isEmpty(desc)) {
                share.text = desc;
            }
            share.showLoading = true;

            if (isMoments) {
                share.toTimeline = true;
            }
            platform.launch(share);
        }
    }
    
    /**
     * A non-empty shareUrl posts a link whose text and description are both title followed
     * directly by subTitle, with no separator. For example, "New" and "Look" give "NewLook".
     * Otherwise a photo decoded from imagePath is shared, with subTitle as text.
     */
    private void shareToFacebook(final Activity activity, String shareUrl, String title, String subTitle,                            
            String imagePath, final int shareFlag, final boolean staticticsAnalytics) {

        final PlatformFacebookSSOShare facebookSSOShare = (PlatformFacebookSSOShare) SnsManager.getPlatform(activity, PlatformFacebookSSOShare.class);
        facebookSSOShare.setListener(new PlatformListener() {
            @Override
            public void onStatus(Platform platform, int action, ErrorInfo info, Object... extra) {
                if (info == null) {
                    return;
                }
                
                if(staticticsAnalytics && info.getErrorCode() == -1001) {
                    HashMap<String, String> veMap = new HashMap();
                    ShareStatistics.putShareFlag(veMap, shareFlag);
                    veMap.put("各分享平台成功调起", "Facebook");
                   
                    EventLogger.logEventWithParams(AnalyticsConfig.EVENT_SHARE_LAUNCH, veMap);
                }
                
                // Passing true makes status -1001 post ShareResultEvent, in addition to status 0.
                dispatchShareResult(info, true);
                dismissProgress(activity, info.getErrorCode());
            }
        });
        //分享链接
        if (!TextUtils.isEmpty(shareUrl)) {
            PlatformFacebookSSOShare.LinkShareRequest linkShare = new PlatformFacebookSSOShare.LinkShareRequest();
            linkShare.imagePath = imagePath;

            String message = "";
            if (!TextUtils.isEmpty(title)) {
                message += title;
            }
            if (!TextUtils.isEmpty(subTitle)) {
                message += subTitle;
            }
            linkShare.text = message;
            linkShare.description = message;
            linkShare.linkUrl = shareUrl;

            linkShare.showLoading = true;
            facebookSSOShare.launch(linkShare);
        } else {
            //分享图片
            PlatformFacebookSSOShare.PhotoShareRequest photoShare = new PlatformFacebookSSOShare.PhotoShareRequest();
            if (!TextUtils.isEmpty(subTitle)) {
                photoShare.text = subTitle;
            }
            try {
                // decodeFile is called with 1000 and 1000. If it throws, the stack trace is
                // printed and the request still launches with no bitmap set.
                Bitmap msgImage = BitmapUtil.decodeFile(imagePath, 1000, 1000);
                photoShare.bitmap = msgImage;
            } catch (Exception eRetry) {
                eRetry.printStackTrace();
            }
            photoShare.showLoading = true;
            facebookSSOShare.launch(photoShare);
        }
    }
    
    /**
     * Runs Weibo SSO authorization with showLoading off. On action 65537 with status 0, it calls
     * shareToWeibo again with the same arguments, and that call re-checks validation. On a failed
     * status it toasts info's message if the message is non-empty.
     */
    private void shareToWeiboAuth(Activity activity, String content, String shareUrl, String pageUrl,
            String imagePath, final int shareFlag, final boolean staticticsAnalytics) {
        final PlatformWeiboSSOShare weibo = (PlatformWeiboSSOShare) SnsManager.getPlatform(activity, PlatformWeiboSSOShare.class);
        weibo.setListener(new PlatformListener() {
            @Override
            public void onStatus(Platform platform, int action, ErrorInfo info, Object... extra) {
                // Only action 65537 is handled; any other action leaves this listener silent.
                if (action == 65537) {
                    if (info.getErrorCode() == 0) {
                        shareToWeibo(activity, content, shareUrl, pageUrl, imagePath, shareFlag, staticticsAnalytics);
                    } else {
                        // 显示认证错误，具体看 info 里面的错误描述
                        if (!TextUtils.isEmpty(info.getMessage())) {
                            ToastUtil.showToast(info.getMessage());
                        }
                        return;
                    }
                }
            }
        });
        PlatformWeiboSSOShare.AuthParams auth = new PlatformWeiboSSOShare.AuthParams();
        auth.showLoading = false;
        weibo.doExecute(auth);
        return;
    }
    
    /**
     * An unvalidated platform detours through shareToWeiboAuth and returns. The share then resumes
     * from the auth callback, so the share listener below is installed only once validation
     * passes.
     */
    private void shareToWeibo(final Activity activity, String title, String subTitle, String pageUrl,
            String imagePath, final int shareFlag, final boolean staticticsAnalytics) {
        final PlatformWeiboSSOShare weibo = (PlatformWeiboSSOShare) SnsManager.getPlatform(activity, PlatformWeiboSSOShare.class);

        if (!weibo.isValidated()) {
            shareToWeiboAuth(activity, title, subTitle, pageUrl, imagePath, shareFlag, staticticsAnalytics);
            return;
        }

        weibo.setListener(new PlatformListener() {
            @Override
            public void onStatus(Platform weibo, int action, ErrorInfo info, Object... extra) {
                if (info == null) {
                    return;
                }
                
                if(staticticsAnalytics && info.getErrorCode() == -1001) {
                    HashMap<String, String> veMap = new HashMap();
                    ShareStatistics.putShareFlag(veMap, shareFlag);
                    veMap.put("各分享平台成功调起", "新浪微博");
                   
                    EventLogger.logEventWithParams(AnalyticsConfig.EVENT_SHARE_LAUNCH, veMap);
                }

                handleShareResult(info);
                dismissProgress(activity, info.getErrorCode());
            }
        });

        PlatformWeiboSSOShare.ImageShareParams sp = new PlatformWeiboSSOShare.ImageShareParams();

        // Text is subTitle, then pageUrl, then title, with no separators, skipping empty parts.
        // Example: title "A", subTitle "B" and pageUrl "C" give "BCA".
        String message = "";
        if (!TextUtils.isEmpty(subTitle)) {
            message += subTitle;
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            message += pageUrl;
        }
        if (!TextUtils.isEmpty(title)) {
            message += title;
        }
        sp.text = message;

        // A decode exception is logged and the share still launches without a bitmap.
        try {
            // 设置图片的地址等参数
            Bitmap msgImage = BitmapUtil.decodeFile(imagePath, 1000, 1000);
            sp.bitmap = msgImage;
        } catch (Exception e) {
            Debug.logException(e);
        }
        sp.showLoading = true;
        weibo.launch(sp);
    }
    
    /**
     * Text joins title, subTitle and pageUrl in that order, skipping empty parts; "A", "B" and "C"
     * give "ABC". The image path is passed unchanged, and the Instagram not-installed string is
     * set as uninstalledTips.
     */
    private void shareToInstagram(final Activity activity, String title, String subTitle, String pageUrl,
            String imagePath, final int shareFlag, final boolean staticticsAnalytics) {
        PlatformInstagram instagram = (PlatformInstagram) SnsManager.getPlatform(activity, PlatformInstagram.class);

        PlatformInstagram.ImageShareParams shareParams = new PlatformInstagram.ImageShareParams();
        instagram.setListener(new PlatformListener() {
            @Override
            public void onStatus(Platform platform, int action, ErrorInfo info, Object... extra) {
                // Analytics is checked before the null guard, so this test carries its own info !=
                // null check.
                if (staticticsAnalytics && info != null && info.getErrorCode() == -1001) {
                    HashMap<String, String> veMap = new HashMap();
                    ShareStatistics.putShareFlag(veMap, shareFlag);
                    veMap.put("各分享平台成功调起", "Instagram");

                    EventLogger.logEventWithParams(AnalyticsConfig.EVENT_SHARE_LAUNCH, veMap);
                }

                if (info == null) {
                    return;
                }
                // Passing true means status -1001 posts the result event here as well as status 0.
                dispatchShareResult(info, true);
                dismissProgress(activity, info.getErrorCode());
            }
        });
        shareParams.imagePath = imagePath;
        shareParams.showLoading = true;
        String message = "";
        if (!TextUtils.isEmpty(title)) {
            message += title;
        }
        if (!TextUtils.isEmpty(subTitle)) {
            message += subTitle;
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            message += pageUrl;
        }
        shareParams.text = message;
        shareParams.uninstalledTips = activity.getString(AppResources.MaterialCenterStrings.share_uninstalled_instagram);

        instagram.launch(shareParams);
    }
    
    /**
     * Builds the same title, subTitle, pageUrl text as the Instagram share and passes the image
     * path unchanged. Unlike the other platforms, showLoading is never set. The Line install
     * string is set as uninstalledTips.
     */
    private void shareToLine(final Activity activity, String title, String subTitle, String pageUrl,
            String imagePath, final int shareFlag, final boolean staticticsAnalytics) {
        Platform platformLine = SnsManager.getPlatform(activity, PlatformLine.class);
        PlatformLine.ShareParams shareParams = new PlatformLine.ShareParams();
        platformLine.setListener(new PlatformListener() {
            @Override
            public void onStatus(Platform platform, int action, ErrorInfo info, Object... extra) {
                if (staticticsAnalytics && info != null && info.getErrorCode() == -1001) {
                    HashMap<String, String> veMap = new HashMap();
                    ShareStatistics.putShareFlag(veMap, shareFlag);
                    veMap.put("各分享平台成功调起", "Line");

                    EventLogger.logEventWithParams(AnalyticsConfig.EVENT_SHARE_LAUNCH, veMap);
                }

                if (info == null) {
                    return;
                }
                // Line uses the Facebook-style dispatch, so status -1001 also posts
                // ShareResultEvent.
                dispatchShareResult(info, true);
                dismissProgress(activity, info.getErrorCode());
            }
        });
        shareParams.imagePath = imagePath;       
        String message = "";
        if (!TextUtils.isEmpty(title)) {
            message += title;
        }
        if (!TextUtils.isEmpty(subTitle)) {
            message += subTitle;
        }
        if (!TextUtils.isEmpty(pageUrl)) {
            message += pageUrl;
        }
        shareParams.text = message;
        shareParams.uninstalledTips = activity.getString(AppResources.MaterialCenterStrings.install_line_tips);
        
        platformLine.launch(shareParams);
    }
}
