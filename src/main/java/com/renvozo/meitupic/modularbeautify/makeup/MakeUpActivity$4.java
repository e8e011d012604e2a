package com.renvozo.meitupic.modularbeautify.makeup;

import com.renvozo.library.util.Debug.Debug;

class MakeUpActivity$4 implements MakeupTipPopup.MakeupTipCallback {
    final MakeUpActivity activity;

    MakeUpActivity$4(MakeUpActivity activity) {
        this.activity = activity;
    }

    /**
     * Records that the tip was shown and increments its shown count.
     */
    @Override
    public void onTipShown() {
        Debug.d("MakeupActivity", "onShow");
        MakeupTipPopup.markTipShown();
        MakeupTipPopup.incrementTipCount();
    }

    @Override
    public void onTipDismissed() {
        Debug.d("MakeupActivity", "onDismiss");
    }
}
