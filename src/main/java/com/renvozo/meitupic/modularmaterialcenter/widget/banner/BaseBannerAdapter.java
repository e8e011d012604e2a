/*
 * Pager adapter in which each page object is its own view. Destroyed views go onto a stack, and
 * the next instantiateItem pops one, or null when the stack is empty, as the convertView given to
 * getView.
 */
package com.renvozo.meitupic.modularmaterialcenter.widget.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A pager adapter over views: each page is the view {@link #getView} makes, handed a removed page's
 * view to reuse when there is one.
 */
public abstract class BaseBannerAdapter extends PagerAdapter {
    private final Deque<View> recycled = new ArrayDeque<>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Subclasses must accept a null convertView and may get back a view last used at any other
        // position.
        View view = getView(position, recycled.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        recycled.push((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
