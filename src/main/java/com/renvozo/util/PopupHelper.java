/*
 * Positions a PopupWindow over a SeekBar's thumb, using dp sizes converted once at class load.
 * Every show variant ends in the private show, which computes one offset from the bar and then
 * either moves a visible popup or shows a hidden one. The showTip family first writes the bar's
 * progress into the text view.
 */
package com.renvozo.util;

import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.library.util.display.DensityUtils;

/**
 * The value tip shown above a seek bar's thumb while it is dragged.
 */
public class PopupHelper {

    /** Size of the tip popup in pixels */
    public static final int popupWidth = DensityUtils.dip2px(50);
    /**
     * Every constant below copies these two values, so they always agree.
     */
    public static final int popupHeight = DensityUtils.dip2px(40);
    public static final int POPUP_WIDTH = popupWidth;
    public static final int POPUP_HEIGHT = popupHeight;
    public static final int TIP_WIDTH = popupWidth;
    public static final int TIP_HEIGHT = popupHeight;
    public static final int width = popupWidth;
    public static final int height = popupHeight;

    /**
     * @return x offset that centres the tip on a point
     */
    public static int getTipLocationX() {
        return -popupWidth / 2;
    }

    /**
     * @return x of the thumb centre for this progress, from the bar's left edge
     */
    public static int calculateOffset(SeekBar seekBar, int progress) {
        int track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        // Takes progress as a fraction of the track between the paddings: width 600, paddings 20,
        // max 100 and progress 25 give 20 + 140 = 160. getMax must be positive.
        return seekBar.getPaddingLeft() + Math.round(track * (float) progress / seekBar.getMax());
    }

    /**
     * Shows the tip above the thumb, or moves it there; the text is left unchanged when null.
     */
    public static void show(PopupWindow popup, TextView text, SeekBar seekBar) {
        show(popup, text, seekBar, 0);
    }

    private static void show(PopupWindow popup, TextView text, SeekBar seekBar, int extraX) {
        if (popup == null) {
            return;
        }
        int x = getTipLocationX() + calculateOffset(seekBar, seekBar.getProgress()) + extraX;
        // showAsDropDown offsets from the bar's bottom-left, so rising by the bar height reaches
        // its top, and rising by the popup height more puts the tip just above it.
        int y = -(seekBar.getHeight() + popupHeight);
        if (popup.isShowing()) {
            // A visible popup has to be moved with update, because showAsDropDown does nothing
            // while the popup is showing.
            popup.update(seekBar, x, y, popupWidth, popupHeight);
        } else {
            popup.showAsDropDown(seekBar, x, y);
        }
    }

    /** Shows the tip with the bar's progress as its text. */
    public static void showTip(PopupWindow popup, TextView text, SeekBar seekBar) {
        showTip(popup, text, seekBar, 0);
    }

    public static void showTip(PopupWindow popup, TextView text, SeekBar seekBar, int xOffset) {
        if (text != null) {
            // A null text view skips the label but still positions the popup.
            text.setText(String.valueOf(seekBar.getProgress()));
        }
        show(popup, text, seekBar, xOffset);
    }

    public static void showPopup(PopupWindow popup, TextView text, SeekBar seekBar) {
        showTip(popup, text, seekBar);
    }

    public static void showSeekBarTip(PopupWindow popup, TextView text, SeekBar seekBar) {
        showTip(popup, text, seekBar);
    }

    public static void updatePopup(PopupWindow popup, TextView text, SeekBar seekBar) {
        showTip(popup, text, seekBar);
    }

    public static void showAbove(PopupWindow popup, TextView text, SeekBar seekBar) {
        showTip(popup, text, seekBar);
    }

    /** Shows the tip with the given value as its text. */
    public static void showProgressTip(PopupWindow popup, TextView text, SeekBar seekBar, int value) {
        // text must be non-null here. The shown value need not equal the progress, but the
        // position still follows the progress.
        text.setText(String.valueOf(value));
        show(popup, text, seekBar, 0);
    }

    public static void dismissTip(PopupWindow popup) {
        // Null or hidden popups are ignored, so a repeated call does nothing.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public static void dismissPopup(PopupWindow popup) {
        dismissTip(popup);
    }
}
