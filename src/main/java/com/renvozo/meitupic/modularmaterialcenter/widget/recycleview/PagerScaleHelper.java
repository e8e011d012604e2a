/*
 * Styles the pages of a RecyclerViewPager by how far they are from the centered slot.
 * attachToPager registers two listeners. The scroll listener records whether a scroll is in
 * progress and rescales every child on each scroll step. The layout listener, only while the pager
 * is idle, snaps the current page to full size and the other pages to the reduced style.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

public class PagerScaleHelper {

    private RecyclerViewPager pager;

    private boolean scrolling = false;

    public PagerScaleHelper() {
    }

    public PagerScaleHelper attachToPager(final RecyclerViewPager pager) {
        this.pager = pager;
        if (this.pager != null) {
            pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    applyCenterScale();
                }
            });
            pager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only an idle layout pass applies the selected or unselected style. While
                    // scrolling, onScrolled handles the scaling.
                    if (!scrolling) {
                        applySelectedStyle();
                    }
                }
            });
        }
        return this;
    }

    // Scales and fades children by their distance from the centered slot.
    private void applyCenterScale() {
        int count = pager.getChildCount();
        if (count > 0) {
            // This is the left edge that a centered child would have, and it uses the first
            // child's width for all children. Example: pager 1000 and child 600 give 200. A child
            // at left -100 gets ratio (200+100)/600 = 0.5, so scale 0.9 and alpha 0.8. A child at
            // left 500 gets ratio (800-500)/600 = 0.5, so scale 0.9 and alpha 0.7.
            int screenCenter = (pager.getWidth() - pager.getChildAt(0).getWidth()) / 2;
            for (int i = 0; i < count; i++) {
                View child = pager.getChildAt(i);
                float ratio = 0;
                if (child.getLeft() <= screenCenter) {
                    if (child.getLeft() >= screenCenter - child.getWidth()) {
                        ratio = (screenCenter - child.getLeft()) * 1.0f / child.getWidth();
                    } else {
                        ratio = 1.0f;
                    }
                    float scale = 1.0f - 0.19999999f * ratio;
                    child.setScaleY(scale);
                    child.setScaleX(scale);
                    child.setAlpha(1.0f - 0.4f * ratio);
                } else {
                    if (child.getLeft() <= pager.getWidth() - screenCenter) {
                        ratio = (pager.getWidth() - screenCenter - child.getLeft()) * 1.0f / child.getWidth();
                    }
                    float scale = 0.8f + 0.19999999f * ratio;
                    child.setScaleY(scale);
                    child.setScaleX(scale);
                    child.setAlpha(0.4f + 0.6f * ratio);
                }
            }
        }
    }

    private void applySelectedStyle() {
        if (pager.getLayoutManager() != null) {
            int cCnt = pager.getChildCount();
            for (int ci = 0; ci < cCnt; ci++) {
                View child = pager.getChildAt(ci);
                // Each child's tag must hold its adapter position as an Integer. A null tag fails
                // to unbox and throws.
                int adapterPos = (int) child.getTag();
                if (pager.getCurrentPosition() == adapterPos) {
                    child.setScaleX(1.0f);
                    child.setScaleY(1.0f);
                    child.setAlpha(1.0f);
                } else {
                    child.setScaleX(0.8f);
                    child.setScaleY(0.8f);
                    child.setAlpha(0.4f);
                }
            }
        }
    }
}
