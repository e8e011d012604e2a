/*
 * Customises a tab-and-pager controller for material category pages. After the base class builds
 * the tabs, each one gets an inflated custom view whose title colour marks the selected tab.
 * Selecting a tab recolours every title on a later UI pass, reading the text views from those
 * custom views, so refreshTabs must run before any tab selection. The current page, whether
 * reached through setCurrentPage or through a swipe, is the only fragment with auto refresh on,
 * and dispatchFilter hands one catalog to every fragment.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.widget.TabLayoutHelper;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.framework.pager.TabPagerController;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources;

public class MaterialTabController<ActivityAsCentralController extends Activity & OverlayHost>
		extends TabPagerController<ActivityAsCentralController, BaseMaterialCategoryFragment> {

	private Resources resources;

	public MaterialTabController(@NonNull Activity activity, FragmentManager fragmentManager) {
		super(activity, fragmentManager,
				MaterialCenterResources.IdRes2.tl_tab,
				MaterialCenterResources.IdRes2.vp_content);
		resources = activity.getResources();
	}

	@Override
	protected void refreshTabs() {
		super.refreshTabs();
		//自定义tab ui
		int count = tabLayout.getTabCount();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final int unselectColor = resources.getColor(MaterialCenterResources.ColorRes2.meitu_material_center__top_bar_title_text);
		final int selectedColor = resources.getColor(MaterialCenterResources.ColorRes2.meitu_material_center__download_sticker_undownload_text);
		for (int i = 0; i < count; i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			// Each tab gets its own freshly inflated view; a null root means no parent is attached
			// while inflating.
			View inflate = inflater.inflate(MaterialCenterResources.LayoutIds.meitu_material_center__tab, null);
			View dot = inflate.findViewById(MaterialCenterResources.IdRes2.v_material_center_tab_new);
			TextView textView = (TextView) inflate.findViewById(android.R.id.text1);
			// The new-item dot is always hidden here.
			dot.setVisibility(View.INVISIBLE);
			// Tab 0 starts in the selected colour, matching a pager that begins on the first page.
			if (i == 0) {
				textView.setTextColor(selectedColor);
			} else {
				textView.setTextColor(unselectColor);
			}
			tab.setCustomView(inflate);
		}
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
				// Recolor all tab titles on the next loop pass
				tabLayout.post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < tabLayout.getTabCount(); i++) {
							TabLayout.Tab t = tabLayout.getTabAt(i);
							// Tabs are compared by identity with the selected tab; every other tab
							// is reset to the unselected colour.
							if (t == tab) {
								TextView textView = (TextView) t.getCustomView().findViewById(android.R.id.text1);
								textView.setTextColor(selectedColor);
							} else {
								TextView textView = (TextView) t.getCustomView().findViewById(android.R.id.text1);
								textView.setTextColor(unselectColor);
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
		// The 1dp value is converted to pixels for the current screen density before being passed
		// on.
		TabLayoutHelper.setup(tabLayout, android.R.id.text1, DensityUtils.dip2px(1.0F));
	}

	@Override
	public void setCurrentPage(int index) {
		super.setCurrentPage(index);
		// Exactly one fragment, the one at index, has auto refresh on; an index outside the list
		// turns it off for all.
		for (int i = 0; i < fragments.size(); i++) {
			if (i == index) {
				fragments.get(i).setAutoRefresh(true);
			} else {
				fragments.get(i).setAutoRefresh(false);
			}
		}
	}

	public void dispatchFilter(MaterialCatalog filterMaterialCatalog) {
		for (BaseMaterialCategoryFragment filterFragment : getFragments()) {
			// Every fragment gets the same catalog object, whether or not it is the current page.
			filterFragment.onDataLoaded(filterMaterialCatalog);
		}
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// Does the same as setCurrentPage so a swipe updates auto refresh just as a programmatic
		// page change does.
		for (int i = 0; i < fragments.size(); i++) {
			if (i == position) {
				fragments.get(i).setAutoRefresh(true);
			} else {
				fragments.get(i).setAutoRefresh(false);
			}
		}
	}

}
