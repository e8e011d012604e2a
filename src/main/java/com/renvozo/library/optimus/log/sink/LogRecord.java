/*
 * A mutable level, tag and message that LogAppender.log writes without any level check.
 */
package com.renvozo.library.optimus.log.sink;

public class LogRecord {
    public int level;
    public String tag;
    public String message;
}
