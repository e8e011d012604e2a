/*
 * Enum of placement policies, each paired with a fixed integer code from 0 to 4 that
 * getPolicyInt() returns.
 */
package com.renvozo.library.uxkit.util.codingUtil;

/**
 * Where an item is placed among others: in its sequence order, after or before its reference,
 * or first or last of all.
 */
public enum SequenceSortPolicy {
    /**
     * The codes are explicit, so reordering the constants does not change them the way it would
     * change ordinal().
     */
    FOLLOW_SEQUENCE(0), AFTER(1), BEFORE(2), FIRST(3), LAST(4);

    private final int policyInt;

    SequenceSortPolicy(int policyInt) {
        this.policyInt = policyInt;
    }

    public int getPolicyInt() {
        return policyInt;
    }
}
