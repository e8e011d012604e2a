/*
 * Sends clicks on settings views to the static ActivityCameraSetting.handleSettingClick. That
 * method gets the captured activity and the clicked view, so one listener can serve several views.
 */
package com.renvozo.app.meitucamera;

import android.view.View;

final class SettingClickListener implements View.OnClickListener {
    private final ActivityCameraSetting setting;

    private SettingClickListener(ActivityCameraSetting setting) {
        this.setting = setting;
    }

    public static View.OnClickListener create(ActivityCameraSetting setting) {
        return new SettingClickListener(setting);
    }

    @Override
    public void onClick(View v) {
        ActivityCameraSetting.handleSettingClick(setting, v);
    }
}
