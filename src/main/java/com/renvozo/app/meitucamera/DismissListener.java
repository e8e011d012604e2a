/*
 * Adapts a PopupWindow dismiss callback to TopMenuFragment. When the popup closes, onDismiss calls
 * the static dismissPopup with the captured fragment.
 */
package com.renvozo.app.meitucamera;

import android.widget.PopupWindow;

final class DismissListener implements PopupWindow.OnDismissListener {
    private final TopMenuFragment owner;

    private DismissListener(TopMenuFragment owner) {
        this.owner = owner;
    }

    public static PopupWindow.OnDismissListener create(TopMenuFragment owner) {
        return new DismissListener(owner);
    }

    @Override
    public void onDismiss() {
        TopMenuFragment.dismissPopup(owner);
    }
}
