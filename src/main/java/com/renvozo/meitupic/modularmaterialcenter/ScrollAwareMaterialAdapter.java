/*
 * Base RecyclerView adapter that tracks whether the list is settling and limits item refreshes to
 * the on-screen range. A scroll listener attached in the constructor sets isScrolling only while
 * the state is SETTLING. refreshVisibleItems and refreshRunnable both skip work in that state.
 * Otherwise they read each column's first and last positions from a
 * StaggeredSpanSizeAbleGridLayoutManager, take the smallest start and largest end, and call
 * notifyItemChanged for positions in range. refreshRunnable refreshes only positions queued in
 * pendingRefreshPositions and then empties the set, while subclasses supply getDataCount.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.BaseExpandableRecycleListAdapter;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.BaseRecyclerAdapter;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.layoutmanager.StaggeredSpanSizeAbleGridLayoutManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 感知滚动状态并及时更新的可展开数据源列表适配器
 */
public abstract class ScrollAwareMaterialAdapter<VHG extends RecyclerView.ViewHolder, VHC extends RecyclerView.ViewHolder>
        extends BaseRecyclerAdapter<VHG, VHC> {

    protected Context context;
    protected RecyclerView recyclerView;
    protected ItemActionListener listener;

    /**
     * 滚动刷新素材状态标识
     */
    private boolean isScrolling = false;

    /**
     * 滚动刷新素材的列表。
     */
    private final Set<Integer> pendingRefreshPositions = new HashSet<>();

    /**
     * Passed to findFirstItemPositions and findLastItemPositions and replaced by what they return,
     * holding the per-column positions from the latest refresh.
     */
    private int[] columnStarts;
    private int[] columnEnds;

    private Handler handler = new Handler();

    /**
     * 刷新可视范围内待刷新条目的 Runnable
     */
    private Runnable refreshRunnable = new Runnable() {
        // Stamps lastRefreshTime even when it bails out while settling; in that case clear is
        // never reached, so queued positions wait for a later run.
        @Override public void run() {
            lastRefreshTime = System.currentTimeMillis();
            if (isScrolling) {
                return;
            }

            try {
                // Sentinels: with a layout manager of another type they stay at MAX_VALUE and
                // MIN_VALUE, no queued position passes the range test, and the set is still
                // cleared.
                int minPosition = Integer.MAX_VALUE;
                int maxPosition = Integer.MIN_VALUE;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof StaggeredSpanSizeAbleGridLayoutManager) {
                    StaggeredSpanSizeAbleGridLayoutManager staggeredGridLayoutManager = (StaggeredSpanSizeAbleGridLayoutManager) layoutManager;
                    columnStarts = staggeredGridLayoutManager.findFirstItemPositions(columnStarts);
                    columnEnds = staggeredGridLayoutManager.findLastItemPositions(columnEnds);
                    // Example: column starts {4, 3} and ends {9, 10} give minPosition 3 and
                    // maxPosition 10.
                    for (int start : columnStarts) {
                        if (start < minPosition) {
                            minPosition = start;
                        }
                    }

                    for (int end : columnEnds) {
                        if (end > maxPosition) {
                            maxPosition = end;
                        }
                    }
                }

                int totalItemCount = getDataCount();
                for (int position : pendingRefreshPositions) {
                    if (position >= minPosition && position <= maxPosition + totalItemCount) {
                        notifyItemChanged(position);
                    }
                }
                // Also drops positions that failed the range test, so they are not retried.
                pendingRefreshPositions.clear();
            } catch (Exception e) {
                Debug.logError(BaseExpandableRecycleListAdapter.TAG, e);
            }
        }
    };

    /**
     * 获取当前数据元素总个数
     *
     * @return 数据元素个数
     */
    public abstract int getDataCount();

    /**
     * 手动刷新可视范围内的条目项以更新内容
     */
    public void refreshVisibleItems() {
        // Unlike refreshRunnable, this refreshes every position in the computed range, not only
        // queued ones, and skips header positions; with another layout manager the sentinel values
        // make the loop run zero times.
        if (!isScrolling) {
            int minPosition = Integer.MAX_VALUE;
            int maxPosition = Integer.MIN_VALUE;
            try {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof StaggeredSpanSizeAbleGridLayoutManager) {
                    StaggeredSpanSizeAbleGridLayoutManager staggeredGridLayoutManager = (StaggeredSpanSizeAbleGridLayoutManager) layoutManager;
                    columnStarts = staggeredGridLayoutManager.findFirstItemPositions(columnStarts);
                    columnEnds = staggeredGridLayoutManager.findLastItemPositions(columnEnds);
                    for (int start : columnStarts) {
                        if (start < minPosition) {
                            minPosition = start;
                        }
                    }

                    for (int end : columnEnds) {
                        if (end > maxPosition) {
                            maxPosition = end;
                        }
                    }
                }


                int totalItemCount = getDataCount();
                for (int position = minPosition; position < maxPosition + totalItemCount; position++) {
                    if (position >= getHeaderCount()) {
                        notifyItemChanged(position);
                    }
                }

            } catch (Throwable e) {
                // Catches Throwable, not only Exception, so no failure reaches the caller.
                Debug.logError(TAG, e);
            }
        }
    }

    /**
     * 标记是否启用自动加载功能
     */
    private boolean autoLoadEnabled = false;

    /**
     * 最后刷新时间戳
     */
    private long lastRefreshTime;

    /**
     * Registers the scroll listener during construction; with a null recyclerView no listener is
     * added and isScrolling stays false.
     */
    public ScrollAwareMaterialAdapter(Context context, RecyclerView recyclerView, ItemActionListener listener) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.listener = listener;
        attachScrollListener();
    }

    public void setAutoLoadEnabled(boolean autoLoadEnabled) {
        this.autoLoadEnabled = autoLoadEnabled;
    }

    protected void attachScrollListener() {
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Only SETTLING counts as scrolling, so refreshes are allowed both while idle and
                // during a finger drag.
                @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            isScrolling = false;
                            break;

                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            isScrolling = false;
                            break;

                        case RecyclerView.SCROLL_STATE_SETTLING:
                            isScrolling = true;
                            // 惯性滚动状态
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }


    public interface ItemActionListener {
        void onChildClick(View view);

        void onItemClick(View view);

        void onItemLongClick(View view);

        void loadImage(String imgUrl, ImageView imageView);
    }


    /**
     * Search strategy: reset is called once before a scan, matches runs per material until it
     * returns true, then getResult gives the answer; implementations keep their state in result.
     */
    public static abstract class MaterialSearchCallback<ResultType> {
        protected ResultType result;

        public abstract void reset();

        public abstract boolean matches(MaterialEntity entity);

        public abstract ResultType getResult();
    }
}
