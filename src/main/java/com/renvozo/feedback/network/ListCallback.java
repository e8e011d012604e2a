/*
 * Callback for paged list requests that forwards each received page to a RefreshHandler as
 * messages. onListSuccess passes the page to deliver, which merges it with the handler's current
 * list and posts it, and a short page also posts the end-of-list messages. Every other hook is
 * left empty for subclasses.
 */
package com.renvozo.feedback.network;

import android.support.v4.app.FragmentManager;

import com.renvozo.pushagent.getui.api.Callback;
import com.renvozo.pushagent.getui.api.ErrorBean;

import java.util.ArrayList;

/**
 * 请求列表的回调,子类继承该类实现相关回调函数
 */
public abstract class ListCallback<T> extends Callback<T> {

    /**
     * Static and mutable, so a change affects every ListCallback.
     */
    public static int PRELOAD_GAP = 5;
    private RefreshHandler handler = null;
    private int pageSize = 20;

    public ListCallback(RefreshHandler handler) {
        this.handler = handler;
    }

    public ListCallback(RefreshHandler handler, FragmentManager fm) {
        super(fm);
        this.handler = handler;
    }

    /**
     * Leaves handler null, so deliver and the stop methods then do nothing.
     */
    public ListCallback(String msg, FragmentManager fm) {
        super(msg, fm);
    }

    @SuppressWarnings("unchecked")
    private void deliver(ArrayList<T> arr) {
        if (handler != null) {
            handler.obtainMessage(7).sendToTarget();
            ArrayList<T> list;
            if (handler.data != null) {
                list = (ArrayList<T>) handler.data.clone();
            } else {
                list = new ArrayList<T>();
            }
            if (handler.refreshing) {
                list.clear();
            }
            list.addAll(arr);
            handler.obtainMessage(1, list).sendToTarget();
            if (arr.size() < (pageSize - PRELOAD_GAP)) {
                handler.obtainMessage(21).sendToTarget();
                if (!handler.refreshing) {
                    handler.obtainMessage(22).sendToTarget();
                }
            }
        }
    }

    private void sendStopRefresh() {
        if (handler != null) {
            handler.obtainMessage(7).sendToTarget();
        }
    }

    /**
     * Posts message 7, the same one sendStopRefresh posts.
     */
    private void sendStopLoadMore() {
        if (handler != null) {
            handler.obtainMessage(7).sendToTarget();
        }
    }

    public void stopRefresh() {
        sendStopRefresh();
    }

    @Override
    public void onFailure(ErrorBean errBean) {

    }

    public void stopLoadMore() {
        sendStopLoadMore();
    }

    @Override
    public void onSuccess(int id, T t) {

    }

    public void onPostSuccess(int id, T t) {

    }

    public void onListSuccess(int id, ArrayList<T> t) {
        deliver(t);
    }

    public void onPostListSuccess(int id, ArrayList<T> t) {

    }

    @Override
    public void onFinish() {
    }
}
