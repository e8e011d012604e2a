/*
 * Shares one logger instance and formats the calling thread's id as a tag such as "[Thread-12]".
 */
package com.renvozo.download.cache;

import com.renvozo.library.optimus.log.Logger2;

public class LogTag {

    public static final Logger2 LOGGER = new Logger2();

    public static String getThreadTag() {
        return "[Thread-" + Thread.currentThread().getId() + "]";
    }

}
