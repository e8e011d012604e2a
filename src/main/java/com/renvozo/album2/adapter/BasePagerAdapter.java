/*
 * Base for ViewPager adapters that keep their items in an ArrayList. addItems appends the items
 * while holding a lock on the adapter and notifies the pager when notifyOnChange is true; getCount
 * is the list size.
 */
package com.renvozo.album2.adapter;

import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 基类
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {
    /**
     * 适配器列表数据
     */
    protected List<T> items;
    /**
     * 数据变化时，是否立即通知刷新
     */
    protected boolean notifyOnChange = true;

    public BasePagerAdapter() {
        items = new ArrayList<>();
    }

    public void addItems(Collection<? extends T> newItems) {
        synchronized (this) {
            if (items != null) {
                items.addAll(newItems);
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
}
