/*
 * Java wrapper over a native log writer loaded from two shared libraries. The constructor gets a
 * native handle that every native call takes first and that finalize destroys. open prunes the
 * target directory, by age alone or by age and total size, then records the level and opens the
 * native writer. The log methods compare their level with that setting in Java before passing tag
 * and message to native code; levels 0 to 5 belong to logV, logD, logI, logW, logE and logF.
 */
package com.renvozo.library.optimus.log.core;

import android.text.TextUtils;

import com.renvozo.library.optimus.log.cleanup.FileCleaner;
import com.renvozo.library.optimus.log.sink.LogRecord;

import java.io.File;

public class LogAppender {
    /**
     * Ten days in milliseconds, the default keep time.
     */
    private static final long MAX_KEEP_TIME_MS = (long) 1000 * 3600 * 24 * 10;
    private long mNativeLogAppender;

    private long mMaxKeepTime = MAX_KEEP_TIME_MS;
    /**
     * A negative value means no size cap, so open only removes expired files.
     */
    private long mMaxDiskSize = -1;

    /**
     * Stays 0 until open or setLogLevel changes it, so every level passes the filter before then.
     */
    private int mLogLevel;

    static {
        System.loadLibrary("opticomn");
        System.loadLibrary("mlog");
    }

    public LogAppender() {
        mNativeLogAppender = nativeSetup();
    }

    private native void appenderOpen(long nativePtr, int type, String path, String name);

    private native void appenderFlush(long nativePtr, boolean sync);

    private native void setAppenderMode(long nativePtr, int mode);

    private native void setSecurityLevel(long nativePtr, int level);

    public static native void setDebugLogLevel(int level);

    private void logwrite(int level, String tag, String info) {
        // A null message is dropped, while a null tag becomes an empty string, so native code
        // never receives null.
        if (info == null) {
            return;
        }
        if (tag == null) {
            tag = "";
        }
        logwrite(mNativeLogAppender, level, tag, info);
    }

    private native void logwrite(long nativePtr, int level, String tag, String info);

    private native void setConsoleLogOpen(long nativePtr, boolean asyncMode);

    private native void appenderClose(long nativePtr);

    private native long nativeSetup();

    private native void nativeDestroy(long nativePtr);

    public void appenderClose() {
        appenderClose(mNativeLogAppender);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        nativeDestroy(mNativeLogAppender);
    }

    public void flush(boolean sync) {
        appenderFlush(mNativeLogAppender, sync);
    }

    public int getLogLevel() {
        return mLogLevel;
    }

    /**
     * Writes at the record's own level without checking mLogLevel.
     */
    public void log(LogRecord rec) {
        logwrite(rec.level, rec.tag, rec.message);
    }

    public void logD(String tag, String message) {
        if (mLogLevel <= 1) {
            logwrite(1, tag, message);
        }
    }

    public void logE(String tag, String message) {
        if (mLogLevel <= 4) {
            logwrite(4, tag, message);
        }
    }

    public void logF(String tag, String message) {
        if (mLogLevel <= 5) {
            logwrite(5, tag, message);
        }
    }


    public void logI(String tag, String message) {
        if (mLogLevel <= 2) {
            logwrite(2, tag, message);
        }
    }

    public void logV(String tag, String message) {
        if (mLogLevel <= 0) {
            logwrite(0, tag, message);
        }
    }

    public void logW(String tag, String message) {
        if (mLogLevel <= 3) {
            logwrite(3, tag, message);
        }
    }

    public void open(LogMode logMode, int level, String path, String writeKey) {
        // With an empty path or key nothing happens: no directory is made, no cleanup runs and the
        // level stays as it was.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(writeKey)) {
            return;
        }

        File logDir = new File(path);
        logDir.mkdirs();
        // Cleanup runs only here, once per open, so the keep time and disk cap must be set before
        // open to take effect.
        if (mMaxDiskSize < 0) {
            FileCleaner.removeExpired(logDir, mMaxKeepTime);
        } else {
            FileCleaner.trimDirectory(logDir, mMaxKeepTime, mMaxDiskSize);
        }

        mLogLevel = level;
        // The mode reaches native code as its ordinal, 0 for ASYNC and 1 for SYNC.
        appenderOpen(mNativeLogAppender, logMode.ordinal(), path, writeKey);
    }

    public void setAppenderMode(int mode) {
        setAppenderMode(mNativeLogAppender, mode);
    }

    public void setConsoleLogOpen(boolean asyncMode) {
        setConsoleLogOpen(mNativeLogAppender, asyncMode);
    }

    public void setLogLevel(int level) {
        mLogLevel = level;
    }

    public void setMaxDiskSize(long maxSize) {
        mMaxDiskSize = maxSize;
    }

    public void setMaxKeepTime(long timeMs) {
        // The argument is taken as seconds: 86400 becomes 86,400,000 ms, one day.
        mMaxKeepTime = timeMs * 1000;
    }

    public void setSecurityLevel(int level) {
        setSecurityLevel(mNativeLogAppender, level);
    }
}
