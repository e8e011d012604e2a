/*
 * Base fragment that shows a material list for one sub-module. It restores and resolves which
 * subcategory and material are selected, and turns list clicks into selection, download, feedback
 * or category actions. onCreate reads the sub-module ids, builds the presenter, restores the
 * selection and copies launch flags into viewModel. onViewCreated checks that the subclass has
 * filled in the required views, wires the scroll listeners and, when a sub-module exists, creates
 * the data holder, checker, category handler, downloader and statistics helper. Load and download
 * events arrive through the listener callbacks and are forwarded to the presenter, with UI work
 * posted through execute so it is dropped once the activity is gone.
 */
package com.renvozo.meitupic.materialcenter.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import com.renvozo.framework.res.MaterialCenterStrings;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.MaterialManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.redirect.AbsRedirectModuleActivity;
import com.renvozo.meitupic.materialcenter.update.MaterialUpdateController;
import com.renvozo.meitupic.materialcenter.ui.callback.RedirectCallback;
import com.renvozo.meitupic.materialcenter.operations.contracts.AdapterFactory;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.contracts.TaskHost;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpCategoryListener;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpSelectionChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 素材承载的基类Fragment
 * 其中负责的业务包括:
 * 显示素材内容，选择素材，素材下载触发和处理，内部业务响应是否为现阶段模块所感兴趣的扩展等.
 */

