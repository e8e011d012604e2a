/*
 * Runnable that passes its stored controller to the static MaterialCenterController.refresh when
 * run; create builds one so a refresh can be posted and run later.
 */
package com.renvozo.meitupic.modularmaterialcenter;

final class PostedRefresh implements Runnable {
    private final MaterialCenterController controller;

    private PostedRefresh(final MaterialCenterController controller) {
        this.controller = controller;
    }

    public static Runnable create(final MaterialCenterController controller) {
        return new PostedRefresh(controller);
    }

    @Override
    public void run() {
        MaterialCenterController.refresh(this.controller);
    }
}
