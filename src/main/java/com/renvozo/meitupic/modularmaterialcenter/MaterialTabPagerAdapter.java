/*
 * Drives a TabLayout and pager of material fragments, replacing each tab with an inflated view
 * that has a text label and a "new" marker. The selected tab's text is drawn in one color and all
 * others in another. Page changes tell every fragment whether it is interactive, with only the
 * current page active. Material data and thumbnail-size resets go to all fragments. tabViews is
 * rebuilt on each refreshTabs and indexed the same as fragments so that setTabNewIndicator can
 * find a fragment's marker.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.widget.TabLayoutHelper;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.framework.pager.TabPagerController;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;

import java.util.ArrayList;
import java.util.List;

public class MaterialTabPagerAdapter<ActivityAsCentralController extends Activity & OverlayHost> extends
        TabPagerController<ActivityAsCentralController, BaseMaterialFragment> {

    /**
     * Taken from the constructor's activity and used for the tab text colors.
     */
    private Resources resources;

    public MaterialTabPagerAdapter(@NonNull Activity centralController, FragmentManager fragmentManager) {
        super(centralController, fragmentManager, R.id.tl_tab, R.id.vp_content);
        resources = centralController.getResources();
    }

    /**
     * Custom tab views in tab order; setTabNewIndicator looks them up by fragment index, so tab
     * order and fragment order must match.
     */
    private final List<View> tabViews = new ArrayList<>();

    @Override
    protected void refreshTabs() {
        super.refreshTabs();
        // Cleared first so repeated refreshes do not pile up old views, and indices keep matching
        // tab positions.
        tabViews.clear();
        int count = tabLayout.getTabCount();
        LayoutInflater li = getActivity().getLayoutInflater();
        final int otherTabColor = resources.getColor(R.color.meitu_material_center__top_bar_title_text);
        final int firstTabColor = resources.getColor(R.color.meitu_material_center__download_sticker_undownload_text);
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            View tabView = li.inflate(R.layout.meitu_material_center__tab, null);
            final View tabNewView = tabView.findViewById(R.id.v_material_center_tab_new);
            final TextView textTabView = (TextView) tabView.findViewById(android.R.id.text1);
            tabNewView.setVisibility(View.INVISIBLE);
            // Tab 0 starts in the selected color and all others in the other color; the listener
            // below recolors them on selection.
            if (i == 0) {
                textTabView.setTextColor(firstTabColor);
            } else {
                textTabView.setTextColor(otherTabColor);
            }
            tabAt.setCustomView(tabView);
            tabViews.add(tabView);
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Runs on the tab layout's message queue after the callback returns; every tab is
                // compared with the selected one by identity and recolored.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                            if (tabAt == tab) {
                                ((TextView) tabAt.getCustomView().findViewById(android.R.id.text1)).setTextColor(firstTabColor);
                            } else {
                                ((TextView) tabAt.getCustomView().findViewById(android.R.id.text1)).setTextColor(otherTabColor);
                            }
                        }
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        TabLayoutHelper.setup(tabLayout, android.R.id.text1, DensityUtils.dip2px(1.0f));
    }

    @Override
    public void setCurrentPage(int pageNo) {
        super.setCurrentPage(pageNo);
        // Only the page at pageNo becomes interactive and gets onMaterialsLoaded; every other
        // fragment is made non-interactive.
        for (int i = 0; i < fragments.size(); i++) {
            if (i == pageNo) {
                fragments.get(i).onMaterialsLoaded();
                fragments.get(i).setInteractive(true);
            } else {
                fragments.get(i).setInteractive(false);
            }
        }
    }

    public void setTabNewIndicator(Fragment materialsFragment, boolean show) {
        int index = fragments.indexOf(materialsFragment);
        int count = tabLayout.getTabCount();
        // A fragment that is not in the list (index -1) or an index past the tab count does
        // nothing.
        if (index >= 0 && index < count) {
            int visible = View.VISIBLE;
            if (!show) {
                // INVISIBLE rather than GONE keeps the marker's space, so the tab layout does not
                // shift when it toggles.
                visible = View.INVISIBLE;
            }
            tabViews.get(index).findViewById(R.id.v_material_center_tab_new).setVisibility(visible);
        }

    }

    public void updateTabs(List<String> titles, List<? extends BaseMaterialFragment> pages) {
        // Copies the pages into a new list of the base type that setData accepts.
        setData(titles, new ArrayList<BaseMaterialFragment>(pages));
    }

    public void dispatchMaterialUpdate(MaterialCatalog catalog) {
        for (BaseMaterialFragment fragment : this.fragments) {
            fragment.bindMaterialData(catalog);
        }
    }

    /**
     * A null list or null entries are skipped; every other fragment has its thumbnail size reset.
     */
    public void releaseFragments() {
        if (fragments != null) {
            for (BaseMaterialFragment fragment : fragments) {
                if (fragment != null) {
                    fragment.initThumbnailSize();
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        for (int i = 0; i < fragments.size(); i++) {
            if (i == position) {
                fragments.get(i).setInteractive(true);
            } else {
                fragments.get(i).setInteractive(false);
            }
        }
    }
}
