/*
 * Returns DensityUtils' ANDROID_ID value, or an empty string when the system has none.
 */
package com.renvozo.library.util.device;

import com.renvozo.library.util.display.DensityUtils;

/**
 * Identifier of this device.
 */
public class DeviceInfo {

    public static String getDeviceId() {
        return DensityUtils.getDeviceId();
    }
}
