/*
 * Moves focus back to the fragment's EditText and opens the keyboard. Clearing focus first and
 * re-enabling focusable and focusable-in-touch-mode makes requestFocus take effect even when the
 * field was disabled.
 */
package com.renvozo.app.meitucamera;

class FocusRunnable implements Runnable {
    final FontPickerFragment fragment;

    FocusRunnable(FontPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FontPickerFragment.getEditText(this.fragment).clearFocus();
        FontPickerFragment.getEditText(this.fragment).setFocusable(true);
        FontPickerFragment.getEditText(this.fragment).setFocusableInTouchMode(true);
        FontPickerFragment.getEditText(this.fragment).requestFocus();
        // Runs after requestFocus, so the keyboard is attached to a view that already holds focus.
        FontPickerFragment.showKeyboard(this.fragment, FontPickerFragment.getEditText(this.fragment));
    }
}
