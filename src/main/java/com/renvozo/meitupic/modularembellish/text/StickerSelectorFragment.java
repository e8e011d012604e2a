/*
 * Shows stickers in a two-row horizontal grid, reports the one the user picks to the host activity
 * through StickerFragmentListener, and opens the material center or the material manager on
 * request. The base MaterialBaseFragment builds its presenter, material checker, category handler
 * and callbacks from the create methods here. The inner StickerAdapter puts a material-center cell
 * first, then the stickers, then a manager cell. The hasNewMaterials flag and the newBadge view
 * together control the badge on the first cell. The initialized flag lets onVisibilityChanged
 * apply a default sticker only once. The listener is set in onAttach and cleared in onDetach, and
 * every use of it checks for null.
 */
package com.renvozo.meitupic.modularembellish.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTGridLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.subview.SubViewAnimator;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.uxkit.util.timing.CallThrottle;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.bridge.MaterialLauncher;
import com.renvozo.meitupic.materialcenter.core.redirect.AbsRedirectModuleActivity;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.StickerEntity;
import com.renvozo.meitupic.materialcenter.core.entities.TextEntity;
import com.renvozo.meitupic.materialcenter.core.sticker.StickerImageView;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;
import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.CategoryAdapter;
import com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpCategoryListener;
import com.renvozo.meitupic.materialcenter.operations.defaults.NoOpSelectionChecker;
import com.renvozo.meitupic.modularembellish.EmbellishResources;
import com.renvozo.meitupic.modularembellish.animation.RecyclerScrollToggler;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

import java.util.List;

public class StickerSelectorFragment extends MaterialBaseFragment implements View.OnClickListener {

    /**
     * Gap in pixels, converted from 2dp once when the class loads. The item decoration adds it
     * above odd positions and below even ones, which spaces the two rows of the horizontal grid
     * apart.
     */
    private static final int itemSpacing = DensityUtils.dip2px(2f);

    /**
     * Becomes true after the first onVisibilityChanged that has an activity, and is never reset.
     * Until then, switchCategory skips the badge refresh and onVisibilityChanged keeps trying its
     * one-time default apply.
     */
    private boolean initialized = false;
    /**
     * True when onCreate got a saved-state bundle. In that case onVisibilityChanged applies the
     * default sticker even if the activity has a redirect target.
     */
    private boolean restoredFromState = false;
    /**
     * The host activity, cast in onAttach and set back to null in onDetach. Every call on it is
     * null-checked, so events that arrive after detach are simply dropped.
     */
    private StickerFragmentListener listener = null;

    /**
     * Set from the update count in onCategoryUpdated and cleared when the manager is opened.
     * updateNewBadge turns it into the badge's visibility.
     */
    private boolean hasNewMaterials = false;

    /**
     * Placeholder and error image for the Glide thumbnail loads in the adapter. It is decoded once
     * per fragment instance.
     */
    private Drawable defaultThumb;
    /**
     * The badge inside the material-center cell, captured when that cell's holder is created. It
     * is null until then, so each use checks for it.
     */
    private ImageView newBadge;

    /**
     * Reads resources from the application context because getContext() is not yet available while
     * the fragment is being constructed.
     */
    public StickerSelectorFragment() {
        Context appContext = BaseApplication.getApplication();
        defaultThumb = new BitmapDrawable(appContext.getResources(), BitmapFactory.decodeResource(appContext.getResources(), EmbellishResources.Drawable.meitu_embellish__default_thumb));
    }

    /**
     * Callbacks the host activity has to implement; onAttach throws for any context that does not
     * implement them.
     */
    public interface StickerFragmentListener {
        void onOpenMaterialCenter();

        void onMaterialSelected(Fragment fragment, TextEntity material);

        void onStickerSwitch();
    }

