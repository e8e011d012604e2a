/*
 * A NumberPicker turned into an index wheel. setAdapter replaces its labels with the adapter's
 * strings and keeps the range 0 to count-1, so item indexes equal picker values. Scroll listeners
 * hear a start when a finger begins dragging, and a finish when the picker settles or scrollToItem
 * moves it.
 */
package com.renvozo.library.account.widget.date.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of the adapter's items; items are counted from 0.
 */
public class AccountSdkWheelView extends NumberPicker {

    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public AccountSdkWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the inner text field from taking focus, so items cannot be typed in.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    notifyFinished();
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(AccountSdkWheelView.this);
                    }
                }
            }
        });
    }

    private void notifyFinished() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    public void setAdapter(WheelNumericAdapter adapter) {
        String[] items = adapter.getItems();
        int current = getValue();
        // Cleared before the range changes, so the picker never looks up a label in the old array,
        // which may be shorter than the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(items.length - 1);
        setDisplayedValues(items);
        // Keeps the old position where it still fits: index 30 with a 28-item adapter becomes 27.
        setValue(Math.min(current, items.length - 1));
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Moves to the item (past either end it wraps on a cyclic wheel, else stops there) and tells
     * the listeners the scroll finished.
     */
    public void scrollToItem(int index, boolean animated) {
        int count = getMaxValue() + 1;
        if (getWrapSelectorWheel()) {
            // Example with 12 items: on a cyclic wheel -1 wraps to 11 and 13 to 1; otherwise they
            // clamp to 0 and 11.
            index = (index % count + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Listeners hear nothing when that index is already selected.
        if (index != getValue()) {
            setValue(index);
            notifyFinished();
        }
    }
}
