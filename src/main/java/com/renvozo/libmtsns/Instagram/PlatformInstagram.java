/*
 * Shares a local image or video file to the Instagram app through an ACTION_SEND intent aimed at
 * its package, and reports the outcome to the caller's listener through notifyStatus. doExecute
 * checks the context and picks one of two execute overloads by the runtime type of the params.
 * Each overload checks the path, checks that the app is installed, checks that the file exists,
 * and only then starts the intent. Failures report -1004 for a missing path or file and -1006 with
 * a message for a missing app or a failed launch, and successes report -1001 with an empty
 * message. Reports are tagged 5001 for images and 5002 for videos.
 */
package com.renvozo.libmtsns.Instagram;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.libmtsns.framwork.util.AppUtils;

import java.io.File;

public class PlatformInstagram extends Platform {
    public PlatformInstagram(Activity activity) {
        super(activity);
    }

    /**
     * Params of any other type fall through with no notification, and so does a call made while
     * isContextValid is false.
     */
    @Override
    protected void doExecute(@NonNull PlatformParams params) {
        if (!isContextValid()){
            return;
        }

        if (params instanceof ImageShareParams){
            ImageShareParams realParams = (ImageShareParams) params;
            execute(realParams);
        } else if (params instanceof VideoShareParams) {
            VideoShareParams realParams = (VideoShareParams) params;
            execute(realParams);
        }
    }



    @Override
    public void onStop() {

    }

    @Override
    public void onFailure2(int resultCode) {

    }

    /**
     * Always returns true; sharing here checks no login state.
     */
    @Override
    public boolean isValidated() {
        return true;
    }

    /**
     * Returns no ErrorInfo for any code, because the share paths build their ErrorInfo values
     * directly.
     */
    @Override
    protected ErrorInfo getError(int code) {
        return null;
    }

    @Override
    protected void onCallback(Platform.Callback callback) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void execute(ImageShareParams params) {
        Log.d("MLogd","shareInstagramProcess: 11");
        ErrorInfo error;
        // The image path is taken from imagePath; an empty one fails with -1004 before the install
        // check.
        if (TextUtils.isEmpty(params.imagePath)) {
            notifyStatus(params.getResultCode(), ErrorInfo.create(getActivity(), -1004), params.listener);
            return;
        }

        // Here only a result of 0 counts as not installed, while the video path requires exactly
        // 1. Other return values therefore let an image share go on but stop a video share.
        if (AppUtils.checkPackageInstalled(getActivity(), "com.instagram.android") == 0) {
            if (TextUtils.isEmpty(params.uninstalledTips)) {
                // The fallback message is written back into params, so the same params object
                // keeps it on later calls.
                params.uninstalledTips = getActivity().getString(InstagramResources.Strings.share_uninstalled_instagram);
            }
            // With showErrorToast, which is the default, the user sees a toast and the listener
            // gets no notification. Only when it is false does the listener receive -1006.
            if (params.showErrorToast) {
                Toast.makeText(getActivity(), params.uninstalledTips, Toast.LENGTH_SHORT).show();
                return;
            }
            error = new ErrorInfo(-1006, params.uninstalledTips);
            notifyStatus(params.getResultCode(), error, params.listener);
            return;
        }

        File file = new File(params.imagePath);
        if (file.exists()) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.setPackage("com.instagram.android");
                Log.d("MLogd","shareInstagramProcess: 22");
                AppUtils.addFileToIntent(getActivity(), shareIntent, file);
                if (!TextUtils.isEmpty(params.text)) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, params.text);
                }
                // -1001 is sent right after startActivity returns, which means Instagram was
                // launched, not that the post was published.
                getActivity().startActivity(shareIntent);
                error = new ErrorInfo(-1001, "");
                notifyStatus(params.getResultCode(), error, params.listener);
            } catch (Exception e) {
                Log.d("MLogd","shareInstagramProcess: 33  " + e.getMessage());
                e.printStackTrace();
                if (TextUtils.isEmpty(params.uninstalledTips)) {
                    params.uninstalledTips = getActivity().getString(InstagramResources.Strings.share_uninstalled_instagram);
                }
                if (params.showErrorToast) {
                    Toast.makeText(getActivity(), params.uninstalledTips, Toast.LENGTH_SHORT).show();
                    return;
                }
                error = new ErrorInfo(-1006, params.uninstalledTips);
                notifyStatus(params.getResultCode(), error, params.listener);
            }
        } else {
            // The path was non-empty but names no existing file.
            error = ErrorInfo.create(getActivity(), -1004);
            notifyStatus(params.getResultCode(), error, params.listener);
        }
    }

    private void execute(VideoShareParams params) {
        if (TextUtils.isEmpty(params.filePath)) {

            ErrorInfo error = ErrorInfo.create(getActivity(), -1004);
            notifyStatus(params.getResultCode(), error, params.listener);
            return;
        }

        if (AppUtils.checkPackageInstalled(getActivity(), "com.instagram.android") != 1) {
            if (TextUtils.isEmpty(params.uninstalledTips)) {
                params.uninstalledTips = getActivity().getString(InstagramResources.Strings.share_uninstalled_instagram);
            }
            if (params.showErrorToast) {
                Toast.makeText(getActivity(), params.uninstalledTips, Toast.LENGTH_SHORT).show();
                return;
            }

            ErrorInfo error = new ErrorInfo(-1006, params.uninstalledTips);
            notifyStatus(params.getResultCode(), error, params.listener);
            return;
        }
        File file = new File(params.filePath);
        if (file.exists()) {
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                shareIntent.setPackage("com.instagram.android");
                AppUtils.addFileToIntent(getActivity(), shareIntent, file);
                if (!TextUtils.isEmpty(params.text)) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, params.text);
                }
                getActivity().startActivity(shareIntent);
                ErrorInfo error =new ErrorInfo(-1001, "");
                notifyStatus(params.getResultCode(), error, params.listener);
            } catch (Exception e) {
                e.printStackTrace();
                if (TextUtils.isEmpty(params.uninstalledTips)) {
                    params.uninstalledTips = getActivity().getString(InstagramResources.Strings.share_uninstalled_instagram);
                }
                if (params.showErrorToast) {
                    Toast.makeText(getActivity(), params.uninstalledTips, Toast.LENGTH_SHORT).show();
                    return;
                }
                ErrorInfo error = new ErrorInfo(-1006, params.uninstalledTips);
                notifyStatus(params.getResultCode(), error, params.listener);
            }
        } else {
            ErrorInfo error = ErrorInfo.create(getActivity(), -1004);
            notifyStatus(params.getResultCode(), error, params.listener);
        }
    }

    /**
     * Image shares read imagePath and text from PlatformParams, and 5001 tags their notifications.
     */
    public static class ImageShareParams extends PlatformParams {
        public String uninstalledTips;
        public boolean showErrorToast = true;

        @Override
        protected int getResultCode() {
            return 5001;
        }
    }

    /**
     * filePath is the video to share, and 5002 tags its notifications. text is still read from
     * PlatformParams.
     */
    public static class VideoShareParams extends PlatformParams {
        public String filePath;
        public String uninstalledTips;
        public boolean showErrorToast = true;

        @Override
        protected int getResultCode() {
            return 5002;
        }
    }
}
