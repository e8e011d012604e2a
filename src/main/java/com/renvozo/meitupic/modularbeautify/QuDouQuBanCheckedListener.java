/*
 * Forwards each checked-state change to the activity's checkChangeListener field, reading the
 * field on every event, so a listener assigned later is the one called.
 */
package com.renvozo.meitupic.modularbeautify;

import android.widget.CompoundButton;

final class QuDouQuBanCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private final QuDouQuBanActivity activity;

    private QuDouQuBanCheckedListener(QuDouQuBanActivity activity) {
        this.activity = activity;
    }

    public static CompoundButton.OnCheckedChangeListener create(QuDouQuBanActivity activity) {
        return new QuDouQuBanCheckedListener(activity);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        activity.checkChangeListener.onCheckedChanged(compoundButton, b);
    }
}
