/*
 * Runnable that calls the selector fragment's static runRefreshTask for the fragment it was
 * created with; it holds no other state.
 */
package com.renvozo.app.meitucamera;

final class FilterSelectorRefreshTask implements Runnable {
    private final CameraFilterSelectorFragment selector;

    private FilterSelectorRefreshTask(CameraFilterSelectorFragment selector) {
        this.selector = selector;
    }

    public static Runnable create(CameraFilterSelectorFragment selector) {
        return new FilterSelectorRefreshTask(selector);
    }

    @Override
    public void run() {
        CameraFilterSelectorFragment.runRefreshTask(selector);
    }
}
