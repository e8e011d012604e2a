/*
 * Called with a non-null text patch when its edit action is clicked; returns a boolean answer.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.support.annotation.NonNull;

public interface TextPatchPredicate {
    boolean onTextEditClick(@NonNull TextPatch patch);
}
