/*
 * Runnable that makes the owner's focus view take focus again: it clears focus, makes the view
 * focusable by key and by touch, requests focus, then reports the view to the owner through
 * onViewFocused.
 */
package com.renvozo.app.meitucamera.controller.focus;

/**
 * 让目标视图重新获取焦点
 */
class FocusRunnable implements Runnable {

    private final FocusController owner;

    FocusRunnable(final FocusController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FocusController.getFocusView(owner).clearFocus();
        FocusController.getFocusView(owner).setFocusable(true);
        FocusController.getFocusView(owner).setFocusableInTouchMode(true);
        FocusController.getFocusView(owner).requestFocus();
        FocusController.onViewFocused(owner, FocusController.getFocusView(owner));
    }
}
