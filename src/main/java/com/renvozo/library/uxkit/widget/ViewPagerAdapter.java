package com.renvozo.library.uxkit.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Simple adapter for a ViewPager with static item views.
 *
 * @param <T> View type
 */
//FIXME this adapter doesn't perform recycling of views and will load all item in memory.
public class ViewPagerAdapter<T extends View> extends PagerAdapter {

    /**
     * Pages are the list items themselves, each added once and removed on destroy, so all stay in
     * memory.
     */
    public List<T> views;

    /**
     * build a new adapter
     *
     * @param views list of view to render as ViewPager pages
     */
    public ViewPagerAdapter(List<T> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison matches key to
        // view.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view already attached to another parent makes addView throw, so each view must be
        // detached before reuse.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks up by position, so the list must not be changed without notifyDataSetChanged.
        container.removeView(views.get(position));
    }

}
