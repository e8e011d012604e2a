/*
 * Runnable that dismisses the given MakeupTipsPopup; MakeupTipsPopup.show posts one with
 * postDelayed when given a positive duration.
 */
package com.renvozo.meitupic.modularbeautify;

final class MakeupTipsDismissTask implements Runnable {
    private final MakeupTipsPopup tipsPopup;

    private MakeupTipsDismissTask(MakeupTipsPopup tipsPopup) {
        this.tipsPopup = tipsPopup;
    }

    public static Runnable create(MakeupTipsPopup tipsPopup) {
        return new MakeupTipsDismissTask(tipsPopup);
    }

    @Override
    public void run() {
        tipsPopup.dismiss();
    }
}
