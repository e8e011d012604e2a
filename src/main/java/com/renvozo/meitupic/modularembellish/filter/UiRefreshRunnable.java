/*
 * Wraps a controller's refreshUi in a Runnable so that setFilterEntity can post it with
 * runOnUiThread. The controller's current filter is read when the runnable runs, not when it is
 * created.
 */
package com.renvozo.meitupic.modularembellish.filter;

final class UiRefreshRunnable implements Runnable {

    private final FilterParamController controller;

    private UiRefreshRunnable(FilterParamController controller) {
        this.controller = controller;
    }

    /**
     * 接受一组参数条件，组成一个runable
     */
    public static Runnable create(FilterParamController controller) {
        return new UiRefreshRunnable(controller);
    }

    @Override
    public void run() {
        controller.refreshUi();
    }
}
