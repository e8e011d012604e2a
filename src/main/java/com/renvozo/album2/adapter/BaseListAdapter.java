/*
 * Base for AdapterView adapters that keep their items in an ArrayList. replaceItems and setItems
 * both lock on the adapter, clear the list, copy in the new items if there are any, and call
 * notifyDataSetChanged when notifyOnChange is true. getCount and getItem read the list directly,
 * and subclasses supply getView and getItemId.
 */
package com.renvozo.album2.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 基本列表适配器
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    /**
     * 适配器列表数据
     */
    protected List<T> items;
    /**
     * 数据变化时，是否立即通知刷新
     */
    protected boolean notifyOnChange = true;

    public BaseListAdapter() {
        items = new ArrayList<>();
    }

    /**
     * The list is cleared in every case, so null or empty input leaves the adapter empty.
     */
    public void replaceItems(Collection<? extends T> newItems) {
        synchronized (this) {
            if (items != null) {
                items.clear();
                if (newItems != null && !newItems.isEmpty()) {
                    items.addAll(newItems);
                }
                if (notifyOnChange) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void setItems(T... newItems) {
        synchronized (this) {
            if (items != null) {
                items.clear();
                if (newItems != null && newItems.length > 0) {
                    Collections.addAll(items, newItems);
                }
                if (notifyOnChange) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
}
