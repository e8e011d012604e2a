/*
 * Closed range over any Comparable type; contains() is inclusive at both ends, so a value equal to
 * start or end is inside.
 */
package com.renvozo.library.uxkit.util.codingUtil;

/**
 * Closed range [start, end].
 */
public class Section<T extends Comparable<T>> {

    private final T start;
    private final T end;

    public Section(T start, T end) {
        this.start = start;
        this.end = end;
    }

    public T getStart() {
        return start;
    }

    public boolean contains(T value) {
        // With start after end no value passes both tests, so the range is empty.
        return value.compareTo(start) >= 0 && value.compareTo(end) <= 0;
    }
}
