/*
 * Measures wall-clock milliseconds between reset and stop; getElapsed returns the last stop
 * result, or 0 before any stop.
 */
package com.renvozo.fastdns.util;

/**
 * a simple stop watch helper
 */
public class StopWatch {

    private long startTime = 0;
    private long elapsed = 0;

    public StopWatch() {
    }

    public static StopWatch start() {
        StopWatch stopWatch = new StopWatch();
        stopWatch.reset();

        return stopWatch;
    }

    private long now() {
        return System.currentTimeMillis();
    }

    public void reset() {
        startTime = now();
    }

    /**
     * Counts from the last reset, so calling stop twice gives growing times.
     */
    public long stop() {
        elapsed = now() - startTime;

        return elapsed;
    }

    public long getElapsed() {
        return elapsed;
    }
}
