/*
 * Wires a TabLayout to a ViewPager whose pages are Fragments held in a TabPagerAdapter, with the
 * views looked up either under a supplied root or through the base activity view. The constructor
 * only finds the views and builds an empty adapter. Nothing is paged until setData stores titles
 * and fragments and refreshTabs attaches or refreshes the adapter. The titles and fragments lists
 * are shared with the adapter, and the tab bar is hidden unless there are at least minTabCount
 * pages. Selecting a page notifies fragments that implement PageCallback after a delay.
 */
package com.renvozo.meitupic.framework.pager;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.renvozo.callback.PageCallback;
import com.renvozo.resources.AppResources;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.scroller.ScrollerWithDuration;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 使用ViewPager的模式.
 * 包含ViewPager及其adapter
 * 将系统Activity再包装成经过uxkit处理之后的Activity，作为UIController的主控制器
 *
 * @param <ActivityAsCentralController> 把系统Activity用uxkit库进行包装过的一个Activity。
 * @param <FragmentPager>              Tab页使用的Fragment.
 */
public class TabPagerController<ActivityAsCentralController extends Activity & OverlayHost, FragmentPager extends Fragment>
        extends BaseActivityView implements ViewPager.OnPageChangeListener {

    private static final String TAG = TabPagerController.class.getSimpleName();
    /**
     * 分页控件
     */
    protected TabLayout tabLayout;
    /**
     * Fewest pages for which the tab bar is shown; with one page or none, shouldShowTabs is false
     * and the tabs are set to GONE.
     */
    private int minTabCount = 2;
    /**
     * 用于管理分页Fragment的FragmentManager
     */
    private FragmentManager fragmentManager;

    /**
     * 分页标题
     */
    protected List<String> titles;
    /**
     * 内含的子Fragment
     */
    protected List<FragmentPager> fragments;
    protected ViewPager viewPager;
    private int tabLayoutId;
    private int viewPagerId;
    protected TabPagerAdapter<FragmentPager> pagerAdapter;
    /**
     * Scroller put into the ViewPager by reflection; it stays null if that fails, and the pager
     * then keeps its own scroller.
     */
    private ScrollerWithDuration scroller;

    public TabPagerController(@NonNull Activity activity, FragmentManager fragmentManager,
                              @IdRes int tabLayoutId, @IdRes int viewPagerId) {
        this(activity, fragmentManager, tabLayoutId, viewPagerId, null);
    }

    /**
     * When root is null the views are looked up through findViewById of the base view instead of
     * under root; both ids must resolve, since initViews uses the results without a null check.
     */
    public TabPagerController(@NonNull Activity activity, FragmentManager fragmentManager,
                              @IdRes int tabLayoutId, @IdRes int viewPagerId, View root) {
        super(activity);
        this.fragmentManager = fragmentManager;
        this.tabLayoutId = tabLayoutId;
        this.viewPagerId = viewPagerId;
        initViews(root);
    }

    private void initViews(View root) {
        if (root != null) {
            tabLayout = (TabLayout) root.findViewById(tabLayoutId);
        } else {
            tabLayout = (TabLayout) findViewById(tabLayoutId);
        }

        // setElevation exists only from Lollipop, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(
                    getActivity().getResources().getDimensionPixelOffset(AppResources.Dimens.top_bar_evaluation));
        }

        if (root != null) {
            viewPager = (ViewPager) root.findViewById(viewPagerId);
        } else {
            viewPager = (ViewPager) findViewById(viewPagerId);
        }

        // Replace the ViewPager's private scroller to control the paging animation
        try {
            // Any failure here, such as the field not being found, is only logged, and the default
            // paging animation stays in use.
            Field f = ViewPager.class.getDeclaredField("mScroller");
            f.setAccessible(true);
            scroller = new ScrollerWithDuration(
                    getSecureContextForUI(),
                    new DecelerateInterpolator());
            f.set(viewPager, scroller);
        } catch (Exception e) {
            Debug.logException(TAG, e);
        }

        viewPager.addOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(3);

        // titles and fragments are still null here unless a subclass set them, so the adapter
        // starts with an empty title list and a count of 0, and it is not attached to the pager
        // until refreshTabs.
        pagerAdapter = new TabPagerAdapter<FragmentPager>(fragmentManager, titles, fragments);
        tabLayout.setupWithViewPager(viewPager);

        if (shouldShowTabs()) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    protected void refreshTabs() {
        // The first call attaches the adapter and later calls report a data change; because the
        // adapter gives POSITION_NONE for fragments no longer in the list, the pager drops those
        // pages.
        pagerAdapter.setData(titles, fragments);

        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }

        // Keeps every page alive offscreen; for example, 4 fragments give a limit of 4, and
        // ViewPager raises a limit below 1, as with an empty list, to 1.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());

        if (shouldShowTabs()) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

    }


    public void setCurrentPage(int newPage) {
        viewPager.setCurrentItem(newPage);
    }

    public void setData(List<String> titles, List<FragmentPager> fragments) {
        this.titles = titles;
        this.fragments = fragments;
        refreshTabs();
    }

    /**
     * Asks the adapter to create or find the fragment for position; returns null if the pager or
     * adapter is missing or the call throws.
     */
    public Object instantiateFragment(int position) {

        if (pagerAdapter != null && viewPager != null) {
            try {
                return pagerAdapter.instantiateItem(viewPager, position);
            } catch (Exception e) {
                Debug.logThrowable(e);
            }
        }

        return null;
    }

    public boolean shouldShowTabs() {
        return fragments != null && fragments.size() >= minTabCount;
    }

    public int getCurrentPosition() {
        if (viewPager == null) {
            return 0;
        }
        return viewPager.getCurrentItem();
    }

    /**
     * Returns null when the current index is not between 0 and the page count minus 1, as when no
     * fragments are set.
     */
    public FragmentPager getCurrentFragment() {
        int currentItem = viewPager.getCurrentItem();
        return (pagerAdapter != null) && (currentItem >= 0) && (currentItem < pagerAdapter.getCount()) ?
                (FragmentPager) pagerAdapter.getItem(currentItem) : null;
    }

    public List<FragmentPager> getFragments() {
        return fragments;
    }

    public FragmentPager getFragment(int index) {
        // Null before setData, as when a re-created page looks for its fragments.
        return fragments == null ? null : fragments.get(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The fragment comes from the adapter, so a null fragment list yields null and no callback
        // is made.
        final Fragment fragment = pagerAdapter.getItem(position);
        if (fragment instanceof PageCallback) {
            // onFinished runs 500 ms later on the pager's message queue, even if another page has
            // been selected in between.
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((PageCallback) fragment).onFinished();
                }
            }, 500);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
