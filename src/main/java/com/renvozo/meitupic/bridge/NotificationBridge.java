/*
 * Delegates to BadgeUtil, which gets the manager, notification and id together so the notice and
 * the badge are handled in one call.
 */
package com.renvozo.meitupic.bridge;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.renvozo.externalpush.BadgeUtil;

/**
 * Shows a push notification with the launcher badge the push module keeps.
 */
public class NotificationBridge {

    public static void notifyAndShowBadge(Context context, NotificationManagerCompat manager, Notification notification, int id) {
        BadgeUtil.notifyAndShowBadge(context, manager, notification, id);
    }
}
