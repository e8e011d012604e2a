package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

/**
 * Callbacks for a world view zooming in (back to full size) or out, and for touches on it.
 */
public interface PatchedWorldListener {
    void onZoomIn(@NonNull PatchedWorldView worldView);

    void onZoomOut(@NonNull PatchedWorldView worldView);

    //如果事件的目标不是PatchView，则触摸目标为null。
    void onPatchViewTouched(@Nullable PatchView targetPatch, @NonNull MotionEvent event);

}
