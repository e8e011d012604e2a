package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import java.util.List;

public interface PatchSelector {
    void select(PatchView v);

    void select(PatchView... views);

    boolean dispatchTouch(PatchView v, MotionEvent event);

    /**
     * Filters are passed as varargs, so a call with no filters gives an empty array, never null.
     */
    boolean collect(@NonNull List<PatchView> views, @NonNull VisualPatchFilter... filters);

    /**
     * Null when the event hits no patch under root.
     */
    @Nullable
    PatchView findTouchedPatch(PatchView root, MotionEvent event);


}
