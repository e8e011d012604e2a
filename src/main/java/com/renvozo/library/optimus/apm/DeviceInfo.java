/*
 * Static cache of device and app identifiers for the whole process, collected through helper
 * utilities. init() fills every field that is still null under the class lock, so repeated calls
 * are cheap, and a field whose helper returned null is tried again on the next call.
 * cachePackageName() fills packageName separately. Getters read without locking and return null
 * until the matching call has run.
 */
package com.renvozo.library.optimus.apm;

import android.app.Application;
import android.os.Build;

import com.renvozo.library.optimus.apm.utils.AppInfoUtils;
import com.renvozo.library.optimus.apm.utils.ChannelUtils;
import com.renvozo.library.optimus.apm.utils.IpUtils;
import com.renvozo.library.optimus.apm.utils.NetworkInfoUtils;
import com.renvozo.library.optimus.apm.utils.SerialNumberUtils;
import com.renvozo.library.optimus.apm.utils.SystemInfoUtils;

public class DeviceInfo {
    private static String deviceId;
    private static String androidId;
    private static String model;
    private static String carrier;
    private static String ipAddress;
    private static String osVersion;
    private static String cpuAbi;
    private static String macAddress;
    private static String packageName;
    private static String serialNumber;
    private static String kernelVersion;
    private static String channelId;

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * Separate from init(). An exception is printed, and packageName keeps its previous value.
     */
    public static void cachePackageName(Application application) {
        synchronized (DeviceInfo.class) {
            try {
                packageName = application.getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String getAndroidId() {
        return androidId;
    }

    public static void init(Application application) {
        synchronized (DeviceInfo.class) {
            // Each field is fetched only while it is null. Values already set are never replaced,
            // so later changes such as a new IP address are not picked up.
            if (deviceId == null) {
                deviceId = AppInfoUtils.getDeviceId(application, "");
            }

            if (androidId == null) {
                androidId = AppInfoUtils.getAndroidId(application, "");
            }

            if (model == null) {
                // Build values do not need the Application.
                model = Build.MODEL;
            }
            if (carrier == null) {
                carrier = NetworkInfoUtils.getCarrier(application);
            }
            if (ipAddress == null) {
                ipAddress = IpUtils.getIpAddress(application, "");
            }
            if (osVersion == null) {
                osVersion = Build.VERSION.RELEASE;
            }
            if (cpuAbi == null) {
                cpuAbi = SystemInfoUtils.getCpuAbi();
            }

            if (serialNumber == null) {
                serialNumber = SerialNumberUtils.getSerialNumber(application, "");
            }

            if (kernelVersion == null) {
                kernelVersion = SystemInfoUtils.getKernelVersion();
            }

            if (macAddress == null) {
                macAddress = NetworkInfoUtils.getMacAddress(application, "");
            }

            if (channelId == null) {
                channelId = ChannelUtils.getChannelId(application);
            }
        }
    }

    public static String getModel() {
        return model;
    }

    public static String getCarrier() {
        return carrier;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static String getOsVersion() {
        return osVersion;
    }

    public static String getCpuAbi() {
        return cpuAbi;
    }

    public static String getMacAddress() {
        return macAddress;
    }

    public static String getKernelVersion() {
        return kernelVersion;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getSerialNumber() {
        return serialNumber;
    }

    public static String getChannelId() {
        return channelId;
    }
}
