/*
 * Sink that writes to daily log files through one LogAppender opened in asynchronous mode, which
 * does the level filtering. Call open before logging and close when done, and use flush to push
 * out buffered output, waiting for it when sync is true. The static helpers find an existing day's
 * file by the name pattern dir/name_YYYYMMDD.mtlog.
 */
package com.renvozo.library.optimus.log;

import com.renvozo.library.optimus.log.core.LogAppender;
import com.renvozo.library.optimus.log.core.LogMode;
import com.renvozo.library.optimus.log.sink.Sink;

import java.io.File;
import java.util.Calendar;

public class FileLogSink implements Sink {
    private LogAppender appender = new LogAppender();

    /**
     * Month and day are zero-padded, so month 3 and day 7 end the name in 0307.mtlog; when nothing
     * exists at that path the result is null, not a File.
     */
    public static File findLogFile(String logDir, String logName, int year, int month, int day) {
        File logFile = new File(logDir + "/" + logName + String.format("_%d%02d%02d.mtlog", year, month, day));
        if (logFile.exists()) {
            return logFile;
        }
        return null;
    }

    public static File findTodayLogFile(String logDir, String logName) {
        Calendar c = Calendar.getInstance();
        // Calendar months count from 0, hence the +1 so that January gives 01.
        return findLogFile(logDir, logName, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public void close() {
        appender.appenderClose();
    }

    @Override
    public void setLevel(int level) {
        appender.setLogLevel(level);
    }

    public void open(int logLevel, String logPath, String logName) {
        appender.open(LogMode.ASYNC, logLevel, logPath, logName);
    }

    @Override
    public void info(String tag, String info) {
        appender.logI(tag, info);
    }

    public void flush(boolean sync) {
        appender.flush(sync);
    }

    public int getLogLevel() {
        return appender.getLogLevel();
    }

    @Override
    public void debug(String tag, String info) {
        appender.logD(tag, info);
    }

    @Override
    public void warn(String tag, String info) {
        appender.logW(tag, info);
    }

    @Override
    public void error(String tag, String info) {
        appender.logE(tag, info);
    }
}
