/*
 * Builds the material center home screen: a ScrollableLayout holding a banner, a recommendation
 * section and a ViewPager with two MaterialListFragment pages. The first page gets the catalog's
 * modules and the second, in two-column mode, its special topics. setHomeCatalog may come before
 * or after the view exists: bindCatalog does nothing until onViewCreated has found the pager, and
 * onViewCreated runs it again. A sub-module id passed to selectSubModule stays in
 * pendingSubModuleId until the list and the catalog both exist; then the pager switches to the
 * first page and scrolls to that sub-module. A tapped sub-module goes either to the filter screen
 * or to the generic materials screen.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.HomeCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.ModuleEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;
import com.renvozo.meitupic.modularmaterialcenter.common.RecycleViewCacheFragment;
import com.renvozo.meitupic.modularmaterialcenter.manager.MaterialCenterAdapter;
import com.renvozo.meitupic.modularmaterialcenter.manager.TitledFragmentPagerAdapter;
import com.renvozo.meitupic.modularmaterialcenter.widget.viewpager.scrollable.ScrollableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The material center's home page: the banner and the recommendations over two tabbed pages of the
 * home catalog, its modules with their sub-modules and its material packs. A sub-module opens its
 * materials, a pack its materials page, a banner or a recommendation its link.
 */
public class MaterialCenterController extends RecycleViewCacheFragment {

    /**
     * Called once, at the end of onViewCreated, so it must be set before the view is built to be
     * notified.
     */
    private OnLoadedListener listener;
    private HomeCatalog homeCatalog;
    /**
     * Nothing in this class sets this to true, so isTwoColumn reports false. The two-column layout
     * belongs to packagesPage.
     */
    private boolean twoColumn = false;
    /** A sub-module asked for before the list was shown; scrolled to once it is. */
    private long pendingSubModuleId = SubModule.NON_EXIST.getSubModuleId();
    private ScrollableLayout scrollableLayout;
    private BannerController bannerController;
    private RecommendSection recommendSection;
    private ViewPager viewPager;
    /**
     * Both pages are created with the controller rather than in onViewCreated, so the same page
     * objects go to the pager each time the view is built.
     */
    private final MaterialListFragment categoriesPage = new MaterialListFragment();
    private final MaterialListFragment packagesPage = new MaterialListFragment();

    public MaterialCenterController() {
        // Only the packages page is two-column. It is set here, before either page builds its own
        // view.
        packagesPage.setTwoColumn(true);
    }

    public void setListener(OnLoadedListener listener) {
        this.listener = listener;
    }

    public void setHomeCatalog(HomeCatalog catalog) {
        homeCatalog = catalog;
        bindCatalog();
    }

    public void refresh() {
        // openSubModule calls this after clearing a sub-module's new flag, so rebinding the
        // modules redraws that mark. The null topics leave this page with modules only.
        categoriesPage.setData(homeCatalog == null ? null : homeCatalog.getModuleEntities(), null);
        // The packages page keeps its topics and only redraws its items.
        packagesPage.notifyItemsChanged();
    }

    static void refresh(MaterialCenterController controller) {
        controller.refresh();
    }

    static boolean isTwoColumn(MaterialCenterController controller) {
        return controller.twoColumn;
    }

    /**
     * fromClick is ignored, so every call goes through the same checks.
     */
    static void openSubModule(MaterialCenterController controller, SubModuleEntity entity, boolean fromClick) {
        controller.openSubModule(entity);
    }

    static ScrollableLayout getScrollableLayout(MaterialCenterController controller) {
        return controller.scrollableLayout;
    }

    /** An ad's show report ({@link ReportCallback}); a stand-in: ads are not rebuilt, the page shows none. */
    static void handleAdReport(MaterialCenterController controller, int requestCode, String dspName, boolean showDefault, int preferHeight, int miniHeight) {
    }

    /**
     * Brings the sub-module's item into view on the categories page.
     */
    public void selectSubModule(long subModuleId) {
        // The id is stored before trying, so if the list or the catalog is not ready yet, the next
        // bindCatalog retries it.
        pendingSubModuleId = subModuleId;
        scrollToPendingSubModule();
    }

    public void displayImage(String path, ImageView view, boolean shouldCorner) {
        loadImage(path, view, shouldCorner, false);
    }

    private void openSubModule(SubModuleEntity entity) {
        // The placeholder that completes an odd row has no sub-module behind it.
        if (entity == null || entity.getSubModuleId() == SubModule.NON_EXIST.getSubModuleId()) {
            return;
        }
        // The new flag is cleared on the in-memory entity and the list redrawn. Only the filter
        // sub-module also writes the cleared flag through updateSubModuleNew.
        entity.setNew(false);
        refresh();
        // The filter sub-module opens ActivityFilterMaterialCenter with show type 0 and returns.
        // Every other sub-module opens ActivityMaterialsView.
        if (entity.getSubModuleId() == SubModule.FILTER.getSubModuleId()) {
            Intent intent = new Intent(getActivity(), ActivityFilterMaterialCenter.class);
            intent.putExtra("key_enter_from_value_for_show_type", 0);
            startActivity(intent);
            MaterialCenterDataManager.updateSubModuleNew(entity.getSubModuleId(), false);
            return;
        }
        Intent intent = new Intent(getActivity(), ActivityMaterialsView.class);
        // Only the new puzzle poster sub-module asks for scrollable tabs.
        if (entity.getSubModuleId() == SubModule.NEW_PUZZLE_POSTER.getSubModuleId()) {
            intent.putExtra("intent_extra_use_scrollable_tab", true);
        }
        intent.putExtra("extra_title", entity.getName());
        intent.putExtra("intent_extra_sub_module_id", entity.getSubModuleId());
        intent.putExtra("key_enter_from_value_for_show_type", 0);
        startActivity(intent);
    }

