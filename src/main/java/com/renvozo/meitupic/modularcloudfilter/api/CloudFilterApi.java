/*
 * Static entry points, marked @ExportedMethod, through which other modules configure the cloud
 * beautify library and open the cloud filter screen. Credential, location and cache calls go
 * straight to the CloudBeautifier singleton or its config. The two start methods both build their
 * intent with CloudFilterUtils.createIndexIntent. The shared-view variant also attaches a scene
 * transition and a called-source extra. Share reporting sends a "user_action" report only for
 * ActionBean inputs.
 */
package com.renvozo.meitupic.modularcloudfilter.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.renvozo.library.cloudbeautify.CloudBeautifier;
import com.renvozo.library.cloudbeautify.bean.ActionBean;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterLogger;
import com.renvozo.meitupic.modularcloudfilter.util.CloudFilterUtils;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.util.IntentHelper;

public class CloudFilterApi {
    @ExportedMethod
    public static void init() {
        CloudFilterUtils.initCloudBeautify();
    }

    @ExportedMethod
    public static void updateUid(String appKey, String uid) {
        CloudBeautifier.getInstance().getConfig().setAppCredentials(appKey, uid);
    }

    @ExportedMethod
    public static void updateLocation(String lat, String lng) {
        CloudBeautifier.getInstance().getConfig().setLocation(lat, lng);
    }

    @ExportedMethod
    public static void clearBeautifyCache() {
        CloudBeautifier.getInstance().clearCache();
    }

    @ExportedMethod
    public static String putInJsonPost(String key, String value) {
        return CloudFilterUtils.buildCommonParams(key, value);
    }

    @ExportedMethod
    public static boolean startCloudFilter(Activity activity, String path) {
        Intent intent = CloudFilterUtils.createIndexIntent(activity, path);
        activity.startActivity(intent);
        return true;
    }

    /**
     * The API level is declared because the Bundle-taking startActivity overload and scene
     * transitions need it.
     */
    @ExportedMethod
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean startCloudFilterWithShareView(Activity activity,
            String path,
            View shareElementView,
            int calledSource
    ) {
        // The transition name set on the view must equal the name given to
        // makeSceneTransitionAnimation, or the target screen cannot pair the shared element.
        ViewCompat
                .setTransitionName(shareElementView, "toolsShareElementView");
        Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                shareElementView, "toolsShareElementView").toBundle();
        Intent intent = CloudFilterUtils.createIndexIntent(activity, path);
        IntentHelper.putCalledSource(intent, calledSource);
        activity.startActivity(intent, bundle);
        return true;
    }

    @ExportedMethod
    public static void statistiscShare(Object bean) {
        CloudFilterLogger.log("统计分享picId  ");
        // Any other object is logged and otherwise ignored; an ActionBean is reported as a copy
        // stamped with the current user id string and "share".
        if (bean instanceof ActionBean) {
            CloudBeautifier.newBuilder("user_action")
                    .report(((ActionBean) bean).copyWith(CloudFilterUtils.getUserIdString(),
                            "share"));
        }
    }
}
