/*
 * Names where a layer sits in the drawing order and links each choice to a SequenceSortPolicy.
 * Each constant stores the int code of its matching sort policy. enumOf turns a stored code back
 * into a constant, and mapToSequenceSortPolicy returns the policy object itself.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import com.renvozo.library.uxkit.util.codingUtil.SequenceSortPolicy;

public enum LayerPolicy {
    FOLLOW_SEQUENCE(SequenceSortPolicy.FOLLOW_SEQUENCE.getPolicyInt()),
    ON_TOP_OF(SequenceSortPolicy.AFTER.getPolicyInt()),
    BELOW(SequenceSortPolicy.BEFORE.getPolicyInt()),
    TOP(SequenceSortPolicy.LAST.getPolicyInt()),
    BOTTOM(SequenceSortPolicy.FIRST.getPolicyInt());

    int policyInt;

    LayerPolicy(int policyInt) {
        this.policyInt = policyInt;
    }

    /**
     * Unknown codes fall back to FOLLOW_SEQUENCE.
     */
    public static LayerPolicy enumOf(int policyInt) {
        for (LayerPolicy value : LayerPolicy.values()) {
            if (value.getPolicyInt() == policyInt) {
                return value;
            }
        }
        return LayerPolicy.FOLLOW_SEQUENCE;
    }

    public int getPolicyInt() {
        return policyInt;
    }

    /**
     * The pairs match those used for policyInt. Switching on a null argument throws
     * NullPointerException.
     */
    public static SequenceSortPolicy mapToSequenceSortPolicy(LayerPolicy layerPolicy) {
        switch (layerPolicy) {
            case BELOW:
                return SequenceSortPolicy.BEFORE;
            case ON_TOP_OF:
                return SequenceSortPolicy.AFTER;
            case FOLLOW_SEQUENCE:
                return SequenceSortPolicy.FOLLOW_SEQUENCE;
            case TOP:
                return SequenceSortPolicy.LAST;
            case BOTTOM:
                return SequenceSortPolicy.FIRST;
            default:
                return SequenceSortPolicy.FOLLOW_SEQUENCE;
        }
    }
}
