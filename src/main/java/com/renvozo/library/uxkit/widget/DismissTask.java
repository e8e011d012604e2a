/*
 * Posted by BubbleTipPopup.show to run after showTime ms; dismiss itself ignores dead activities
 * and popups that are already hidden.
 */
package com.renvozo.library.uxkit.widget;

/**
 * 消失任务
 */
final class DismissTask implements Runnable {

    private final BubbleTipPopup popup;

    private DismissTask(BubbleTipPopup popup) {
        this.popup = popup;
    }

    public static Runnable create(BubbleTipPopup popup) {
        return new DismissTask(popup);
    }

    @Override
    public void run() {
        popup.dismiss();
    }
}
