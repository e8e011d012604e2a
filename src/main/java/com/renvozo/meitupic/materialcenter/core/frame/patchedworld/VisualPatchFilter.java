/*
 * Yes-or-no test applied to a visual patch that may be null.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.support.annotation.Nullable;

public interface VisualPatchFilter {

    boolean accepts(@Nullable VisualPatch visualPatch);
}
