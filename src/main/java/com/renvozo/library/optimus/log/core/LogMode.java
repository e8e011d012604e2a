/*
 * Write mode for LogAppender.open, sent by ordinal: ASYNC 0, SYNC 1.
 */
package com.renvozo.library.optimus.log.core;

public enum LogMode {
    ASYNC,
    SYNC
}
