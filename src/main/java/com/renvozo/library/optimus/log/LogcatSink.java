/*
 * Writes to Android logcat and drops any message whose level number is below the set level, using
 * the same numbers as LogAppender: debug 1, info 2, warn 3, error 4.
 */
package com.renvozo.library.optimus.log;

import android.util.Log;

import com.renvozo.library.optimus.log.sink.Sink;

public class LogcatSink implements Sink {
    /**
     * Starts at 0, so every message passes until setLevel raises it.
     */
    private int level = 0;

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void info(String tag, String info) {
        if (level <= 2) {
            Log.i(tag, info);
        }
    }

    @Override
    public void debug(String tag, String info) {
        if (level <= 1) {
            Log.d(tag, info);
        }
    }

    @Override
    public void warn(String tag, String info) {
        if (level <= 3) {
            Log.w(tag, info);
        }
    }

    @Override
    public void error(String tag, String info) {
        if (level <= 4) {
            Log.e(tag, info);
        }
    }
}
