/*
 * Opens a share dialog for a confirmed video and relays the outcome through the activity's share
 * manager and analytics events. share() builds the dialog on the live activity. Confirming either
 * hands the source and saved paths to the share manager when the target app is installed, or
 * starts an app download; every dismissal is logged and reported back to the activity. The helper
 * itself is passed to the share manager as its ShareCallback.
 */
package com.renvozo.app.video.share;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.app.video.VideoConfirmActivity;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.mt.mtxx.mtxx.share.ShareDialog2;
import com.mt.mtxx.mtxx.share.ShareUtils;
import com.mt.mtxx.mtxx.share.ShareUtils.ShareCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VideoShareHelper implements ShareCallback {

    private static final String TAG = VideoShareHelper.class.getSimpleName();
    /**
     * The activity is held weakly so the helper does not keep it alive; share() and errorCall
     * fetch it and check it first.
     */
    private WeakReference<VideoConfirmActivity> activityRef;
    private String sourcePath;
    private String savePath;
    private ShareDialog2 shareDialog;

    public VideoShareHelper(VideoConfirmActivity activity, String sourcePath, String savePath) {
        activityRef = new WeakReference<>(activity);
        this.sourcePath = sourcePath;
        this.savePath = savePath;
    }

    public void share() {
        // The dialog listener captures this strong reference for as long as the dialog lives.
        final VideoConfirmActivity activity = activityRef.get();
        if (!ShareUtils.isActivityValid(activity)) return;

        this.shareDialog = new ShareDialog2(activity);
        this.shareDialog.setListener(new ShareDialog2.ShareDialogListener() {

            @Override
            public void onOkPressed() {
                Debug.log(TAG, "onOkPressed");

                // Without a share manager the press is ignored and the dialog stays open.
                if (activity.shareManager == null) return;

                if (activity.shareManager.isAppInstalled()) {
                    shareDialog.dismiss();
                    activity.shareManager.share(sourcePath, savePath, VideoShareHelper.this, 3, true);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("功能", "AR相机");
                    map.put("未安装确定", "美拍");
                    EventLogger.logEventWithParams(AnalyticsConfig.shareNotInstalledConfirm, map);

                    ShareUtils.downloadApp(activity);
                    shareDialog.dismiss();
                }

            }

            @Override
            public void onDialogDismiss() {
                Debug.log(TAG, "onDialogDismiss");

                HashMap<String, String> map = new HashMap<>();
                map.put("功能", "AR相机");
                map.put("未安装取消", "美拍");
                EventLogger.logEventWithParams(AnalyticsConfig.shareNotInstalledCancel, map);

                activity.onShareDialogDismissed();
            }
        });
        this.shareDialog.show();

        // Logged once per share() call, after the dialog is shown.
        EventLogger.logEvent(CameraStatsEvents.CAMERA_SHARE_TO_VIDEO_PLATFORM, "调起方式", "调起下载");
    }


    /**
     * Logs the same share event as share() but with a different launch label.
     */
    public void onLaunchSuccess() {
        EventLogger.logEvent(CameraStatsEvents.CAMERA_SHARE_TO_VIDEO_PLATFORM, "调起方式", "调起美拍");
    }

    public void errorCall(String s) {
        VideoConfirmActivity activty = activityRef.get();
        if(!ShareUtils.isActivityValid(activty))
            return;
    }

}
