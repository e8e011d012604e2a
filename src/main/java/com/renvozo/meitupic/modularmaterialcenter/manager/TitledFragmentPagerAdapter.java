/*
 * Serves a list of fragments and titles to a ViewPager. setData swaps both lists, and every page
 * is treated as changed, so a data-set notification rebuilds all of them.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TitledFragmentPagerAdapter<FragmentPager extends Fragment> extends FragmentStatePagerAdapter {

    private List<String> titles;
    private List<FragmentPager> fragments;

    public TitledFragmentPagerAdapter(FragmentManager fragmentManager, List<String> titles, List<FragmentPager> fragments) {
        super(fragmentManager);
        this.titles = titles;
        this.fragments = fragments;
        // Null titles become an empty list here, but a null fragment list is kept and reported as
        // zero pages.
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
        if (fragments == null) {
            return 0;
        }
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (fragments == null) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the ViewPager to drop and re-request every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null) {
            return "";
        }
        return titles.get(position);
    }

    @Override
    public Parcelable saveState() {
        // Returning null gives the ViewPager no saved adapter state, so pages are not restored
        // from this adapter after recreation.
        return null;
    }
}
