/*
 * Shares photos, links or videos through the Facebook app's native share dialog. doAction picks a
 * builder by request type; each builder turns the request into Facebook ShareContent and hands it
 * to showShareDialog together with the request's result code, which is stored in pendingAction.
 * Outcomes come back on two paths: the dialog callback, fed by onActivityResult through
 * callbackManager, and a broadcast receiver that setActivity registers and onStop removes. Both
 * paths report under pendingAction. canStart also requires the installed Facebook app to have a
 * version code of at least 2802759.
 */
package com.renvozo.libmtsns.Facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookBroadcastReceiver;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.Utility;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.libmtsns.framwork.platform.ActivityPlatform;
import com.renvozo.libmtsns.framwork.platform.ImageData;
import com.renvozo.libmtsns.framwork.platform.PlatformListener;
import com.renvozo.libmtsns.framwork.util.SNSLog;

import java.util.ArrayList;
import java.util.List;

public class PlatformFacebookSSOShare extends ActivityPlatform {
    /**
     * Returned unchanged by getSupportedCodes.
     */
    public static final int[] requestCodes = new int[]{64206, 64208, 64207, 64209, 64210, 64211, 64212, 64213};
    private AppCallReceiver receiver;
    private CallbackManager callbackManager;
    /**
     * Holds the result code of the current share (6010, 6011 or 6012, from the request classes).
     * Only one share is tracked at a time, because each new dialog overwrites this value before
     * any result arrives.
     */
    private int pendingAction;

