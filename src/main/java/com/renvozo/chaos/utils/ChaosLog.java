/*
 * Static logging front for the dispatcher. The message methods forward to a single Logger2 tagged
 * "ChaosDispatch". log also hands coded events to callback, and logWithCaller passes structured
 * entries to structuredCallback, prefixed with the calling class and method. Both callbacks are
 * static fields read without locking; while one is null, the matching path only logs locally or
 * does nothing.
 */
package com.renvozo.chaos.utils;

import com.renvozo.library.optimus.log.Logger2;

public class ChaosLog {

    public interface LogCallback {
        void onLog(int level, int type, Object message);
    }

    private static Logger2 logger;
    private static LogCallback callback;
    private static LogCallback structuredCallback;

    static {
        logger = new Logger2();
        logger.setTag("ChaosDispatch");
    }

    /**
     * Writes "level:type:message" at debug level before forwarding, so coded events still reach
     * the local log when no callback is set.
     */
    public static void log(int level, int type, Object message) {
        ChaosLog.debug(level+":"+type+":"+message);
        if (callback != null) {
            callback.onLog(level, type, message);
        }
    }

    public static void debug(String message) {
        debugWithTag("ChaosDispatch", message);
    }
    
    /**
     * Returns before walking the stack when no structured callback is set. Example: a call from
     * Dispatcher.loadBean gives the prefix "Dispatcher#loadBean", and the callback receives level
     * 0, type 0 and {prefix, tag, message}.
     */
    public static void logWithCaller(String tag, Object message){
        if(structuredCallback == null){
            return;
        }
        
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        StackTraceElement stack = traceElements[2]; // 最近的调用者索引为2
        String pre = stack.getClassName().substring(stack.getClassName().lastIndexOf(".")+1);
        pre += "#"+stack.getMethodName();
        structuredCallback.onLog(0,0,new Object[] {pre,tag,message});
    }

    public static void debugWithTag(String tag, String message) {
        logger.debug(tag, message);
    }

    public static void errorWithCause(String tag, String message, Throwable throwable) {
        logger.error(tag, message, throwable);
    }

    public static void debug(String tag, Throwable throwable) {
        logger.info(tag, throwable);
    }

    public static void info(String message) {
        infoWithTag("ChaosDispatch", message);
    }

    public static void infoWithTag(String tag, String message) {
        logger.info(tag, message);
    }

    public static void info(String tag, Throwable throwable) {
        logger.warn(tag, throwable);
    }

    public static void warn(String message) {
        warnWithTag("ChaosDispatch", message);
    }

    public static void warnWithTag(String tag, String message) {
        logger.warn(tag, message);
    }

    public static void error(String message) {
        errorWithTag("ChaosDispatch", message);
    }

    public static void errorWithTag(String tag, String message) {
        logger.error(tag, message);
    }


}
