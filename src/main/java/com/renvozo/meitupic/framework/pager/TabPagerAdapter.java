package com.renvozo.meitupic.framework.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页适配器
 */
public class TabPagerAdapter<FragmentPager extends Fragment> extends FragmentPagerAdapter {

    private List<String> titles;
    private List<FragmentPager> fragments;

    /**
     * Null titles are replaced with an empty list here, but setData can set them back to null.
     */
    public TabPagerAdapter(FragmentManager fm, List<String> titles, List<FragmentPager> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
        if (this.titles == null) {
            this.titles = new ArrayList<>();
        }

    }

    public void setData(List<String> titles, List<FragmentPager> fragments) {
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the fragment list throws an IndexOutOfBoundsException.
        return fragments == null ? null : fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Pages are cached by this id, so it follows the fragment rather than its position: a
        // fragment that setData puts in place of another is shown, not the one cached before.
        return System.identityHashCode(fragments.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments == null ? -1 : fragments.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Expects titles to have at least as many entries as fragments, otherwise get throws.
        return titles == null ? "" : titles.get(position);
    }
}
