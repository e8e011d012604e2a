/*
 * Forwards every Sink call, including level changes, unchanged to the shared DefaultLogger,
 * fetched through getInstance on each call, so this sink keeps no state of its own.
 */
package com.renvozo.library.optimus.log;

import com.renvozo.library.optimus.log.sink.Sink;

final class DefaultSink implements Sink {
    @Override
    public void setLevel(int level) {
        DefaultLogger.getInstance().setLevel(level);
    }

    @Override
    public void info(String tag, String info) {
        DefaultLogger.getInstance().info(tag, info);
    }

    @Override
    public void debug(String tag, String info) {
        DefaultLogger.getInstance().debug(tag, info);
    }

    @Override
    public void warn(String tag, String info) {
        DefaultLogger.getInstance().warn(tag, info);
    }

    @Override
    public void error(String tag, String info) {
        DefaultLogger.getInstance().error(tag, info);
    }
}
