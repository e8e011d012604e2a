/*
 * A level setter and four write methods that Logger2 forwards to; the logcat, file and default
 * sinks implement it.
 */
package com.renvozo.library.optimus.log.sink;

public interface Sink {
    void setLevel(int level);
    void info(String tag, String info);
    void debug(String tag, String info);
    void warn(String tag, String info);
    void error(String tag, String info);
}
