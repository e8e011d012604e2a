/*
 * Wraps a PreviewQualitySettingActivity so that finish can be posted and run later instead of at
 * once.
 */
package com.renvozo.app.meitucamera;

final class FinishActivityRunnable implements Runnable {
    private final PreviewQualitySettingActivity activity;

    private FinishActivityRunnable(PreviewQualitySettingActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(PreviewQualitySettingActivity activity) {
        return new FinishActivityRunnable(activity);
    }

    @Override
    public void run() {
        activity.finish();
    }
}
