package com.renvozo.app.meitucamera.utils;

import android.os.Build;

public class ManufacturerChecker {

    public static boolean isOwnBrandDevice() {
        // Compares case-insensitively, so any casing of the manufacturer string matches.
        return "Meitu".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
