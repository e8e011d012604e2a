package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import java.util.List;

public interface PatchSelector {
    void relayoutPatchViews(PatchView... views);

    void bringPatchViewToFront(PatchView patchView);

    /**
     * Null when the event hits no poster view other than the given one.
     */
    @Nullable
    PatchView findPosterViewUnder(PatchView redundance, MotionEvent e);

    /**
     * Filters are passed as varargs, so a call with no filters gives an empty array, never null.
     */
    boolean collectPatchViews(@NonNull List<PatchView> views, @NonNull VisualPatchFilter... filters);

    boolean requestTouchOwnership(PatchView child, MotionEvent e);
}
