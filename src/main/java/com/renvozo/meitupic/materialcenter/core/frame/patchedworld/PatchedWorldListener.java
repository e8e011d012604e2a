package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

/**
 * Callbacks for a world view being shown or hidden and for touches on it.
 */
public interface PatchedWorldListener {
    void onWorldShown(@NonNull PatchedWorldView worldView);

    void onWorldHidden(@NonNull PatchedWorldView worldView);

    //如果事件的目标不是PatchView，则触摸目标为null。
    void onPatchTouched(@Nullable PatchView targetPatch, @NonNull MotionEvent event);

}