    private void bindCatalog() {
        // viewPager, bannerController and recommendSection are all set in onViewCreated. Before
        // then the catalog is only stored, and onViewCreated calls this again.
        if (viewPager == null) {
            return;
        }
        // With no catalog, every section receives null, which also hides the banner and
        // recommendation areas below.
        categoriesPage.setData(homeCatalog == null ? null : homeCatalog.getModuleEntities(), null);
        packagesPage.setData(null, homeCatalog == null ? null : homeCatalog.getSpecialTopics());
        bannerController.setBanners(homeCatalog == null ? null : homeCatalog.getBanners());
        // A null or empty banner list hides the area, so it takes no space.
        bannerController.getRootView().setVisibility(bannerController.getBanners() == null
                || bannerController.getBanners().isEmpty() ? View.GONE : View.VISIBLE);
        recommendSection.setItems(homeCatalog == null ? null : homeCatalog.getRecommends());
        recommendSection.getRootView().setVisibility(recommendSection.getItems() == null
                || recommendSection.getItems().isEmpty() ? View.GONE : View.VISIBLE);
        // This runs after the pages get their data, so a request made before the catalog arrived
        // can now find its sub-module.
        scrollToPendingSubModule();
    }

    private void scrollToPendingSubModule() {
        RecyclerView list = (RecyclerView) categoriesPage.getScrollableView();
        // The scrollable view is null until the categories page has its view. The pending id then
        // stays set for a later bind or selectSubModule to retry.
        if (list == null || homeCatalog == null || homeCatalog.getModuleEntities() == null
                || pendingSubModuleId == SubModule.NON_EXIST.getSubModuleId()) {
            return;
        }
        // The pager switches to page 0 first, because the item is scrolled on the categories
        // page's list.
        viewPager.setCurrentItem(0);
        List<ModuleEntity> modules = homeCatalog.getModuleEntities();
        // g indexes modules and c the sub-modules within one. getFlatPosition turns the pair into
        // a list position; for example, the second sub-module of the first module is (0, 1). A
        // module with null sub-modules is skipped.
        for (int g = 0; g < modules.size(); g++) {
            List<SubModuleEntity> subModules = modules.get(g).getSubModules();
            for (int c = 0; subModules != null && c < subModules.size(); c++) {
                if (subModules.get(c).getSubModuleId() == pendingSubModuleId) {
                    // The id is cleared on a match, so the scroll happens once. An id found in no
                    // module stays pending and is tried again on later binds.
                    pendingSubModuleId = SubModule.NON_EXIST.getSubModuleId();
                    list.scrollToPosition(((MaterialCenterAdapter) list.getAdapter()).getFlatPosition(g, c));
                    return;
                }
            }
        }
    }

    @Override
    protected FetcherType getFetcherType() {
        return FetcherType.NET_FETCHER;
    }

    @Override
    protected ListType getListType() {
        return ListType.CATEGORIES;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meitu_material_center__material_center_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollableLayout = (ScrollableLayout) view.findViewById(R.id.sl_material_center);
        // The banner and recommendation controllers wrap views already in the inflated layout.
        // They load images through loaders that call back into this controller's displayImage
        // path.
        bannerController = new BannerController(getActivity(), R.layout.meitu_material_center__material_center_home,
                view.findViewById(R.id.rl_material_center_banner), new BannerImageLoader(this));
        recommendSection = new RecommendSection(getActivity(), R.layout.meitu_material_center__material_center_home,
                view.findViewById(R.id.ll_material_center_recommend), new RecommendImageLoader(this));
        viewPager = (ViewPager) view.findViewById(R.id.vp_content);
        // List order sets tab order. Index 0 is the categories page, which
        // scrollToPendingSubModule selects.
        List<MaterialListFragment> pages = Arrays.asList(categoriesPage, packagesPage);
        viewPager.setAdapter(new TitledFragmentPagerAdapter<>(getChildFragmentManager(), new ArrayList<>(Arrays.asList(
                getString(R.string.meitu_material_center__category_choose), getString(R.string.material_center_special_district))), pages));
        // Page changes go to ScrollablePageChangeListener with the same page list. The categories
        // page starts as the scrollable view provider, matching page 0.
        viewPager.addOnPageChangeListener(new ScrollablePageChangeListener(this, pages));
        scrollableLayout.getHelper().setScrollableViewProvider(categoriesPage);
        ((TabLayout) view.findViewById(R.id.tl_tab)).setupWithViewPager(viewPager);
        // This binds any catalog that was set before the view existed.
        bindCatalog();
        // The listener is told last, after the data is bound.
        if (listener != null) {
            listener.onLoaded();
        }
    }
}
