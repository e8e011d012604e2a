/*
 * Adjusts scroll targets so that a requested item lands with a neighbouring item in view instead
 * of flush against an edge. smoothScrollToPosition and scrollToPositionFor pick a helper by layout
 * manager type. The smooth helpers first read the first and last visible and completely visible
 * positions, choose a nearby target from them, and queue the animated scroll on the view. The
 * instant helpers jump at once, then queue a check that moves one more item if the target still
 * sits at an edge. The linear smooth path is also rate-limited through a static timestamp.
 */
package com.renvozo.library.uxkit.util.recyclerViewUtil;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.renvozo.library.util.Debug.Debug;

/**
 * Description: 处理Scroll to position的相对位置关系问题
 */

public class RecyclerViewScroller {
    private final static String TAG = RecyclerViewScroller.class.getSimpleName();
    /**
     * Static, so one throttle window is shared by every RecyclerView using
     * smoothScrollLinearToPosition; -1 means no smooth scroll has happened yet.
     */
    private static long lastScrollTime = -1;

    /**
     * Queues the smooth scroll on the view's message queue instead of starting it at once, so it
     * runs after work already posted, such as a pending layout.
     */
    private static void postSmoothScroll(final RecyclerView view, final int position) {
        view.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.smoothScrollToPosition(position);
                }
            }
        });
    }

    /**
     * Jumps to the target, then queues a check that reads the visible range after the jump and
     * steps one item further if the target touches an edge.
     */
    public static void scrollStaggeredToPosition(final StaggeredGridLayoutManager manager, final RecyclerView view, final int position) {
        view.scrollToPosition(position);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passing null lets StaggeredGridLayoutManager allocate each array itself,
                    // with one entry per span.
                    int[] firstVisibles = manager.findFirstVisibleItemPositions(null);
                    int[] lastVisibles = manager.findLastVisibleItemPositions(null);
                    int[] firstCompletelyVisibles = manager.findFirstCompletelyVisibleItemPositions(null);
                    int[] lastCompletelyVisibles = manager.findLastCompletelyVisibleItemPositions(null);
                    // The first span's first entry and the last span's last entry give the outer
                    // bounds of the visible range across all spans.
                    int firstVisible = firstVisibles[0];
                    int lastVisible = lastVisibles[lastVisibles.length - 1];
                    int firstCompletelyVisible = firstCompletelyVisibles[0];
                    int lastCompletelyVisible = lastCompletelyVisibles[lastCompletelyVisibles.length - 1];

                    // Item 0 is excluded because there is nothing before it to scroll to.
                    if (firstVisible == position && position > 0) {
                        view.scrollToPosition(position - 1);
                    } else if (lastVisible == position) {
                        view.scrollToPosition(position + 1);
                    } else if (firstCompletelyVisible == position && position > 0) {
                        view.scrollToPosition(position - 1);
                    } else if (lastCompletelyVisible == position) {
                        view.scrollToPosition(position + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    /**
     * Returns true when a smooth scroll was queued and false when the view, adapter or data is
     * missing or when the position needs no move. An empty adapter is notified as changed before
     * returning false.
     */
    public static boolean smoothScrollGridToPosition(GridLayoutManager grid, final RecyclerView view, final int position) {
        if (view == null) return false;
        if (view.getAdapter() == null) return false;
        final int count = view.getAdapter().getItemCount();
        if (count <= 0) {//adapter 中还没有数据
            view.getAdapter().notifyDataSetChanged();
            return false;
        }

        //这种情况下:滚动一个来
        int firstCompletelyVisible = grid.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisible = grid.findLastCompletelyVisibleItemPosition();
        int firstVisible = grid.findFirstVisibleItemPosition();
        int lastVisible = grid.findLastVisibleItemPosition();

        // The first and last items have no neighbour beyond them, so they are scrolled to
        // directly.
        if (position == count - 1 || position == 0) {
            postSmoothScroll(view, position);
        } else if (count % 2 == 0 && (position == count - 2 || position == count - 3)) {//定位到倒数第2，第3项时,定位到倒数第1项
            postSmoothScroll(view, count - 1);
        } else if (count % 2 == 1 && position == count - 2) {
            postSmoothScroll(view, count - 1);
        } else if (position == 1 || position == 2) {
            postSmoothScroll(view, 0);
        } else if (position == firstVisible || position == firstVisible + 1) {
            postSmoothScroll(view, firstVisible - 1);
        } else if (position == firstCompletelyVisible || position == firstCompletelyVisible + 1) {
            postSmoothScroll(view, firstVisible);
        } else if (position == lastVisible || position == lastVisible - 1) {
            // A horizontal MTGridLayoutManager whose getTargetWidth() is not -1 scrolls by that
            // width in pixels instead of by position; other cases aim one item past the target.
            if (grid instanceof MTGridLayoutManager) {
                MTGridLayoutManager realManager = (MTGridLayoutManager) grid;
                if (realManager.getTargetWidth() != -1) {
                    if (grid.getOrientation() == OrientationHelper.HORIZONTAL) {
                        view.smoothScrollBy(realManager.getTargetWidth(), 0);
                    } else if (grid.getOrientation() == OrientationHelper.VERTICAL) {
                        postSmoothScroll(view, position + 1);
                    }
                } else {
                    postSmoothScroll(view, position + 1);
                }
            } else {
                postSmoothScroll(view, position + 1);
            }
        } else if (position == lastCompletelyVisible || position == lastCompletelyVisible - 1) {
            postSmoothScroll(view, lastVisible);
        } else {
            return false;
        }
        return true;
    }

    /**
     * 滚动到不可见的条目，实际滚动到可见的条目
     */
    public static boolean smoothScrollLinearToPosition(LinearLayoutManager manager, final RecyclerView view, final int position) {
        // Works like the grid variant, but also rate-limits calls and, for a target that is fully
        // off screen, aims at the neighbour beyond it.
        if (view == null) return false;
        if (view.getAdapter() == null) return false;
        final int count = view.getAdapter().getItemCount();
        if (count <= 0) {//adapter 中还没有数据
            view.getAdapter().notifyDataSetChanged();
            return false;
        }

        // Calls less than 150 ms apart are rejected: a call at 1000 ms followed by one at 1100 ms
        // returns false and does nothing. Only accepted calls update lastScrollTime.
        long temp = System.currentTimeMillis();
        if (lastScrollTime != -1 && Math.abs(temp - lastScrollTime) < 150) {
            Debug.log(TAG, "smooth scroll recycler view too frequently");
            return false;
        }
        lastScrollTime = temp;
        boolean ret = false;
        //这种情况下:滚动一个来
        int firstCompletelyVisible = manager.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisible = manager.findLastCompletelyVisibleItemPosition();
        int firstVisible = manager.findFirstVisibleItemPosition();
        int lastVisible = manager.findLastVisibleItemPosition();

        if (position == count - 1) {
            postSmoothScroll(view, position);
            ret = true;
        } else if (firstVisible == position) {
            if (position > 0) {
                postSmoothScroll(view, position - 1);
                ret = true;
            } else {
                // Item 0 at the leading edge jumps there without animation, and ret stays false.
                view.scrollToPosition(0);
            }
        } else if (lastVisible == position) {
            if (manager instanceof MTLinearLayoutManager) {
                MTLinearLayoutManager realManager = (MTLinearLayoutManager) manager;
                if (realManager.getTargetWidth() != -1) {
                    if (manager.getOrientation() == OrientationHelper.HORIZONTAL) {
                        view.smoothScrollBy(realManager.getTargetWidth(), 0);
                    } else if (manager.getOrientation() == OrientationHelper.VERTICAL) {
                        postSmoothScroll(view, position + 1);
                    }
                } else {
                    postSmoothScroll(view, position + 1);
                }
            } else {
                postSmoothScroll(view, position + 1);
            }
            ret = true;
        } else if (firstCompletelyVisible == position) {
            if (position > 0) {
                postSmoothScroll(view, position - 1);
                ret = true;
            } else {
                view.scrollToPosition(0);
            }
        } else if (lastCompletelyVisible == position) {
            postSmoothScroll(view, position + 1);
            ret = true;
        } else {//处于不可见状态,滚动到可见状态
            // For a target before the visible range the scroll aims one item earlier so it is not
            // left at the edge; position 3 with firstCompletelyVisible 8 scrolls to 2.
            if (firstCompletelyVisible > position) {//左侧不可见
                if (position > 0) {
                    postSmoothScroll(view, position - 1);
                } else {
                    postSmoothScroll(view, position);
                }
                ret = true;
            } else if (lastCompletelyVisible < position) {
                if (position < count - 1) {
                    postSmoothScroll(view, position + 1);
                } else {
                    postSmoothScroll(view, position);
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * GridLayoutManager is checked first because it extends LinearLayoutManager and would
     * otherwise take the linear path; any other manager type returns false.
     */
    public static boolean smoothScrollToPosition(RecyclerView.LayoutManager lm, RecyclerView recyclerView, int position) {
        if (lm instanceof GridLayoutManager) {
            return smoothScrollGridToPosition((GridLayoutManager) lm, recyclerView, position);
        } else if (lm instanceof LinearLayoutManager) {
            return smoothScrollLinearToPosition((LinearLayoutManager) lm, recyclerView, position);
        } else {
            return false;
        }
    }

    public static void scrollLinearToPosition(final LinearLayoutManager manager, final RecyclerView view, final int position) {
        view.scrollToPosition(position);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    int firstVisible = manager.findFirstVisibleItemPosition();
                    int lastVisible = manager.findLastVisibleItemPosition();
                    int firstCompletelyVisible = manager.findFirstCompletelyVisibleItemPosition();
                    int lastCompletelyVisible = manager.findLastCompletelyVisibleItemPosition();
                    if (firstVisible == position && position > 0) {
                        view.scrollToPosition(position - 1);
                    } else if (lastVisible == position) {
                        view.scrollToPosition(position + 1);
                    } else if (firstCompletelyVisible == position && position > 0) {
                        view.scrollToPosition(position - 1);
                    } else if (lastCompletelyVisible == position) {
                        view.scrollToPosition(position + 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }


    /**
     * Grid managers go through scrollLinearToPosition here since GridLayoutManager is a
     * LinearLayoutManager; other manager types are ignored.
     */
    public static void scrollToPositionFor(RecyclerView.LayoutManager lm, RecyclerView recyclerView, int position) {
        if (lm instanceof LinearLayoutManager) {
            scrollLinearToPosition((LinearLayoutManager) lm, recyclerView, position);
        } else if (lm instanceof StaggeredGridLayoutManager) {
            scrollStaggeredToPosition((StaggeredGridLayoutManager) lm, recyclerView, position);
        }
    }
}
