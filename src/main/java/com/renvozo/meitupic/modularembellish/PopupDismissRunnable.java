/*
 * Used by PenRenamedTipsPopup.show to schedule an auto-dismiss on its handler. Running it calls
 * dismiss on the popup, which does nothing unless the popup is showing and its Activity is usable.
 */
package com.renvozo.meitupic.modularembellish;

final class PopupDismissRunnable implements Runnable {
    private final PenRenamedTipsPopup popup;

    private PopupDismissRunnable(PenRenamedTipsPopup penRenamedTipsPopup) {
        this.popup = penRenamedTipsPopup;
    }

    public static Runnable create(PenRenamedTipsPopup penRenamedTipsPopup) {
        return new PopupDismissRunnable(penRenamedTipsPopup);
    }

    @Override
    public void run() {
        this.popup.dismiss();
    }
}
