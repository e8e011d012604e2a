/*
 * A singleton that cancels notifications through NotificationManagerCompat on the application
 * context, plus an enum that gives each push type a fixed int, used both as its notification id
 * and as its ExternalPushCache key.
 */
package com.renvozo.pushagent.getui.mtxx;

import android.support.v4.app.NotificationManagerCompat;

import com.renvozo.library.application.BaseApplication;

/**
 * The notifications shown for pushes of each type.
 */
public class ExternalPushNotifier {
    private static final ExternalPushNotifier INSTANCE = new ExternalPushNotifier();

    public static ExternalPushNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Removes the notification shown under the type's id.
     */
    public void cancelNotification(int id) {
        // Cancels only a notification posted with a null tag and this id; an id that is not
        // showing is ignored.
        NotificationManagerCompat.from(BaseApplication.getApplication()).cancel(id);
    }

    public enum PushType {
        /** Same id as the feedback push protocol's notifications. */
        OPEN_FEEDBACK(100),
        /** Material center pushes (the material category screen's push dialog). */
        OPEN_MATERIAL(101);

        /**
         * Fixed numbers rather than ordinals, so reordering the constants keeps the ids the same.
         */
        private final int value;

        PushType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
