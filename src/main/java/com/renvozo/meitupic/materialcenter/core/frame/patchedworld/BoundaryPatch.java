/*
 * Describes a visual patch that carries boundary data: a mode plus lists of indexes, offsets and
 * limits. Callers fill a BoundaryPatchBuilder with raw int arrays and then build, and the
 * constructor copies the arrays into boxed lists. Offsets and limits are copied only when both
 * arrays were set; otherwise each list holds a single -1.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class BoundaryPatch extends VisualPatch {

    private static final String TAG = BoundaryPatch.class.getSimpleName();

    public static class BoundaryPatchBuilder extends VisualPatchBuilder {
        /**
         * Stays 0 unless setMode is called. That 0 then replaces the patch's initial 1 in the
         * constructor, so isSingleMode returns false.
         */
        private int mode;

        private int[] boundaryIndexes;
        private int[] boundaryOffsets;
        private int[] boundaryLimits;

        public BoundaryPatchBuilder(int width, int height) {
            super(width, height);
        }

        /**
         * The annotation limits mode to 1 or 2, and 1 reads as single mode.
         */
        public BoundaryPatchBuilder setMode(@IntRange(from = 1L, to = 2L) int mode) {
            this.mode = mode;
            return this;
        }

        public BoundaryPatchBuilder setBoundaryIndexes(int[] boundaryIndexes) {
            this.boundaryIndexes = boundaryIndexes;
            return this;
        }

        public BoundaryPatchBuilder setBoundaryOffsets(int[] boundaryOffsets) {
            this.boundaryOffsets = boundaryOffsets;
            return this;
        }

        public BoundaryPatchBuilder setBoundaryLimits(int[] boundaryLimits) {
            this.boundaryLimits = boundaryLimits;
            return this;
        }

        public BoundaryPatch buildBoundaryPatch() {
            return new BoundaryPatch(this);
        }

        @Override
        public VisualPatch build() {
            return buildBoundaryPatch();
        }
    }

    private int mode = 1;
    private List<Integer> boundaryIndexes = new ArrayList<>();
    private List<Integer> boundaryOffsets = new ArrayList<>();
    private List<Integer> boundaryLimits = new ArrayList<>();

    public BoundaryPatch(@NonNull BoundaryPatchBuilder builder) {
        super(builder);

        mode = builder.mode;

        // A null index array leaves the list empty.
        if (builder.boundaryIndexes != null) {
            for (int boundaryIndex : builder.boundaryIndexes) {
                boundaryIndexes.add(boundaryIndex);
            }
        }

        // The two arrays are copied separately and their lengths aren't compared, so the two lists
        // can differ in size.
        if (builder.boundaryOffsets != null && builder.boundaryLimits != null) {
            for (int boundaryOffset : builder.boundaryOffsets) {
                boundaryOffsets.add(boundaryOffset);
            }

            for (int boundaryLimit : builder.boundaryLimits) {
                boundaryLimits.add(boundaryLimit);
            }
        } else {
            // A single -1 in both lists marks that no offsets or limits were given.
            boundaryOffsets.add(-1);
            boundaryLimits.add(-1);
        }
    }

    public boolean isSingleMode() {
        return mode == 1 ? true : false;
    }

    /**
     * Each getter returns the patch's own list, so changes the caller makes show up in the patch.
     */
    public List<Integer> getBoundaryIndexes() {
        return boundaryIndexes;
    }

    public List<Integer> getBoundaryOffsets() {
        return boundaryOffsets;
    }

    public List<Integer> getBoundaryLimits() {
        return boundaryLimits;
    }
}