    /**
     * Reached through callbackManager once onActivityResult forwards a result.
     */
    private FacebookCallback<Sharer.Result> dialogCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            SNSLog.debug("Facebook dialogCallback onComplete Success! action --- " + pendingAction);
            if (!isContextValid()) {
                return;
            }
            // A success is reported as code 0 only for actions 6011 and 6012. Action 6010 reports -1012
            // instead, and any other action reports nothing.
            if (pendingAction == 6011 || pendingAction == 6012) {
                notifyDefaultStatus(pendingAction, ErrorInfo.create(getActivity(), 0));
            } else if (pendingAction == 6010) {
                notifyDefaultStatus(pendingAction, ErrorInfo.create(getActivity(), -1012));
            }
        }

        @Override
        public void onCancel() {
            // A user cancel is reported as -1008 for the pending action.
            notifyDefaultStatus(pendingAction, ErrorInfo.create(getActivity(), -1008));
        }

        @Override
        public void onError(FacebookException error) {
            SNSLog.debug(String.format("Facebook dialogCallback Error: %s", error.toString()));
            if (!isContextValid()) {
                return;
            }

            // A FacebookOperationCanceledException is routed as a cancel. Any other exception
            // becomes -1011, carrying the exception text as its message.
            if (error instanceof FacebookOperationCanceledException) {
                notifyCancelDefault(pendingAction);
            } else {
                ErrorInfo info = new ErrorInfo(-1011,
                        error.toString());
                notifyDefaultStatus(pendingAction, info);
            }
        }
    };

    public PlatformFacebookSSOShare(Activity activity) {
        super(activity, FacebookResources.StringIds.share_uninstalled_facebook);
    }

    /**
     * Reports -1001 to the listener before anything is shown. It then either opens the dialog in
     * NATIVE mode or reports -1006 when canShow rejects the content. The callback manager is
     * created on the first share and reused after that, while a fresh dialog is registered on each
     * call.
     */
    private void showShareDialog(@NonNull ShareContent shareContent, int pendingAction, PlatformListener listener) {
        // remembered for the dialog and broadcast callbacks
        this.pendingAction = pendingAction;
        if (callbackManager == null) {
            initCallbackManager();
        }
        ShareDialog dialog = new ShareDialog(getActivity());
        dialog.registerCallback(callbackManager, dialogCallback);
        notifyStatus(pendingAction, new ErrorInfo(-1001, ""), listener, new Object[0]);
        if (dialog.canShow(shareContent)) {
            dialog.show(shareContent, ShareDialog.Mode.NATIVE);
        } else {
            // the native share dialog cannot show this content
            notifyStatus(pendingAction, new ErrorInfo(-1006, ""), listener, new Object[0]);
        }
    }

    /**
     * Each ImageData becomes one SharePhoto that carries both its bitmap and its URL. The
     * request's single bitmap, if set, is appended last, so two images plus a bitmap give three
     * photos.
     */
    private void sharePhotos(@NonNull PhotoShareRequest request) {
        List<ImageData> photos = request.images;
        List<SharePhoto> facebookPhotos = new ArrayList<>();
        for (ImageData photo : photos) {
            SharePhoto facebookPhoto = new SharePhoto.Builder()
                    .setBitmap(photo.bitmap)
                    .setImageUrl(photo.imageUrl)
                    .build();
            facebookPhotos.add(facebookPhoto);
        }
        if (request.bitmap != null) {
            facebookPhotos.add(new SharePhoto.Builder().setBitmap(request.bitmap).build());
        }
        ShareContent content = new SharePhotoContent.Builder().addPhotos(facebookPhotos).build();
        showShareDialog(content, request.getResultCode(), request.listener);
    }

    /**
     * Shares linkUrl as the content URL, with the request text as the quote.
     */
    private void shareLink(@NonNull LinkShareRequest request) {
        ShareContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(request.linkUrl))
                .setQuote(request.text)
                .build();
        showShareDialog(content, request.getResultCode(), request.listener);
    }

    /**
     * The preview photo stays null when no thumbnail is given. The video is referenced only by its
     * local URI.
     */
    private void shareVideo(@NonNull PlatformFacebookSSOShare.VideoShareRequest request) {
        SharePhoto thumbnail = null;
        if (request.thumbnail != null) {
            thumbnail = new SharePhoto.Builder().
                    setBitmap(request.thumbnail.bitmap).setImageUrl(request.thumbnail.imageUrl)
                    .build();
        }
        ShareVideo video = new ShareVideo.Builder().setLocalUrl(request.localUri).build();
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setVideo(video)
                .setContentTitle(request.title)
                .setContentDescription(request.text)
                .setPreviewPhoto(thumbnail).build();

        showShareDialog(content, request.getResultCode(), request.listener);
    }

    /**
     * Checks for the com.facebook.katana package. Any exception thrown during the lookup counts as
     * not installed.
     */
    public static boolean isFacebookInstalled(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
        } catch (Throwable throwable) {
        }
        return info != null;
    }

    /**
     * Returns true only when that package is present with a version code of at least 2802759; the
     * version name is only logged.
     */
    private boolean isSupportedVersion(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
        } catch (Throwable throwable) {
        }
        final int supportedCode = 2802759;
        if (info != null) {
            String versionName = info.versionName;
            int versionCode = info.versionCode;
            try {
                 SNSLog.debug("facebook sso :" + versionName);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return versionCode >= supportedCode ? true : false;
        }
        return false;
    }

    /**
     * The canShow check here is used only for the log line; it does not gate sharing.
     */
    private void initCallbackManager() {
        callbackManager = CallbackManager.Factory.create();
        boolean canShow = ShareDialog.canShow(SharePhotoContent.class);
        SNSLog.debug("initUIHelper:" + canShow);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that arrives before the first share is dropped, because the manager exists only
        // after a dialog has been shown.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setActivity(Activity activity) {
        // A receiver left over from an earlier call is reused as the same object, and it is
        // registered again on the new activity.
        super.setActivity(activity);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.facebook.platform.AppCallResultBroadcast");
        if (receiver == null) {
            receiver = new AppCallReceiver();
        }
        activity.registerReceiver(receiver, filter);
    }

    @Override
    protected void doAction(@NonNull ActivityParams params) {
        if (params instanceof PhotoShareRequest) {
            sharePhotos((PhotoShareRequest) params);
        } else if (params instanceof LinkShareRequest) {
            shareLink((LinkShareRequest) params);
        } else if (params instanceof VideoShareRequest) {
            shareVideo((VideoShareRequest) params);
        }
    }

    @Override
    protected boolean canStart(Context context) {
        // Both checks must pass: the base class check and the installed app's version code.
        return super.canStart(context) && isSupportedVersion(getActivity());
    }

    @Override
    public int[] getSupportedCodes() {
        return requestCodes;
    }

    @Override
    public void onStop() {
        Context context = getActivity();
        // The field is cleared only after a successful unregister, so the next setActivity creates
        // a new receiver. If the unregister throws, the old receiver is kept.
        if(context != null && receiver != null) {
            try {
                context.unregisterReceiver(this.receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the Facebook app-call result broadcast registered in setActivity. A failure is
     * reported as -1011 with the share_fail string, and a success as 0, both under pendingAction.
     */
    class AppCallReceiver extends FacebookBroadcastReceiver {

        @Override
        protected void onFailedAppCall(String callId, String action, Bundle extras) {
            String error = extras.getString("com.facebook.platform.status.ERROR_TYPE");
            SNSLog.debug("Facebook: Photo uploaded by call " + callId + " failed. errorType:" + error);
            if (!isContextValid()) {
                return;
            }
            notifyDefaultStatus(pendingAction, new ErrorInfo(-1011,
                    getActivity().getString(FacebookResources.StringIds.share_fail)));
        }

        protected void onSuccessfulAppCall(String callId, String action, Bundle extras) {
            SNSLog.debug("Facebook: Photo uploaded by call " + callId + " succeeded.");
            if (!isContextValid()) {
                return;
            }
            notifyDefaultStatus(pendingAction, ErrorInfo.create(getActivity(), 0));
        }
    }

    /**
     * Result code 6011, so a dialog success is reported as 0.
     */
    public static final class PhotoShareRequest extends ActivityPlatform.ActivityParams<PhotoShareRequest, Object> {
        public List<ImageData> images = new ArrayList<>();
        public Bitmap bitmap;

        @Override
        protected int getResultCode() {
            return 6011;
        }
    }

    /**
     * Result code 6010, which dialogCallback maps to -1012 on success rather than 0.
     */
    public static final class LinkShareRequest extends ActivityPlatform.ActivityParams<LinkShareRequest, Object> {
        public String linkUrl;
        public String description;

        @Override
        protected int getResultCode() {
            return 6010;
        }
    }

    /**
     * Result code 6012. The private constructor sets requireValidation to false, and isValid
     * accepts only file or content URIs for the video.
     */
    public static final class VideoShareRequest extends ActivityPlatform.ActivityParams<PlatformFacebookSSOShare.VideoShareRequest, Object> {
        private String title;
        private ImageData thumbnail;
        private Uri localUri;

        private VideoShareRequest() {
            requireValidation = false;
        }

        @Override
        protected int getResultCode() {
            return 6012;
        }

        @Override
        protected boolean isValid() {
            return Utility.isFileUri(this.localUri) || Utility.isContentUri(this.localUri);
        }
    }
}