    /**
     * Builds the fragment with arguments that turn off the subcategory list UI and auto-apply, and
     * that name the sticker sub-module as the one involved.
     */
    public static StickerSelectorFragment newInstance() {

        Bundle args = new Bundle();
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        args.putBoolean("boolean_arg_key_auto_apply", false);
        args.putLong("long_arg_key_involved_sub_module", SubModule.STICKER.getSubModuleId());

        StickerSelectorFragment fragment = new StickerSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends drawer clicks to onClick and attaches a scroll listener to the material list that
     * animates the icon and drawer views. It reads viewModel.materialRecyclerView, so it must run
     * after onCreateView has set that field.
     */
    private void setupViews(View rootView) {
        rootView.findViewById(EmbellishResources.Id.rl_drawer).setOnClickListener(this);

        new RecyclerScrollToggler.Builder(viewModel.materialRecyclerView).setFirstView(rootView.findViewById(EmbellishResources.Id.iv_icon))
                .setSecondView(rootView.findViewById(EmbellishResources.Id.rl_drawer)) //Drawer按钮
                .setDuration(300).setScale(1.0634328f)
                .setOffsetStart(6).setOffsetEnd(70).setOffsetHeight(30).build().attachScrollListener();
    }

    /**
     * Hides the fragment at once when the bundle has key_extra_is_hidden set to true. onCreate
     * passes its saved state here, so on a first creation the bundle is null and nothing happens.
     */
    private void readArguments(Bundle args) {
        if (args != null && args.getBoolean("key_extra_is_hidden", false)) {
            getFragmentManager().beginTransaction().hide(this).commit();
        }
    }

    @Nullable
    @Override
    public BaseCategoryAdapter createCategoryAdapter(List<SubCategoryEntity> list, int currentCategoryId) {
        return new CategoryAdapter(list, currentCategoryId);
    }

    /**
     * Every subcategory gets a StickerAdapter; onCategoryShown relies on this when it casts
     * viewModel.materialAdapter back to StickerAdapter.
     */
    @NonNull
    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity subCategory, int currentCategoryId) {
        return new StickerAdapter(subCategory, currentCategoryId);
    }

    /**
     * Any positive update count counts as new materials. The badge refresh is posted through
     * execute rather than done inline.
     */
    @Override
    public void onCategoryUpdated(Category category, int updateCount) {
        super.onCategoryUpdated(category, updateCount);
        hasNewMaterials = updateCount > 0;
        execute(VisibilityUpdater.create(this));
    }

    /**
     * View types are 4 for the material-center cell at position 0, 3 for a sticker, and 2 for any
     * position past the material count. With 5 materials, getItemViewType returns 4 at position 0,
     * 3 at positions 1 to 5, and 2 at position 6.
     */
    private class StickerAdapter extends MaterialAdapter<StickerViewHolder> {

        /**
         * One listener shared by every holder. Only clicks on sticker cells (type 3) go on to a
         * selection.
         */
        private View.OnClickListener itemClickListener = new MaterialItemClickListener() {
            @Override
            public void onItemClickHandled(View view, int item, MaterialAdapter adapter, boolean hasParent) {
                if (adapter == null) {
                    return;
                }

                // The material-center and manager cells are not materials, so clicks on them stop
                // here.
                if (adapter.getItemViewType(item) != 3) {
                    return;
                }

                TextEntity material;
                // The sticker to apply is read from the presenter's selection, not from the
                // clicked position. If reading it throws IndexOutOfBoundsException, the error is
                // logged and the click is dropped.
                try {
                    material = (TextEntity) getPresenter().getSelectedMaterial();
                } catch (IndexOutOfBoundsException e) {
                    Debug.e("FragmentStickerSelector", "Get sticker item index out of bounds.");
                    return;
                }
                selectMaterial(material);
            }

            @Override
            public boolean shouldHandleClick(View v) {
                // Accepts every click and leaves the filtering to the view-type check above.
                return true;
            }
        };

        StickerAdapter(SubCategoryEntity subCategory, int needFirstDataMaterialId) {
            super(subCategory, needFirstDataMaterialId);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 4;
            }

            // Stickers are shifted one place by the first cell, so the last sticker is at
            // getMaterials().size(). Any position beyond it is the manager cell.
            if (position > getMaterials().size()) {
                return 2;
            }

