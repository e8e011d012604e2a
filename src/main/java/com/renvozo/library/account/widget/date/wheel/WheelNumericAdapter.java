/*
 * getItems builds max - min + 1 labels. With min 1, max 12 and format %02d it yields 01 through
 * 12, and without a format the plain numbers 1 through 12.
 */
package com.renvozo.library.account.widget.date.wheel;

/**
 * The numbers from min to max as wheel items, written with the format (plain when null).
 */
public class WheelNumericAdapter {
    private final int min;
    private final int max;
    private final String format;

    public WheelNumericAdapter(int min, int max) {
        this(min, max, null);
    }

    public WheelNumericAdapter(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    String[] getItems() {
        String[] items = new String[max - min + 1];
        for (int i = 0; i < items.length; i++) {
            items[i] = format != null ? String.format(format, min + i) : Integer.toString(min + i);
        }
        return items;
    }
}
