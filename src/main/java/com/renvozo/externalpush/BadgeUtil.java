/*
 * Posts notifications and attaches an unread count of 1 to each one through a reflected
 * extraNotification object. When that reflection fails for any reason, it falls back to a launcher
 * badge counter kept in SharedPrefs. showBadgeNumber and clearBadgeNumberIfNeed are the only
 * writers of that counter. Both do their read-update-write on TaskExecutor's executor and pass the
 * new total to MemberCenterFragment.setBadgeCount. The two notifyAndShowBadge overloads differ
 * only in the manager type used to post.
 */
package com.renvozo.externalpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;

import com.renvozo.destopcorner.MemberCenterFragment;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.routingannotation.ExportedMethod;
import com.renvozo.util.prefs.SharedPrefs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BadgeUtil {
    private static final String TAG = "BadgeUtil";
    /**
     * Prefs key for the badge total last passed to setBadgeCount; it is reset to 0 by
     * clearBadgeNumberIfNeed.
     */
    private static final String SP_KEY_SHOWING_BADGE_NUMBER = "sp_key_showing_badge_number";

    private static void showBadgeNumber(@NonNull final Context context) {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Adds one to the stored total, so a stored 2 becomes 3; a missing key counts as
                // 0, giving 1 on the first fallback.
                int currentCount = SharedPrefs.getInt(context, SP_KEY_SHOWING_BADGE_NUMBER, 0) + 1;
                MemberCenterFragment.setBadgeCount(context, currentCount);
                Debug.d(TAG, "show badge number: " + currentCount);
                // Stored after setBadgeCount, so the next call builds on the value just shown.
                SharedPrefs.putInt(context, SP_KEY_SHOWING_BADGE_NUMBER, currentCount);
            }
        });
    }

    @ExportedMethod
    public static void clearBadgeNumberIfNeed(@NonNull final Context context) {
        // This check runs on the calling thread and skips the executor hop when no badge total is
        // stored or it is already 0.
        if (SharedPrefs.getInt(context, SP_KEY_SHOWING_BADGE_NUMBER, 0) > 0) {
            TaskExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    MemberCenterFragment.setBadgeCount(context, 0);
                    Debug.d(TAG, "show badge number: 0");
                    SharedPrefs.putInt(context, SP_KEY_SHOWING_BADGE_NUMBER, 0);
                }
            });
        }
    }

    @ExportedMethod
    public static void notifyAndShowBadge(@Nullable Context context, @Nullable NotificationManager manager, @Nullable Notification notification, int notificationId) {
        if (context == null || manager == null || notification == null) {
            return;
        }

        boolean canShowBadge = true;

        // 通过反射设置 extraNotification 的消息数，失败时改用桌面角标
        try {
            // getDeclaredField looks only at the notification's runtime class; a missing field, a
            // missing method, an access failure or a null extra all land in the catch below.
            Field extraField = notification.getClass().getDeclaredField("extraNotification");
            Object extra = extraField.get(notification);
            Method setMessageCount = extra.getClass().getDeclaredMethod("setMessageCount", int.class);
            setMessageCount.invoke(extra, 1);
        } catch (Exception ignore) {
            canShowBadge = false;
            ignore.printStackTrace();
        }
        // The notification is posted in both cases; only the badge path depends on the reflection
        // result.
        manager.notify(notificationId, notification);
        if (!canShowBadge) {
            // Each failed reflection raises the stored badge total by one.
            showBadgeNumber(context);
        }
    }

    @ExportedMethod
    public static void notifyAndShowBadge(@Nullable Context context, @Nullable NotificationManagerCompat manager, @Nullable Notification notification, int notificationId) {
        if (context == null || manager == null || notification == null) {
            return;
        }

        boolean canShowBadge = true;

        // 通过反射设置 extraNotification 的消息数，失败时改用桌面角标
        try {
            Field extraField = notification.getClass().getDeclaredField("extraNotification");
            Object extra = extraField.get(notification);
            Method setMessageCount = extra.getClass().getDeclaredMethod("setMessageCount", int.class);
            setMessageCount.invoke(extra, 1);
        } catch (Exception ignore) {
            canShowBadge = false;
            ignore.printStackTrace();
        }
        // Same flow as the NotificationManager overload above.
        manager.notify(notificationId, notification);
        if (!canShowBadge) {
            showBadgeNumber(context);
        }
    }
}
