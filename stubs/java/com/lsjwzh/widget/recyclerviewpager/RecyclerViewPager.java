/*
 * This stub scrolls freely with no page snapping, unlike the RecyclerViewPager library, which
 * settles on one page per fling. Listeners hear of a change only when scrolling stops on a new
 * position.
 */
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the RecyclerViewPager library (a RecyclerView that pages one item at a time),
 * which no registry serves. Only what the material preview calls:
 * {@link #addOnPageChangedListener} adds a page listener, {@link OnPageChangedListener#OnPageChanged}
 * reports the old and new page when scrolling stops on another item,
 * {@link #getCurrentPosition()} is the item on screen.
 */
public class RecyclerViewPager extends RecyclerView {

    /** The page-changed listener. */
    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }

    private final List<OnPageChangedListener> listeners = new ArrayList<>();
    private int lastPosition = NO_POSITION;

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        listeners.add(listener);
    }

    public int getCurrentPosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int position = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            return position != NO_POSITION ? position : ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return NO_POSITION;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            int position = getCurrentPosition();
            if (position != lastPosition) {
                for (OnPageChangedListener listener : new ArrayList<>(listeners)) {
                    listener.OnPageChanged(lastPosition, position);
                }
                lastPosition = position;
            }
        }
    }
}
