/*
 * Base for time sources; subclasses supply nextTime, and isReady defaults to true.
 */
package com.renvozo.timing;

public abstract class TimeSource {
    public abstract long nextTime(long timeDiff);

    public boolean isReady(long timeDiff) {
        return true;
    }
}