public abstract class MaterialBaseFragment extends Fragment implements RedirectCallback, MemberCenterFragment.MemberCenterListener, AdapterFactory,
        TaskHost, MaterialManager.Listener {
    /**
     * Created in onViewCreated only when a sub-module is set; every use checks for null, so
     * statistics are skipped without one.
     */
    private StatisticsHelper statisticsHelper;

    /**
     * Message code obtained once when the class is initialized, so every instance of every
     * subclass shares the same value.
     */
    public static final int MESSAGE_WHAT = BaseActivityView.allocateUniqueMessageWhat();

    /**
     * Shared state for the views, the flags read from arguments and the adapter; it is final and
     * handed to StatisticsHelper, so helpers and listeners see the same instance for the
     * fragment's whole life.
     */
    @NonNull
    public final MaterialViewModel viewModel = new MaterialViewModel();

    /**
     * Made in restoreSelection during onCreate or lazily by getPresenter; most callbacks
     * dereference it directly, so they assume onCreate has already run.
     */
    MaterialSelector presenter;
    /**
     * Created once in onViewCreated when a sub-module exists, kept across view recreation, and
     * handed to the presenter as its selector listener.
     */
    MaterialChecker materialHelper;

    /**
     * Download handler rebuilt on each onViewCreated for the sub-module; onDestroy detaches it
     * from the activity and clears both listeners set on it.
     */
    private MemberCenterFragment downloader;
    /**
     * Built from the sub-module and the store case id with this fragment registered; it also
     * supplies the MaterialManager used by redirectToMaterial and getDataManager.
     */
    private MaterialDataHolder materialDataHolder;

    /**
     * Created lazily on the first click on a material whose version is unsupported, then reused
     * for every later dialog.
     */
    private MaterialUpdateController loadingDialog;

    /**
     * Set in onCreate from createCallbacks, which subclasses may override; read through
     * getCallbacks by both click listeners.
     */
    private MaterialActionCallbacks callbacks;
    /**
     * Created lazily either in onViewCreated or by getCategoryActionHandler, whichever runs first;
     * after that the same instance is kept.
     */
    private CategoryActionHandler categoryActionHandler;

    /**
     * 标记当前是否已经有选择素材
     */
    boolean materialSelected = false;

    /**
     * 标记本次启动是否有出现新的素材
     */
    private boolean newMaterialsPending;

    /**
     * 模块配置id，存在于fragment为宿主的界面模块
     */
    @Nullable
    protected SubModule subModule;

    /**
     * 需要拉取素材资源一起处理的平级模块
     */
    @Nullable
    protected SubModule[] subModules;

    /**
     * Register {@link Option.OptionListener} here.
     */
    protected final Set<Option> lifecycleListeners = new HashSet<>();

    /**
     * 读取启动参数，检查是否有配置subModuleId
     */
    protected void readSubModules(Bundle args) {
        // Without arguments nothing is read and the sub-module check below is skipped, leaving
        // subModule as it was.
        if (args != null) {
            long mainSubModuleId = args.getLong("long_arg_key_involved_sub_module");
            // Ids of zero or less count as absent, so no lookup is made for them.
            if (mainSubModuleId > 0) {
                subModule = SubModule.getSubModule(mainSubModuleId);
            }
            // 输入SubModule设置尝试读取出来配置对应模块
            if (subModule == null) {
                // Reached when the id is missing, not positive, or the lookup yielded null.
                throw new IllegalStateException("A SubModule id must be specified in fragment arguments to make a material fragment work.");
            }
            // Optional peer modules; ids are looked up one by one, so the array keeps the id order
            // and holds null wherever a lookup returns null.
            long[] subModuleIds = args.getLongArray("long_arg_key_exclusive_sub_modules");
            if (subModuleIds != null) {
                subModules = new SubModule[subModuleIds.length];
                for (int i = 0; i < subModuleIds.length; i++) {
                    subModules[i] = SubModule.getSubModule(subModuleIds[i]);
                }
            }
        }
    }

    /**
     * 读取fragment参数
     *
     * @param args 存储承载fragment的上下文用来使用的参数
     */
    private void readArguments(Bundle args) {
        // Every flag has the same default in both branches, so a fragment without arguments
        // behaves like one whose bundle lacks all these keys.
        if (args != null) {
            // A random UUID is generated when no case id is passed, so each such fragment gets a
            // distinct case id, which onViewCreated passes to MaterialDataHolder.create.
            viewModel.materialStoreCaseId = args.getString("string_arg_key_material_store_case_id", UUID.randomUUID().toString());
            viewModel.autoApply = args.getBoolean("boolean_arg_key_auto_apply", true);
            viewModel.fetchSilently = args.getBoolean("arg_key_fetch_material_silently", true);
            viewModel.useSingleList = args.getBoolean("arg_key_material_use_single_list", false);
            viewModel.resolveInitialLazy = args.getBoolean("arg_key_resolve_initial_material_lazy", false);
            viewModel.downloadOnNonWifi = args.getBoolean("arg_key_download_on_non_wifi", false);
            viewModel.supportQuickScrollEnd = args.getBoolean("arg_key_support_quick_scroll_end", false);
            viewModel.animateMaterialsPrepared = args.getBoolean("arg_key_animate_materials_prepared", true);
            viewModel.initialVisibilityIndependent = args.getBoolean("arg_key_initial_visibility_independent", false);
            viewModel.hasMaterialListUi = args.getBoolean("boolean_arg_key_has_material_list_ui", true);
            viewModel.hasSubCategoryListUi = args.getBoolean("boolean_arg_key_has_subcategory_list_ui", true);
        } else {
            viewModel.materialStoreCaseId = UUID.randomUUID().toString();
            viewModel.autoApply = true;
            viewModel.fetchSilently = true;
            viewModel.useSingleList = false;
            viewModel.resolveInitialLazy = false;
            viewModel.downloadOnNonWifi = false;
            viewModel.supportQuickScrollEnd = false;
            viewModel.animateMaterialsPrepared = true;
            viewModel.initialVisibilityIndependent = false;
            viewModel.hasMaterialListUi = true;
            viewModel.hasSubCategoryListUi = true;
        }
    }

    /**
     * 根据启动参数恢复当前素材选择
     */
    protected void restoreSelection(Bundle instanceState, Bundle args) {
        // Creates the presenter directly rather than through getPresenter, so getPresenter's
        // sub-module binding does not run for a presenter made here.
        if (presenter == null) {
            presenter = createPresenter();
        }
        if (instanceState != null) { //如果有保存过实例状态，直接恢复保存的状态
            //恢复分类选择
            long selectedSubCategoryId = instanceState.getLong("state_key_subcategory_id_of_selected_subcategory", presenter.getDefaultSubCategoryId());
            presenter.setSelectedSubCategoryId(selectedSubCategoryId);

            //恢复素材选择
            long currentSubCategoryId = instanceState.getLong("state_key_subcategory_id_of_selected_material", presenter.getDefaultSubCategoryId());
            presenter.setSubCategoryId(currentSubCategoryId);
            // The category follows the selected subcategory, not the subcategory holding the
            // selected material, so the two can differ after a restore.
            presenter.setCategory(Category.getCategoryBySubCategory(selectedSubCategoryId));
            // When no material id was saved, the fallback is presenter.findSubCategoryIdOf for the
            // material's subcategory, the same helper used for the fresh-start default below.
            presenter.setMaterialId(instanceState.getLong("state_key_material_id_of_selected_material", presenter.findSubCategoryIdOf(presenter.getSubCategoryId())));
        } else {
            // Fresh start: one subcategory id, from the arguments or the presenter default, is
            // used both as the material's subcategory and as the selected one.
            long initialSubCategory = args != null ? args.getLong("arg_key_initial_selected_subcategory_id", presenter.getDefaultSubCategoryId()) :
                    presenter.getDefaultSubCategoryId();
            presenter.setSubCategoryId(initialSubCategory);
            presenter.setSelectedSubCategoryId(initialSubCategory);
            presenter.setCategory(Category.getCategoryBySubCategory(initialSubCategory));

            // Default material for the initial subcategory, used unless a redirect or the
            // select-nothing flag overrides it.
            long initialMaterial = presenter.findSubCategoryIdOf(initialSubCategory);
            // A redirect into this module or its peers takes priority over any initial material
            // argument; -1 clears the default selection.
            if (getActivity() instanceof AbsRedirectModuleActivity && ((AbsRedirectModuleActivity) getActivity()).isRedirectInModules(subModule, subModules)) {
                //如果当前是素材跳转，取消指定默认选择
                presenter.setMaterialId(-1);
            } else if (args != null && args.getBoolean("arg_key_select_nothing_on_init")) {
                //明确要求不选择的时候，取消指定默认选择
                presenter.setMaterialId(-1);
            } else {
                // Example: arguments with initial material id 42 select 42; without that key the
                // looked-up initialMaterial is used.
                presenter.setMaterialId(args != null ? args.getLong("arg_key_initial_selected_material_id", initialMaterial) : initialMaterial);
            }
        }
    }

    /**
     * 子分类列表下载完成之后的回调
     *
     * @param subCategories 拉取得到的子分类列表
     */
    @CallSuper
    @Override
    public void onSubCategoriesLoaded(List<SubCategoryEntity> subCategories) {

    }

    /**
     * 列表下载完成之后的回调，用于初始化或者刷新列表
     *
     * @param activated    是否为当前激活分类
     * @param subCategoryId 所在的子分类id
     * @param subCategories 完整子分类列表
     */
    @CallSuper
    @Override
    public boolean onMaterialsLoaded(boolean activated, long subCategoryId, List<SubCategoryEntity> subCategories) {
        boolean needSelectDefaultMaterial;
        // Lazy resolution: once the active list loads, the initial selection is recomputed from
        // the presenter's fallback subcategory, because restoreSelection ran before the materials
        // were known. A redirect into these modules skips this, so the redirect target is not
        // overwritten.
        if (activated && viewModel.resolveInitialLazy) {
            if (!(getActivity() instanceof AbsRedirectModuleActivity) ||
                    !((AbsRedirectModuleActivity) getActivity()).isRedirectInModules(subModule, subModules)) {
                long initSubCategoryId = presenter.getFallbackSubCategoryId();
                presenter.setSubCategoryId(initSubCategoryId);
                presenter.setSelectedSubCategoryId(initSubCategoryId);
                presenter.setCategory(Category.getCategoryBySubCategory(initSubCategoryId));
                long initMaterialId = presenter.findSubCategoryIdOf(initSubCategoryId);
                presenter.setMaterialId(initMaterialId);
                Debug.d("MTMaterialBaseFragment", "## 初始素材分类: " + initSubCategoryId +  " 初始素材: " + initMaterialId);
            }
        }

        //根据选择状态将子分类展示在合适位置并且选择对应子分类
        needSelectDefaultMaterial = presenter.updateSubCategories(activated, subCategoryId, subCategories);

        // Auto-apply runs for the active subcategory, or for any subcategory when the presenter
        // reports that no default needs choosing; the value from updateSubCategories is returned
        // unchanged either way.
        if (activated || !needSelectDefaultMaterial) {
            MaterialEntity item = presenter.getSelectedMaterial();
            if (item != null) {
                // Skipped when autoApply is off; otherwise it runs if no material is marked
                // selected yet, or if no default needs choosing.
                if (viewModel.autoApply && (!materialSelected || !needSelectDefaultMaterial)) {
                    // Only the load whose subCategoryId equals the item's getCategoryId() value
                    // triggers the apply step; loads for other lists leave materialSelected
                    // untouched.
                    boolean shouldApply = subCategoryId == item.getCategoryId();
                    if (shouldApply) {
                        // Posted to the UI thread through execute, so it is silently dropped if
                        // the activity is finishing or destroyed.
                        execute(() -> {
                            // Counts as selected when the checker does not require a selection
                            // check, or when it reports the item as downloaded.
                            materialSelected = !materialHelper.shouldCheckSelection() || materialHelper.isDownloaded(item);
                            if (viewModel.useSingleList) {
                                // With one shared list the adapters are refreshed, so the new
                                // selection state is drawn.
                                presenter.refreshAdapters(false);
                            }
                        });
                    }
                }
            }
        }
        return needSelectDefaultMaterial;
    }

    /**
     * These callbacks only forward to the presenter; overrides must call super, as CallSuper
     * marks, or the presenter misses the update.
     */
    @CallSuper
    @Override
    public void onSubCategoryUpdated(long materialIdOrGroupId, long subCategoryId, SubCategoryEntity entity) {
        presenter.onSubCategoryChanged(materialIdOrGroupId, subCategoryId, entity);
    }

    @CallSuper
    @Override
    public void onMaterialUpdated(long materialId, MaterialEntity entity) {
        presenter.onMaterialDownloadStatusChanged(materialId, entity);
    }

    @CallSuper
    @Override
    public void onMaterialProgress(long progress, int status, int resultCode, @NonNull MaterialEntity material) {
        // Progress events are routed to presenter.onMaterialInserted, not to a progress-specific
        // method; keep this mapping when overriding.
        presenter.onMaterialInserted(progress, status, resultCode, material);
    }

    @CallSuper
    @Override
    public void onCategoryUpdated(Category category, int status) {
        presenter.onCategoryChanged(category, status);
    }

    @CallSuper
    @Override
    public void onMaterialLoadChanged(long progress, int status, int resultCode, @NonNull MaterialEntity material) {
        presenter.onMaterialLoadChanged(progress, status, resultCode, material);
    }

    @CallSuper
    @Override
    public void onMaterialFailed(long progress, int status, int resultCode, @NonNull MaterialEntity material) {
        // Failures reach the presenter through onMaterialChanged with the same progress, status
        // and result code arguments.
        presenter.onMaterialChanged(progress, status, resultCode, material);
    }

    /**
     * 网络请求结果回调
     *
     * @param successful 是否有顺利结束
     * @return 返回是否将网络请求已经和当前界面同步
     */
    @CallSuper
    @Override
    public boolean onNetworkLoadResult(boolean successful) {
        // Starts from the presenter's answer, but any non-finishing OverlayHost activity forces
        // true after the overlay has been updated.
        boolean processed = presenter.canLoadMore(successful);
        if (getActivity() instanceof OverlayHost && !getActivity().isFinishing()) {
            OverlayHost host = (OverlayHost) getActivity();
            // Failure hides the loading indicator. Success either asks the overlay to hide,
            // passing 200, when fetching silently, or shows the loading indicator.
            if (!successful) {
                host.setLoadingVisible(false);
            } else {
                if (viewModel.fetchSilently) {
                    //自动消失
                    host.hideOverlay(200);
                } else {
                    host.setLoadingVisible(true);
                }
            }
            processed = true;
        }
        return processed;
    }

    /**
     * Returns null once the activity is detached, finishing or destroyed; isDestroyed exists only
     * from API 17 (JELLY_BEAN_MR1), so older devices rely on the finishing check alone.
     */
    public Activity getSafeActivity() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())) {
            return activity;
        }
        return null;
    }

    @Override
    public void execute(@NonNull Runnable pending) {
        Activity activity = getSafeActivity();
        if (activity != null) {
            activity.runOnUiThread(pending);
        }
    }

    /**
     * @param pos 滚动的列表位置
     */
    @CallSuper
    @Override
    public void onSelectionChanged(int pos) {
        presenter.onFilterPositionChanged(pos);
    }

    /**
     * 是否穿透执行{@link MaterialSelector#selectMaterialById(long, long, long, AtomicBoolean)}，
     * 实现利用主界面素材进行跳转指定素材
     * Process redirect call from another module.
     *
     * 重定向到对应素材
     *
     * @param subCategoryId  对应素材分类id
     * @param materialIds    对应的素材id列表
     * @return 是否已经顺利处理重定向内容
     */
    @Override
    public boolean redirectToMaterial(long subCategoryId, long[] materialIds) {
        Debug.d("MTMaterialBaseFragment", "## doMaterialRedirect: "  + subCategoryId + " material id: " + (materialIds != null && materialIds.length > 0 ? materialIds[0] : null));
        // categoryId and subCategoryId carry over between iterations, so a value found for one
        // material id is reused when a later id cannot be looked up.
        long categoryId = 0;
        // The number of passes is the number of material ids, or one pass keyed only by
        // subCategoryId when the ids are null and it is positive. Example: ids null and
        // subCategoryId 12 give one pass with materialId 0; ids {5, 9} give two passes; an empty
        // array gives none.
        int size = materialIds != null ? materialIds.length : subCategoryId > 0 ? 1 : 0;
        boolean selected = false;
        for (int i = 0; i < size; i++) {
            long materialId = materialIds != null && materialIds.length > 0 ? materialIds[i] : 0;
            // Without a data holder, that is before onViewCreated or with no sub-module, lookups
            // are skipped and categoryId stays 0, so no selection is attempted in this pass.
            MaterialManager helper = materialDataHolder != null ? materialDataHolder.getManager() : null;
            // A material found by id overrides the passed subcategory with its own category and
            // subcategory.
            if (materialId > 0) {
                MaterialEntity e;
                if (helper != null) {
                    e = helper.findMaterial(materialId, false);
                } else {
                    e = null;
                }
                categoryId = e != null ? e.getCategoryId() : categoryId;
                subCategoryId = e != null ? e.getSubCategoryId() : subCategoryId;
            }
            if (subCategoryId > 0) {
                // The category is resolved from the subcategory only when the material lookup did
                // not already supply one.
                if (categoryId <= 0) {
                    if (helper != null) {
                        categoryId = helper.findCategoryIdBySubCategory(subCategoryId, false);
                    } else {
                        categoryId = 0;
                    }
                }
                if (categoryId > 0) {
                    AtomicBoolean cancelledState = new AtomicBoolean(false);
                    // Without a material id, the presenter's findSubCategoryIdOf result for the
                    // subcategory is passed as the material to select. The loop continues after a
                    // success, so the last pass that tries a selection decides selected.
                    selected = presenter.selectMaterialById(categoryId, subCategoryId, materialId > 0 ? materialId : presenter.findSubCategoryIdOf(subCategoryId), cancelledState);
                    // A cancelled selection ends the redirect at once and reports it as handled.
                    if (!selected && cancelledState.get()) {
                        return true;
                    }
                }
            }
        }
        // When no pass selected anything and there is no adapter yet, the redirect is reported as
        // handled; with an adapter, the presenter's default material is selected.
        if (!selected) {
            if (viewModel.materialAdapter == null) {
                //假如数据没有加载，交给加载数据时重定向
                return true;
            }
            selected = presenter.selectDefaultMaterial();
        }
        // Statistics are reported for the presenter's selected material only after a successful
        // selection.
        if (statisticsHelper != null && selected) {
            statisticsHelper.reportMaterialUsed(getSafeActivity(), getPresenter().getSelectedMaterial());
        }
        // Also true when nothing was requested, meaning no ids and no positive subcategory.
        // Example: ids null and subCategoryId 0 return true; ids {5}, where both the redirect and
        // the default selection fail, return false.
        return selected || subCategoryId <= 0 && materialIds == null;
    }

    /**
     * 创建处理素材选择逻辑的{@link MaterialChecker}
     */
    @NonNull
    public abstract MaterialChecker createMaterialDelegate();

    /**
     * 默认不提供列表适配器
     */
    @Nullable
    @Override
    public MaterialAdapter createAdapterForList(List<SubCategoryEntity> items, int selection) {
        // The default yields no adapter for any item list or selection.
        return null;
    }

    /**
     * Different module has different selection action handler
     * @return a actual implementation of {@link CategoryActionHandler}. A noop
     * action handler will be return by default.
     */
    @NonNull
    public CategoryActionHandler createCategoryActionHandler() {
        // The result is cached by getCategoryActionHandler and onViewCreated, so it is created at
        // most once per fragment.
        return new NoOpSelectionChecker();
    }

    /**
     * 继承并实现以指定具体业务的presenter
     */
    @NonNull
    public abstract MaterialSelector createPresenter();

    /**
     * 创建回调
     *
     * @return 在{@link MaterialBaseFragment}里面用{@link NoOpCategoryListener}作为空实现提供默认行为
     */
    @NonNull
    public MaterialActionCallbacks createCallbacks() {
        return new NoOpCategoryListener();
    }

    /**
     * 把当前fragment注册为{@link Option}的监听
     */
    public MaterialBaseFragment registerOption(Option option) {
        // Only fragments implementing Option.OptionListener are registered; null options and other
        // fragments are ignored silently. The set holds each option once, and onDestroy removes
        // this listener from every stored option. Returns this for chaining.
        if (option != null && this instanceof Option.OptionListener) {
            option.addListener((Option.OptionListener) this);
            lifecycleListeners.add(option);
        }
        return this;
    }

    /**
     * 读取启动参数
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Order matters: sub-modules must be read before restoreSelection, which asks the redirect
        // activity about subModule and subModules. readArguments then fills the viewModel flags,
        // which restoreSelection does not read.
        readSubModules(args);
        restoreSelection(savedInstanceState, args);
        readArguments(args);
        callbacks = createCallbacks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are removed only if this fragment implements the listener type, matching the
        // condition in registerOption.
        if (this instanceof Option.OptionListener && lifecycleListeners.size() > 0) {
            for (Option option : lifecycleListeners) {
                option.removeListener((Option.OptionListener) this);
            }
        }
        // Clears both listeners set in onViewCreated after detaching the downloader from the
        // activity.
        if (downloader != null) {
            downloader.detach(getActivity());
            downloader.setUiListener(null);
            downloader.setListener(null);
        }
        if (materialDataHolder != null) {
            materialDataHolder.unregister(this);
        }
        // Passes false through setPaused to the presenter's setAutoSelectEnabled.
        setPaused(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match the ones restoreSelection reads, so the selection survives recreation;
        // the presenter already exists here because onCreate created it.
        outState.putLong("state_key_subcategory_id_of_selected_subcategory", presenter.getSelectedSubCategoryId());
        outState.putLong("state_key_subcategory_id_of_selected_material", presenter.getSubCategoryId());
        outState.putLong("state_key_material_id_of_selected_material", presenter.getMaterialId());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses must assign the recycler views, and the quick scroll view when it is enabled,
        // before calling super.onViewCreated, or turn the matching argument flags off.
        if (viewModel.hasMaterialListUi && viewModel.materialRecyclerView == null) {
            throw new IllegalStateException("If the module has material list ui, make sure field 'materialRecyclerView' of " +
                    "materialViewModel initialized before Fragment#onViewCreated call. Otherwise, explicitly declare that" +
                    " you don't need material list ui by setting Fragment argument: boolean_arg_key_has_material_list_ui to false.");
        }
        if (viewModel.hasSubCategoryListUi && viewModel.subCategoryRecyclerView == null) {
            throw new IllegalStateException("If the module has material subcategory list ui, Make sure field 'subCategoryRecyclerView' of " +
                    "materialViewModel initialized before Fragment#onViewCreated call. Otherwise, explicitly declare that" +
                    " you don't need subcategory list ui by setting Fragment argument: boolean_arg_key_has_subcategory_list_ui to false.");

        }
        if (viewModel.supportQuickScrollEnd) {
            if (viewModel.quickScrollView == null) {
                throw new IllegalStateException("指定了支持快速滑动到尾部但是没有初始化快速滑动的视图");
            }
            // 点击后滚动到列表尾部并隐藏快速滑动视图
            viewModel.quickScrollView.setOnClickListener(v -> {
                if (viewModel.materialRecyclerView != null) {
                    // Scrolls to the last adapter position (item count minus one) and cancels any
                    // pending hide task before hiding the button.
                    viewModel.materialRecyclerView.scrollToPosition(viewModel.materialRecyclerView.getAdapter().getItemCount() - 1);
                    viewModel.quickScrollView.removeCallbacks(viewModel.hideQuickScrollRunnable);
                    viewModel.quickScrollView.setVisibility(View.INVISIBLE);
                }
            });
        }
        if (viewModel.materialRecyclerView != null) {
            viewModel.materialRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Idle resets scrollDirection to 0, and dragging starts a scroll session in
                    // viewModel.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        viewModel.scrollDirection = 0;
                        viewModel.onScrollIdle();
                    } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        viewModel.onScrollStarted();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Direction is tracked only for LinearLayoutManager along its orientation: 1
                    // for positive dx or dy, 2 for negative, unchanged when zero.
                    RecyclerView.LayoutManager layoutManager = viewModel.materialRecyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                        if (manager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
                            if (dx > 0) {
                                viewModel.scrollDirection = 1;
                            } else if (dx < 0) {
                                viewModel.scrollDirection = 2;
                            }
                        } else {
                            if (dy > 0) {
                                viewModel.scrollDirection = 1;
                            } else if (dy < 0) {
                                viewModel.scrollDirection = 2;
                            }
                        }


                        // Every scroll event asks the presenter to select within the completely
                        // visible range; both positions are RecyclerView.NO_POSITION (-1) when no
                        // item is fully visible.
                        getPresenter().selectMaterialAt(
                                manager.findFirstCompletelyVisibleItemPosition(),
                                manager.findLastCompletelyVisibleItemPosition());
                    }
                }
            });
        }

        // All material machinery is created only when a sub-module is set; without one,
        // getDataManager has no holder and clicks have no downloader.
        if (subModule != null) {
            // Registration is undone in onDestroy through unregister.
            materialDataHolder = MaterialDataHolder.create(subModule, viewModel.materialStoreCaseId).register(this);

            // The checker and the category handler are kept across view recreation; the downloader
            // and the statistics helper are rebuilt each time.
            if (materialHelper == null) {
                materialHelper = createMaterialDelegate();
            }
            presenter.setSelectorListener(materialHelper);

            if (categoryActionHandler == null) {
                categoryActionHandler = createCategoryActionHandler();
            }

            downloader = new MemberCenterFragment(subModule);
            downloader.setPresenter(presenter);
            downloader.setListener(this);
            downloader.setDownloadOnNonWifi(viewModel.downloadOnNonWifi);
            downloader.setActivity(getActivity());

            statisticsHelper = new StatisticsHelper(viewModel);
        }

        //标记界面根布局
        viewModel.rootView = view;

        if (viewModel.materialRecyclerView != null) {
            // No item animator is used on the material list, so adapter changes appear without
            // animation.
            viewModel.materialRecyclerView.setItemAnimator(null);
        }

        // The root starts hidden when materials are to be animated in, unless initial visibility
        // is declared independent of loading.
        if (viewModel.animateMaterialsPrepared && !viewModel.initialVisibilityIndependent) {
            viewModel.rootView.setVisibility(View.INVISIBLE);
        }
    }

    public void notifySelectedMaterial() {
        // Calls the checker's isDownloaded for the presenter's selected material; does nothing
        // before onViewCreated has created the checker.
        if (materialHelper != null) {
            materialHelper.isDownloaded(presenter.getSelectedMaterial());
        }
    }

    /**
     * 记录新素材
     */
    public void markNewMaterialsPending() {
        this.newMaterialsPending = true;
    }

    protected void reportNewMaterials() {
        // Runs only after markNewMaterialsPending; the flag is not cleared here, so each call
        // reports again. It collects the ids of materials in the current subcategory that are
        // marked new and marks them read in one call. Nothing is sent when none are new or there
        // is no current subcategory.
        if (newMaterialsPending) {
            if (presenter.getCurrentSubCategory() != null) {
                List<MaterialEntity> entities = presenter.getCurrentSubCategory().getMaterials();
                if (entities != null) {
                    List<Long> materialIds = new ArrayList<>();
                    for (MaterialEntity entity : entities) {
                        if (entity.isMaterialCenterNew()) {
                            materialIds.add(entity.getMaterialId());
                        }
                    }
                    if (materialIds.size() > 0) {
                        MaterialCenterDataManager.markMaterialsReadList(materialIds);
                    }
                }
            }
        }
    }

    @Override
    public void onMaterialSelected(@NonNull MaterialEntity entity) {

    }

    public void setPaused(boolean paused) {
        // Forwards the flag unchanged to presenter.setAutoSelectEnabled; nothing happens before
        // the presenter exists.
        if (presenter != null) {
            presenter.setAutoSelectEnabled(paused);
        }
    }

    @Nullable
    public final SubModule getSubModule() {
        return subModule;
    }

    /**
     * @param ori  初始选择的素材状态
     */
    @CallSuper
    @Override
    public void onVisibilityChanged(boolean ori) {
        presenter.onLoadStateChanged(ori);
    }

    /**
     * @return 创建好的{@link MaterialActionCallbacks}
     */
    @NonNull
    protected final MaterialActionCallbacks getCallbacks() {
        // Non-null only after onCreate has run createCallbacks.
        return callbacks;
    }

    /**
     * 代理{@link RecyclerView}的{@link View.OnClickListener}
     */
    public abstract class MaterialItemClickListener implements View.OnClickListener {

        /**
         * 点击经过处理之后的回调
         * @param view  view
         * @param position 点击目标的位置
         * @param adapter {@link MaterialAdapter}
         * @param selected 素材点击处理之后素材选中状态
         */
        public abstract void onItemClickHandled(View view, int position, MaterialAdapter adapter, boolean selected);

        /**
         *
         * 如果不满足处理条件直接忽略
         *
         * @param view v
         * @return 同{@link View.OnClickListener}
         */
        public abstract boolean shouldHandleClick(View view);

        /**
         * 点击之后处理素材内容，选择，下载等
         * @param view view
         * @param position 点击目标位置
         */
        public void onItemClicked(View view, int position) {
            MaterialEntity entity;
            // Adapter positions include header rows, so the header count is subtracted to index
            // the material list. Example: with one header, a click at position 3 reads material
            // index 2. Any failure, such as a null adapter, a bad index or a non-material item, is
            // logged and the click is dropped.
            try {
                entity = (MaterialEntity) viewModel.materialAdapter.getMaterialItems().get(position - viewModel.materialAdapter.getHeaderCount());
            } catch (Throwable throwable) {
                Debug.e("MTMaterialBaseFragment", throwable);
                return;
            }
            // Checks run in order: an unsupported version shows the update dialog; an online item
            // whose download status is not 2 tries a download, skipped while the status is 1;
            // unselectable items are ignored; items that prepareMaterial rejects are downloaded
            // through MaterialOperations. A null entity skips all of them.
            if (entity != null) {
                if (!MaterialUpdateController.isVersionSupported(entity)) {
                    if (loadingDialog == null) {
                        loadingDialog = new MaterialUpdateController(getActivity());
                    }
                    loadingDialog.showDialog();
                    return;
                } else if (entity.isOnline() && entity.getDownloadStatus() != 2) {
                    // onMaterialOpened is reported only when the downloader accepts the download.
                    if (entity.getDownloadStatus() != 1 &&
                            (downloader != null && downloader.handleDownload(getSafeActivity(), entity, viewModel.errorCallback))) {
                        //忽略选中情况
                        getCallbacks().onMaterialOpened(entity);
                    }
                    return;
                } else if (!presenter.isMaterialSelectable(entity)) {
                    return;
                } else if (!MaterialOperations.prepareMaterial(entity)) {
                    MaterialOperations.downloadMaterial(viewModel.materialAdapter, position, entity, MaterialBaseFragment.this);
                    return;
                }
            }
            // Uses the same header-adjusted index; the result reaches onItemClickHandled, and
            // statistics are reported whether or not the selection succeeded.
            boolean selected = presenter.selectMaterialPosition(position - viewModel.materialAdapter.getHeaderCount(), false, true);
            onItemClickHandled(view, position, viewModel.materialAdapter, selected);
            if (statisticsHelper != null) {
                statisticsHelper.reportMaterialUsed(getSafeActivity(), entity);
            }
        }

        /**
         * 点击回调
         *
         * @param v v
         */
        @Override
        public final void onClick(View v) {
            if (shouldHandleClick(v) &&  viewModel.materialRecyclerView != null) {
                int position = viewModel.materialRecyclerView.getChildAdapterPosition(v);
                // Negative positions, meaning the view has no adapter position, are ignored.
                if (position >= 0) {
                    if (viewModel.materialAdapter == null || viewModel.materialAdapter.getItemList() == null) {
                        Debug.e("MTMaterialBaseFragment", "Material adapter is null or empty");
                        return;
                    }
                    // View types 1, 2 and 4 act on the adapter's current category and are reported
                    // with selected false; 5 and 6 are only reported; every other type is handled
                    // as a material item.
                    if (viewModel.materialAdapter.getItemViewType(position) == 1) {
                        getCallbacks().onCategoryOpened(Category.getCategory(viewModel.materialAdapter.getCurrentCategory().getCategoryId()));
                        categoryActionHandler.onCategoryHidden(Category.getCategory(viewModel.materialAdapter.getCurrentCategory().getCategoryId()), presenter.getSelectedSubCategoryId());
                        onItemClickHandled(v, position, viewModel.materialAdapter, false);
                        return;
                    } else if (viewModel.materialAdapter.getItemViewType(position) == 2) {
                        getCallbacks().onCategoryExpanded(Category.getCategory(viewModel.materialAdapter.getCurrentCategory().getCategoryId()));
                        categoryActionHandler.onCategoryShown(Category.getCategory(viewModel.materialAdapter.getCurrentCategory().getCategoryId()), presenter.getSelectedSubCategoryId());
                        onItemClickHandled(v, position, viewModel.materialAdapter, false);
                        return;
                    } else if (viewModel.materialAdapter.getItemViewType(position) == 4) {
                        // Here onCategoryCollapsed fires only when the handler's onCategoryToggled
                        // returns true.
                        if (categoryActionHandler.onCategoryToggled(
                                Category.getCategory(viewModel.materialAdapter.getCurrentCategory().getCategoryId()), presenter.getSelectedSubCategoryId())) {
                            getCallbacks().onCategoryCollapsed(Category.getCategory(viewModel.materialAdapter.getCurrentCategory().getCategoryId()));
                        }
                        onItemClickHandled(v, position, viewModel.materialAdapter, false);
                        return;
                    } else if (viewModel.materialAdapter.getItemViewType(position) == 5) {
                        onItemClickHandled(v, position, viewModel.materialAdapter, false);
                        return;
                    }  else if (viewModel.materialAdapter.getItemViewType(position) == 6) {
                        onItemClickHandled(v, position, viewModel.materialAdapter, false);
                        return;
                    } else {
                        onItemClicked(v, position);
                        return;
                    }
                }
            }
        }
    }

    /**
     * 代理{@link RecyclerView}的{@link View.OnClickListener}
     */
    public abstract class MaterialViewClickListener implements View.OnClickListener {

        /**
         * 点击经过处理之后的回调
         * @param view 点击的view
         * @param position 点击的位置
         * @param adapter 点击的列表
         * @param selected 是否有选中素材
         */
        public abstract void onItemClickHandled(View view, int position, MaterialAdapter adapter, boolean selected);

        /**
         * @return 返回下载或者选择的item view id
         */
        public int getClickTargetId() {
            // The default target is the secondary button id; subclasses can override it to search
            // for another id.
            return getSecondaryButtonId();
        }


        /**
         * @param v 点击的view
         * @return  真实选择或下载的item view
         */
        private View findItemView(View v) {
            // Walks from v up through its parents to the first view whose id equals
            // getClickTargetId(), returning v itself at once if it matches. Reaching a non-View
            // parent ends the search with null.
            int targetId = getClickTargetId();
            if (v.getId() == targetId) {
                return v;
            } else {
                ViewParent parent = v.getParent();
                if (parent instanceof View) {
                    return findItemView((View) parent);
                } else {
                    //应该永远不会在ViewHierarchy之外找到目标视图
                    Debug.e("MTMaterialBaseFragment", "不在view hierarchy中！");
                    return null;
                }
            }
        }

        /**
         * @param view v
         * @return same as return in {@link View.OnClickListener#onClick(View)}
         */
        public abstract boolean shouldHandleClick(View view);

        /**
         * @return 播放或者详情icon的view id
         */
        public abstract int getSecondaryButtonId();

        public abstract int getPrimaryButtonId();

        /**
         * 点击回调
         * @param v  view
         */
        @Override
        public final void onClick(View v) {
            if (shouldHandleClick(v) && viewModel.materialRecyclerView != null) {
                // Only clicks on the secondary or primary button are resolved through
                // findItemView; any other view is used as it is for the position lookup.
                View child = v.getId() == getSecondaryButtonId() ? findItemView(v) : v;
                child = v.getId() == getPrimaryButtonId() ? findItemView(v) : child;

                int position = viewModel.materialRecyclerView.getChildAdapterPosition(child);
                if (position >= 0) {
                    if (viewModel.materialAdapter ==  null ||viewModel.materialAdapter.getItemList() == null) {
                        Debug.e("MTMaterialBaseFragment", "Material adapter is null or empty");
                        return;
                    }
                    if (viewModel.materialAdapter.getItemViewType(position) == 1) {
                        getCallbacks().onCategoryOpened(Category.getCategory(viewModel.materialAdapter.getCurrentCategory().getCategoryId()));
                        getCategoryActionHandler().onCategoryHidden(Category.getCategory(viewModel.materialAdapter.getCurrentCategory().getCategoryId()), presenter.getSelectedSubCategoryId());
                        onItemClickHandled(v, position, viewModel.materialAdapter, false);
                        return;
                    } else if (viewModel.materialAdapter.getItemViewType(position) == 2) {
                        getCallbacks().onCategoryExpanded(Category.getCategory(viewModel.materialAdapter.getCurrentCategory().getCategoryId()));
                        categoryActionHandler.onCategoryShown(Category.getCategory(viewModel.materialAdapter.getCurrentCategory().getCategoryId()), presenter.getSelectedSubCategoryId());
                        onItemClickHandled(v, position, viewModel.materialAdapter, false);
                        return;
                    } else if (viewModel.materialAdapter.getItemViewType(position) == 4) {
                        // Unlike MaterialItemClickListener, onCategoryCollapsed is always reported
                        // here, before onCategoryToggled, and the toggle result is not consulted.
                        getCallbacks().onCategoryCollapsed(Category.getCategory(viewModel.materialAdapter.getCurrentCategory().getCategoryId()));
                        categoryActionHandler.onCategoryToggled(Category.getCategory(viewModel.materialAdapter.getCurrentCategory().getCategoryId()), presenter.getSelectedSubCategoryId());
                        onItemClickHandled(v, position, viewModel.materialAdapter, false);
                        return;
                    } else {
                        MaterialEntity entity = (MaterialEntity) viewModel.materialAdapter.getMaterialItems().get(position - viewModel.materialAdapter.getHeaderCount());
                        if (entity != null) {
                            // Primary button clicks follow the same check order as
                            // MaterialItemClickListener.onItemClicked before selecting and
                            // reporting statistics.
                            if (v.getId() == getPrimaryButtonId()) {
                                if (!MaterialUpdateController.isVersionSupported(entity)) {
                                    if (loadingDialog == null) {
                                        loadingDialog = new MaterialUpdateController(getActivity());
                                    }
                                    loadingDialog.showDialog();
                                    return;
                                } else if (entity.isOnline() && entity.getDownloadStatus() != 2) {
                                    if (entity.getDownloadStatus() != 1 &&
                                            (downloader != null && downloader.handleDownload(getSafeActivity(), entity, viewModel.errorCallback))) {
                                        getCallbacks().onMaterialOpened(entity);
                                    }
                                    return;
                                } else if (!presenter.isMaterialSelectable(entity)) {
                                    return;
                                } else if (!MaterialOperations.prepareMaterial(entity)) {
                                    MaterialOperations.downloadMaterial(viewModel.materialAdapter, position, entity, MaterialBaseFragment.this);
                                    return;
                                }
                                boolean selected = presenter.selectMaterialPosition(position - viewModel.materialAdapter.getHeaderCount(), false, true);
                                onItemClickHandled(v, position, viewModel.materialAdapter, selected);

                                if (statisticsHelper != null) {
                                    statisticsHelper.reportMaterialUsed(getSafeActivity(), entity);
                                }
                            } else if (v.getId() == getSecondaryButtonId()) {
                                // Secondary button clicks start a feedback task for the material;
                                // clicks on a view with any other id do nothing.
                                entity.initExtraFieldsIfNeed();
                                new MaterialFeedbackTask(subModule) {
                                    @Override
                                    public void onEntityReady(MaterialEntity readyEntity) {
                                        // Once the entity is ready the network is checked: without
                                        // it the error goes to viewModel.errorCallback or, when
                                        // none is set, to a toast; with it the checker's isReady
                                        // runs on the clicked entity.
                                        if (!NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())){
                                           if (viewModel.errorCallback != null){
                                               viewModel.errorCallback.onError(MaterialCenterStrings.material_center_feedback_error_network);
                                           } else {
                                               ToastUtil.show(BaseApplication.getApplication().getString(MaterialCenterStrings.material_center_feedback_error_network));
                                           }
                                        } else {
                                            materialHelper.isReady(entity);
                                        }
                                    }
                                }.start(getSafeActivity(), entity, viewModel.errorCallback);
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    @Nullable
    public Activity getHostActivity() {
        // Returns the plain Fragment activity, unlike getSafeActivity, which filters out finishing
        // or destroyed ones.
        return super.getActivity();
    }

    @NonNull
    public final CategoryActionHandler getCategoryActionHandler() {
        if (categoryActionHandler == null) {
            categoryActionHandler = createCategoryActionHandler();
        }
        return categoryActionHandler;
    }

    /**
     * @return 当前的presenter，未创建时创建并绑定子模块
     */
    @NonNull
    public final MaterialSelector getPresenter() {
        // Lazily creates the presenter. If it has no sub-module, one is resolved from the
        // arguments (no arguments give id -1), falling back to a sub-module already read, and the
        // call throws when neither gives one.
        if (presenter == null) {
            presenter = createPresenter();
            if (presenter.subModule == null) {
                long subModuleId =  getArguments() != null ? getArguments().getLong("long_arg_key_involved_sub_module") : -1;
                if (subModuleId > 0) {
                    subModule = SubModule.getSubModule(subModuleId);
                }
                if (subModule == null) {
                    throw new IllegalStateException("A SubModule id must be specified in fragment arguments to make a material fragment work.");
                } else {
                    presenter.subModule = subModule;
                }
            }
        }
        return presenter;
    }

    @NonNull
    public final MaterialManager getDataManager() {
        // Precondition: onViewCreated must already have created the holder, which only happens
        // when a sub-module is set.
        return materialDataHolder.getManager();
    }

    /**
     * Implementations receive the adapter's current category, with the presenter's selected
     * subcategory id passed as the materialId parameter.
     */
    public interface CategoryActionHandler {
        boolean onCategoryShown(Category category, long materialId);

        boolean onCategoryHidden(Category category, long materialId);

        boolean onCategoryToggled(Category category, long materialId);
    }

    /**
     * Notified by both click listeners; the default instance from createCallbacks is
     * NoOpCategoryListener.
     */
    public interface MaterialActionCallbacks {
        void onCategoryOpened(Category category);

        void onMaterialOpened(MaterialEntity material);

        void onCategoryExpanded(Category category);

        void onCategoryCollapsed(Category category);
    }
}
