/*
 * A singleton Sink that forwards every log level, and the level setting, to one LogcatSink. The
 * static log helper writes at debug level through the same instance.
 */
package com.renvozo.library.optimus.log;

import com.renvozo.library.optimus.log.sink.Sink;

/**
 * The process-wide log output: a Logger2 handed to init writes through DefaultSink to here, and
 * from here to logcat.
 */
public class DefaultLogger implements Sink {
    private static final DefaultLogger INSTANCE = new DefaultLogger();

    private final LogcatSink logcat = new LogcatSink();

    public static DefaultLogger getInstance() {
        return INSTANCE;
    }

    /**
     * Each call gives the logger a fresh DefaultSink.
     */
    public static void init(Logger2 logger) {
        logger.setSink(new DefaultSink());
    }

    public static void log(String tag, String info) {
        INSTANCE.debug(tag, info);
    }

    @Override
    public void setLevel(int level) {
        // The level is held by the single LogcatSink, so a change applies to every caller of the
        // shared instance.
        logcat.setLevel(level);
    }

    @Override
    public void info(String tag, String info) {
        logcat.info(tag, info);
    }

    @Override
    public void debug(String tag, String info) {
        logcat.debug(tag, info);
    }

    @Override
    public void warn(String tag, String info) {
        logcat.warn(tag, info);
    }

    @Override
    public void error(String tag, String info) {
        logcat.error(tag, info);
    }
}
