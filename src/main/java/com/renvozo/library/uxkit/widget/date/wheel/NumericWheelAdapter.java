/*
 * Supplies a wheel's item count and labels for consecutive integers, turning an index into min
 * plus index.
 */
package com.renvozo.library.uxkit.widget.date.wheel;

import java.util.Locale;

/**
 * Wheel items for the whole numbers from min to max, optionally formatted (e.g. "%02d").
 */
public class NumericWheelAdapter {

    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(int min, int max) {
        this(min, max, null);
    }

    public NumericWheelAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public int getItemsCount() {
        // Inclusive range: min 1 and max 12 give 12 items.
        return max - min + 1;
    }

    public String getItem(int index) {
        int value = min + index;
        // Locale.ENGLISH keeps the digits ASCII; with "%02d", index 4 of a range starting at 1
        // gives "05".
        return format == null ? String.valueOf(value) : String.format(Locale.ENGLISH, format, value);
    }
}
