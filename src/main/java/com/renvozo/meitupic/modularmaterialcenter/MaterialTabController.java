/*
 * Extends the generic tab pager controller so each material center tab shows an inflated custom
 * view whose title color follows selection. After the base class rebuilds the tabs, refreshTabs
 * inflates one view per tab, gives the first tab the selected color and hides its new-marker. It
 * then installs a listener that recolors every tab title whenever a tab is selected. tabViews is
 * rebuilt from scratch on each refresh.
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

import java.util.ArrayList;
import java.util.List;

public class MaterialTabController<ActivityAsCentralController extends Activity&OverlayHost> extends TabPagerController<ActivityAsCentralController, Fragment> {
    /**
     * Holds the custom views of the current tabs, in tab order, as built by the latest
     * refreshTabs.
     */
    private final List<View> tabViews = new ArrayList<>();
    private Resources resources;

    public MaterialTabController(@NonNull Activity activityAsCentralController, FragmentManager fragmentManager) {
        super(activityAsCentralController, fragmentManager, MaterialCenterResources.IdRes.tl_tab, MaterialCenterResources.IdRes.vp_content);
        // The resources are read once here and reused for the title colors on every refresh.
        resources = activityAsCentralController.getResources();
    }

    @Override
    protected void refreshTabs() {
        super.refreshTabs();

        // Cleared first so repeated refreshes do not keep views of tabs that no longer exist.
        tabViews.clear();
        int count = tabLayout.getTabCount();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final int selectedColor = resources.getColor(MaterialCenterResources.ColorRes.meitu_material_center__top_bar_title_text);
        final int unselectedColor = resources.getColor(MaterialCenterResources.ColorRes.meitu_material_center__top_bar_title_text);
        tabLayout.setSelectedTabIndicatorColor(selectedColor);
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated without a parent; setCustomView then attaches it to the tab.
            View view = inflater.inflate(MaterialCenterResources.LayoutIds.meitu_material_center__tab, null);
            View newView = view.findViewById(MaterialCenterResources.IdRes.v_material_center_tab_new);
            TextView titleView = (TextView) view.findViewById(android.R.id.text1);
            // INVISIBLE hides the new-marker while keeping its space in the layout.
            newView.setVisibility(View.INVISIBLE);
            // Only index 0 gets the selected color at refresh time.
            if (i == 0) {
                titleView.setTextColor(selectedColor);
            } else {
                titleView.setTextColor(unselectedColor);
            }
            tab.setCustomView(view);
            tabViews.add(view);
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The recolor is posted to the tab layout's message queue, so it runs after this
                // callback returns. Each tab is compared by identity with the selected tab and
                // given the matching color.
                tabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        for(int i = 0; i < tabLayout.getTabCount(); i++) {
                            TabLayout.Tab aTab = tabLayout.getTabAt(i);
                            if(aTab == tab) {
                                ((TextView) aTab.getCustomView().findViewById(android.R.id.text1)).setTextColor(selectedColor);
                            } else {
                                ((TextView) aTab.getCustomView().findViewById(android.R.id.text1)).setTextColor(unselectedColor);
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
}
