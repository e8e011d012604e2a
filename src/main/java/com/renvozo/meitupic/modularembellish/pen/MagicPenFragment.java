/*
 * Builds the pen picker panel: a horizontal list whose first item opens the material center, whose
 * last item opens the material manager and whose middle items are pens, plus an eraser button and
 * a brush size bar. List clicks and the eraser button go through selectMaterial, which tells the
 * host, remembers the pen and queues a task that later calls applyPenSelection. That call updates
 * the eraser look, the brush row visibility and color adjustment. Color-adjustable pen selections
 * are held back while the panel animation runs and are reported from onAnimationEnd. The host gets
 * events only if the attached context implements MagicPenCallback.
 */
package com.renvozo.meitupic.modularembellish.pen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.analytics.EventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.animation.AnimationUtils2;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.subview.SubViewAnimator;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.bridge.MaterialLauncher;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.MagicPen;
import com.renvozo.meitupic.materialcenter.fragment.CategoryListAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialListAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.CategoryAdapter;
import com.renvozo.meitupic.materialcenter.operations.defaults.SubCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpCategoryListener;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpSelectionChecker;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.meitupic.modularembellish.animation.RecyclerScrollToggler;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

import java.util.List;

public class MagicPenFragment extends MaterialBaseFragment implements View.OnClickListener,
        AnimationUtils2.AnimationListener {
    /**
     * False until the first onAnimationEnd and again from each onAnimationStart; applyPenSelection
     * reports color-adjustable pens at once only while it is true, otherwise it defers them
     * through pendingPenSelection.
     */
    volatile boolean ready = false;
    /**
     * Host callback, set in onAttach only when the context implements MagicPenCallback; every use
     * checks it for null, so without a host all events are dropped.
     */
    MagicPenCallback listener;
    SeekBar brushSizeBar;
    /**
     * Set when an adjustable pen is chosen during the animation; onAnimationEnd reports
     * selectedMaterial then and clears it, so the selection is reported once.
     */
    volatile boolean pendingPenSelection = false;
    /**
     * Placeholder and error image for pen thumbnails, also set as the pen icon background; loaded
     * once in onCreate.
     */
    private Drawable defaultThumb;
    /**
     * The pen with the eraser's material id, looked up in onCreate and selected by the eraser
     * button; it stays null if the query finds nothing.
     */
    private MagicPen defaultPen;
    private View eraserButton;
    private TextView eraserLabel;
    private View eraserIcon;
    /**
     * Last pen chosen by selectMaterial or an item click; onAnimationEnd reads it to report a
     * deferred selection.
     */
    private volatile MaterialEntity selectedMaterial;
    /**
     * Index from the last magic pen category update; 0 hides the new-materials badge on the first
     * list item, and any other value shows it.
     */
    private volatile int selectedCategoryIndex;

    /**
     * Forwards each SeekBar callback to the host when one is attached.
     */
    private final SeekBar.OnSeekBarChangeListener brushSizeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (listener != null) {
                listener.onBrushSizeChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                listener.onBrushSizeTouchStart(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (listener != null) {
                listener.onBrushSizeTrackingStopped();
            }
        }
    };

    /**
     * Called from onCreateView before the view is returned, so getView() is still null here and
     * every lookup goes through rootView.
     */
    private void initViews(final View rootView) {
        final RecyclerView materialList = (RecyclerView) rootView.findViewById(R.id.magicpen_list_view);
        // Kept on the shared view model, where refreshFirstItem and onCategoryShown reach the list
        // and its adapter.
        viewModel.materialRecyclerView = materialList;
        materialList.setItemViewCacheSize(1);
        // Without change animations, notifyItemChanged rebinds an item in place instead of
        // cross-fading two item views, for example when refreshFirstItem updates item 0.
        if (materialList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) materialList.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        MTLinearLayoutManager layoutManager = new MTLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setScrollSpeed(500f);
        materialList.setLayoutManager(layoutManager);

        rootView.findViewById(R.id.rl_drawer).setOnClickListener(this);
        // Links the icon and drawer views to the list's scrolling with the given duration, scale
        // and offsets, then attaches its scroll listener.
        RecyclerScrollToggler toggler = new RecyclerScrollToggler.Builder(viewModel.materialRecyclerView)
                .setFirstView(rootView.findViewById(R.id.iv_icon))
                .setSecondView(rootView.findViewById(R.id.rl_drawer))
                .setDuration(300)
                .setScale(1f)
                .setOffsetStart(8)
                .setOffsetEnd(75)
                .setOffsetHeight(30)
                .build();
        toggler.attachScrollListener();
        brushSizeBar = (SeekBar) rootView.findViewById(R.id.seek_bar_brush_size);
        brushSizeBar.setOnSeekBarChangeListener(brushSizeListener);
        // An OnTouchListener runs before the SeekBar's own onTouchEvent; onBrushSizeBarTouched
        // returns false, so the SeekBar still tracks the drag and the change listener above still
        // fires.
        brushSizeBar.setOnTouchListener(MosaicTouchHandler.create(this));
        eraserButton = rootView.findViewById(R.id.btn_eraser);
        eraserButton.setOnClickListener(this);
        eraserLabel = (TextView) rootView.findViewById(R.id.tv_eraser);
        eraserIcon = rootView.findViewById(R.id.iv_eraser);
    }

    /**
     * A downloaded online pen loads its local thumbnail path, an online pen not yet downloaded
     * loads its remote preview URL, and a built-in pen loads its thumbnail from the app assets; an
     * online, undownloaded pen with no preview URL gets no load.
     */
    private void loadPenPreview(ImageView thumbView, MagicPen pen) {
        if (pen.getDownloadStatus() == 2 && pen.isOnline()) {
            boolean changeIcon;
            String previewUrl = pen.getPreviewUrl();
            if (!TextUtils.isEmpty(previewUrl)) {
                // A downloaded pen is reloaded only when the view last showed another URL, has no
                // drawable, or holds an invalid bitmap; when the tag matches and the bitmap is
                // valid, the rebind keeps the current image.
                Object tag = thumbView.getTag(R.id.tag_material_preview_url);
                if (!previewUrl.equals(tag)) {
                    changeIcon = true;
                } else {
                    Drawable lastDrawable = thumbView.getDrawable();
                    if (lastDrawable == null) {
                        changeIcon = true;
                    } else {
                        changeIcon = !BitmapHelper.isValid(((BitmapDrawable) lastDrawable).getBitmap());
                    }
                }
            } else {
                // With no preview URL there is nothing to compare against, so the current image is
                // kept.
                changeIcon = false;
            }
            if (changeIcon) {
                // Local thumbnail files are loaded without Glide's disk cache; the remote preview
                // in the next branch uses the default strategy.
                GlideHelper.withRetriever(BaseApplication.getApplication())
                        .load(pen.getThumbnailPath())
                        .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(defaultThumb).error(defaultThumb))
                        .into(thumbView);
            }
        } else if (!TextUtils.isEmpty(pen.getPreviewUrl()) && pen.isOnline()) {
            GlideHelper.withRetriever(BaseApplication.getApplication())
                    .load(pen.getPreviewUrl())
                        .apply(new com.bumptech.glide.request.RequestOptions().placeholder(defaultThumb).error(defaultThumb))
                    .into(thumbView);
        } else if (!pen.isOnline()) {
            GlideHelper.withRetriever(BaseApplication.getApplication())
                    .load("file:///android_asset/" + pen.getThumbnailPath())
                        .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(defaultThumb).error(defaultThumb))
                    .into(thumbView);
        }
        // The tag is cleared for built-in pens, so a view recycled from a built-in pen does not
        // keep the URL tag of an earlier online pen.
        thumbView.setTag(R.id.tag_material_preview_url, pen.isOnline() ? pen.getPreviewUrl() : null);
    }

    // Runs after a category update (see MosaicCleanupTask): refreshes the "more" item.
    static void refreshFirstItem(MagicPenFragment fragment) {
        // The list and its adapter exist only after the view is created; item 0 is the "more"
        // item, whose badge depends on selectedCategoryIndex.
        if (fragment.viewModel.materialRecyclerView != null && fragment.viewModel.materialRecyclerView.getAdapter() != null) {
            fragment.viewModel.materialRecyclerView.getAdapter().notifyItemChanged(0);
        }
    }

    // Runs after a pen has been chosen (see MosaicPenTask).
    static void applyPenSelection(MagicPenFragment fragment, MagicPen pen) {
        // 10149019 is the eraser pen
        fragment.updateEraserState(pen.getMaterialId() == 10149019L);
        // A color-adjustable pen is reported with onMaterialSelected right away only when ready;
        // during the animation the report waits for onAnimationEnd, which reads selectedMaterial.
        // Any other pen tells the host that color adjustment is off.
        if (pen.isColorAdjustable()) {
            if (fragment.ready) {
                if (fragment.listener != null) {
                    fragment.listener.onMaterialSelected(pen.getMaterialId());
                }
            } else {
                fragment.pendingPenSelection = true;
            }
        } else if (fragment.listener != null) {
            fragment.listener.onColorAdjustDisabled();
        }
        fragment.setBrushLayoutVisible(pen.isBrushSizeAdjustable());
    }

    // Touch handling of the brush size bar (see MosaicTouchHandler).
    static boolean onBrushSizeBarTouched(MagicPenFragment fragment, View view, MotionEvent event) {
        // Reports the touch start on ACTION_DOWN; onStartTrackingTouch reports it again when the
        // SeekBar starts tracking, so the host can receive it twice in one gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && fragment.listener != null) {
            fragment.listener.onBrushSizeTouchStart(fragment.brushSizeBar);
        }
        // Returning false leaves the event unconsumed, so the SeekBar's own touch handling still
        // runs.
        return false;
    }

    private void updateEraserState(boolean selected) {
        // These views are null until initViews has run, so calls before then are ignored.
        if (eraserButton == null || eraserIcon == null || eraserLabel == null) {
            return;
        }
        if (selected) {
            eraserButton.setBackgroundResource(R.drawable.meitu_magic_brush__eraser_bg_shape_selected);
            eraserLabel.setTextColor(BaseApplication.getApplication().getResources().getColor(R.color.color_fd4965));
            eraserIcon.setBackgroundResource(R.drawable.meitu_magic_brush__ic_eraser_selected);
        } else {
            eraserButton.setBackgroundResource(R.drawable.meitu_magic_brush__eraser_bg_shape);
            eraserLabel.setTextColor(BaseApplication.getApplication().getResources().getColor(R.color.color_2c2e30));
            eraserIcon.setBackgroundResource(R.drawable.meitu_magic_brush__ic_eraser);
        }
    }

    /**
     * Creates the fragment with two arguments: the has-subcategory-list-UI flag set to false and
     * the magic pen sub-module id.
     */
    public static Fragment newInstance() {
        MagicPenFragment fragment = new MagicPenFragment();
        Bundle arg = new Bundle();
        arg.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        arg.putLong("long_arg_key_involved_sub_module", SubModule.MAGIC_PEN.getSubModuleId());
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * INVISIBLE rather than GONE keeps the brush row's space, so the layout around it does not
     * shift; does nothing while the fragment has no view.
     */
    final void setBrushLayoutVisible(boolean isVisible) {
        View view = getView();
        if (view == null) {
            return;
        }
        view.findViewById(R.id.ll_brush).setVisibility(
                isVisible ? View.VISIBLE : View.INVISIBLE
        );
    }

    @Override
    @Nullable
    public BaseCategoryAdapter createCategoryAdapter(List<SubCategoryEntity> data, int initialSelectedIndex) {
        return new CategoryAdapter(data, initialSelectedIndex);
    }

    @Override
    @NonNull
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity data, int initialSelectedIndex) {
        return new MagicPenAdapter(data, initialSelectedIndex);
    }

    @Override
    public void onAnimationStart() {
        // Clears readiness, so color-adjustable selections made during the animation are deferred.
        ready = false;
    }

    @Override
    public void onCategoryUpdated(Category category, int newCategoryIndex) {
        super.onCategoryUpdated(category, newCategoryIndex);
        // Only magic pen updates are tracked; the stored index drives the first item's badge, and
        // the queued task refreshes that item.
        if (category.equals(Category.MAGIC_PEN)) {
            selectedCategoryIndex = newCategoryIndex;
            execute(MosaicCleanupTask.create(this));
        }
    }

    /**
     * Returns true only for a MagicPen while a host is attached; a null or other entity, or no
     * host, does nothing and returns false. The host is told first, then the pen is remembered,
     * and the queued task later calls applyPenSelection.
     */
    public boolean selectMaterial(MaterialEntity entity) {
        if (entity instanceof MagicPen && listener != null) {
            MagicPen pen = (MagicPen) entity;
            listener.onPenChosen(pen);
            selectedMaterial = pen;
            execute(MosaicPenTask.create(this, pen));
            return true;
        }
        return false;
    }

    @Override
    public void onAnimationEnd() {
        ready = true;
        // Reports the deferred selection once, using the last remembered pen, and clears the flag;
        // if the host or the pen is missing, the flag stays set for a later animation end.
        if (pendingPenSelection && listener != null && selectedMaterial != null) {
            pendingPenSelection = false;
            listener.onMaterialSelected(selectedMaterial.getMaterialId());
        }
    }

    @Override
    @NonNull
    public MaterialChecker createMaterialDelegate() {
        return new DefaultMaterialChecker() {
            @Override
            public boolean isReady(MaterialEntity material) {
                // Built-in pens are always usable; online ones only at download status 2, the same
                // test used by onCategoryShown and the item click handler.
                return !material.isOnline() || material.getDownloadStatus() == 2;
            }

            @Override
            public boolean isDownloaded(MaterialEntity data) {
                // The selection is made here, and the answer is whether selectMaterial accepted
                // the entity.
                return selectMaterial(data);
            }
        };
    }

    @Override
    @NonNull
    public MaterialSelector createPresenter() {
        return new MaterialSelector(this) {
            @Override
            public long getDefaultSubCategoryId() {
                return Category.MAGIC_PEN.getDefaultSubCategoryId();
            }

            @Override
            public long findSubCategoryIdOf(long materialId) {
                // Every material id maps to the same fixed sub-category id.
                return 10149003L;
            }

            @Override
            public int getScrollOffset() {
                return 3;
            }

        };
    }

    @Override
    @NonNull
    public MaterialBaseFragment.CategoryActionHandler createCategoryActionHandler() {
        return new NoOpSelectionChecker() {
            @Override
            public boolean onCategoryShown(Category category, long subCategoryId) {
                // With no activity nothing is launched and false is returned.
                if (getSafeActivity() == null) {
                    return false;
                }
                boolean hasResource = false;
                // The check passes only if at least one listed pen is online and downloaded;
                // built-in pens do not count.
                MaterialAdapter<?> adapter = (MaterialAdapter<?>) viewModel.materialRecyclerView.getAdapter();
                if (adapter != null && adapter.getMaterials() != null) {
                    for (MaterialEntity aMaterial : adapter.getMaterials()) {
                        if (aMaterial.isOnline() && aMaterial.getDownloadStatus() == 2) {
                            hasResource = true;
                            break;
                        }
                    }
                }

                // 没有已下载的素材时给出提示
                if (!hasResource) {
                    ToastUtil.show(BaseApplication.getApplication(), BaseApplication.getApplication().
                            getString(R.string.material_manager_no_material_toast));
                    return false;
                }

                final Intent launchIntent = new Intent();
                // The type id is built as a string and parsed back to a long for the typeId extra;
                // if parsing fails, the error is only logged and the launch goes ahead without
                // that extra.
                String subCategoryName = String.valueOf(1014L);
                if (!TextUtils.isEmpty(subCategoryName)) {
                    launchIntent.putExtra("fromMaterialCenter", false);
                    try {
                        launchIntent.putExtra("typeId", Long.parseLong(subCategoryName));
                    } catch (Exception e) {
                        Debug.printStackTrace(e);
                    }
                    launchIntent.putExtra("key_enter_from_value_for_statistics", 65537);
                    // Opens the material manager for a result with request code 238; if the
                    // launcher returns false a short toast is shown, and the method returns true
                    // either way.
                    if (!MaterialLauncher.startMaterialManagerForResult(
                            MagicPenFragment.this,
                            launchIntent,
                            238)) {
                        Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                    }
                }

                return true;
            }

            @Override
            public boolean onCategoryToggled(Category category, long defaultSubCategoryId) {
                if (getSafeActivity() == null) {
                    return false;
                }
                final Intent launchIntent = new Intent();
                launchIntent.putExtra("source", false);
                launchIntent.putExtra("typeId", category.getCategoryId());
                launchIntent.putExtra("extra_title", getString(R.string.magic_pen));
                launchIntent.putExtra("intent_extra_request_more_material", true);
                launchIntent.putExtra("intent_extra_sub_module_id", SubModule.MAGIC_PEN.getSubModuleId());
                launchIntent.putExtra("key_enter_from_value_for_statistics", 65537);
                launchIntent.putExtra("key_enter_from_value_for_show_type", 1);
                // Opens the material center for the magic pen category with request code 237,
                // showing a toast if the launch fails; true is returned either way.
                if (!MaterialLauncher.startMaterialCenterForResult(
                        MagicPenFragment.this,
                        launchIntent,
                        237)) {
                    Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves listener null.
        if (context instanceof MagicPenCallback) {
            listener = (MagicPenCallback) context;
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // The drawer opens the material center, then the collapsed callback logs the
        // more-materials click; the override below ignores its category argument.
        if (vid == R.id.rl_drawer) {
            getCategoryActionHandler().onCategoryToggled(Category.MAGIC_PEN, getPresenter().getDefaultSubCategoryId());
            getCallbacks().onCategoryCollapsed(null);
        } else if (vid == R.id.btn_eraser) {
            // Scrolls to the selected material, selects the eraser pen and marks the eraser as
            // selected at once, without waiting for applyPenSelection; with a null defaultPen,
            // selectMaterial returns false and only the eraser look changes.
            getPresenter().scrollToSelectedMaterial();
            selectMaterial(defaultPen);
            updateEraserState(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultThumb = ContextCompat.getDrawable(BaseApplication.getApplication(), R.drawable.meitu_embellish__default_thumb);
        // Same id that applyPenSelection treats as the eraser, so the eraser button has a pen to
        // select.
        defaultPen = (MagicPen) MaterialCenterDataManager.queryMaterial(Category.MAGIC_PEN, 10149019L);
        if (defaultPen != null) {
            defaultPen.initExtraFieldsIfNeed();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.meitu_magic_brush__fragment_magicpen_selector, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    @NonNull
    public MaterialBaseFragment.MaterialActionCallbacks createCallbacks() {
        // Adds analytics logging for opening a material, expanding the category and the
        // more-materials click; the collapse override does not call super.
        return new NoOpCategoryListener() {
            @Override
            public void onMaterialOpened(MaterialEntity data) {
                super.onMaterialOpened(data);
                EventLogger.logEventWithParams(AnalyticsConfig.EVENT_MATERIAL_DOWNLOAD, "下载入口", "单个素材选择栏");
            }

            @Override
            public void onCategoryExpanded(Category category) {
                super.onCategoryExpanded(category);
                EventLogger.logEventWithParams(AnalyticsConfig.EVENT_CATEGORY_BUTTON_CLICK, "按钮点击", "涂鸦笔");
            }

            @Override
            public void onCategoryCollapsed(Category category) {
                EventLogger.logEventWithParams(AnalyticsConfig.EVENT_MORE_MATERIAL_CLICK, "更多素材点击", "涂鸦笔");
            }
        };
    }

    /**
     * Events sent to the host context: brush size changes and touches, pen choice, color
     * adjustment requests, color adjustment turned off, and selections of adjustable pens.
     */
    public interface MagicPenCallback {
        void onColorAdjustRequested(long materialId);

        void onBrushSizeTouchStart(SeekBar seekBar);

        void onPenChosen(MagicPen pen);

        void onColorAdjustDisabled();

        void onBrushSizeChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onBrushSizeTrackingStopped();

        void onMaterialSelected(long materialId);
    }

    private static class GotoCenterViewHolder extends ItemViewHolder {
        /**
         * Shown on the "more" item unless selectedCategoryIndex is 0.
         */
        ImageView newBadge;

        GotoCenterViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView, listener);
        }
    }

    private static class MaterialViewHolder extends ItemViewHolder {
        /**
         * These fields are set only for view type 3; the manage holder leaves them null, which is
         * why onBindItem returns early for type 2.
         */
        CircleProgressBar downloadProgress;
        // 以下属性仅在非Category Manage下才会有用
        ImageView statusBar;
        ImageView selectedIndicator;
        View downloadAvailable;
        SubViewAnimator downloadUiWrapper;
        ImageView penIcon;

        MaterialViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView, listener);
        }
    }

    private final class MagicPenAdapter extends SubCategoryAdapter {

        /**
         * Reads the selection from the presenter: a repeated click on a usable pen selects it
         * again, and a first click on a color-adjustable pen asks the host for color adjustment.
         */
        private View.OnClickListener itemClickListener = new MaterialItemClickListener() {
            @Override
            public boolean shouldHandleClick(View view) {
                return true;
            }

            @Override
            public void onItemClickHandled(View view, int position, MaterialAdapter adapter, boolean isClickedAgain) {
                MagicPen pen = (MagicPen) getPresenter().getSelectedMaterial();
                if (pen == null) {
                    return;
                }
                // Remembered even when nothing is reported, so a later deferred report in
                // onAnimationEnd uses this pen.
                selectedMaterial = pen;
                if (isClickedAgain) {
                    if (!pen.isOnline() || (pen.getDownloadStatus() == 2)) {
                        selectMaterial(pen);
                    }
                } else if (pen.isColorAdjustable() && listener != null) {
                    listener.onColorAdjustRequested(pen.getMaterialId());
                }
            }
        };

        MagicPenAdapter(SubCategoryEntity data, int initialSelectedIndex) {
            super(data, initialSelectedIndex);
        }

        /**
         * Type 3 builds a pen item and type 2 the manage item; any other type builds the "more"
         * item, and getItemViewType produces that only as 4 for position 0.
         */
        public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            MaterialViewHolder holder;
            if (viewType == 3) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.meitu_magic_brush__material_item_view, parent, false);
                view.setBackgroundDrawable(null);
                holder = new MaterialViewHolder(view, itemClickListener);
                holder.selectedIndicator = (ImageView) view.findViewById(R.id.view_selected);
                holder.penIcon = (ImageView) view.findViewById(R.id.iv_magic_pen_icon);
                // The default thumbnail sits as background behind whatever loadPenPreview draws
                // into the icon.
                holder.penIcon.setBackgroundDrawable(defaultThumb);
                holder.downloadProgress = (CircleProgressBar) view.findViewById(R.id.download_progress_view);
                holder.downloadProgress.setSurroundingPathColor(Color.parseColor("#FD4965"));
                holder.downloadProgress.setSurroundingPathType(2);
                holder.downloadAvailable = view.findViewById(R.id.iv_download_available);
                holder.statusBar = (ImageView) view.findViewById(R.id.iv_status_bar);

                // Groups the download icon and the progress ring, so onBindItem can show one of
                // them, or neither, through selectSubView.
                holder.downloadUiWrapper = new SubViewAnimator(holder.toString());
                holder.downloadUiWrapper.wrapUi(R.id.iv_download_available, holder.downloadAvailable)
                        .wrapUi(R.id.download_progress_view, holder.downloadProgress);

                return holder;
            }

            //管理
            else if (viewType == 2) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.meitu_magic_brush__material_manage, parent, false);
                holder = new MaterialViewHolder(view, itemClickListener);
                return holder;
            }
            // 更多
            else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.meitu_magic_brush__goto_material_center, parent, false);
                GotoCenterViewHolder newHolder = new GotoCenterViewHolder(view, itemClickListener);
                newHolder.newBadge = (ImageView) view.findViewById(R.id.has_new_materials);
                return newHolder;
            }
        }

        @Override
        public void onBindItem(ItemViewHolder holder, int position) {
            super.onBindItem(holder, position);
            if (holder.itemView != null) {
                // Every item view is tagged with its adapter position, including the "more" and
                // manage items.
                holder.itemView.setTag(position);
            }
            if (this.getItemViewType(position) == 2) {
                return;
            }

            if (this.getItemViewType(position) == 4) {
                GotoCenterViewHolder vHolder = (GotoCenterViewHolder) holder;
                vHolder.newBadge.setVisibility(selectedCategoryIndex == 0 ? View.INVISIBLE : View.VISIBLE);
                return;
            }

            MaterialViewHolder vHolder = (MaterialViewHolder) holder;
            // Pens are indexed by position minus the header count; for example, with a header
            // count of 1, position 1 is the first pen.
            MagicPen pen = (MagicPen) getMaterials().get(position - getHeaderCount());
            if (vHolder.itemView != null) {
                vHolder.itemView.setTag(R.id.tag_material_show_materialid, pen.getMaterialId());
            }
            if (position == getSelectedPosition()) {
                vHolder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                vHolder.selectedIndicator.setVisibility(View.INVISIBLE);
            }

            boolean shouldShowStatus = false;
            // Status badge: type 0 shows none, type 1 shows the new badge only when the pen is
            // new, type 2 always shows the limit badge, and any other type shows none.
            if (position != 0) {
                switch (pen.getMaterialType()) {
                    case 0: {
                        shouldShowStatus = false;
                        break;
                    }
                    case 1: {
                        if (pen.isNew()) {
                            vHolder.statusBar.setBackgroundResource(R.drawable.material_new);
                            shouldShowStatus = true;
                        }
                        break;
                    }
                    case 2: {
                        vHolder.statusBar.setBackgroundResource(R.drawable.material_limit);
                        shouldShowStatus = true;
                        break;
                    }
                }
            }

            if (shouldShowStatus) {
                vHolder.statusBar.setVisibility(View.VISIBLE);
            } else {
                vHolder.statusBar.setVisibility(View.GONE);
            }

            // An online pen not yet at status 2 shows the download icon for status -1, 0 or 3, or
            // the progress ring with its current progress for status 1; any other status leaves
            // the wrapper as it was. Downloaded and built-in pens show neither.
            if (pen.isOnline() && pen.getDownloadStatus() != 2) {
                switch (pen.getDownloadStatus()) {
                    case -1:
                    case 0:
                    case 3: {
                        vHolder.downloadUiWrapper.selectSubView(vHolder.downloadAvailable);
                        break;
                    }
                    case 1: {
                        vHolder.downloadProgress.setProgress(pen.getDownloadProgress());
                        vHolder.downloadUiWrapper.selectSubView(vHolder.downloadProgress);
                        break;
                    }
                }
            } else {
                vHolder.downloadUiWrapper.selectSubView(null);
            }

            loadPenPreview(vHolder.penIcon, pen);
        }

        @Override
        public int getItemCount() {
            // Adds the "more" item at position 0 and the manage item at the end; for example, if
            // super reports 3, the count is 5, positions 0 and 4 are the extra items and 1 to 3
            // are pens.
            return super.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            //第一个为更多按钮
            if (position == 0) {
                return 4;
            }
            //最后一个为管理
            else if (position == getItemCount() - 1) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Delegates so every holder is built by onCreateItemViewHolder.
            return onCreateItemViewHolder(parent, viewType);
        }
    }
}
