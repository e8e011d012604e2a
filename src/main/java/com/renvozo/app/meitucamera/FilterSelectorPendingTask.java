/*
 * Runnable that calls the selector fragment's static runPendingTask for the fragment it was
 * created with; it holds no other state.
 */
package com.renvozo.app.meitucamera;

final class FilterSelectorPendingTask implements Runnable {
    private final CameraFilterSelectorFragment selector;

    private FilterSelectorPendingTask(CameraFilterSelectorFragment selector) {
        this.selector = selector;
    }

    public static Runnable create(CameraFilterSelectorFragment selector) {
        return new FilterSelectorPendingTask(selector);
    }

    @Override
    public void run() {
        CameraFilterSelectorFragment.runPendingTask(selector);
    }
}
