/*
 * Runnable that calls the selector fragment's static runDeferredTask for the fragment it was
 * created with; it holds no other state.
 */
package com.renvozo.app.meitucamera;

final class FilterSelectorDeferredTask implements Runnable {
    private final CameraFilterSelectorFragment selector;

    private FilterSelectorDeferredTask(CameraFilterSelectorFragment selector) {
        this.selector = selector;
    }

    public static Runnable create(CameraFilterSelectorFragment selector) {
        return new FilterSelectorDeferredTask(selector);
    }

    @Override
    public void run() {
        CameraFilterSelectorFragment.runDeferredTask(selector);
    }
}
