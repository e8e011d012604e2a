/*
 * Applies list-state messages to a PullToRefreshListView on its Looper's thread: 1 stores a new
 * list and pushes it to the adapter, 7 ends the refresh indicator, 10 starts a pull-from-start
 * refresh, 21 narrows the pull modes and 22 shows the footer. ListCallback posts 1, 7, 21 and 22.
 * setListView captures the adapter at that moment, so it must run after the list's adapter is set.
 * Messages that arrive while no list view is set are dropped.
 */
package com.renvozo.feedback.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshBase;
import com.renvozo.feedback.widget.pulltorefresh.PullToRefreshListView;
import com.renvozo.library.util.Debug.Debug;

import java.util.ArrayList;

/**
 * 列表刷新数据通用方法,在界面中实现该方法,并将其注入到listView中，即可实现菊花,下拉刷新等操作
 */
public class RefreshHandler<T> extends Handler {
    private String tag = RefreshHandler.class.getName();
    /**
     * Read and cloned by ListCallback on the callback's thread; message 1 replaces it with a new
     * list rather than changing it.
     */
    public ArrayList<T> data;
    private PullToRefreshListView listView;
    //适配器
    private ListDataAdapter dataAdapter;
    /**
     * Set by the screen; ListCallback reads it to choose between replacing the list and appending
     * to it.
     */
    public boolean refreshing;

    public RefreshHandler(Looper looper) {
        super(looper);
        data = new ArrayList<T>();
    }

    public void setListView(PullToRefreshListView listView) {
        this.listView = listView;
        // A list with header or footer views wraps its adapter in a HeaderViewListAdapter, so the
        // inner adapter is unwrapped; an adapter that is not a ListDataAdapter makes the cast
        // throw ClassCastException.
        if (this.listView != null && this.listView.getRefreshableView() != null) {
            ListAdapter adapter = this.listView.getRefreshableView().getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                dataAdapter = (ListDataAdapter<T>) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            } else {
                dataAdapter = (ListDataAdapter<T>) adapter;
            }
        } else {
            dataAdapter = null;
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (listView != null) {
            Debug.debug(tag, "msg.what=" + msg.what);
            switch (msg.what) {
                case 1:
                    data = (ArrayList<T>) msg.obj;
                    if (dataAdapter != null) {
                        dataAdapter.setData(data);
                    }
                    listView.onDataUpdated();
                    break;

                case 7:
                    listView.onRefreshComplete();
                    break;
                case 10:
                    listView.setCurMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    listView.startRefreshing();
                    break;
                case 22:
                    listView.showFooterView();
                    break;
                case 21:
                    // After the last page: BOTH and PULL_FROM_START both become PULL_FROM_START,
                    // and any other mode becomes DISABLED, so loading more from the end stops.
                    if (listView.getMode() == PullToRefreshBase.Mode.BOTH) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else if (listView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
