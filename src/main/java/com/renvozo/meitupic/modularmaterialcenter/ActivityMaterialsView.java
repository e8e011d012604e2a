/*
 * Runs a tabbed material-center screen on top of a web-view activity. onCreate reads the intent
 * extras (sub-module id, show type, VIP flag, sub-category filter and, for puzzle sub-modules, the
 * single-category options), then initViews builds the toolbar helpers, the pager adapter, the
 * waiting dialog and the materialFragments/tabTitles lists that are grown and shrunk together.
 * loadMaterials queries MaterialCenterDataManager in the background. Its callbacks move to the UI
 * thread, where they push the tabs into the adapter, add or drop the trailing special-topic tab,
 * filter the catalog and dispatch it to the pages. Download events arrive through an EventBus
 * subscriber that lives from onCreate to onDestroy and is forwarded to every page.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.activity.AbsWebviewH5Activity;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.Module;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.CategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.meitupic.routingannotation.ExportedMethod;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityMaterialsView extends AbsWebviewH5Activity implements View.OnClickListener {
    /**
     * Page index to open. initTabs reads it from the "tabbarSelected" extra and refreshTabs
     * re-applies it on every refresh; an out-of-range value makes initTabs finish the activity.
     */
    private int tabSelected = 0;
    /**
     * Set only for puzzle sub-modules. When true, only the category whose id equals typeId gets a
     * tab, and loadMaterials may query by typeId; it survives recreation through
     * onSaveInstanceState.
     */
    private boolean showSpecificCategoryOnly;
    private ToolbarRightHelper toolbarRightHelper;
    private ToolbarTitleHelper titleHelper;
    /**
     * Created in initViews before any page exists, because bindFragmentListeners hands it to every
     * fragment.
     */
    private MaterialTabPagerAdapter materialPagerAdapter;
    // 数据已加载后不再提示加载错误
    private boolean dataLoaded = false;
    /**
     * Shown at the start of loadMaterials and dismissed by whichever callback finishes first;
     * cancelling it clears the module cache for subModuleId.
     */
    private WaitingDialog loadingDialog;
    /**
     * Default matches the intent default read in onCreate; passed unchanged to every fragment
     * created here.
     */
    private int enterFromStatistics = 65536;
    /**
     * Chooses the catalog type in loadMaterials: 2 loads a special-topic page, 1 loads materials
     * and allows a trailing special-topic tab, and anything else uses the plain catalog.
     */
    private int showType = 0;

    /**
     * Registered in onCreate and unregistered in onDestroy; as an inner class it reads
     * materialFragments directly.
     */
    private final MaterialEventSubscriber eventSubscriber = new MaterialEventSubscriber();
    /**
     * Read with SubModule.NON_EXIST's id as default. It serves as the query id, the cache key
     * cleared on dialog cancel and the key whose new flag is reset after loading and on destroy.
     */
    private Long subModuleId;
    // 非0时只显示该素材包(子分类)
    private long subCategoryId;
    /**
     * Overwritten only for puzzle sub-modules; loadMaterials uses it as the query id only when it
     * is positive and showSpecificCategoryOnly is set.
     */
    private Long typeId = -1L; // 类型Id，默认是-1
    /**
     * Null when subModuleId matches no SubModule, in which case initViews adds a single default
     * tab.
     */
    private SubModule subModule;
    /**
     * Kept in page order. When a special-topic page exists it is last, at the index equal to the
     * sub-module's category-type count.
     */
    private List<MaterialCenterFragment> materialFragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    // 是否为VIP专题
    private boolean isVipSpecialTopic = false;

    /**
     * Both handlers run on the main thread (ThreadMode.MAIN), the same thread that mutates
     * materialFragments, and pass each event to every page in order.
     */
    public class MaterialEventSubscriber {

        //当MaterialEntity下载状态发生改变时更新显示状态
        @SuppressWarnings("unused")
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventMaterialEntityDownloadStatusChanged(@NonNull MaterialEntity materialEntity) {
            for (int i = 0; i < materialFragments.size(); i++) {
                MaterialCenterFragment materialCenterFragment = materialFragments.get(i);
                materialCenterFragment.onEventMaterialEntityDownloadStatusChanged(materialEntity);
            }
        }

        /**
         * Forwards whole-category download completion to every page, in the same way as the entity
         * handler above.
         */
        @SuppressWarnings("unused")
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventPageDownloadStatusChanged(@NonNull MaterialDownloadManager.CompletedCategory cc) {
            for (int i = 0; i < materialFragments.size(); i++) {
                MaterialCenterFragment materialCenterFragment = materialFragments.get(i);
                materialCenterFragment.onEventPageDownloadStatusChanged(cc);
            }
        }
    }

    /**
     * A {@link BaseActivityView} which helps to control behaviors of the the right navi button on the toolbar of the
     * activity.
     */
    public class ToolbarRightHelper<ActivityAsCentralController extends Activity & OverlayHost> extends BaseActivityView implements View.OnClickListener {

        /**
         * Looked up once at construction, so setRightNaviEnabled and onClick depend on the layout
         * having btn_toolbar_right_navi.
         */
        private TextView rightNaviButton;

        /**
         * Binds the button during construction, so the helper must be created after
         * setContentView, as initViews does.
         */
        public ToolbarRightHelper(@NonNull final Activity activity) {
            super(activity);
            initToolbarView();
        }

        /**
         * Init the right navi button
         */
        private void initToolbarView() {
            rightNaviButton = (TextView) findViewById(MaterialCenterResources.IdRes2.btn_toolbar_right_navi);
            rightNaviButton.setOnClickListener(this);
        }

        /**
         * Change state of the right navi button
         *
         * @param enabled If the right navi button should be clickable
         */
        @SuppressWarnings("unused")
        public void setRightNaviEnabled(boolean enabled) {
            // Disabling also greys the text with c_d6d6d6; enabling restores the top-bar title
            // color.
            if (enabled) {
                rightNaviButton.setEnabled(true);
                rightNaviButton.setTextColor(ActivityMaterialsView.this.getResources().getColor(MaterialCenterResources.ColorRes2.meitu_material_center__top_bar_title_text));
            } else {
                rightNaviButton.setEnabled(false);
                rightNaviButton.setTextColor(ActivityMaterialsView.this.getResources().getColor(MaterialCenterResources.ColorRes2.c_d6d6d6));
            }
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Delegates to whichever page the adapter reports as current, and does nothing when it
            // reports none.
            if (i == MaterialCenterResources.IdRes2.btn_toolbar_right_navi) {
                // Call handler function of specific fragment view
                MaterialCenterFragment currentFragment = (MaterialCenterFragment) materialPagerAdapter.getCurrentFragment();
                if (currentFragment != null)
                    currentFragment.startDownload();
            }
        }
    }

    /**
     * Wraps the toolbar title. initViews sets it from "extra_title", loadMaterials sets it for
     * show type 1, and onModuleUpdated sets it for non-VIP special topics.
     */
    public class ToolbarTitleHelper<ActivityAsCentralController extends Activity & OverlayHost> extends BaseActivityView {

        private TextView titleView;

        public ToolbarTitleHelper(@NonNull final Activity activity) {
            super(activity);
            initTitleView();
        }

        private void initTitleView() {
            titleView = (TextView) findViewById(MaterialCenterResources.IdRes2.tv_toolbar_title);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    /**
     * 处理加载错误
     */
    private void handleLoadError(int error) {
        // dataLoaded is set by onModuleUpdated, so once a catalog has been shown, later error
        // statuses leave the pages in place.
        if (dataLoaded)  // 如果数据已经加载，则不提示
            return;

        // Every status that gets past the guard releases the adapter's fragments, whatever its
        // value; only 1 (network dialog) and 2 (unknown-error toast) also show a message.
        switch (error) {
            case 1:
                materialPagerAdapter.releaseFragments();
                NetworkUtil.showNetworkError(this, -2);
                break;
            case 2:
                materialPagerAdapter.releaseFragments();
                ToastUtil.showToast(MaterialCenterResources.StringRes.meitu_material_center__unkwonError);
                break;
            default:
                materialPagerAdapter.releaseFragments();
                break;
        }
    }

    /**
     * Handle all initiation of the activity's views
     */
    private void initViews(Bundle savedInstanceState) {

        // The back button is always wired. The filter sub-module and VIP topics also hide the top
        // bar and show one close button, btn_close or btn_member_close, and onClick finishes on
        // either.
        findViewById(MaterialCenterResources.IdRes2.btn_back).setOnClickListener(this);
        if (subModule == SubModule.FILTER || isVipSpecialTopic) {//针对滤镜(特殊topic)关闭按钮
            findViewById(MaterialCenterResources.IdRes2.Material_Top).setVisibility(View.GONE);
            Button closeBtn;
            if (!isVipSpecialTopic) { //非VIP专题
                closeBtn = findViewById(MaterialCenterResources.IdRes2.btn_close);
            } else { //VIP专题
                closeBtn = findViewById(MaterialCenterResources.IdRes2.btn_member_close);
            }
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(this);
        }
        // Both the right helper and the adapter must exist before any page is added below, since
        // bindFragmentListeners passes both to each page.
        toolbarRightHelper = new ToolbarRightHelper(this);
        //prepare pager adapter
        materialPagerAdapter = new MaterialTabPagerAdapter(this, getSupportFragmentManager());
        //prepare title helper
        titleHelper = new ToolbarTitleHelper(this);
        // The dialog ignores outside touches but can be cancelled; a cancel clears the cached
        // module data for subModuleId.
        loadingDialog = new WaitingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MaterialCenterDataManager.clearModuleCache(subModuleId);
            }
        });
        // Back while the dialog shows cancels it, which also runs the cache clear above, then
        // finishes the activity. Returning false leaves the key to the dialog's normal handling.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && loadingDialog.isShowing()) {
                    try {
                        loadingDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                }
                return false;
            }
        });
        // Expects the intent to carry extras; an empty or missing title keeps the layout's title.
        String title = getIntent().getExtras().getString("extra_title");
        if (!TextUtils.isEmpty(title)) {
            titleHelper.setTitle(title);
        }

        // Uses the same id lookup as onCreate. With no matching sub-module a single default tab is
        // built; otherwise there is one tab per category type.
        SubModule tempSubModule = SubModule.getSubModule(subModuleId);
        if (subModule == null) {//若子模块为空，则按正常显示，针对个别不是一级子模块显示
            addDefaultTab(savedInstanceState);
        } else if (tempSubModule != null) {
            initTabs(savedInstanceState, tempSubModule);
            return;
        }
    }

    /**
     * After recreation it reuses the fragment the adapter already holds at position instead of
     * creating a second one; otherwise it creates a new fragment for the category id. position is
     * the category's index in the array from addCategoryTabs.
     */
    private void addCategoryTab(Bundle savedInstanceState, @NonNull Category category, int position) {
        MaterialCenterFragment materialCenterFragment = null;
        if (savedInstanceState != null) {
            materialCenterFragment = (MaterialCenterFragment) materialPagerAdapter.getFragment(position);
        }
        if (materialCenterFragment == null) {
            materialCenterFragment = MaterialCenterFragment.newInstance(category.getCategoryId(), enterFromStatistics, showType);
        }
        bindFragmentListeners(materialCenterFragment);
        materialFragments.add(materialCenterFragment);
    }

    /**
     * A sub-module without category types has nothing to show, so the activity finishes.
     */
    private void initTabs(Bundle savedInstanceState, SubModule tempSubModule) {
        Category[] categorys = tempSubModule.getSubCategoryTypes();
        if (categorys == null || categorys.length < 1) {
            finish();
            return;
        }

        //为tabview设置标题
        if (showSpecificCategoryOnly) {
            // Adds the title of the first category whose id equals typeId; if none matches, no
            // title is added here.
            for (Category category : categorys) {
                if (category.getCategoryId() == typeId) {
                    String title = ResourceUtils.getString(category.getCategoryNameResId());
                    tabTitles.add(title);
                    break;
                }
            }
        } else {
            // Titles longer than two characters lose the word "边框": a four-character title ending
            // in it becomes two characters, while a title that is only "边框" stays as it is.
            for (Category category : categorys) {
                String title = ResourceUtils.getString(category.getCategoryNameResId());
                if (title.length() > 2 && title.contains("边框")) {
                    title = title.replace("边框", "");
                }
                tabTitles.add(title);
            }
        }
        // The index is bounds-checked against the full category array. For example, with 4
        // categories a value of 4 or -1 finishes the activity.
        tabSelected = getIntent().getExtras().getInt("tabbarSelected", 0);
        if (tabSelected < 0 || tabSelected >= categorys.length) {
            finish();
            return;
        }
        addCategoryTabs(savedInstanceState, categorys);
        // In materials mode (not filter) this only looks for a special-topic page restored by the
        // fragment manager (searchOnly is true). A fresh one is added later by
        // updateSpecialTopicTab when the catalog has topic data.
        if (showType == 1 && subModule != SubModule.FILTER) {
            MaterialCenterFragment specialTopicFragment = obtainSpecialTopicTab(savedInstanceState, true);
            if (specialTopicFragment != null) {
                tabTitles.add(getString(Category.SPECIAL_TOPIC.getCategoryNameResId()));
                materialFragments.add(specialTopicFragment);
            }
        }
    }

    /**
     * 添加碎片
     */
    private void addCategoryTabs(Bundle savedInstanceState, @NonNull Category[] categorys) {
        // Clears the page list so a repeated call does not duplicate pages.
        materialFragments.clear();

        if (showSpecificCategoryOnly) {//从拼图模块进入时只显示指定分类
            for (int i = 0; i < categorys.length; i++) {
                if (categorys[i].getCategoryId() == typeId) {//证明找到指定的分类id
                    // Only the first matching category becomes a page.
                    addCategoryTab(savedInstanceState, categorys[i], i);
                    return;
                }
            }
        } else {
            for (int i = 0; i < categorys.length; i++) {
                addCategoryTab(savedInstanceState, categorys[i], i);
            }
        }
    }

    /**
     * 更新专题tabs
     */
    private void updateSpecialTopicTab(MaterialCatalog catalog) {
        // Runs only in materials mode for a non-filter sub-module with category types. It scans
        // every sub-module entity whose id equals subModuleId.
        if (showType == 1 && subModule != null && subModule.getSubCategoryTypes() != null && subModule != SubModule.FILTER) {
            boolean hasSpecialTopicData = false;
            for (ModuleEntity moduleEntity : catalog.getModuleEntities()) {
                for (SubModuleEntity subModuleEntity : moduleEntity.getSubModules()) {
                    if (subModuleEntity.getSubModuleId() == subModuleId) {
                        List<CategoryEntity> categoryEntities = subModuleEntity.getCategories();
                        // The special topic is taken to be the last category with id 9998 and at
                        // least one material; an empty category list has no special topic.
                        if (!categoryEntities.isEmpty()
                                && categoryEntities.get(categoryEntities.size() - 1).getCategoryId() == 9998L
                                && categoryEntities.get(categoryEntities.size() - 1).getAllCategoryMaterials().size() > 0) {
                            hasSpecialTopicData = true;
                        }
                    }
                }
            }
            if (hasSpecialTopicData) {
                // A page count above the category-type count means a topic tab already exists.
                // With 3 types and 3 pages a fourth (topic) page is appended; with 4 pages nothing
                // is added. In the other branch the fourth page and its title are removed when no
                // topic data is found.
                if (materialFragments.size() <= subModule.getSubCategoryTypes().length) {//存在专题且之前不存在专题TAB
                    tabTitles.add(getString(Category.SPECIAL_TOPIC.getCategoryNameResId()));
                    materialFragments.add(createSpecialTopicTab());
                }
            } else if (materialFragments.size() > subModule.getSubCategoryTypes().length) {
                tabTitles.remove(tabTitles.size() - 1);
                materialFragments.remove(materialFragments.size() - 1);
            }
            //更新TAB数据
            materialPagerAdapter.updateTabs(tabTitles, materialFragments);
        }
    }

    /**
     * Passing null state skips the restore lookup, so this always builds a new topic fragment.
     */
    public MaterialCenterFragment createSpecialTopicTab() {
        return obtainSpecialTopicTab(null, false);
    }

    /**
     * A restored topic page is expected right after the category pages, at the index equal to the
     * category-type count. With searchOnly it returns null when none was restored. Whatever
     * fragment is returned has already been bound.
     */
    public MaterialCenterFragment obtainSpecialTopicTab(Bundle savedInstanceState, boolean searchOnly) {
        MaterialCenterFragment materialCenterFragment = null;
        if (savedInstanceState != null && subModule != null && subModule.getSubCategoryTypes() != null) {
            //从已恢复的fragment中查找专题页
            materialCenterFragment = (MaterialCenterFragment) materialPagerAdapter.getFragment(subModule.getSubCategoryTypes().length);
        }
        if (!searchOnly && materialCenterFragment == null) {
            materialCenterFragment = MaterialCenterFragment.newInstance(Category.SPECIAL_TOPIC.getCategoryId(), enterFromStatistics, showType);
        }
        if (materialCenterFragment != null) {
            bindFragmentListeners(materialCenterFragment);
        }
        return materialCenterFragment;
    }

    /**
     * Every page gets the adapter and the right-toolbar helper before it is added to
     * materialFragments.
     */
    private void bindFragmentListeners(BaseMaterialFragment bindMaterialFragment) {
        bindMaterialFragment.bindPagerAdapter(materialPagerAdapter);
        bindMaterialFragment.bindToolbarRightHelper(toolbarRightHelper);
    }

    /**
     * setElevation exists only from API 21, so older devices keep the top bar's elevation.
     */
    private void setToolbarElevation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(MaterialCenterResources.IdRes2.Material_Top).setElevation(0f);
        }
    }

    /**
     * 用于状态显示
     */
    private void applyTabsStatus(int status) {
        // Status 1 also hides each page's loading view. refreshVipState passes 2 for VIP users and
        // 1 otherwise.
        if (materialFragments != null)
            for (MaterialCenterFragment fragment : materialFragments) {
                fragment.setStatus(status);
                if (status == 1) {
                    fragment.setShowLoading(false);
                }
            }
    }

    /**
     * Used when there is no known sub-module. It builds a single page with an empty title, created
     * from subModuleId with show type 2 regardless of the showType field, and reuses the restored
     * page 0 when there is one.
     */
    private void addDefaultTab(Bundle savedInstanceState) {
        MaterialCenterFragment materialCenterFragment = null;
        if (savedInstanceState != null) {
            materialCenterFragment = (MaterialCenterFragment) materialPagerAdapter.getFragment(0);
        }
        if (materialCenterFragment == null) {
            materialCenterFragment = MaterialCenterFragment.newInstance(subModuleId, enterFromStatistics, 2);
        }
        bindFragmentListeners(materialCenterFragment);
        materialFragments.add(materialCenterFragment);
        tabTitles.add("");
    }

    /**
     * 加载素材信息
     */
    private void loadMaterials() {
        // The show type selects the catalog and target type: showType 2 gives SpecialTopicEntity
        // with target 4, showType 1 gives MaterialCatalog with target 8 and the "more material"
        // title, and anything else gives MaterialCatalog with target 2.
        loadingDialog.show();

        MaterialCatalog customCatalogEntity;
        int targetType = 2;
        switch (showType) {
            case 2://显示专题界面
                customCatalogEntity = new SpecialTopicEntity();
                targetType = 4;
                break;
            case 1://显示素材
                customCatalogEntity = new MaterialCatalog();
                titleHelper.setTitle(getString(MaterialCenterResources.StringRes.more_material));
                targetType = 8;
                break;
            default:
                customCatalogEntity = new MaterialCatalog();
                break;
        }

        // typeId is used only for target type 2 in single-category mode with a positive id. For
        // example, a puzzle entry with showType 0 and typeId 5 queries 5, while the same entry
        // with showType 1 queries subModuleId.
        long queryId = (targetType == 2 && showSpecificCategoryOnly && typeId > 0 ? typeId : subModuleId);
        // The callbacks later filter and dispatch customCatalogEntity, the object passed here. The
        // catalog argument of onModuleUpdated only decides the title and the special-topic tab.
        MaterialCenterDataManager.runInBackground(customCatalogEntity
                , targetType
                , queryId
                , new MaterialCenterDataManager.MaterialCenterListener() {
                    @Override
                    public void onResult(int status) {
                        // Pushes the tabs, restores the top bar and hides the member close button
                        // for a VIP topic that has no data yet, handles the status, then dismisses
                        // the dialog.
                        runOnUiThreadSafely(new Runnable() {
                            @Override
                            public void run() {
                                // 刷新分类TAB
                                refreshTabs();
                                //针对专题VIP专题显示问题
                                if (isVipSpecialTopic && !dataLoaded) {  //如果是VIP界面,当界面还没有任何数据显示的情况下
                                    findViewById(MaterialCenterResources.IdRes2.Material_Top).setVisibility(View.VISIBLE);
                                    findViewById(MaterialCenterResources.IdRes2.btn_member_close).setVisibility(View.GONE);
                                }
                                //处理错误
                                handleLoadError(status);
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void onModuleUpdated(MaterialCatalog catalog) {
                        runOnUiThreadSafely(new Runnable() {
                            @Override
                            public void run() {
                                // dataLoaded is set first so that later error statuses are
                                // suppressed. The topic tab is updated before refreshTabs, and
                                // filtering happens before dispatch so pages only see the chosen
                                // sub-category. The VIP state is applied last, to pages that
                                // already hold data.
                                dataLoaded = true;
                                //设置标题
                                if (catalog instanceof SpecialTopicEntity) {
                                    // Only non-VIP topics take their title from the topic entity;
                                    // VIP topics keep the existing title.
                                    SpecialTopicEntity specialTopicEntity = (SpecialTopicEntity) customCatalogEntity;
                                    if (!isVipSpecialTopic){//非VIP专题
                                        titleHelper.setTitle(specialTopicEntity.getTitle());
                                    }
                                }
                                //更新专题TAB
                                updateSpecialTopicTab(catalog);
                                //刷新分类TAB
                                refreshTabs();
                                keepSubCategoryOnly(customCatalogEntity);
                                //分发MaterialCatalog数据
                                materialPagerAdapter.dispatchMaterialUpdate(customCatalogEntity);
                                MaterialCenterDataManager.updateSubModuleNew(subModuleId, false);
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                refreshVipState();
                            }
                        });
                    }

                    @Override
                    public void onNewStatusChanged(boolean newModuleOrMaterial) {
                        // Only a false value dismisses the dialog here; true leaves it for the
                        // other callbacks.
                        if (!newModuleOrMaterial) {
                            runOnUiThreadSafely(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 给定素材包时，目录中只留下该素材包
     */
    private void keepSubCategoryOnly(MaterialCatalog catalog) {
        // A sub-category id of 0 means no filter. Otherwise it walks every category of every
        // sub-module and removes, in place, each material package whose id differs. For example,
        // with id 42, packages 41, 42 and 43 shrink to just 42.
        if (subCategoryId == 0) {
            return;
        }
        for (ModuleEntity moduleEntity : catalog.getModuleEntities()) {
            for (SubModuleEntity subModuleEntity : moduleEntity.getSubModules()) {
                for (CategoryEntity categoryEntity : subModuleEntity.getCategories()) {
                    Iterator<SubCategoryEntity> iterator = categoryEntity.getAllCategoryMaterials().iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getSubCategoryId() != subCategoryId) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新VIP状态
     */
    private void refreshVipState() {
        // Non-VIP topics are left untouched. VIP users get status 2 and every page unlocked; other
        // users get status 1, which also hides the loading view.
        if (!isVipSpecialTopic) return;
        //判断VIP专题状态
        if (AccountHelper.isVipUser()) {
            applyTabsStatus(2);
            resetTabsVipState();
        } else {
            applyTabsStatus(1);
        }
    }

    private void resetTabsVipState() {
        if (materialFragments != null)
            for (MaterialCenterFragment fragment : materialFragments) {
                fragment.setVipLocked(false);
            }
    }

    /**
     * 刷新分类TAB
     */
    private void refreshTabs() {
        // Pushes both lists, then re-selects tabSelected, so each refresh returns the pager to
        // that page.
        materialPagerAdapter.updateTabs(tabTitles, materialFragments);
        materialPagerAdapter.setCurrentPage(tabSelected);

        // The top bar's elevation is zeroed once there are two or more pages and is never
        // restored.
        if (materialFragments.size() >= 2) {
            setToolbarElevation();
        }
    }

    /**
     * Both overloads point the caller's intent, extras included, at this activity and always
     * return true.
     */
    @ExportedMethod
    public static boolean startActivityMaterialsViewForResult(Activity activity, Intent intent, int requestCode) {
        intent.setClass(activity, ActivityMaterialsView.class);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    @ExportedMethod
    public static boolean startActivityMaterialsViewForResult(Fragment fragment, Intent intent, int requestCode) {
        intent.setClass(fragment.getContext(), ActivityMaterialsView.class);
        fragment.startActivityForResult(intent, requestCode);
        return true;
    }

    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The back button and both close buttons all simply finish the activity.
        if (i == MaterialCenterResources.IdRes2.btn_back || i == MaterialCenterResources.IdRes2.btn_close
                || i == MaterialCenterResources.IdRes2.btn_member_close) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        // The layout must be set before initViews, whose findViewById lookups depend on it.
        if (intent.getBooleanExtra("intent_extra_use_scrollable_tab", false)) {
            setContentView(MaterialCenterResources.LayoutIds.meitu_material_center__materialview_scrollable_tab);
        } else {
            setContentView(MaterialCenterResources.LayoutIds.meitu_material_center__materialview);
        }
        // Registered before any page exists, so events that arrive before initViews reach an empty
        // list.
        EventBus.getDefault().register(eventSubscriber);
        //用于统计的入口来源
        enterFromStatistics = intent.getIntExtra("key_enter_from_value_for_statistics", 65536);
        //用于请求类型：专题或素材
        showType = intent.getIntExtra("key_enter_from_value_for_show_type", 0);
        subModuleId = intent.getLongExtra("intent_extra_sub_module_id", SubModule.NON_EXIST.getSubModuleId());
        isVipSpecialTopic = intent.getBooleanExtra("intent_extra_is_vip_special_topic", false);
        subCategoryId = intent.getLongExtra("intent_extra_sub_category_id", 0);

        // An unknown id gives a null sub-module and so no parent module, which keeps the puzzle
        // options off.
        subModule = SubModule.getSubModule(subModuleId);
        Module parentModule = null;
        if (subModule != null) {
            parentModule = Module.getModuleByModuleId(subModule.getModuleId());
        }

        // For puzzle sub-modules, recreation reads the options from the saved state written by
        // onSaveInstanceState instead of the intent. Elsewhere typeId is reset to -1 and
        // showSpecificCategoryOnly stays false.
        if (parentModule == Module.PUZZLE) {//launch from puzzle
            if (savedInstanceState != null) {
                showSpecificCategoryOnly = savedInstanceState.getBoolean("intent_extra_show_specific_category_only");
                typeId = savedInstanceState.getLong("typeId", -1L);
            } else {
                showSpecificCategoryOnly = intent.getBooleanExtra("intent_extra_show_specific_category_only", false);
                typeId = intent.getLongExtra("typeId", -1L);
            }
        } else typeId = -1L;

        // initViews must run before loadMaterials, which shows loadingDialog and may set the title
        // through titleHelper.
        initViews(savedInstanceState);
        //加载数据
        loadMaterials();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the sub-module's new flag again and stops event delivery to the pages.
        MaterialCenterDataManager.updateSubModuleNew(subModuleId, false);
        EventBus.getDefault().unregister(eventSubscriber);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras; onCreate reads them back only for puzzle
        // sub-modules.
        outState.putBoolean("intent_extra_show_specific_category_only", showSpecificCategoryOnly);
        outState.putLong("typeId", typeId);
    }

}
