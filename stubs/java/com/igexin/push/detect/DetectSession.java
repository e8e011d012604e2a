package com.igexin.push.detect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stands in for the Getui SDK's detection session (the SDK is not served): the state DetectWorker
 * reads; nothing starts a session.
 */
public class DetectSession {
    static final String TAG = "DetectSession";
    volatile boolean running;
    volatile boolean cancelled;
    Thread thread;
    final ReentrantLock lock = new ReentrantLock();
    final Condition condition = lock.newCondition();
    final List<Object> signals = new ArrayList<>();
    DetectListener listener;
    DetectTarget target;

    String getDetectInfo() {
        return String.valueOf(target == null ? null : target.getHost());
    }

    public void stopDetect() {
        running = false;
    }

    public void markSuccess() {
    }

    public void setActive(boolean active) {
    }
}
