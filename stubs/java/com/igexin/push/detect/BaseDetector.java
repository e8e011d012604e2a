package com.igexin.push.detect;

/**
 * Stands in for the Getui SDK's detector base (the SDK is not served): it holds no session and
 * schedules nothing.
 */
public abstract class BaseDetector {

    protected BaseDetector(long delay, long period) {
    }

    public abstract NetworkType getNetworkType();

    public abstract DetectListener getListener();

    protected DetectSession getSession(String host) {
        return null;
    }

    protected void recordResult(DetectTarget target) {
    }

    protected void onSessionSuccess() {
    }

    protected void scheduleNext() {
    }

    protected void increaseFailCount() {
    }

    protected boolean isAllFailed() {
        return true;
    }

    protected String getTargetInfo(DetectTarget target) {
        return String.valueOf(target.getHost());
    }
}
