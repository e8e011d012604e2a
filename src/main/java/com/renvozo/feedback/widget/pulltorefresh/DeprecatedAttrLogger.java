/*
 * Logs a warning naming a deprecated attribute and the attribute that replaces it, under the
 * PullToRefresh tag.
 */
package com.renvozo.feedback.widget.pulltorefresh;

import android.util.Log;

public class DeprecatedAttrLogger {

    public static void logDeprecatedAttr(String oldAttrName, String newAttrName) {
        Log.w("PullToRefresh", "You're using the deprecated " + oldAttrName + " attr, please switch over to " + newAttrName);
    }

}
