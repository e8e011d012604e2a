package com.igexin.push.core;

/**
 * Stands in for the Getui SDK's settings: when and how often the Wi-Fi detector runs (ms).
 */
public class CoreConfig {
    public static long wifiDetectDelay;
    public static long wifiDetectPeriod;
}
