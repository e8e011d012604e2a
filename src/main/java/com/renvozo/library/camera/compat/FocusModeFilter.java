/*
 * Decides per focus mode whether the running device supports and is allowed to use it, by
 * comparing Build.MODEL, ignoring case, against two lists per mode. All eight lists are empty, so
 * both methods return true for AUTO, FIXED, CONTINUOUS_PICTURE, CONTINUOUS_VIDEO and any other
 * constant the switch does not name. There is no vendor flag, so the mode is always examined and a
 * null mode throws NullPointerException at the switch.
 */
package com.renvozo.library.camera.compat;

import android.os.Build;

import com.renvozo.library.camera.MTCamera.FocusMode;

public class FocusModeFilter {
    /**
     * Adding a model name here makes isFocusModeSupported(AUTO) false on a device reporting that
     * model in any letter case; the other unsupported lists work the same for their modes.
     */
    private static final String[] unsupportedAuto = new String[0];
    private static final String[] unsupportedContinuousPicture = new String[0];
    private static final String[] unsupportedContinuousVideo = new String[0];
    private static final String[] unsupportedFixed = new String[0];
    /**
     * Read only by isFocusModeAllowed; a model listed here leaves isFocusModeSupported unaffected.
     */
    private static final String[] disallowedAuto = new String[0];
    private static final String[] disallowedContinuousPicture = new String[0];
    private static final String[] disallowedContinuousVideo = new String[0];
    private static final String[] disallowedFixed = new String[0];

    public static boolean isFocusModeSupported(FocusMode focusMode) {
        int length;
        int i;
        switch (focusMode) {
            case AUTO:
                length = unsupportedAuto.length;
                for (i = 0; i < length; i++) {
                    if (unsupportedAuto[i].equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
            case FIXED:
                length = unsupportedFixed.length;
                for (i = 0; i < length; i++) {
                    if (unsupportedFixed[i].equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
            case CONTINUOUS_PICTURE:
                length = unsupportedContinuousPicture.length;
                for (i = 0; i < length; i++) {
                    if (unsupportedContinuousPicture[i].equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
            case CONTINUOUS_VIDEO:
                length = unsupportedContinuousVideo.length;
                for (i = 0; i < length; i++) {
                    if (unsupportedContinuousVideo[i].equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
        }
        // Any mode without a case, and any model not found, ends here as true.
        return true;
    }

    /**
     * Same scan as isFocusModeSupported but over the disallowed lists; a caller wanting both
     * answers has to call both methods.
     */
    public static boolean isFocusModeAllowed(FocusMode focusMode) {
        int length;
        int i;
        switch (focusMode) {
            case AUTO:
                length = disallowedAuto.length;
                for (i = 0; i < length; i++) {
                    if (disallowedAuto[i].equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
            case FIXED:
                length = disallowedFixed.length;
                for (i = 0; i < length; i++) {
                    if (disallowedFixed[i].equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
            case CONTINUOUS_PICTURE:
                length = disallowedContinuousPicture.length;
                for (i = 0; i < length; i++) {
                    if (disallowedContinuousPicture[i].equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
            case CONTINUOUS_VIDEO:
                length = disallowedContinuousVideo.length;
                for (i = 0; i < length; i++) {
                    if (disallowedContinuousVideo[i].equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
        }
        return true;
    }
}
