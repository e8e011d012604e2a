/*
 * Feeds push payloads to HuaweiPushReceiver.onPushMsg while the app's process is reported as
 * cached, then checks what the shadowed NotificationManager holds. appInBackground installs one
 * RunningAppProcessInfo for this package and pid into the shadow ActivityManager, and each test
 * calls it before pushing. After onPushMsg the main looper is idled so work posted there can build
 * and show the notification. The first test also proves the manifest declares the receiver for the
 * push service's RECEIVE action.
 */
package com.renvozo.externalpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.renvozo.library.pushkit.huawei.HuaweiPushReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExternalPushReceiverTest {

    @Test
    public void pushInBackgroundReachesTheNotificationTray() throws Exception {
        Application app = appInBackground();

        String payload = "{\"id\":\"7\",\"title\":\"Sale\",\"desc\":\"New filters\",\"uri\":\"meituxiuxiu://home\"}";
        // The receiver the manifest declares for the Huawei service's push, called as that service does.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName()), 0);
        // Exactly one receiver in this package answers that action, so a missing or duplicated
        // manifest entry fails here.
        assertEquals(1, receivers.size());
        // The receiver is created from its manifest class name by reflection, so the object tested
        // is the one the manifest points to.
        HuaweiPushReceiver receiver = (HuaweiPushReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        // The payload is passed as UTF-8 bytes with an empty Bundle.
        receiver.onPushMsg(app, payload.getBytes("UTF-8"), new Bundle());
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An unknown protocol is a plain notification with id -1 + 1.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New filters", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content intent carries IS_NOTIFIER set to true.
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra("IS_NOTIFIER", false));
    }

    @Test
    public void pushWithoutUriIsAPlainNotification() throws Exception {
        Application app = appInBackground();

        String payload = "{\"id\":\"8\",\"title\":\"Hello\",\"desc\":\"No link\"}";
        new HuaweiPushReceiver().onPushMsg(app, payload.getBytes("UTF-8"), new Bundle());
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A payload without a uri posts exactly one notification, with title and text taken from
        // title and desc.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("No link", notification.extras.getString(Notification.EXTRA_TEXT));
        // the grouped texts are process-wide: cleared for the other cases
        Notifier.cancelAll(app);
    }

    /** The app with its process in the background, as when a push arrives while it is not shown. */
    private static Application appInBackground() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // Only the shadow process list changes; the returned object is the same RuntimeEnvironment
        // application.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        return app;
    }
}
