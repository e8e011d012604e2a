/*
 * RecyclerView scroll listener that turns the list's three scroll states into calls to the owner's
 * updateScrollState, and makes none of them while the owner reports its scroll listener disabled.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.support.v7.widget.RecyclerView;

/**
 * Passes scroll states to the owner only while its scroll listener is enabled.
 */
class ScrollStateListener extends RecyclerView.OnScrollListener {

    /**
     * Fragment polled on every state change; its enabled flag is read live on each call, not
     * cached.
     */
    final MaterialCenterFragment owner;

    ScrollStateListener(MaterialCenterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (owner.isScrollListenerEnabled()) {
            // Any other state value matches no case and makes no call, so the owner keeps the
            // flags from the last known state.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Only the idle state passes true as the first flag; dragging and settling
                    // pass the same arguments as each other.
                    owner.updateScrollState(true, true, false);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    owner.updateScrollState(false, true, false);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    owner.updateScrollState(false, true, false);
                    break;
            }
        }
    }
}
