/*
 * Shows frame materials in a horizontal list with a header cell that carries a new-material badge
 * and a trailing footer cell, and turns taps into calls on a FramePreviewController. FrameAdapter
 * builds and binds the three cell types, choosing thumbnail sources and download indicators per
 * entity, while its click listener forwards the presenter's selection to onMaterialClicked.
 * newCounts holds a per-category count that onCreate seeds with zero, onCategoryUpdated overwrites
 * and onCategoryToggled resets, and both refreshBadge and the header bind read it to show or hide
 * the badge. The action handler opens the material manager or the materials view for the current
 * category, and the drawer toggle wired in onCreateView reaches the same toggle path through
 * RefreshClickListener. setCallback must be called before taps can reach the preview, since each
 * callback use here is null-checked and skipped otherwise.
 */
package com.renvozo.meitupic.modularembellish.frame;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.analytics.EventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.subview.SubViewAnimator;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.bridge.MaterialLauncher;
import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.CategoryAdapter;
import com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpCategoryListener;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpSelectionChecker;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.PatchedWorldEntity;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.meitupic.modularembellish.animation.RecyclerScrollToggler;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

import java.util.List;

public class FrameSelectorFragment extends MaterialBaseFragment {

    /**
     * Keyed by category id; a value above zero makes the header badge visible. A category never
     * put here reads as null, which refreshBadge treats as hidden.
     */
    private final LongSparseArray<Integer> newCounts = new LongSparseArray();

    /**
     * Badge view of the most recently created header holder, null until a header is first created;
     * kept so the badge can change without rebinding the list.
     */
    private View newBadge;

