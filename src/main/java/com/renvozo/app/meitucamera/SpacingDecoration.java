/*
 * Adds a fixed gap before each item of a RecyclerView.
 */
package com.renvozo.app.meitucamera;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renvozo.library.util.display.DensityUtils;

class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int itemSpacing = DensityUtils.dip2px(6f);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = this.itemSpacing;
    }
}
