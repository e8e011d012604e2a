/*
 * Shows one category's or one special topic's materials in a RecyclerView grid and starts their
 * downloads. onCreate reads the arguments written by newInstance. onViewCreated builds
 * MaterialGridAdapter with a single- or multi-category data source, and the catalog from
 * bindMaterialData loads into it then, or at once if the view already exists. Download events
 * update matching items, and the pendingUpdate flag, set through notifyPendingUpdate or
 * setPendingUpdate, makes updateScrollState redraw visible items once the list is idle. A download
 * passes a VIP check and a non-Wi-Fi confirmation, then runs through MaterialDownloadDialog.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.workflow.MemberInfoTask;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.MaterialCatalog;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.common.MaterialSettings;
import com.renvozo.meitupic.materialcenter.core.download.MaterialDownloadManager;
import com.renvozo.meitupic.materialcenter.update.MaterialUpdateController;
import com.renvozo.library.uxkit.util.option.Option;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of the materials screen: the materials of one category (or of a special topic) in a
 * grid. A material that is not downloaded downloads on its button, a downloaded one is used; a
 * VIP-only page downloads nothing for a user who is not VIP.
 */
public class MaterialCenterFragment extends BaseMaterialFragment implements MaterialPreviewDialog.OnPreviewActionListener {

    /** Which pages started a download, so a page made again keeps showing it. */
    private static final Map<Object, Boolean> REQUEST_MAP = new HashMap<>();

    MaterialGridAdapter adapter;
    Category currentCategory;
    SubModule currentKey;
    Object requestKey;
    MaterialPreviewDialog previewDialog;
    Activity previewHost;
    int previewMode;
    MaterialUpdateController updateController;

    private long categoryId;
    private int enterFrom;
    private int showType;
    private MaterialTabPagerAdapter pagerAdapter;
    private ActivityMaterialsView.ToolbarRightHelper toolbarRightHelper;
    private MaterialCatalog catalog;
    /**
     * It is created with the fragment, so posted tasks and DownloadUiHandler messages run on the
     * looper of the thread that built it.
     */
    private final DownloadUiHandler handler = new DownloadUiHandler(this);
    private WaitingDialog loadingDialog;
    private MemberInfoTask memberTask;
    private View stickyHeader;
    private View backToTopButton;
    private View loadingBar;

    /**
     * As computed in onCreate, 1 means not logged in, 2 logged in without VIP, and 3 VIP. A value
     * of 3 suppresses the VIP prompt.
     */
    private int loginState;
    private boolean vipLocked;
    /**
     * This starts true, so the bar shows until materials load or hideLoading is called.
     */
    private boolean showLoading = true;
    private boolean materialsLoaded;
    private boolean pendingUpdate;
    /**
     * Once the user confirms a non-Wi-Fi download, later downloads on this page skip the dialog.
     */
    private boolean nonWifiAllowed;
    private boolean scrollListenerEnabled = true;
    private final List<Runnable> deferredWork = new ArrayList<>();

    /**
     * These keys are the ones onCreate reads. onCreate calls getArguments without a null check, so
     * a fragment made another way must set the same arguments.
     */
    public static MaterialCenterFragment newInstance(long categoryId, int enterFrom, int showType) {
        MaterialCenterFragment fragment = new MaterialCenterFragment();
        Bundle args = new Bundle();
        args.putLong("typeId", categoryId);
        args.putInt("key_enter_from_value_for_statistics", enterFrom);
        args.putInt("key_enter_from_value_for_show_type", showType);
        fragment.setArguments(args);
        return fragment;
    }

    static Map<Object, Boolean> getRequestMap() {
        return REQUEST_MAP;
    }

    // ---- the host screen ----

    @Override
    public void bindPagerAdapter(MaterialTabPagerAdapter materialTabPagerAdapter) {
        pagerAdapter = materialTabPagerAdapter;
    }

    @Override
    public void bindToolbarRightHelper(ActivityMaterialsView.ToolbarRightHelper helper) {
        toolbarRightHelper = helper;
    }

    @Override
    public void hideLoading() {
        setShowLoading(false);
    }

    @Override
    public void onMaterialsLoaded() {
        // The page is marked loaded before the flush, so work run now sees the loaded state.
        materialsLoaded = true;
        flushDeferredWork();
    }

    @Override
    public void bindMaterialData(MaterialCatalog materialCatalog) {
        catalog = materialCatalog;
        // This does nothing until the adapter exists. onViewCreated loads the stored catalog then.
        refreshMaterials();
    }