    /**
     * Shows the badge only for a positive count of the presenter's current category; runs from
     * RefreshBadgeTask and after a successful category switch in the presenter.
     */
    final void refreshBadge() {
        Integer count = newCounts.get(getPresenter().getCategory().getCategoryId());
        if (newBadge != null) {
            newBadge.setVisibility(count != null && count > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Header holders fill only newBadge, footer holders fill no field, and material holders fill
     * every field but newBadge, so binding null-checks each field before use.
     */
    private static class FrameViewHolder extends ItemViewHolder {

        ImageView selectedIcon;
        ImageView frameIcon;
        CircleProgressBar progressView;
        ImageView colorChooser;
        View downloadAvailableIcon;
        SubViewAnimator downloadWrapper;
        ImageView statusBar;
        ImageView newBadge;

        FrameViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView, listener);
        }
    }

    private class FrameAdapter extends MaterialAdapter<FrameViewHolder> {

        /**
         * Shared by every holder this adapter creates, whatever its view type.
         */
        private View.OnClickListener clickListener = new MaterialItemClickListener() {
            @Override
            public void onItemClickHandled(@Nullable View v, int position, MaterialAdapter adapter,
                    boolean changed) {
                // Header and footer clicks stop here, as does any click with no adapter.
                if (adapter == null || adapter.getItemViewType(position) != TYPE_MATERIAL) {
                    return;
                }
                // The entity comes from the presenter's selected material, not from the item at
                // the clicked position.
                PatchedWorldEntity entity = (PatchedWorldEntity) getPresenter().getSelectedMaterial();
                // An online entity is acted on only at download status 2, the same condition
                // isReady uses; a null selection or any other online entity is ignored.
                if (entity == null || (entity.isOnline() && entity.getDownloadStatus() != 2)) {
                    return;
                }
                // When changed is true the entity goes to onMaterialClicked; otherwise the preview
                // controller is told to reset its patch view.
                if (changed) {
                    onMaterialClicked(entity);
                } else if (callback != null) {
                    callback.resetPatchView();
                }
            }

            @Override
            public boolean shouldHandleClick(View v) {
                // Clicks are dropped while callback.isApplying() is true; with no callback set,
                // every click is handled.
                return !(callback != null && callback.isApplying());
            }
        };

        FrameAdapter(SubCategoryEntity candidate, int selectIndex) {
            super(candidate, selectIndex);
        }

        /**
         * Inflates one of three layouts by view type; only the header holder registers a badge,
         * and the material holder wires its download views.
         */
        public FrameViewHolder createHolder(ViewGroup parent, int type) {
            if (type == TYPE_HEADER) {
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.meitu_frames__goto_materialcenter, parent, false);
                FrameViewHolder holder = new FrameViewHolder(view, clickListener);
                holder.newBadge = (ImageView) view.findViewById(R.id.has_new_materials);
                // Each new header holder replaces the badge reference, so only the latest header's
                // badge is changed from outside onBindItem.
                newBadge = holder.newBadge;
                return holder;
            }
            if (type == TYPE_FOOTER) {
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.meitu_frames__material_manage, parent, false);
                FrameViewHolder holder = new FrameViewHolder(view, clickListener);
                return holder;
            }

            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.meitu_frames__material_item, parent, false);
            FrameViewHolder holder = new FrameViewHolder(view, clickListener);
            holder.selectedIcon = (ImageView) view.findViewById(R.id.view_selected);
            holder.frameIcon = (ImageView) view.findViewById(R.id.iv_frame_icon);
            holder.progressView = (CircleProgressBar) view.findViewById(R.id.download_progress_view);
            // The progress ring gets a fixed path color and path type 2 once, at creation, so
            // binding only sets its progress.
            holder.progressView.setSurroundingPathColor(Color.parseColor("#FD4965"));
            holder.progressView.setSurroundingPathType(2);
            holder.downloadAvailableIcon = view.findViewById(R.id.iv_download_available);
            holder.statusBar = (ImageView) view.findViewById(R.id.iv_status_bar);
            holder.colorChooser = (ImageView) view.findViewById(R.id.iv_color_chooser);
            // The wrapper is named after the holder and groups the download icon and progress
            // ring, so onBindItem can select one of them, or pass null, per download state.
            holder.downloadWrapper = new SubViewAnimator(holder.toString());
            holder.downloadWrapper
                    .wrapUi(R.id.iv_download_available, holder.downloadAvailableIcon)
                    .wrapUi(R.id.download_progress_view, holder.progressView);
            return holder;
        }

        @Override
        public void onBindItem(FrameViewHolder holder, int position) {
            super.onBindItem(holder, position);
            if (holder.itemView != null) {
                // The adapter position is stored as the view's tag for every cell type, header and
                // footer included.
                holder.itemView.setTag(position);
            }
            if (getItemViewType(position) == TYPE_FOOTER) {
                return;
            }
            if (getItemViewType(position) == TYPE_HEADER) {
                if (holder.newBadge != null) {
                    Integer newCount = newCounts.get(getPresenter().getCategory().getCategoryId());
                    // The header uses the same count as refreshBadge, so a rebind after
                    // onCategoryUpdated shows the current value.
                    holder.newBadge.setVisibility(newCount > 0 ? View.VISIBLE : View.INVISIBLE);
                }
                return;
            }

            // Material cells are offset by the header count; with one header, position 1 binds
            // item 0 and position 3 binds item 2.
            PatchedWorldEntity entity = (PatchedWorldEntity) getItems().get(position - getHeaderCount());
            if (holder.itemView != null) {
                // The material id goes under its own tag key, apart from the position tag set
                // above.
                holder.itemView.setTag(R.id.tag_material_show_materialid, entity.getMaterialId());
            }
            if (holder.selectedIcon != null) {
                // The check mark mirrors the item view's selected state on every bind, so a
                // recycled cell drops an earlier selection mark.
                if (holder.itemView != null && holder.itemView.isSelected()) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                }
            }
            if (holder.colorChooser != null) {
                // Only material id 10099000 gets the color chooser icon; every other material
                // clears the drawable and hides the view, so a recycled cell does not keep the
                // icon.
                if (entity.getMaterialId() == 10099000L) {
                    holder.colorChooser.setImageResource(R.drawable.meitu_embellish__ic_color_chooser);
                    holder.colorChooser.setVisibility(View.VISIBLE);
                } else {
                    holder.colorChooser.setImageDrawable(null);
                    holder.colorChooser.setVisibility(View.INVISIBLE);
                }
            }
            if (holder.statusBar != null) {
                boolean show = false;
                if (position != 0) {
                    // Type 1 shows the new badge only when the entity is new, type 2 always shows
                    // the limit badge, and type 0 or any other type hides the bar with GONE so it
                    // takes no space.
                    switch (entity.getMaterialType()) {
                        case 0:
                            show = false;
                            break;
                        case 1:
                            if (entity.isNew()) {
                                holder.statusBar.setBackgroundResource(R.drawable.material_new);
                                show = true;
                            } else {
                                show = false;
                            }
                            break;
                        case 2:
                            holder.statusBar.setBackgroundResource(R.drawable.material_limit);
                            show = true;
                            break;
                    }
                }
                if (show) {
                    holder.statusBar.setVisibility(View.VISIBLE);
                } else {
                    holder.statusBar.setVisibility(View.GONE);
                }
            }
            if (holder.downloadWrapper != null && holder.progressView != null) {
                // Local entities and online entities at status 2 select neither download view;
                // statuses -1, 0 and 3 show the download icon, 1 shows the ring with the current
                // progress, and any other status leaves what the recycled holder last selected.
                if (!entity.isOnline() || (entity.getDownloadStatus() == 2)) {
                    holder.downloadWrapper.selectSubView(null);
                } else {
                    switch (entity.getDownloadStatus()) {
                        case -1:
                        case 0:
                        case 3:
                            holder.downloadWrapper.selectSubView(holder.downloadAvailableIcon);
                            break;
                        case 1:
                            holder.progressView.setProgress(entity.getDownloadProgress());
                            holder.downloadWrapper.selectSubView(holder.progressView);
                            break;
                    }
                }
            }
            if (holder.frameIcon != null) {
                loadPreview(holder.frameIcon, entity);
            }
        }

        @Override
        public int getItemCount() {
            // Two slots are added for the header and footer; three materials give a count of five,
            // with the header at 0, materials at 1 to 3 and the footer at 4.
            return super.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            final int typeHeader = TYPE_HEADER;
            // Position 0 is always the header and the last position always the footer, so even an
            // empty material list has both cells.
            if (position == 0) {
                return typeHeader;
            }
            final int typeFooter = TYPE_FOOTER;
            if (position == getItemCount() - 1) {
                return typeFooter;
            }

            return TYPE_MATERIAL;
        }

        /**
         * RecyclerView's bind call is routed to onBindItem and its create call below to
         * createHolder, so both paths share one implementation.
         */
        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            onBindItem(holder, position);
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Compared by getItemViewType, createHolder, onBindItem and the click listener; the three
         * values differ so each position maps to one layout.
         */
        static final int TYPE_HEADER = 4;

        static final int TYPE_FOOTER = 2;

        static final int TYPE_MATERIAL = 3;

    }

    @NonNull
    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity candidate, int
            selectIndex) {
        return new FrameAdapter(candidate, selectIndex);
    }

    @Nullable
    @Override
    public BaseCategoryAdapter createCategoryAdapter(List<SubCategoryEntity> entities, int selectIndex) {
        return new CategoryAdapter(entities, selectIndex);
    }

    /**
     * Decoded once, when the fragment is constructed, from application resources; used as error
     * image by every request in loadPreview and as placeholder by the network and thumbnail-path
     * requests.
     */
    private final Drawable placeholderDrawable =
            new BitmapDrawable(
                    BaseApplication.getApplication().getResources(),
                    BitmapFactory
                            .decodeResource(BaseApplication
                                            .getApplication()
                                            .getResources(),
                                    R.drawable.meitu_frames__frame_default_thumb)
            );

    /**
     * Picks the image source from online state and download status, then records the preview URL
     * tag that the next call compares against.
     */
    public void loadPreview(ImageView frameIcon, PatchedWorldEntity entity) {
        boolean needPreview = false;
        // This branch covers local entities and online entities not yet at download status 2.
        if (entity.getDownloadStatus() != 2 || !entity.isOnline()) {
            // Online entities with a preview URL load it from the network; an online entity
            // without a URL loads nothing and keeps whatever image the view already had.
            if (!TextUtils.isEmpty(entity.getPreviewUrl()) && entity.isOnline()) {
                GlideHelper
                        .withRetriever(getContext())
                        .load(entity.getPreviewUrl())
                        .apply(new RequestOptions().placeholder(placeholderDrawable)
                        .error(placeholderDrawable))
                        .into(frameIcon);
            } else {
                // Local entities load their thumbnail from the app's assets folder with disk
                // caching off.
                if (!entity.isOnline()) {
                    GlideHelper
                            .withRetriever(getContext())
                            .load("file:///android_asset/" + entity.getThumbnailPath())
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                            .error(placeholderDrawable))
                            .into(frameIcon);
                }
            }
        } else {
            // Online entities at status 2 reload from the thumbnail path only if the URL differs
            // from the tagged one, the view has no drawable, or its bitmap fails
            // BitmapHelper.isValid; a rebind of the same entity with an intact bitmap starts no
            // request, and an empty URL never reloads.
            String url = entity.getPreviewUrl();
            if (!TextUtils.isEmpty(url)) {
                if (!url.equals(frameIcon.getTag(R.id.tag_material_preview_url))) {
                    needPreview = true;
                } else {
                    Drawable drawable = frameIcon.getDrawable();
                    if (drawable == null) {
                        needPreview = true;
                    } else if (!BitmapHelper.isValid(((BitmapDrawable) drawable).getBitmap())) {
                        needPreview = true;
                    }
                }
            }

            if (needPreview) {
                GlideHelper
                        .withRetriever(getContext())
                        .load(entity.getThumbnailPath())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(placeholderDrawable)
                        .error(placeholderDrawable))
                        .into(frameIcon);
            }
        }
        // The URL tag is recorded for online items and cleared for local ones, and the reload check
        // above compares against it.
        frameIcon.setTag(R.id.tag_material_preview_url, entity.isOnline() ? entity.getPreviewUrl() : null);
    }

    @Override
    public void onCategoryUpdated(Category category, int size) {
        super.onCategoryUpdated(category, size);
        newCounts.put(category.getCategoryId(), size);
        if (getPresenter().getCategory().equals(category)) {
            execute(RefreshBadgeTask.create(this));
        }
    }

    /**
     * Preview controller that receives applied entities and color chooser calls; null until
     * setCallback runs.
     */
    private FramePreviewController callback;

    public void setCallback(FramePreviewController callback) {
        this.callback = callback;
    }

    /**
     * Returns true for any PatchedWorldEntity after logging, whether or not a callback is set; a
     * null entity hides the color chooser and applies the pending entity, and other types return
     * false with no effect.
     */
    public boolean onMaterialClicked(MaterialEntity materialEntity) {
        if (materialEntity instanceof PatchedWorldEntity) {
            PatchedWorldEntity mMaterialEntity = (PatchedWorldEntity) materialEntity;
            if (callback != null) {
                // Material id 10099000 applies its color first and shows the color chooser; every
                // other frame hides the chooser before the delayed apply.
                if (materialEntity.getMaterialId() == 10099000L) {
                    callback.applyColorToEntity(mMaterialEntity);
                    callback.animateColorChooser(true);
                } else {
                    callback.animateColorChooser(false);
                }
                callback.applyEntityDelayed(mMaterialEntity);
            }
            EventLogger.logEvent(AnalyticsConfig.FRAME_MATERIAL_CLICK, "素材ID",
                    String.valueOf(materialEntity.getMaterialId()));
            return true;
        }
        if (materialEntity == null) {
            if (callback != null) {
                callback.hideColorChooser();
                callback.applyPendingEntity();
            }
        }
        return false;
    }

    @NonNull
    @Override
    public MaterialChecker createMaterialDelegate() {
        // Readiness and the downloaded check both use frame-specific rules in place of the
        // defaults.
        return new DefaultMaterialChecker() {
            @Override
            public boolean isReady(MaterialEntity entity) {
                // Ready means local, or online at download status 2.
                return !entity.isOnline() || entity.getDownloadStatus() == 2;
            }

            @Override
            public boolean isDownloaded(MaterialEntity entity) {
                // The downloaded check runs the full click handling, so it applies the entity,
                // logs the event and returns true only for PatchedWorldEntity instances.
                return onMaterialClicked(entity);
            }
        };
    }

    @NonNull
    @Override
    public MaterialSelector createPresenter() {
        return new MaterialSelector(this) {
            @Override
            public long getDefaultSubCategoryId() {
                // Every frame category starts from the poster category's default sub category.
                return Category.FRAME_POSTER.getDefaultSubCategoryId();
            }

            @Override
            public long findSubCategoryIdOf(long materialId) {
                // No material is mapped back to a sub category; -1 is returned for every id.
                return -1;
            }

            @Override
            public boolean switchCategory(@NonNull final Category category, boolean forceClear) {
                // The badge is refreshed only when the base switch succeeds, and false is returned
                // in both cases.
                if (super.switchCategory(category, forceClear)) {
                    refreshBadge();
                }
                return false;
            }
        };
    }

    @NonNull
    @Override
    public CategoryActionHandler createCategoryActionHandler() {
        return new NoOpSelectionChecker() {
            @Override
            public boolean onCategoryShown(Category category, long subCategoryId) {
                // Without an attached activity nothing opens and false is returned.
                if (getSafeActivity() == null) {
                    return false;
                }
                boolean downloaded = false;

                // Scans the list's current adapter for at least one online entity at status 2; if
                // none is found the no-material toast is shown and false is returned without
                // opening the manager.
                MaterialAdapter adapter = (MaterialAdapter) viewModel.materialRecyclerView.getAdapter();
                if (adapter != null && adapter.getItems() != null) {
                    for (PatchedWorldEntity entity : (List<PatchedWorldEntity>) adapter.getItems()) {
                        if (entity.isOnline() && entity.getDownloadStatus() == 2) {
                            downloaded = true;
                            break;
                        }
                    }
                }
                if (!downloaded) {
                    ToastUtil.show(
                            BaseApplication.getApplication(),
                            BaseApplication
                                    .getApplication()
                                    .getResources()
                                    .getString(R.string.material_manager_no_material_toast));
                    return false;
                }
                Intent intent = new Intent();
                Category cur = getPresenter().getCategory();
                long typeId = 0;
                // Only the three frame categories map to a type id; any other category leaves it
                // at 0, launches nothing and still returns true.
                switch (cur) {
                    case FRAME_POSTER:
                        typeId = Category.FRAME_POSTER.getCategoryId();
                        break;
                    case FRAME_SIMPLE:
                        typeId = Category.FRAME_SIMPLE.getCategoryId();
                        break;
                    case FRAME_COLOR:
                        typeId = Category.FRAME_COLOR.getCategoryId();
                        break;
                }
                if (typeId > 0) {
                    intent.putExtra("fromMaterialCenter", false);
                    intent.putExtra("typeId", typeId);
                    intent.putExtra("key_enter_from_value_for_statistics", 65537);
                    // Request code 238 marks the manager result; if the launcher cannot start it,
                    // a short toast is shown.
                    if (!MaterialLauncher
                            .startMaterialManagerForResult(
                                    FrameSelectorFragment.this,
                                    intent,
                                    238)) {
                        Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }

            @Override
            public boolean onCategoryToggled(Category category, long newSubCategoryId) {
                String statLable = null;
                int index = 0;
                Category cur = getPresenter().getCategory();
                // Each frame category gets a statistics label and tab index 0, 1 or 2; an
                // unmatched category logs nothing and opens tab 0.
                switch (cur) {
                    case FRAME_POSTER:
                        statLable = "海报边框";
                        index = 0;
                        break;
                    case FRAME_SIMPLE:
                        statLable = "简单边框";
                        index = 1;
                        break;
                    case FRAME_COLOR:
                        statLable = "炫彩边框";
                        index = 2;
                        break;
                }
                if (statLable != null) {
                    EventLogger.logEvent(
                            AnalyticsConfig.FRAME_MORE_MATERIAL,
                            "更多素材点击",
                            statLable);
                }

                if (getSafeActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("intent_extra_sub_module_id", SubModule.FRAME.getSubModuleId());
                    intent.putExtra("tabbarSelected", index);
                    intent.putExtra("source", false);
                    intent.putExtra("intent_extra_request_more_material", true);
                    intent.putExtra("key_enter_from_value_for_statistics", 65537);
                    intent.putExtra("key_enter_from_value_for_show_type", 1);
                    // Request code 237 marks the materials view result, with the same fallback
                    // toast as the manager launch.
                    if (!MaterialLauncher
                            .startMaterialsViewForResult(
                                    FrameSelectorFragment.this,
                                    intent,
                                    237)) {
                        Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                    }
                    // 点击更多素材，默认隐藏
                    newCounts.put(cur.getCategoryId(), 0);
                    // The stored count and the badge view are cleared together, so a later
                    // refreshBadge or header rebind keeps the badge hidden until onCategoryUpdated
                    // sets a positive count.
                    if (newBadge != null) {
                        newBadge.setVisibility(View.INVISIBLE);
                    }
                }
                return true;
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds zero for each sub category type, so lookups for those categories return 0 rather
        // than null; skipped when subModule is null.
        if (subModule != null) {
            for (Category category : subModule.getSubCategoryTypes()) {
                if (category != null) {
                    newCounts.put(category.getCategoryId(), 0);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.meitu_frames__fragment_frame_selector, container, false);
        RecyclerView frameList = (RecyclerView) view.findViewById(R.id.frame_list_view);
        // Published to viewModel so onCategoryShown can read the list's adapter later.
        viewModel.materialRecyclerView = frameList;
        frameList.setItemViewCacheSize(1);
        //阻止局部更新
        if (frameList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) frameList.getItemAnimator())
                    .setSupportsChangeAnimations(false);
        }
        // Horizontal list using the library layout manager with scroll speed 500.
        MTLinearLayoutManager linearLayoutManager = new MTLinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setScrollSpeed(500f);
        frameList.setLayoutManager(linearLayoutManager);
        View toggler = view.findViewById(R.id.rl_drawer);
        // Tapping the drawer toggle goes through RefreshClickListener to onCategoryToggled for the
        // current category.
        toggler.setOnClickListener(RefreshClickListener.create(this));
        // Builds the scroll toggler over the list with the icon as first view and the drawer
        // toggle as second, then attaches it so it follows list scrolling.
        new RecyclerScrollToggler.Builder(frameList)
                .setFirstView(view.findViewById(R.id.iv_icon))
                .setSecondView(toggler)
                .setDuration(300)
                .setScale(1.5f)
                .setOffsetStart(6)
                .setOffsetEnd(80)
                .setOffsetHeight(30)
                .build()
                .attachScrollListener();
        return view;
    }

    @NonNull
    @Override
    public MaterialActionCallbacks createCallbacks() {
        // Both callbacks run the default behavior first and then log a statistics event.
        return new NoOpCategoryListener() {
            @Override
            public void onMaterialOpened(MaterialEntity target) {
                super.onMaterialOpened(target);
                EventLogger.logEvent(
                        AnalyticsConfig.MATERIAL_DOWNLOAD_ENTRY,
                        "下载入口",
                        "单个素材选择栏");
            }

            @Override
            public void onCategoryExpanded(Category target) {
                super.onCategoryExpanded(target);
                String statLable = null;
                // Category ids 1009, 1001 and 1002 get labels; any other id logs with a null
                // label.
                switch ((int) target.getCategoryId()) {
                    case 1009:
                        statLable = "海报边框";
                        break;
                    case 1001:
                        statLable = "简单边框";
                        break;
                    case 1002:
                        statLable = "炫彩边框";
                        break;
                }
                EventLogger.logEvent(
                        AnalyticsConfig.FRAME_CATEGORY_CLICK,
                        "按钮点击",
                        statLable);
            }
        };
    }
}
