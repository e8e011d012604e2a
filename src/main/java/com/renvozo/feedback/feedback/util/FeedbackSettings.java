/*
 * Reads and writes feedback preferences in the FEEDBACK_DATA store: a contact string with a
 * fallback default, and two independent new-feedback flags, one per feedback kind.
 */
package com.renvozo.feedback.feedback.util;

import android.text.TextUtils;

import com.renvozo.library.util.storage.SharedPreferencesUtils;
import com.renvozo.util.contact.ContactDefaults;

public class FeedbackSettings {


    public static String getContactWay() {
        String value = SharedPreferencesUtils.getString("FEEDBACK_DATA", "CONTACT_WAY", null);
        // A stored null or empty value falls back to ContactDefaults, so saving an empty string
        // brings back the default on the next read.
        if (TextUtils.isEmpty(value)) {
            value = ContactDefaults.getContactWay();
        }
        return value;
    }

    public static void setContactWay(final String value) {
        SharedPreferencesUtils.putString("FEEDBACK_DATA", "CONTACT_WAY", value);
    }

    public static void setNewFeedbackUpdate(boolean update) {
        SharedPreferencesUtils.putBoolean("FEEDBACK_DATA", "NEW_FEEDBACK_UPDATE", update);
    }

    public static void setNewMeiyinFeedbackUpdate(boolean update) {
        SharedPreferencesUtils.putBoolean("FEEDBACK_DATA", "NEW_MEIYIN_FEEDBACK_UPDATE", update);
    }

    public static boolean isNewFeedbackUpdate() {
        return SharedPreferencesUtils.getBoolean("FEEDBACK_DATA", "NEW_FEEDBACK_UPDATE", false);
    }

    public static boolean isNewMeiyinFeedbackUpdate() {
        return SharedPreferencesUtils.getBoolean("FEEDBACK_DATA", "NEW_MEIYIN_FEEDBACK_UPDATE", false);
    }

    /**
     * True if either flag is set; a flag that was never written reads as false.
     */
    public static boolean hasAnyUpdate () {
        if (isNewFeedbackUpdate() || isNewMeiyinFeedbackUpdate()) {
            return true;
        } else {
            return false;
        }
    }
}
