/*
 * Static logging front that puts a fixed prefix on every tag and sends messages to one shared
 * Logger2.
 */
package com.renvozo.library.media.log;

import com.renvozo.library.optimus.log.Logger2;

public class EditorLog {

    private static String TAG_PREFIX = "[MTMVEditor]";
    private static final Logger2 logger = new Logger2();
    /**
     * When false, each log method returns without building the prefixed tag.
     */
    private static boolean loggingEnabled = true;

    public static Logger2 getLogger() {
        return logger;
    }

    public static void logInfo(String tag, String msg) {
        if (loggingEnabled) {
            tag = TAG_PREFIX + tag;
            logger.debug(tag, msg);
        }
    }

    public static void logError(String tag, Throwable tr) {
        if (loggingEnabled) {
            tag = TAG_PREFIX + tag;
            // The message is null here, so only the throwable is passed on.
            logger.error(tag, null, tr);
        }
    }

    /**
     * Warnings are sent to the logger's error method, not a separate warning level.
     */
    public static void logWarn(String tag, String msg) {
        if (loggingEnabled) {
            tag = TAG_PREFIX + tag;
            logger.error(tag, msg);
        }
    }
}