    /** Shows the empty state when the catalog held nothing for this page. */
    @Override
    public void initThumbnailSize() {
        catalog = null;
        refreshMaterials();
    }

    public void setStatus(int status) {
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        if (loadingBar != null) {
            // The bar is visible only while loading is wanted and materials are not loaded. After
            // refreshMaterials has run, it stays hidden.
            loadingBar.setVisibility(showLoading && !materialsLoaded ? View.VISIBLE : View.GONE);
        }
    }

    public void setVipLocked(boolean vipLocked) {
        this.vipLocked = vipLocked;
        // The toolbar's right button is enabled exactly when the page is not VIP-locked.
        updateDownloadButton(!vipLocked);
    }

    boolean isVipRequired() {
        return vipLocked;
    }

    // ---- download events ----

    @Override
    public void onEventMaterialEntityDownloadStatusChanged(@NonNull MaterialEntity materialEntity) {
        // The preview is refreshed only when the adapter reports that it updated this material.
        if (adapter != null && adapter.updateMaterialState(materialEntity)) {
            if (previewDialog != null) {
                previewDialog.refreshDownloadState(materialEntity, false);
            }
        }
    }

    @Override
    public void onEventPageDownloadStatusChanged(@NonNull MaterialDownloadManager.CompletedCategory cc) {
        // Only completions for this page's category id trigger a refresh.
        if (cc.categoryId == categoryId) {
            refreshAfterDownload();
        }
    }

    // ---- list ----

    boolean isEntityInCategory(MaterialEntity entity) {
        // This is true when no category was resolved, when the ids match, or on the special-topic
        // page, which accepts every category.
        return currentCategory == null || entity.getCategoryId() == currentCategory.getCategoryId()
                || categoryId == Category.SPECIAL_TOPIC.getCategoryId();
    }

    boolean isFilteredEntity(MaterialEntity entity) {
        return entity.getDownloadStatus() == 1;
    }

    void clearPendingState() {
        pendingUpdate = false;
    }

    void notifyPendingUpdate() {
        pendingUpdate = true;
    }

    void setPendingUpdate(boolean pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }

    /** The package shown, 0 when none is. */
    long getPackageId() {
        // A null adapter and a missing current sub-category both give 0.
        return adapter == null || adapter.getCurrentSubCategory() == null ? 0L : adapter.getCurrentSubCategory().getSubCategoryId();
    }

    public void refreshMaterials() {
        if (adapter == null) {
            return;
        }
        // The steps run in order: load data, redraw, then mark loaded, so that re-applying
        // showLoading hides the bar while keeping the stored wish.
        adapter.loadModules(catalog);
        adapter.notifyDataSetChanged();
        materialsLoaded = true;
        setShowLoading(showLoading);
        if (pagerAdapter != null) {
            // The tab's new indicator follows whether the adapter reports its data as ready.
            pagerAdapter.setTabNewIndicator(this, adapter.isDataReady());
        }
    }

    void refreshUi() {
        if (adapter != null) {
            adapter.refreshVisibleItems();
        }
    }

    void refreshAfterDownload() {
        refreshUi();
    }

    void applySparseUpdates(SparseArray array) {
        // A null array runs no iterations, and values that are not MaterialEntity are skipped.
        for (int i = 0; array != null && i < array.size(); i++) {
            Object value = array.valueAt(i);
            if (value instanceof MaterialEntity) {
                onEventMaterialEntityDownloadStatusChanged((MaterialEntity) value);
            }
        }
    }

    void postDownloadTask(Runnable task) {
        // Both methods post to the fragment's DownloadUiHandler, so tasks run on that handler's
        // looper in posting order.
        handler.post(task);
    }

    void postRefreshTask(Runnable task) {
        handler.post(task);
    }

    /** Work asked for while the page was not shown yet runs once it is. */
    void flushDeferredWork() {
        // The list is copied and cleared before running, so work added by a running task waits for
        // the next flush and the loop never sees the list change.
        List<Runnable> work = new ArrayList<>(deferredWork);
        deferredWork.clear();
        for (Runnable each : work) {
            each.run();
        }
    }

    void setLoadingAndRefresh(boolean loading, boolean refreshing) {
        // Only the refreshing flag has an effect; the loading flag is not read.
        if (refreshing) {
            refreshMaterials();
        }
    }

