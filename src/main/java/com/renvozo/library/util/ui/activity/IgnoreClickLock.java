/*
 * Click debounce lock. The first tryAcquire succeeds, and later calls fail until recordClick has
 * stored a time and at least 600 ms have passed since then. reset clears both the flag and the
 * time, and all access is synchronized on one private monitor.
 */
package com.renvozo.library.util.ui.activity;

class IgnoreClickLock {
    private final Object lock = new Object();
    private boolean locked = false;

    private long lastClickTime = -1;

    boolean tryAcquire() {
        synchronized (lock) {
            if (!locked) {
                locked = true;
                return true;
            }
            if (-1 == lastClickTime) {
                // 还没有记录下一次的时间，继续忽略.
                return false;
            }
            // Example: recordClick at 1000 ms, then tryAcquire at 1400 fails because 400 < 600,
            // while tryAcquire at 1700 succeeds and clears the stored time.
            if (System.currentTimeMillis() - lastClickTime < 600)
                return false;

            lastClickTime = -1;
            locked = true;
            return true;
        }
    }

    void recordClick() {
        synchronized (lock) {
            lastClickTime = System.currentTimeMillis();
        }
    }

    void reset() {
        synchronized (lock) {
            lastClickTime = -1;
            locked = false;
        }
    }
}