            return 3;
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(StickerViewHolder holder, int position) {
            onBindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // Adds two positions to the base count: one for the material-center cell and one for
            // the manager cell.
            return super.getItemCount() + 2;
        }

        /**
         * Only the default branch, used for stickers, fills in the thumbnail, tag, overlay and
         * download fields. The other two holders leave them null, and onBindItem's null checks
         * depend on that.
         */
        public StickerViewHolder createItemViewHolder(ViewGroup parent, int type) {
            switch (type) {
                case 4: {
                    View view = View.inflate(parent.getContext(), EmbellishResources.Layout.meitu_stickers__material_center, null);
                    // Keeps the badge from the header holder created most recently, so that
                    // updateNewBadge can toggle it.
                    newBadge = (ImageView) view.findViewById(EmbellishResources.Id.has_new_materials);
                    StickerViewHolder holder = new StickerViewHolder(view, itemClickListener);
                    return holder;
                }
                case 2: {
                    View convertView = View.inflate(parent.getContext(), EmbellishResources.Layout.meitu_stickers__material_manager, null);
                    return new StickerViewHolder(convertView, itemClickListener);
                }

                default: {
                    View convertView = View.inflate(parent.getContext(), EmbellishResources.Layout.meitu_stickers__material_item, null);
                    StickerViewHolder holder = new StickerViewHolder(convertView, itemClickListener);

                    holder.thumbnail = (ImageView) convertView.findViewById(EmbellishResources.Id.bubble_thumbnail_image);
                    holder.newTag = (ImageView) convertView.findViewById(EmbellishResources.Id.text_view_new);
                    holder.selectedOverlay = convertView.findViewById(EmbellishResources.Id.view_selected);
                    holder.progressBar = (CircleProgressBar) convertView.findViewById(EmbellishResources.Id.state_overlay);
                    holder.progressBar.setSurroundingPathColor(Color.parseColor("#FD4965"));
                    holder.progressBar.setSurroundingPathType(2);
                    holder.downloadIcon = convertView.findViewById(EmbellishResources.Id.download_icon);
                    // Wraps the download icon and the progress ring in one animator, so onBindItem
                    // can pick which of them to show with selectSubView.
                    holder.downloadStateHelper = new SubViewAnimator(holder.toString());
                    holder.downloadStateHelper
                            .wrapUi(EmbellishResources.Id.download_icon, holder.downloadIcon)
                            .wrapUi(EmbellishResources.Id.state_overlay, holder.progressBar);
                    return holder;
                }
            }
        }

