package com.igexin.base.core.log;

/**
 * Stands in for the Getui SDK's logger (the SDK is not served): lines are dropped.
 */
public class Logger {
    public static void log(String message) {
    }
}
