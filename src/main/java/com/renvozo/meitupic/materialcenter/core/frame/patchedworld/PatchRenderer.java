/*
 * Draws a frame into the given bounds on a canvas; each true flag means that side's line is left
 * out.
 */
package com.renvozo.meitupic.materialcenter.core.frame.patchedworld;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.NonNull;

public interface PatchRenderer {
    void drawFrame(@NonNull Canvas canvas, @NonNull Rect frameBounds, boolean noLeftLine, boolean noTopLine, boolean noRightLine, boolean noBottomLine);
}