        /**
         * Tags every item view with its position. For sticker cells it then sets the selection
         * overlay, the new or limited badge, the download state and the thumbnail, using the
         * StickerEntity at the position minus the header count.
         */
        @Override
        public void onBindItem(StickerViewHolder holder, int position) {
            super.onBindItem(holder, position);
            if (holder.itemView != null) {
                holder.itemView.setTag(position);
            }
            int itemViewType = getItemViewType(position);
            if (itemViewType == 3) {
                // Every material in this adapter must be a StickerEntity; the cast throws for
                // anything else.
                StickerEntity material = (StickerEntity) getMaterials().get(position - getHeaderCount());
                if (holder.selectedOverlay != null) {
                    // The overlay follows the item view's current selected state. INVISIBLE is
                    // used instead of GONE so the cell keeps its layout.
                    boolean selected = holder.itemView != null && holder.itemView.isSelected();
                    holder.selectedOverlay.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                }
                if (holder.itemView != null) {
                    holder.itemView.setTag(EmbellishResources.Id.tag_material_show_materialid, material.getMaterialId());
                }
                if (holder.newTag != null) {
                    boolean show;
                    if (position != 0) {
                        // Material type 1 shows the new badge only while the material is new. Type
                        // 2 always shows the limited badge. Type 0 and any other value hide the
                        // tag.
                        switch (material.getMaterialType()) {
                            case 0:
                                show = false;
                                break;
                            case 1:
                                show = material.isNew();
                                if (show) {
                                    holder.newTag.setBackgroundResource(EmbellishResources.Drawable.material_new);
                                }
                                break;
                            case 2:
                                show = true;
                                holder.newTag.setBackgroundResource(EmbellishResources.Drawable.material_limit);
                                break;
                            default:
                                show = false;
                                break;
                        }
                    } else {
                        show = false;
                    }

                    if (show) {
                        holder.newTag.setVisibility(View.VISIBLE);
                    } else {
                        holder.newTag.setVisibility(View.GONE);
                    }
                }

                // Local stickers, and online stickers with download status 2, show neither the
                // icon nor the ring. Statuses -1, 0 and 3 show the download icon. Status 1 shows
                // the ring at the current progress. Any other status leaves the earlier choice in
                // place.
                if (holder.downloadStateHelper != null && holder.progressBar != null) {
                    if (!material.isOnline() || material.getDownloadStatus() == 2) {
                        holder.downloadStateHelper.selectSubView(null);
                    } else {
                        switch (material.getDownloadStatus()) {
                            case -1:
                            case 0:
                            case 3: {
                                holder.downloadStateHelper.selectSubView(holder.downloadIcon);
                                break;
                            }
                            case 1: {
                                int progress = material.getDownloadProgress();
                                holder.progressBar.setProgress(progress);
                                holder.downloadStateHelper.selectSubView(holder.progressBar);
                                break;
                            }
                        }
                    }
                }

                if (holder.thumbnail != null) {
                    boolean needReload = false;
                    // A downloaded online sticker is reloaded from its local thumbnail only when
                    // the preview URL stored in the tag differs from the current one, or when the
                    // view has no drawable, or when its bitmap is invalid. For example, rebinding
                    // the same downloaded sticker whose bitmap is valid and whose tag matches
                    // makes no Glide call.
                    if (material.getDownloadStatus() == 2 && material.isOnline()) {
                        String materialPreviewUrl = material.getPreviewUrl();
                        if (!TextUtils.isEmpty(materialPreviewUrl)) {
                            if (!materialPreviewUrl.equals(holder.thumbnail.getTag(EmbellishResources.Id.tag_material_preview_url))) {
                                needReload = true;
                            } else {
                                Drawable thumbnailDrawable = holder.thumbnail.getDrawable();
                                if (thumbnailDrawable == null) {
                                    needReload = true;
                                } else {
                                    // Assumes the drawable already in the view is a
                                    // BitmapDrawable.
                                    Bitmap bitmap = ((BitmapDrawable) thumbnailDrawable).getBitmap();
                                    if (!BitmapHelper.isValid(bitmap)) {
                                        needReload = true;
                                    } else {
                                        needReload = false;
                                    }
                                }
                            }
                        } else {
                            // With no preview URL there is nothing to compare against, so no
                            // reload happens even if the view is empty.
                            needReload = false;
                        }
                        if (needReload) {
                            GlideHelper.withRetriever(getContext()).load(material.getThumbnailPath())
                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .placeholder(defaultThumb)
                                    .error(defaultThumb))
                                    .into(holder.thumbnail);
                        }
                    } else if (!TextUtils.isEmpty(material.getPreviewUrl()) && material.isOnline()) {
                        // Online stickers that are not yet downloaded load their preview URL,
                        // using Glide's default caching.
                        GlideHelper.withRetriever(getContext()).load(material.getPreviewUrl())
                                .apply(new RequestOptions().placeholder(defaultThumb)
                                .error(defaultThumb))
                                .into(holder.thumbnail);
                    } else if (!material.isOnline()) {
                        // Local stickers resolve their thumbnail path inside the app's assets
                        // folder.
                        GlideHelper.withRetriever(getContext()).load("file:///android_asset/" + material.getThumbnailPath())
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                                .error(defaultThumb))
                                .into(holder.thumbnail);
                    }

                    // Stores the URL used for this bind so that the next bind of a downloaded
                    // sticker can tell whether the view already shows it. Local stickers store
                    // null.
                    holder.thumbnail.setTag(EmbellishResources.Id.tag_material_preview_url, material.isOnline() ? material.getPreviewUrl() : null);
                }
            }
        }
    }

    /**
     * These fields stay null for the material-center and manager cells; only the sticker branch of
     * createItemViewHolder fills them.
     */
    private class StickerViewHolder extends ItemViewHolder {
        public ImageView thumbnail;

        View downloadIcon;
        CircleProgressBar progressBar;
        SubViewAnimator downloadStateHelper;

        ImageView newTag;
        View selectedOverlay;

        StickerViewHolder(View root, View.OnClickListener onItemClickLister) {
            super(root, onItemClickLister);
        }
    }

    /**
     * Returns false for anything that is not a TextEntity. Otherwise it clears the entity's
     * temporary user options and hands it to the listener. It returns true for any TextEntity,
     * whether or not a listener is attached.
     */
    public boolean selectMaterial(MaterialEntity material) {
        if (!(material instanceof TextEntity)) {
            return false;
        }
        TextEntity sticker = (TextEntity) material;

        sticker.resetUserOptTempParams();
        if (listener != null) {
            listener.onMaterialSelected(this, sticker);
        }

        return true;
    }

    /**
     * Passes the question to the presenter, whose isMaterialSelectable also enforces the 25-entity
     * limit.
     */
    public boolean canApply(@NonNull TextEntity entity) {
        return getPresenter().isMaterialSelectable(entity);
    }

    /**
     * Does nothing until a material-center cell has been created. When nothing is new, INVISIBLE
     * hides the badge but keeps the header's layout.
     */
    public void updateNewBadge() {
        if (newBadge != null) {
            if (!hasNewMaterials) {
                newBadge.setVisibility(View.INVISIBLE);
            } else {
                newBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public MaterialChecker createMaterialDelegate() {
        return new DefaultMaterialChecker() {
            @Override
            public boolean isReady(MaterialEntity material) {
                // Local materials are ready at once; online ones are ready only at download status
                // 2.
                return !material.isOnline() || material.getDownloadStatus() == 2;
            }

            @Override
            public boolean isDownloaded(MaterialEntity material) {
                // A downloaded material is selected right away. The result is selectMaterial's,
                // which is false only for input that is not a TextEntity.
                return selectMaterial(material);
            }
        };
    }

    @NonNull
    @Override
    public CategoryActionHandler createCategoryActionHandler() {
        return new NoOpSelectionChecker() {

            @Override
            public boolean onCategoryShown(Category category, long currentCategoryId) {
                // Opens the materials view only if at least one online sticker has download status
                // 2; otherwise it shows a toast and returns false. The scan stops at the first
                // match. With no adapter it counts as having no downloads.
                StickerAdapter adapter = (StickerAdapter) viewModel.materialAdapter;
                boolean hasDownloadedStickers = false;
                if (adapter != null) {
                    List materials = adapter.getMaterials();
                    for (int i = 0, size = materials.size(); i < size; i++) {
                        StickerEntity material = (StickerEntity) materials.get(i);
                        if (material.isOnline() && material.getDownloadStatus() == 2) {
                            hasDownloadedStickers = true;
                            break;
                        }
                    }
                }

                if (!hasDownloadedStickers) {
                    ToastUtil.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(EmbellishResources.Strings.material_manager_no_material_toast));
                    return false;
                } else {
                    Intent intent = new Intent();
                    Category stickerCategory = Category.STICKER;
                    long openSubCategoryId = stickerCategory.getCategoryId();
                    intent.putExtra("fromMaterialCenter", false);
                    intent.putExtra("typeId", openSubCategoryId);
                    intent.putExtra("key_enter_from_value_for_statistics", 65537);
                    // Launched with request code 238. onActivityResult acts only on 237, so the
                    // result of this screen does not change the list.
                    if (!MaterialLauncher.startMaterialsViewForResult(StickerSelectorFragment.this, intent, 238)) {
                        Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                    }
                    // The listener is told even when the launch failed and the toast was shown.
                    if (listener != null) {
                        listener.onOpenMaterialCenter();
                    }
                    return true;
                }
            }

            // Clears the new-materials flag and hides the badge before launching the manager. The
            // badge stays hidden until a later onCategoryUpdated reports new items.
            @Override
            public boolean onCategoryToggled(Category category, long currentCategoryId) {
                hasNewMaterials = false;

                if (newBadge != null) {
                    newBadge.setVisibility(View.INVISIBLE);
                }
                EventLogger.logEvent(AnalyticsConfig.STICKER_MORE_MATERIAL, "更多素材点击", "贴纸");
                Intent intent = new Intent();
                intent.putExtra("key_enter_from_value_for_show_type", 1);
                intent.putExtra("intent_extra_sub_module_id", SubModule.STICKER.getSubModuleId());

                intent.putExtra("typeId", Category.STICKER.getCategoryId());
                intent.putExtra("extra_title", getString(EmbellishResources.Strings.sticker_words));
                intent.putExtra("fromMaterialCenter", false);
                intent.putExtra("intent_extra_request_more_material", true);
                intent.putExtra("key_enter_from_value_for_statistics", 65537);
                // Request code 237 lets onActivityResult remove the materials that were deleted in
                // the manager.
                if (!MaterialLauncher.startMaterialManagerForResult(StickerSelectorFragment.this, intent, 237)) {
                    Toast.makeText(getContext(), "素材中心模块不存在", Toast.LENGTH_SHORT).show();
                }

                if (listener != null) {
                    listener.onOpenMaterialCenter();
                }
                return true;
            }
        };
    }

    @NonNull
    @Override
    public MaterialSelector createPresenter() {
        return new MaterialSelector(StickerSelectorFragment.this) {

            @Override
            public int getScrollOffset() {
                return 8;
            }

            @Override
            public long findSubCategoryIdOf(long categoryId) {
                return -1;
            }

            @Override
            public long getDefaultSubCategoryId() {
                return Category.STICKER.getDefaultSubCategoryId();
            }

            @Override
            public boolean isMaterialSelectable(@Nullable MaterialEntity bubble) {
                // Refuses a new selection once StickerImageView reports 25 or more text entities.
                // The limit message is skipped while CallThrottle.isTooFrequent(600) reports calls
                // coming too fast, so rapid taps do not stack it.
                int num = StickerImageView.getTextEntityNum();
                if (num >= 25) {
                    if (viewModel.messageView != null && !CallThrottle.isTooFrequent(600)) {
                        viewModel.messageView.showText(EmbellishResources.Strings.meitu_stickers__amount_limit);
                    }
                    return false;
                }

                return super.isMaterialSelectable(bubble);
            }

            @Override
            public boolean switchCategory(@NonNull Category category, boolean selectFirstBubble) {
                // If the base switch fails, false is returned. Otherwise both branches return
                // true, and the badge is refreshed only after the first visible pass.
                boolean continueProcess = super.switchCategory(category, selectFirstBubble);

                if (!continueProcess) {
                    return false;
                }

                if (initialized) {
                    updateNewBadge();
                    return true;
                } else {
                    return true;
                }
            }
        };
    }

    @NonNull
    @Override
    public MaterialActionCallbacks createCallbacks() {
        // Adds analytics events on top of the no-op listener's expand and open handlers. Each
        // handler still calls super first.
        return new NoOpCategoryListener() {

            @Override
            public void onCategoryExpanded(Category category) {
                super.onCategoryExpanded(category);
                EventLogger.logEvent(AnalyticsConfig.STICKER_BUTTON_CLICK, "按钮点击", "贴纸");
            }

            @Override
            public void onMaterialOpened(MaterialEntity material) {
                super.onMaterialOpened(material);
                EventLogger.logEvent(AnalyticsConfig.MATERIAL_DOWNLOAD_ENTRY,"下载入口","单个素材选择栏");
            }
        };
    }

    /**
     * The body runs once: on the first call that finds an activity. A fresh start in a redirect
     * activity that has a target skips the apply; every other case applies the presenter's current
     * selection. For example, a fragment restored from saved state always applies, whatever the
     * activity.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        Activity activity = getSafeActivity();
        if (activity == null) {
            return;
        }

        if (initialized) {
            return;
        }
        boolean firstTime = !restoredFromState && activity instanceof AbsRedirectModuleActivity && ((AbsRedirectModuleActivity) activity).hasRedirectTarget();
        if (!firstTime && listener != null) {
            TextEntity defaultMaterial = (TextEntity) getPresenter().getSelectedMaterial();
            if (defaultMaterial != null) {
                // The apply is posted through TextEntityApplier, which calls selectMaterial when
                // it runs. A null selection is not posted.
                execute(TextEntityApplier.create(this, defaultMaterial));
            }
        }
        // Set even when nothing was applied, so later visibility changes never retry.
        initialized = true;
    }

    /**
     * Throws a ClassCastException naming the host class if the host does not implement
     * StickerFragmentListener, so a wrong host fails at attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (StickerFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " should implement interface OnStickerFragmentListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores a click that comes within ClickThrottle's 500 window of the previous one.
        if (ClickThrottle.isFastClickWithin(500)) {
            return;
        }
        int id = view.getId();
        if (id == EmbellishResources.Id.rl_drawer) {
            // The drawer opens the material manager through the category handler. The
            // CAMERA_STICKER arguments passed here are not read by the onCategoryToggled defined
            // above.
            getCategoryActionHandler().onCategoryToggled(Category.CAMERA_STICKER, Category.CAMERA_STICKER.getDefaultSubCategoryId());
        } else if (id == EmbellishResources.Id.sticker_fragment_switch) {
            if (listener != null) {
                listener.onStickerSwitch();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从素材管理返回(237):列表中去掉其中删除的素材
        if (requestCode == 237 && resultCode == Activity.RESULT_OK) {
            getDataManager().removeMaterials(data.getStringArrayListExtra("INTENT_EXTRA_DELETED_MATERIAL_IDS"));
        }
    }

    /**
     * Records whether state was restored and runs readArguments before the base onCreate, so
     * restoredFromState and any hide transaction are already set up when the base onCreate runs.
     */
    @Override
    public void onCreate(Bundle state) {
        restoredFromState = state != null;
        readArguments(state);
        super.onCreate(state);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(EmbellishResources.Layout.meitu_stickers__fragment_sticker_selector, container, false);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(EmbellishResources.Id.thumb_horizontal_listview);
        // Has to be stored before setupViews, which builds the scroll toggler on
        // viewModel.materialRecyclerView.
        viewModel.materialRecyclerView = recyclerView;
        recyclerView.setItemViewCacheSize(1);
        recyclerView.setSaveEnabled(false);
        // Two spans in horizontal orientation give two rows that scroll sideways.
        MTGridLayoutManager gridLayoutManager = new MTGridLayoutManager(getActivity(), 2, LinearLayoutManager.HORIZONTAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The material-center cell at 0 and the manager cell at materials.size()+1 take
                // both spans, so each fills a whole column. Every sticker takes one span. With 5
                // materials, positions 0 and 6 are full height.
                return position == viewModel.materialAdapter.getMaterials().size() + 1 || position == 0 ? 2 : 1;
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // The first and last items, the two full-height cells, get no spacing.
                if (position == 0 || position == state.getItemCount() - 1) {
                    return;
                }

                // 横向排列，要给上下加间隔
                if (position % 2 != 0) {
                    outRect.top = itemSpacing;
                } else {
                    outRect.bottom = itemSpacing;
                }
            }
        });
        // Turns off change animations so that a cell rebound by notifyItemChanged is redrawn in
        // place, without the default cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // The layout manager is set after the span lookup and decoration are in place; the span
        // lookup reads viewModel.materialAdapter when it runs.
        recyclerView.setLayoutManager(gridLayoutManager);
        contentView.findViewById(EmbellishResources.Id.sticker_fragment_switch).setOnClickListener(this);
        setupViews(contentView);
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The base detach runs first, and the listener is cleared afterwards, so tasks posted
        // later find it null and skip their callbacks.
        Debug.d("FragmentStickerSelector", "onDetach");
        super.onDetach();
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshes the badge each time the fragment is shown again, picking up any
        // onCategoryUpdated that came while it was hidden.
        if (!hidden) {
            updateNewBadge();
        }
    }
}
