/*
 * Value holder pairing an id with a selected flag; both are set once by the constructor, which
 * takes the flag before the id.
 */
package com.renvozo.meitupic.modularmaterialcenter;

/**
 * Immutable pairing of an id with its selected flag.
 */
public class SelectionState {
    private long id;
    private boolean selected;

    public SelectionState(final boolean selected, final long id) {
        this.selected = selected;
        this.id = id;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public long getId() {
        return this.id;
    }
}
