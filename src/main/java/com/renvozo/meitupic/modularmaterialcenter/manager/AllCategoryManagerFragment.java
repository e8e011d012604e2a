/*
 * Hosts a ViewPager of category-management pages. The routine category page is always present, and
 * a member space page is placed first when the member space setting is on and the fetched catalog
 * has special-topic subcategories. onViewCreated builds the views and then the child fragments.
 * Loading starts in setChildSelectable(false): loadCategories fetches a HomeCatalog in the
 * background, then on the UI thread gives module entities to the routine page and the flattened
 * subcategories to the member page, and rebuilds the pages. Selection mode goes to both children,
 * and containsMaterial can start a debounced reload through scheduleReload.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.uxkit.widget.TabLayoutHelper;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.HomeCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.meitupic.modularmaterialcenter.OnLoadedListener;
import com.renvozo.meitupic.modularmaterialcenter.MaterialCenterResources;
import com.renvozo.mtxx.global.config.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class AllCategoryManagerFragment extends BaseMaterialCategoryFragment implements View.OnClickListener {
    /**
     * onCreateView reads this from the arguments, defaulting to true, before initChildFragments
     * passes it to the routine page, so its value only matters from that point on.
     */
    private boolean fromMaterialCenter = true;

    /**
     * The flag is stored under the key "fromMaterialCenter", which onCreateView reads back, so the
     * two keys must stay the same.
     */
    public static AllCategoryManagerFragment newInstance(boolean fromMaterialCenter) {
        AllCategoryManagerFragment fragment = new AllCategoryManagerFragment();
        Bundle args = new Bundle();
        args.putBoolean("fromMaterialCenter",fromMaterialCenter);
        fragment.setArguments(args);
        return fragment;
    }

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TitledFragmentPagerAdapter pagerAdapter;

    /**
     * Kept here so the routine page receives it whether setCallback runs before or after
     * initChildFragments creates that page.
     */
    private ActivityMaterialManager.MaterialManagerController childCallback;

    /**
     * Read once when the fragment is constructed; when false the member space fragment is never
     * created and only the routine page can appear.
     */
    private boolean memberSpaceEnabled = AppSettings.isMemberSpaceEnabled();

    private HomeCatalog moduleList;

    /**
     * Collects the custom tab views inflated in setupTabs.
     */
    private List<View> tabViews = new ArrayList<>();

    private View tabDivider;
    private WaitingDialog loadingDialog;

    public AllCategoryManagerFragment() {

    }

    /**
     * True while the children are in selection mode; onViewCreated reports it to categoryCallback.
     */
    boolean managing = false;
    /**
     * Whether the pager is on index 0, where the member space page goes when it is shown;
     * setupTabs uses it to choose the starting page.
     */
    private boolean memberPageSelected = false;
    /**
     * Cleared only by the first updateCategoryPages call made while member space is enabled; with
     * member space disabled it stays true, so every update rebuilds the page list.
     */
    private boolean firstLoad = true;


    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    /**
     * Time in milliseconds of the last reloadTask run; it starts at 0, so the first scheduleReload
     * posts at once.
     */
    private long lastRequestTime;
    private OnLoadedListener onLoadedListener;

    /**
     * Called on every page change; position 0 sets the flag and any other position clears it.
     */
    private void updateMemberPageState(int position) {
        if (position == 0) {
            if (!memberPageSelected) {
                memberPageSelected = true;
            }
        } else {
            if (memberPageSelected) {
                memberPageSelected = false;
            }
        }
    }


    private CategoryManageFragment routineFragment;

    private SubCategoryManageFragment memberSpaceFragment;

    /**
     * Existing children are reused, so a recreated view keeps the same instances;
     * savedInstanceState is not read.
     */
    private void initChildFragments(Bundle savedInstanceState) {
        if (routineFragment == null) {
            routineFragment = CategoryManageFragment.newInstance(fromMaterialCenter);
        }
        if (childCallback != null) {
            routineFragment.setCallback(childCallback);
        }
        if (memberSpaceEnabled && memberSpaceFragment == null) {
            memberSpaceFragment = new SubCategoryManageFragment();
        }
    }


    private void initViews(View root) {
        tabLayout = (TabLayout) root.findViewById(MaterialCenterResources.Ids.all_category_tab_layout);
        tabDivider = root.findViewById(MaterialCenterResources.Ids.all_category_tab_divider);
        loadingDialog = new WaitingDialog(getContext());
        viewPager = (ViewPager) root.findViewById(MaterialCenterResources.Ids.tab_view_pager);

        // The adapter starts with no titles or pages; updateCategoryPages fills it once data
        // arrives.
        pagerAdapter = new TitledFragmentPagerAdapter(getChildFragmentManager(),null,null);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateMemberPageState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Rebuilds the page list only on the first call, or when member content arrives while the tabs
     * are still hidden. Example: the first load finds no subcategories, so only the routine page
     * exists and the tabs stay hidden; a later reload finds some, the tabs are not VISIBLE, so the
     * member page is inserted at index 0 and the tabs are shown. After that, calls change nothing.
     */
    private void updateCategoryPages(boolean hasMemberSpace) {
        if (firstLoad || (hasMemberSpace && tabLayout != null && tabLayout.getVisibility() != View.VISIBLE)) {
            // On the first load the member page is preselected exactly when it has content.
            if (firstLoad && memberSpaceEnabled) {
                firstLoad = false;
                if (hasMemberSpace) {
                    memberPageSelected = true;
                } else {
                    memberPageSelected = false;
                }
            }
            fragments.clear();
            titles.clear();
            // The member page is added first so that it sits at index 0, matching the tab order in
            // setupTabs and updateMemberPageState.
            if (memberSpaceEnabled && hasMemberSpace) {
                fragments.add(memberSpaceFragment);
                titles.add(getString(MaterialCenterResources.StringIds.meitu_material_center__member_space));
            }
            fragments.add(routineFragment);
            titles.add(getString(MaterialCenterResources.StringIds.meitu_material_center__routine_category));
            pagerAdapter.setData(titles,fragments);
            pagerAdapter.notifyDataSetChanged();

            // Tabs are only set up when two pages exist; with the routine page alone the tab bar
            // keeps its layout visibility.
            if (memberSpaceEnabled && hasMemberSpace) {
                setupTabs();
            }
        }

    }

    /**
     * Needs an attached activity for its inflater and returns without changes if there is none.
     */
    private void setupTabs() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setBackgroundColor(Color.WHITE);
        // Custom tabs are inflated only once, while the layout has no tabs: tab 0 is member space
        // and tab 1 is routine, matching the page order. The "new" marker starts hidden.
        if (tabLayout.getTabCount() == 0) {
            LayoutInflater inflater = activity.getLayoutInflater();
            TabLayout.Tab tab;
            for (int i = 0; i < 2; i++) {
                tab = tabLayout.newTab();
                View customTabView = inflater.inflate(MaterialCenterResources.LayoutIds.meitu_material_center__category_tab, null);
                View newTag = customTabView.findViewById(MaterialCenterResources.Ids.tab_new);
                TextView text = (TextView) customTabView.findViewById(MaterialCenterResources.Ids.tab_text);
                newTag.setVisibility(View.INVISIBLE);
                if (i == 0) {
                    text.setText(getString(MaterialCenterResources.StringIds.meitu_material_center__member_space));
                } else {
                    text.setText(getString(MaterialCenterResources.StringIds.meitu_material_center__routine_category));
                }
                tab.setCustomView(customTabView);
                tabViews.add(customTabView);
                tabLayout.addTab(tab);
            }
        }
        tabLayout.setupWithViewPager(viewPager);
        // Moves the pager to the member page (0) if it was selected, otherwise to the routine page
        // (1).
        if (!memberPageSelected) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
        TabLayoutHelper.setup(tabLayout, MaterialCenterResources.Ids.tab_text, DensityUtils.dip2px(2.0f));
        // View elevation needs Lollipop, so older versions show a divider view instead. Newer
        // versions give the tab bar 2dp of elevation, hide the divider and notify
        // onLoadedListener, which is called only in this branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tabDivider.setVisibility(View.VISIBLE);
        } else {
            final int tabsElevation = DensityUtils.dip2px(2.0f);
            tabLayout.setElevation(tabsElevation);
            tabDivider.setVisibility(View.GONE);
            if (onLoadedListener != null) {
                onLoadedListener.onLoaded();
            }
        }
    }

    /**
     * Shows the waiting dialog and requests a HomeCatalog in the background. onModuleUpdated fills
     * both children and rebuilds the pages. onResult clears both children and rebuilds without a
     * member page. Either callback dismisses the dialog, and so does onNewStatusChanged when it
     * reports nothing new.
     */
    private void loadCategories() {

        loadingDialog.show();

        MaterialCenterDataManager.runInBackground(new HomeCatalog(), 16, 0L, new MaterialCenterDataManager.MaterialCenterListener() {

            @Override
            public void onResult(int result) {
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        if (routineFragment != null) {
                            routineFragment.setCategories(null);
                        }
                        if (memberSpaceFragment != null) {
                            memberSpaceFragment.setSubCategories(null);
                        }
                        initThumbnailSize();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        updateCategoryPages(false);

                    }
                });
            }

            @Override
            public void onModuleUpdated(final MaterialCatalog catalog) {
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        // Any catalog that is not a HomeCatalog clears moduleList, so the else
                        // branch below clears both children.
                        if (catalog instanceof HomeCatalog) {
                            moduleList = (HomeCatalog) catalog;
                        } else {
                            moduleList = null;
                        }
                        boolean hasSpecialTopics = false;
                        if (moduleList != null) {
                            List<ModuleEntity> entities = moduleList.getModuleEntities();
                            if(entities != null) {
                                // Each entity whose module id maps to a known Module gets that
                                // module's localized name; unknown ids keep their current name.
                                for(ModuleEntity entity : entities) {
                                    Module module = Module.getModuleByModuleId(entity.getModuleId());
                                    if (module != null) {
                                        entity.setName(ResourceUtils.getString(module.getModuleNameResId()));
                                    }
                                }
                            }
                            if (routineFragment != null) {
                                routineFragment.setCategories(entities);
                            }

                            if (memberSpaceFragment != null) {
                                List<SpecialTopicEntity> specialTopicEntities = moduleList.getSpecialTopics();
                                if (specialTopicEntities != null) {
                                    // the member space shows the sub categories of all special topics
                                    List subCategories = new ArrayList<>();
                                    // Topics with a null subcategory list are skipped.
                                    for (SpecialTopicEntity entity : specialTopicEntities) {
                                        List subCategoryEntities = entity.getSubCategoryEntities();
                                        if (subCategoryEntities != null) {
                                            subCategories.addAll(subCategoryEntities);
                                        }
                                    }
                                    memberSpaceFragment.setSubCategories(subCategories);
                                    // True only if at least one subcategory was collected; for
                                    // example, two topics with empty lists give false, so no
                                    // member page is added.
                                    hasSpecialTopics = subCategories != null && subCategories.size() > 0;
                                }
                            }
                        } else {
                            if (routineFragment != null) {
                                routineFragment.setCategories(null);
                            }
                            if (memberSpaceFragment != null) {
                                memberSpaceFragment.setSubCategories(null);
                            }
                        }

                        initThumbnailSize();

                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        updateCategoryPages(hasSpecialTopics);
                    }
                });
            }

            @Override
            public void onNewStatusChanged(boolean hasNew) {
                // The dialog is dismissed here only when nothing new is reported; otherwise it
                // stays until onResult or onModuleUpdated.
                if (!hasNew) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });

    }

    private boolean loading = false;

    /**
     * Skips the request while a reload is pending, before initViews has created the dialog, or
     * while the dialog is showing during loadCategories. It shows no dialog itself, and its
     * onResult only clears the loading flag.
     */
    private void reloadCategories() {
        if (loading) {
            return;
        }
        if (loadingDialog == null || loadingDialog.isShowing()) {
            return;
        }
        loading = true;

        //启动后台请求，刷新数据

        MaterialCenterDataManager.runInBackground(new HomeCatalog(), 16, 0L, new MaterialCenterDataManager.MaterialCenterListener() {
            @Override
            public void onResult(int result) {
                loading = false;
            }

            @Override
            public void onModuleUpdated(final MaterialCatalog catalog) {
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        boolean hasSpecialTopic = false;

                        // Same handling as onModuleUpdated in loadCategories: localize the module
                        // names, hand the entities to the routine page, and collect every
                        // special-topic subcategory for the member page.
                        if (catalog instanceof HomeCatalog) {
                            moduleList = (HomeCatalog) catalog;
                        } else {
                            moduleList = null;
                        }

                        if (moduleList != null) {
                            List<ModuleEntity> entities = moduleList.getModuleEntities();
                            if (entities != null) {
                                for (ModuleEntity entity : entities) {
                                    Module module = Module.getModuleByModuleId(entity.getModuleId());
                                    if (module != null) {
                                        entity.setName(ResourceUtils.getString(module.getModuleNameResId()));
                                    }
                                }
                            }
                            if (routineFragment != null) {
                                routineFragment.setCategories(entities);
                            }
                            if (memberSpaceFragment != null) {
                                List<SpecialTopicEntity> specialTopicEntities = moduleList.getSpecialTopics();
                                if (specialTopicEntities != null) {
                                    List subCategories = new ArrayList<>();
                                    for (SpecialTopicEntity entity: specialTopicEntities) {
                                        List subCategoryEntities = entity.getSubCategoryEntities();
                                        if (subCategoryEntities != null) {
                                            subCategories.addAll(subCategoryEntities);
                                        }
                                    }
                                    memberSpaceFragment.setSubCategories(subCategories);
                                    hasSpecialTopic = subCategories != null && subCategories.size() > 0;
                                }
                            }
                        } else {
                            if (routineFragment != null) {
                                routineFragment.setCategories(null);
                            }
                            if (memberSpaceFragment != null) {
                                memberSpaceFragment.setSubCategories(null);
                            }
                        }

                        initThumbnailSize();

                        // Cleared before rebuilding so that a reload scheduled during the rebuild
                        // is not rejected.
                        loading = false;
                        updateCategoryPages(hasSpecialTopic);
                    }

                });

            }

            @Override
            public void onNewStatusChanged(boolean hasNew) {
                // When hasNew is true, later reloads stay blocked until onModuleUpdated or
                // onResult clears the flag.
                loading = hasNew;
            }
        });
    }

    @Override
    public void onDataLoaded(MaterialCatalog catalog) {

    }

    /**
     * Stores the callback here instead of in the base class's managerCallback and forwards it only
     * to the routine page; the member page does not get it.
     */
    @Override
    public void setCallback(ActivityMaterialManager.MaterialManagerController callback) {
        childCallback = callback;
        if (routineFragment != null) {
            routineFragment.setCallback(childCallback);
        }
    }

    public void setOnLoadedListener(OnLoadedListener listener) {
        onLoadedListener = listener;
    }

    @Override
    public boolean containsMaterial(MaterialEntity entity) {
        // An entity with download status 2 schedules a debounced reload and returns true; any
        // other status returns false and triggers nothing.
        if (entity.getDownloadStatus() == 2) {
            scheduleReload();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected ListType getListType() {
        return ListType.CATEGORIES;
    }

    /**
     * Leaving selection mode (false) reloads the categories with the dialog and sets the manager
     * title; entering it sets the choose-category title. Both children receive the flag either
     * way.
     */
    @Override
    public void setChildSelectable(boolean selectable) {
        managing = selectable;
        if(!managing) {
            loadCategories();
            initThumbnailSize();
            if(categoryCallback != null) {
                categoryCallback.setTitle(getString(MaterialCenterResources.StringIds.material_manager));
            }
        } else {
            if (categoryCallback != null) {
                categoryCallback.setTitle(getString(MaterialCenterResources.StringIds.meitu_material_center__category_choose));
            }
        }
        if(routineFragment != null) {
            routineFragment.setChildSelectable(selectable);
        }
        if (memberSpaceFragment != null) {
            memberSpaceFragment.setChildSelectable(selectable);
        }
    }

    @Override
    public void setChildBatchMode(boolean selectable) {

    }

    @Override
    public boolean hasSelectedItems() {
        // True if either child has a selection; a child that does not exist counts as having none.
        if ((memberSpaceFragment == null || !memberSpaceFragment.hasSelectedItems())
                && (routineFragment == null || !routineFragment.hasSelectedItems())) {
            return false;
        }
        return true;
    }

    public void initThumbnailSize() {
    }

    @Override
    public void refreshCurrentChild() {
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment, so reloadTask runs on that
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Records lastRequestTime even when reloadCategories returns early because of its guards.
     */
    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            reloadCategories();
            lastRequestTime = System.currentTimeMillis();
        }
    };

    /**
     * Debounces reloads within 500 ms of the last run. Example: last run at t=1000 and a call at
     * t=1200 give a delay of 300, so the task runs at 1500; a call at t=1700 gives -200, so it is
     * posted at once. Removing the pending task first collapses a burst of calls into one run.
     */
    public void scheduleReload() {
        long delay = 500 - (System.currentTimeMillis() - lastRequestTime);
        handler.removeCallbacks(reloadTask);
        if (delay > 0) {
            handler.postDelayed(reloadTask, delay);
        } else {
            handler.post(reloadTask);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the go-to-center button is handled, and it is forwarded to categoryCallback.
        if (v.getId() == MaterialCenterResources.Ids.btn_go_center) {
            if (categoryCallback != null) {
                categoryCallback.onGoCenterClicked();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments, as newInstance sets them; this must run before onViewCreated so
        // initChildFragments sees the flag.
        this.fromMaterialCenter = getArguments().getBoolean("fromMaterialCenter", true);
        return inflater.inflate(MaterialCenterResources.LayoutIds.meitu_material_center__fragment_all_category_manager, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // An exception from the superclass is printed and ignored so that the setup below still
        // runs.
        try {
            super.onViewCreated(view, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views come first so pagerAdapter exists before any data update, then the children, then
        // the current manage mode is reported.
        initViews(view);
        initChildFragments(savedInstanceState);
        if (categoryCallback != null) {
            categoryCallback.onManageModeChanged(managing);
        }
    }
}
