/*
 * Supplies a ListView as the pullable content and decides whether it sits at its first or last
 * edge, judging only by the children currently laid out. The remaining methods forward to the list
 * or to the base class, and callers switch the footer's visibility directly.
 */
package com.renvozo.feedback.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled to load more; the end loading layout doubles as the footer shown
 * once there is nothing more to load.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Gives the list the framework's android.R.id.list id.
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        // An empty list counts as ready. Otherwise the first item must be the first visible
        // position and its top must not be above the list's top edge. With no laid-out child, the
        // list is not ready.
        return list.getCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0) != null
                && list.getChildAt(0).getTop() >= 0);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        // last is the adapter's final position. The list is at its end when that position is
        // visible and the last laid-out child ends within the list's height. For example, with 10
        // items, last visible position 9 and the bottom child ending at 800 in an 800px list, it
        // is ready.
        int last = list.getCount() - 1;
        View lastChild = list.getChildAt(list.getChildCount() - 1);
        return list.getCount() == 0
                || (list.getLastVisiblePosition() >= last && lastChild != null && lastChild.getBottom() <= list.getHeight());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    /**
     * The adapter received new data.
     */
    public void onDataUpdated() {
        ListAdapter adapter = getRefreshableView().getAdapter();
        // Only a BaseAdapter is told about the change; other adapters are left as they are.
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    public void setCurMode(Mode mode) {
        setCurrentMode(mode);
    }

    public void startRefreshing() {
        setRefreshing();
    }

    /**
     * Changes only the footer's visibility, not the mode or the state.
     */
    public void showFooterView() {
        getFooterLayout().setVisibility(VISIBLE);
    }

    public void hideFooterView() {
        getFooterLayout().setVisibility(GONE);
    }
}