    void setLoadingState(boolean loading) {
    }

    void setMaterialsLoaded(boolean loaded) {
        this.materialsLoaded = loaded;
    }

    void setDownloadInProgress(boolean inProgress) {
    }

    void setTaskState(int taskState) {
    }

    boolean isResumeNeeded() {
        return pendingUpdate;
    }

    boolean isScrollListenerEnabled() {
        return scrollListenerEnabled;
    }

    void updateScrollState(boolean idle, boolean userScroll, boolean fling) {
        // A pending redraw waits until the list reports idle, then runs once and clears the flag.
        if (idle && pendingUpdate) {
            pendingUpdate = false;
            refreshUi();
        }
    }

    // ---- downloads ----

    /**
     * A material's download button: a material newer than this version asks for an update, one
     * that needs VIP asks for it, otherwise it downloads (asking first when not on Wi-Fi).
     */
    void openEntity(MaterialEntity entity) {
        // A user who is not VIP on a locked page gets loginState 2 if logged in or 1 if not, and
        // sees the prompt instead of a download.
        if (isVipRequired() && !AccountHelper.isVipUser()) {
            setLoginState(AccountHelper.isLoggedIn() ? 2 : 1);
            showLoginPrompt();
            return;
        }
        // The dialog appears only when a network is available, it is not Wi-Fi, and the user has
        // not already agreed. With no network at all, the download goes ahead directly.
        if (!NetworkUtil.isWifi(getActivity()) && !nonWifiAllowed && NetworkUtil.isNetworkAvailable(getActivity())) {
            showNonWifiDialog(true, entity);
            return;
        }
        downloadEntity(entity);
    }

    void downloadEntity(MaterialEntity entity) {
        // This passes a one-item list, while a null list in startDownloadList means the whole
        // page.
        startDownloadList(Collections.singletonList(entity));
    }

    /** Downloads the given materials, or every downloadable one of the page for null. */
    void startDownloadList(List<MaterialEntity> entities) {
        Activity activity = getActivity();
        // A detached fragment has no activity, so nothing starts.
        if (activity == null) {
            return;
        }
        new MaterialDownloadDialog(this, activity, false, entities).executeAsync();
    }

    /** Downloads the whole page, when the user may. */
    void startDownload() {
        // Unlike openEntity, this leaves loginState unchanged before prompting.
        if (isVipRequired() && !AccountHelper.isVipUser()) {
            showLoginPrompt();
            return;
        }
        startDownloadList(null);
    }

    void showDownloadConfirmDialog() {
        if (toolbarRightHelper != null) {
            toolbarRightHelper.setRightNaviEnabled(false);
        }
    }

