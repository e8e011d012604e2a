/*
 * Ad ShowCallback bound to a controller and a request code. Each onReport call is forwarded, with
 * that code added in front, to the static MaterialCenterController.handleAdReport, so one
 * controller method can tell reports from different ad requests apart.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import com.renvozo.business.ads.core.callback.ShowCallback;

final class ReportCallback implements ShowCallback {
    private final MaterialCenterController controller;
    private final int requestCode;

    private ReportCallback(final MaterialCenterController controller, final int requestCode) {
        this.controller = controller;
        this.requestCode = requestCode;
    }

    public static ShowCallback create(final MaterialCenterController controller, final int requestCode) {
        return new ReportCallback(controller, requestCode);
    }

    @Override
    public void onReport(final String desc, final boolean success, final int errorCode, final int delay) {
        MaterialCenterController.handleAdReport(this.controller, this.requestCode, desc, success, errorCode, delay);
    }
}
