/*
 * A Runnable that calls delegate on the UpdateHelper given to create and keeps a reference to that
 * helper until it runs.
 */
package com.renvozo.meitupic.framework.dialog.listener;

/**
 * 调用UpdateHelper.delegate()
 */
final class DelegateRunnable implements Runnable {
    private final UpdateHelper helper;

    private DelegateRunnable(UpdateHelper helper) {
        this.helper = helper;
    }

    public static Runnable create(UpdateHelper updateHelper) {
        return new DelegateRunnable(updateHelper);
    }

    @Override
    public void run() {
        helper.delegate();
    }
}
