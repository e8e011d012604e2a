/*
 * Builds an intent with the badge action, the count, this package's name and the class of its
 * launch activity, and sends it only when BroadcastHelper.hasBroadcastReceivers reports a receiver
 * for it.
 */
package com.renvozo.destopcorner;

import android.content.Context;
import android.content.Intent;

import com.renvozo.destopcorner.helper.BroadcastHelper;

/**
 * Number badge on the launcher icon, sent with the badge broadcast that launchers listen to.
 */
public class MemberCenterFragment {

    static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadgeCount(Context context, int count) {
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName(context));
        // When nothing matches the intent, no broadcast is sent at all, so a device without a
        // receiver for this action sees no effect.
        if (BroadcastHelper.hasBroadcastReceivers(context, intent)) {
            context.sendBroadcast(intent);
        }
    }

    private static String launcherClassName(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Gives an empty string when the package has no launch intent or the intent names no
        // component, so the extra is never null.
        return launch == null || launch.getComponent() == null ? "" : launch.getComponent().getClassName();
    }
}
