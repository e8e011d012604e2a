/*
 * Shows one sub-module's material categories as tabbed pages. The factory methods put the
 * sub-module id, an optional category id and the origin flag into arguments, and onCreateView
 * reads them back to pick a layout. onViewCreated then builds the dialog and tab controller, fills
 * the tabs and starts a background catalog request. When the request reports back, its outcome
 * goes to the tab controller on the UI thread and the waiting dialog closes. The
 * CategoryPageController methods forward to child pages: lookups scan every page, while mode and
 * refresh changes reach only the current page.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.uxkit.util.codingUtil.ActivityUtils;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaterialSubCategoryFragment extends Fragment implements CategoryPageController {

    /**
     * Page fragments that setupTabs rebuilds in the same order as categories, so index i in one
     * list matches index i in the other.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    /**
     *
     * 是否从素材中心进来的
     */
    private boolean fromMaterialCenter = true; // 默认为true

    /**
     * 子集列表
     */
    private final List<Category> categories = new ArrayList<>();

    /**
     * 父集
     */
    private SubModule subModule;

    /**
     *
     * 子集列表id
     */
    private long typeId = -1L;


    /**
     * Built in initViews; setupTabs, requestMaterials and the CategoryPageController methods all
     * dereference it, so they depend on onViewCreated having run.
     */
    private MaterialTabController pagerAdapter;


    /**
     * Set through setCallback; setupTabs notifies it only if it is already set when the tabs are
     * built.
     */
    protected ActivityMaterialManager.MaterialManagerController callback;

    /**
     * Shown for the length of the catalog request; the isShowing checks in each listener path make
     * a second dismissal do nothing.
     */
    private WaitingDialog loadingDialog;

    /**
     * Only the NEW_PUZZLE_POSTER sub-module gets the scrollable-tab flag; for every other id the
     * key is absent and onCreateView falls back to false.
     */
    public static MaterialSubCategoryFragment newInstance(long moduleId, boolean fromMaterialCenter) {
        MaterialSubCategoryFragment category = new MaterialSubCategoryFragment();
        Bundle bundle = new Bundle();
        if (moduleId == SubModule.NEW_PUZZLE_POSTER.getSubModuleId()) {
            bundle.putBoolean("intent_extra_use_scrollable_tab", true);
        }
        bundle.putLong("subModuleId", moduleId);
        bundle.putBoolean("fromMaterialCenter", fromMaterialCenter);
        category.setArguments(bundle);
        return category;
    }

    /**
     * Returns null when no sub-module owns the category id; otherwise it adds the category id to
     * the same arguments bundle, so onCreateView sees both subModuleId and typeId.
     */
    public static MaterialSubCategoryFragment newInstanceForCategory(long typeId, boolean fromMaterialCenter) {
        MaterialSubCategoryFragment fragment;
        SubModule subModule = SubModule.getSubModuleByCategoryId(typeId);
        if (subModule == null) {
            return null;
        }

        fragment = newInstance(subModule.getSubModuleId(), fromMaterialCenter);

        if (fragment != null) {
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putLong("typeId", typeId);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public void setCallback(ActivityMaterialManager.MaterialManagerController callback) {
        this.callback = callback;
    }

    @Override
    public boolean containsMaterial(MaterialEntity material) {
        // Checks every page, not just the visible one, and returns false while the controller has
        // no page list.
        List<BaseMaterialCategoryFragment> fragments = pagerAdapter.getFragments();
        if (fragments == null) {
            return false;
        }
        for (BaseMaterialCategoryFragment fragment : fragments) {
            if (fragment.containsMaterial(material)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setChildSelectable(boolean selectable) {
        // Only the page on screen is switched, and only if it implements CategoryPageController
        // itself; otherwise the call is dropped without effect.
        Fragment selectedFragment = pagerAdapter.getCurrentFragment();
        if (selectedFragment instanceof CategoryPageController){
            ((CategoryPageController)selectedFragment).setChildSelectable(selectable);
        }
    }

    @Override
    public void setChildBatchMode(boolean batchMode) {
        // Same forwarding rule as setChildSelectable: only the current page, and only if it
        // implements the interface.
        Fragment selectedFragment = pagerAdapter.getCurrentFragment();
        if (selectedFragment instanceof CategoryPageController){
            ((CategoryPageController)selectedFragment).setChildBatchMode(batchMode);
        }
    }

    @Override
    public boolean hasSelectedItems() {
        // True as soon as any page reports a selection; false when there are no pages.
        List<BaseMaterialCategoryFragment> fragments = pagerAdapter.getFragments();
        if (fragments == null) {
            return false;
        }
        for (BaseMaterialCategoryFragment fragment : fragments) {
            if (fragment.hasSelectedItems()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refreshCurrentChild() {
        // Refreshes only the current page, under the same instanceof rule as the other forwarding
        // methods.
        Fragment selectedFragment = pagerAdapter.getCurrentFragment();
        if (selectedFragment instanceof CategoryPageController) {
            ((CategoryPageController) selectedFragment).refreshCurrentChild();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on non-null arguments, which both factories set; typeId keeps its -1 default when
        // the bundle has no typeId.
        Bundle bundle = getArguments();
        fromMaterialCenter = bundle.getBoolean("fromMaterialCenter", true);
        long subModuleId = bundle.getLong("subModuleId");
        typeId = bundle.getLong("typeId", typeId);
        subModule = SubModule.getSubModule(subModuleId);
        boolean useScrollableTab = false;
        useScrollableTab = bundle.getBoolean("intent_extra_use_scrollable_tab", useScrollableTab);

        View view = null;
        if (useScrollableTab) {
            view = inflater.inflate(MaterialCenterResources.LayoutIds.meitu_material_center__fragment_material_sub_category_manager_scrollable_tab, container, false);
        } else {
            view = inflater.inflate(MaterialCenterResources.LayoutIds.meitu_material_center__fragment_material_sub_category_manager, container, false);
        }

        // Removes the inflated view's own background so whatever lies behind the fragment shows
        // through.
        view.setBackgroundDrawable(null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initViews must run first because it creates loadingDialog and pagerAdapter, which both
        // setupTabs and requestMaterials use.
        initViews(view, savedInstanceState);
        setupTabs(savedInstanceState);
        requestMaterials();
    }

    private void requestMaterials() {
        // The dialog appears before the request starts; each listener path below dismisses it on
        // the UI thread.
        loadingDialog.show();
        final MaterialCatalog catalog = new MaterialCatalog();
        // The request receives the catalog created here, and 32 and the sub-module id are passed
        // as given. Every callback posts its work through runOnUiThreadIfAlive, so the adapter and
        // dialog are touched only on the UI thread and only while the activity is alive.
        MaterialCenterDataManager.runInBackground(catalog, 32, subModule.getSubModuleId(), new MaterialCenterDataManager.MaterialCenterListener() {

            @Override
            public void onModuleUpdated(final MaterialCatalog updatedCatalog) {
                ActivityUtils.runOnUiThreadIfAlive(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // dispatches the catalog instance that was handed to the request
                        pagerAdapter.dispatchFilter(catalog);
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onNewStatusChanged(boolean newStatus) {
                // A false status only closes the dialog without refreshing any page; a true status
                // does nothing.
                if (!newStatus) {
                    ActivityUtils.runOnUiThreadIfAlive(getActivity(), new Runnable() {

                        @Override
                        public void run() {
                            if (loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResult(final int result) {
                ActivityUtils.runOnUiThreadIfAlive(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // The result code is not read; the pages receive null in place of a
                        // catalog.
                        pagerAdapter.dispatchFilter(null);
                        if (loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });

    }

    private void setupTabs(Bundle savedInstanceState) {

        // Both lists are cleared first, so a repeated call rebuilds them instead of appending.
        categories.clear();
        categories.addAll(Arrays.asList(subModule.getSubCategoryTypes()));
        fragments.clear();
        final int setSize = categories.size();

        // When the fragment is opened from outside the material center and several categories
        // exist, the list narrows to the one whose id equals typeId. If no category id matches
        // typeId, all categories stay, and a sub-module with a single category is never narrowed.
        if (setSize > 1) {
            for (int i = 0; i < setSize; i++) {
                Category category = categories.get(i);
                if (category.getCategoryId() == typeId && !fromMaterialCenter) {
                    categories.clear();
                    categories.add(category);
                    break;
                }
            }
        }

        // One remaining category turns manage mode on for the host; several tabs turn it off.
        if(callback != null){
            if(categories.size() > 1){
                callback.onManageModeChanged(false);
            }else{
                callback.onManageModeChanged(true);
            }
        }

        final int categoryCount = categories.size();
        for (int i = 0; i < categoryCount; i++) {
            Category category = categories.get(i);
            Fragment fragment = null;
            // After a state restore, the controller is asked for its existing page at index i; a
            // new MaterialManageFragment is created only when that returns null.
            if (savedInstanceState != null) {
                fragment = pagerAdapter.getFragment(i);
            }
            if (fragment == null) {
                fragment = MaterialManageFragment.newInstance(category.getCategoryId(), null, fromMaterialCenter);
            }
            fragments.add(fragment);
        }
        List<String> titles = new ArrayList<>();

        for (Category category : categories) {
            String categoryName = ResourceUtils.getString(category.getCategoryNameResId());
            // Removes every occurrence of 边框 from titles longer than two characters, so a title
            // that is exactly 边框 stays as it is and never becomes empty. Example: a four-character
            // title that ends in 边框 keeps only its first two characters.
            if (categoryName.length() > 2 && categoryName.contains("边框")) {
                categoryName = categoryName.replace("边框", "");
            }
            titles.add(categoryName);
        }

        pagerAdapter.setData(titles, fragments);
        // Page 0 is selected only when at least one page exists.
        if(fragments != null && fragments.size()>0){
            pagerAdapter.setCurrentPage(0);
        }
    }

    private void initViews(View rootView, Bundle savedInstanceState) {
        loadingDialog = new WaitingDialog(getContext());
        // Touches outside the dialog are ignored, but the back key can still cancel it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        // Uses the child fragment manager, so the pages are nested inside this fragment rather
        // than attached to the activity.
        pagerAdapter = new MaterialTabController(getActivity(),getChildFragmentManager());
    }
}
