/*
 * Listens to MakeupTipPopup: a shown tip is logged, then marked and counted through the popup's
 * static methods, while a dismissal is only logged.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import com.renvozo.library.util.Debug.Debug;

class MakeupTipCountCallback implements MakeupTipPopup.MakeupTipCallback {
    final MakeUpActivity activity;

    MakeupTipCountCallback(MakeUpActivity activity) {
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