    /**
     * single and target are handed to NonWifiConfirmClickListener, and openEntity passes true and
     * the entity. BackKeyListener routes the back key to handleBackKey.
     */
    private void showNonWifiDialog(boolean single, Object target) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.non_wifi_alert)
                .setPositiveButton(android.R.string.ok, new NonWifiConfirmClickListener(this, single, target))
                .setNegativeButton(android.R.string.cancel, new NonWifiCancelClickListener(this))
                .setOnKeyListener(BackKeyListener.create(this))
                .show();
    }

    void setNonWifiAllowed(boolean allowed) {
        nonWifiAllowed = allowed;
        if (currentKey != null && allowed) {
            // The choice is stored per sub-module under the prefix plus the enum name, for example
            // key_non_wifi_download_prefixFILTER. A refusal, or a page with no resolved
            // sub-module, stores nothing.
            MaterialSettings.SUB_MODULE_SETTINGS.put(currentKey, new Option<>("key_non_wifi_download_prefix" + currentKey.name(), Boolean.TRUE));
        }
    }

    boolean handleBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The dialog is dismissed only on the back key's release. The press and all other keys
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    // ---- VIP ----

    void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    /** Tells a user who is not VIP that the page needs it; nothing is downloaded. */
    void showLoginPrompt() {
        Activity activity = getActivity();
        // A detached fragment, an unlocked page or a VIP user (loginState 3) gets no dialog. The
        // OK button only closes it.
        if (activity == null || !vipLocked || loginState == 3) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.meitu_material_center__vip_only)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    void updateDownloadButton(boolean enabled) {
        if (toolbarRightHelper != null) {
            toolbarRightHelper.setRightNaviEnabled(enabled);
        }
    }

    MemberInfoTask getMemberTask() {
        return memberTask;
    }

    Dialog getLoadingDialog() {
        return loadingDialog;
    }

    Activity getHostActivity() {
        return getAliveActivity();
    }

    DownloadUiHandler getHandler() {
        return handler;
    }

    @Override
    public void onMaterialAction(@NonNull MaterialEntity material) {
        // Status 2 only closes the preview. Any other status goes through openEntity's VIP and
        // network checks.
        if (material.getDownloadStatus() == 2) {
            previewDialog.dismiss();
        } else {
            openEntity(material);
        }
    }

    // ---- views ----

    @Override
    public RecyclerView getRecyclerView() {
        return super.getRecyclerView();
    }

    RecyclerView.LayoutManager getLayoutManager() {
        return getRecyclerView() == null ? null : getRecyclerView().getLayoutManager();
    }

    View getStickyHeader() {
        return stickyHeader;
    }

    View getBackToTopButton() {
        return backToTopButton;
    }

    View getLoadingBar() {
        return loadingBar;
    }

    @Override
    protected FetcherType getFetcherType() {
        return FetcherType.NET_FETCHER;
    }

    @Override
    protected ListType getListType() {
        // Sticker and magic pen pages use the four-column list type and all others two columns.
        // currentCategory is set in onCreate, so this is only meaningful after it.
        return currentCategory == Category.STICKER || currentCategory == Category.MAGIC_PEN ? ListType.MATERIALS_4C : ListType.MATERIALS_2C;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing typeId falls back to the NON_EXIST category id.
        categoryId = args.getLong("typeId", Category.NON_EXIST.getCategoryId());
        enterFrom = args.getInt("key_enter_from_value_for_statistics", 65536);
        showType = args.getInt("key_enter_from_value_for_show_type", 0);
        // When the id matches no Category and the lookup gives null, currentKey looks up the id
        // itself as a sub-module id.
        currentCategory = Category.getCategory(categoryId);
        currentKey = currentCategory == null ? SubModule.getSubModule(categoryId) : SubModule.getSubModule(currentCategory.getSubModuleId());
        // The boxed Long category id serves as this page's key.
        requestKey = categoryId;
        // The page is locked only when the activity marked a VIP special topic and the user is not
        // already VIP.
        vipLocked = getActivity().getIntent().getBooleanExtra("intent_extra_is_vip_special_topic", false)
                && !AccountHelper.isVipUser();
        loginState = AccountHelper.isLoggedIn() ? (AccountHelper.isVipUser() ? 3 : 2) : 1;
        previewHost = getActivity();
        // The dialog needs the activity, so it is made here rather than at construction.
        loadingDialog = new WaitingDialog(getActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_material_center__fragment_material_center, container, false);
        stickyHeader = view.findViewById(R.id.v_material_center_sticky_header);
        backToTopButton = view.findViewById(R.id.btn_material_center_back_to_top);
        loadingBar = view.findViewById(R.id.pb_material_center_loading);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = getRecyclerView();
        // The adapter takes the RecyclerView that super.onViewCreated provides, so it is built
        // after that call.
        adapter = new MaterialGridAdapter(getContext(), list, new MaterialItemActionListener(this), false);
        // Show type 2 and the special-topic page read a single category. Other pages read every
        // category of the sub-module: the category's own sub-module, or the id itself when no
        // Category matched.
        if (showType == 2 || categoryId == Category.SPECIAL_TOPIC.getCategoryId()) {
            adapter.setDataSource(new SingleCategoryMaterialSource());
        } else {
            long subModuleId = currentCategory != null ? currentCategory.getSubModuleId() : categoryId;
            adapter.setDataSource(new MultiCategoryMaterialSource(subModuleId, categoryId));
        }
        // The adapter supplies the layout manager, which is set before the adapter is attached.
        list.setLayoutManager(adapter.createLayoutManager());
        list.setAdapter(adapter);
        // The screen height in pixels goes to the sticky header listener.
        list.addOnScrollListener(new StickyHeaderScrollListener(this, getResources().getDisplayMetrics().heightPixels));
        list.addOnScrollListener(new ScrollStateListener(this));
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecyclerView().scrollToPosition(0);
            }
        });
        // This applies the stored loading state now that loadingBar exists; earlier calls could
        // only store it.
        setShowLoading(showLoading);
        // A catalog bound before the view existed loads now, because refreshMaterials returned
        // early while there was no adapter.
        if (catalog != null) {
            refreshMaterials();
        }
    }
}
