/*
 * Turns overscroll movement reported for a PullToRefreshBase into header scrolling and state
 * changes, so a pull past the content edge moves the loading layout. The full pullOverscroll reads
 * the current scroll offset along the view's scroll direction and adds the two movement values. It
 * compares that sum against zero and overscrollSize, each widened by itemSize: below the low edge
 * drives the header side, above the high edge the footer side, and a sum near either edge returns
 * the state to RESET. The shorter overloads fill in defaults and delegate. isOverScrollEnabled
 * reports whether a plain View allows overscroll.
 */
package com.renvozo.feedback.widget.pulltorefresh;

import android.annotation.TargetApi;
import android.os.Build.VERSION_CODES;
import android.view.View;

import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshBase.State;

@TargetApi(VERSION_CODES.GINGERBREAD)
public final class OverscrollHelper {

	public static void pullOverscroll(final PullToRefreshBase<?> view, int delta, int duration,
			final int viewSize, final int scrollY, final int overscrollSize, final int itemSize,
			final float sideResistance, final boolean originalDelta) {
		final int oldScrollValue;

		switch (view.getPullToRefreshScrollDirection()) {
			case HORIZONTAL:
				oldScrollValue = view.getScrollX();
				break;
			default:
				// Vertical scrolling uses the second pair of delta/scroll values
				oldScrollValue = view.getScrollY();
				duration = scrollY;
				delta = viewSize;
				break;

		}

		// Check that OverScroll is enabled and we're not already refreshing
		if (view.isPullToRefreshOverScrollEnabled() && !view.isRefreshing()) {
			final Mode mode = view.getMode();

			if (mode.permitsPullToRefresh() && !originalDelta && delta != 0) {
				// Example with itemSize 0, sideResistance 1 and overscrollSize 100: a sum of -20
				// takes the header branch and scrolls to oldScrollValue - 20, while a sum of 130
				// takes the footer branch and scrolls to oldScrollValue + 30.
				final int scrollValue = delta + duration;

				if ((scrollValue < (0 - itemSize))) {
					// Check the mode supports the overscroll direction, and
					// then move scroll
					if (mode.showHeaderLoadingLayout()) {
						// The state becomes OVERSCROLLING only when the pull starts from an
						// unscrolled position; later calls only move the scroll.
						if (0 == oldScrollValue) {
							view.setState(State.OVERSCROLLING);
						}

						view.setHeaderScroll((int) (sideResistance * (oldScrollValue + scrollValue)));
					}
				} else if (scrollValue > (overscrollSize + itemSize)) {
					if (mode.showFooterLoadingLayout()) {
						if (0 == oldScrollValue) {
							view.setState(State.OVERSCROLLING);
						}
						view.setHeaderScroll((int) (sideResistance * (oldScrollValue + scrollValue - overscrollSize)));
					}
				} else if (Math.abs(scrollValue) <= itemSize || Math
						.abs(scrollValue - overscrollSize) <= itemSize) {
					view.setState(State.RESET);
				}
			} else if (originalDelta && State.OVERSCROLLING == view.getState()) {
				view.setState(State.RESET);
			}
		}
	}

	/**
	 * Passes itemSize 0 and a resistance of 1, so the scroll follows the sum unscaled.
	 */
	public static void pullOverscroll(final PullToRefreshBase<?> view, final int delta, final int duration,
			final int viewSize, final int scrollY, final int overscrollSize, final boolean originalDelta) {
		pullOverscroll(view, delta, duration, viewSize, scrollY, overscrollSize, 0, 1.0f, originalDelta);
	}

	/**
	 * Also passes overscrollSize 0, so with itemSize 0 any positive sum takes the footer branch.
	 */
	public static void pullOverscroll(final PullToRefreshBase<?> view, final int delta, final int duration,
			final int viewSize, final int scrollY, final boolean originalDelta) {
		pullOverscroll(view, delta, duration, viewSize, scrollY, 0, originalDelta);
	}

	static boolean isOverScrollEnabled(View view) {
		return view.getOverScrollMode() != View.OVER_SCROLL_NEVER;
	}

}
