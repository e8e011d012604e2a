/*
 * Decides per flash mode whether the running device may use it, using static tables of Build.MODEL
 * names. isFlashModeSupported first checks vendorDevicesOnly: while it is true the answer rests
 * solely on a fixed board or manufacturer name, ignoring case, and the mode is not examined. When
 * false, the mode's own model list is scanned. isFlashModeAllowed ignores that flag and scans a
 * separate, empty list per mode. Both methods return true when nothing matches.
 */
package com.renvozo.library.camera.compat;

import android.os.Build;

import com.renvozo.library.camera.MTCamera.FlashMode;

public class FlashModeFilter {
    // When set, flash support is decided only by the device's board/manufacturer name.
    private static boolean vendorDevicesOnly = true;
    /**
     * Compared to Build.MODEL ignoring case; a hit makes AUTO unsupported, but only while
     * vendorDevicesOnly is false. The ON, OFF and TORCH lists below work the same for their modes.
     */
    private static final String[] unsupportedAuto = new String[]{"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    private static final String[] unsupportedOn = new String[]{"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    private static final String[] unsupportedOff = new String[]{"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    private static final String[] unsupportedTorch = new String[]{"A1601", "GT-I9500", "OPPO R9 Plusm A", "OPPO A59m", "OPPO R11", "OPPO R11s", "m2 note", "Letv X500", "vivo Y66", "vivo Y55", "vivo X5L", "vivo V3Max A", "Redmi Note2", "ASUS_T00F", "vivo Y22iL", "X9009", "TAG-TL00", "F100", "OPPO R9s", "PRO 7-S", "OPPO A57", "m1 metal", "OPPO R9tm"};
    /**
     * The four disallowed lists are empty, so isFlashModeAllowed returns true for every mode;
     * adding a model here makes it return false for that mode on that device.
     */
    private static final String[] disallowedAuto = new String[0];
    private static final String[] disallowedOn = new String[0];
    private static final String[] disallowedOff = new String[0];
    private static final String[] disallowedTorch = new String[0];

    public static boolean isFlashModeSupported(FlashMode flashMode) {
        int length;
        int i;
        // Example: a device whose BOARD or MANUFACTURER equals the fixed name, in any case, gets
        // true for every mode; any other device gets false for every mode, OFF included. A null
        // flashMode returns here without error.
        if (vendorDevicesOnly) {
            return "Meitu".equalsIgnoreCase(Build.BOARD) || "Meitu".equalsIgnoreCase(Build.MANUFACTURER);
        } else {
            // Reached only when the flag is false; switching on a null enum throws
            // NullPointerException.
            switch (flashMode) {
                case AUTO:
                    length = unsupportedAuto.length;
                    for (i = 0; i < length; i++) {
                        if (unsupportedAuto[i].equalsIgnoreCase(Build.MODEL)) {
                            return false;
                        }
                    }
                    break;
                case ON:
                    length = unsupportedOn.length;
                    for (i = 0; i < length; i++) {
                        if (unsupportedOn[i].equalsIgnoreCase(Build.MODEL)) {
                            return false;
                        }
                    }
                    break;
                case OFF:
                    length = unsupportedOff.length;
                    for (i = 0; i < length; i++) {
                        if (unsupportedOff[i].equalsIgnoreCase(Build.MODEL)) {
                            return false;
                        }
                    }
                    break;
                case TORCH:
                    length = unsupportedTorch.length;
                    for (i = 0; i < length; i++) {
                        if (unsupportedTorch[i].equalsIgnoreCase(Build.MODEL)) {
                            return false;
                        }
                    }
                    break;
            }
        }
        // Reached when no listed model matches, or when the mode has no case above.
        return true;
    }

    public static boolean isFlashModeAllowed(FlashMode flashMode) {
        int length;
        int i;
        // A null mode throws NullPointerException here, since this method has no flag check before
        // the switch.
        switch (flashMode) {
            case AUTO:
                length = disallowedAuto.length;
                for (i = 0; i < length; i++) {
                    if (disallowedAuto[i].equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
            case ON:
                length = disallowedOn.length;
                for (i = 0; i < length; i++) {
                    if (disallowedOn[i].equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
            case OFF:
                length = disallowedOff.length;
                for (i = 0; i < length; i++) {
                    if (disallowedOff[i].equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
            case TORCH:
                length = disallowedTorch.length;
                for (i = 0; i < length; i++) {
                    if (disallowedTorch[i].equalsIgnoreCase(Build.MODEL)) {
                        return false;
                    }
                }
                break;
        }
        return true;
    }
}
