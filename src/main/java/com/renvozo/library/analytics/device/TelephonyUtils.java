/*
 * Reads the SIM serial number and the network operator name from TelephonyManager after a
 * READ_PHONE_STATE check through PermissionUtils. Each method returns the caller's defaultValue
 * when the permission, service or value is missing, or when the call throws.
 */
package com.renvozo.library.analytics.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {
    public static String getSimSerialNumber(Context context, String defaultValue) {
        try {
            // Any exception thrown inside, including one from the system service, is swallowed,
            // and defaultValue is returned.
            if (PermissionUtils.checkPermission(context, "android.permission.READ_PHONE_STATE")) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    String simSerialNumber = telephonyManager.getSimSerialNumber();
                    if (simSerialNumber != null) {
                        return simSerialNumber;
                    }
                }
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * The operator name is read only when the SIM state is READY, so any other SIM state gives
     * defaultValue; an empty name is still returned as it is.
     */
    public static String getOperatorName(Context context, String defaultValue) {
        try {
            if (PermissionUtils.checkPermission(context, "android.permission.READ_PHONE_STATE")) {

                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    int simState = telephonyManager.getSimState();
                    if (simState == TelephonyManager.SIM_STATE_READY) {
                        String operatorName = telephonyManager.getNetworkOperatorName();
                        if (operatorName != null) {
                            return operatorName;
                        }
                    }
                }

            }
        } catch (Exception e) {
        }
        return defaultValue;
    }
}
