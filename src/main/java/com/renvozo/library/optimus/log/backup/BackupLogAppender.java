/*
 * File sink that, after each write, checks at most once per interval whether today's log file has
 * reached a size limit and, if so, renames it to a single backup path, replacing any earlier
 * backup. open must run first so that the directory and name used to find today's file are known.
 * setBackupConfig supplies the path, the size limit and the interval.
 */
package com.renvozo.library.optimus.log.backup;

import android.util.Log;

import com.renvozo.library.optimus.log.FileLogSink;

import java.io.File;

public class BackupLogAppender extends FileLogSink {
    private String logDir = null;
    private String logName = null;
    private String backupPath = null;
    private int maxFileSize;
    private long checkIntervalMs;
    /**
     * -1 marks that no check has run yet, so the first write always checks, whatever the interval.
     */
    private long lastCheckMs = -1;

    private void rotateIfNeeded() {
        long curTimeMs = System.currentTimeMillis();
        if (lastCheckMs == -1 || (curTimeMs - lastCheckMs) >= checkIntervalMs) {
            lastCheckMs = curTimeMs;
            File today = findTodayLogFile(logDir, logName);
            // maxFileSize stays 0 until setBackupConfig is called, so rotation is skipped until
            // a backup path has been set.
            if (backupPath != null && today != null && today.exists() && today.length() >= maxFileSize) {
                File bpFile = new File(backupPath);
                // Deleting first frees the rename target and keeps only one backup file.
                if (bpFile.exists()) {
                    bpFile.delete();
                }
                boolean ret = today.renameTo(bpFile);
                if (getLogLevel() <= 1) {
                    Log.d("BackupMLog", "recycleCheck ret: " + ret + ", log file rename to " + backupPath);
                }
            }
        }
    }

    @Override
    public void open(int logLevel, String logDir, String logName) {
        super.open(logLevel, logDir, logName);

        this.logDir = logDir;
        this.logName = logName;
    }

    public void setBackupConfig(String backupPath, int maxFileSize, long checkIntervalMs) {
        this.backupPath = backupPath;
        this.maxFileSize = maxFileSize;
        // A negative interval falls back to 60000 ms; zero is kept and means a check on every
        // write.
        if (checkIntervalMs < 0) {
            checkIntervalMs = 60000;
        }
        this.checkIntervalMs = checkIntervalMs;
    }

    @Override
    public void info(String tag, String info) {
        // Each of the four write methods runs the throttled rotation check on the caller's thread
        // after handing off the message.
        super.info(tag, info);
        rotateIfNeeded();
    }

    @Override
    public void debug(String tag, String info) {
        super.debug(tag, info);
        rotateIfNeeded();
    }

    @Override
    public void warn(String tag, String info) {
        super.warn(tag, info);
        rotateIfNeeded();
    }

    @Override
    public void error(String tag, String info) {
        super.error(tag, info);
        rotateIfNeeded();
    }
}
