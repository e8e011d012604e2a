package com.renvozo.app.meitucamera.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 贴纸列表间隔样式
 */
class MaskItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Spacing is read from SpecialTopicPopup statically; this reference is not used for it.
     */
    final SpecialTopicPopup owner;

    MaskItemDecoration(SpecialTopicPopup owner) {
        this.owner = owner;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only a left offset is set, so the spacing also appears before the first item.
        outRect.left = SpecialTopicPopup.getItemSpacing();
    }
}
