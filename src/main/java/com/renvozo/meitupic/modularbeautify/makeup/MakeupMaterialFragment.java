/*
 * Horizontal picker for makeup materials in the mouth, eyebrow and eye categories, built on the
 * material-center fragment framework. The fragment supplies its own presenter, material checker
 * and per-sub-category adapter. The adapter binds each item with category colors, selection marks,
 * download state and a preview image. Its click listener turns taps into MakeupListener callbacks.
 * Repeated taps on the already-selected eyebrow material move colorIndex through five colors, and
 * that one index picks both the RGB triple sent to the listener and the color resource painted on
 * the selected item. Visibility changes push each category's selected position to the listener,
 * and selecting a material opens the editor.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.uxkit.util.subview.SubViewAnimator;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.widget.mbp.MaterialProgressBar;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.MakeupEntity;
import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialEditorLauncher;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.modularbeautify.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 美妆素材选择界面.
 */
public class MakeupMaterialFragment extends MaterialBaseFragment {

    /**
     * Receives selection, color and refresh events through setListener. It must be set before
     * items can be tapped, because the click handler calls it directly.
     */
    MakeupListener listener;

    /**
     * Color resources for the selected eyebrow item, indexed by colorIndex. They keep the same
     * length and order as colorRgbs, so one index selects both.
     */
    private int[] eyeColorIds =
            {R.color.meitu_makeup__eye_color_1, R.color.meitu_makeup__eye_color_2,
                    R.color.meitu_makeup__eye_color_3, R.color.meitu_makeup__eye_color_4,
                    R.color.meitu_makeup__eye_color_5};
    /**
     * RGB components, one triple for each entry of eyeColorIds at the same index, handed to
     * onColorPicked as a float array.
     */
    float[][] colorRgbs =
            {{113, 60, 45},
                    {0, 0, 0},
                    {151, 78, 48},
                    {105, 28, 25},
                    {178, 119, 71},
            };
    /**
     * Shared position in eyeColorIds and colorRgbs, kept between 0 and 4 by nextColor.
     */
    int colorIndex = 0;

    /**
     * Moves to the next color and wraps past the end, then updates currentColorRes. For example,
     * index 4 becomes 5, which is not below the length 5, so it wraps to 0 and the first color is
     * used again.
     */
    final void nextColor() {
        colorIndex++;
        if (colorIndex < eyeColorIds.length) {
            currentColorRes = eyeColorIds[colorIndex];
        } else {
            colorIndex = 0;
            currentColorRes = eyeColorIds[colorIndex];
        }
    }


    /**
     * Accepts only "#" followed by exactly 6 hex digits, for example "#FF8800".
     * This guards Color.parseColor, which throws on malformed input. Eight-digit values with alpha
     * are rejected and fall back to the default color.
     */
    private boolean isHexColor(String color) {
        Pattern pattern = Pattern.compile("^#([0-9a-fA-F]{6})$");
        Matcher matcher = pattern.matcher(color);
        return matcher.matches();
    }


    /**
     * Called after a material has been selected.
     */
    private void openMaterialEditor() {
        // The editor opens only when getSafeActivity returns an activity; otherwise the call does
        // nothing.
        Activity activity = getSafeActivity();
        if (activity != null) {
            new MaterialEditorLauncher.Builder().launch(activity);
        }
    }

    @Nullable
    @Override
    public BaseCategoryAdapter createCategoryAdapter(List<SubCategoryEntity> list,
                                                     int defaultCategoryId) {
        // Category tabs use the shared default adapter; only the material list is makeup-specific.
        return new com.renvozo.meitupic.materialcenter.operations.defaults.CategoryAdapter(list, defaultCategoryId);
    }

    @Nullable
    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity entity, int defaultSubCategoryId) {
        // Each sub-category gets its own MakeupMaterialAdapter, which reads this fragment's color
        // state and listener.
        return new MakeupMaterialAdapter(entity, defaultSubCategoryId);
    }


    /**
     * Sets the position directly, without wrapping, so index must be 0 to 4 or the array lookup
     * throws. Unlike a repeated eyebrow tap, it neither notifies the listener nor refreshes
     * adapters.
     */
    public void setColorIndex(int index) {
        colorIndex = index;
        currentColorRes = eyeColorIds[index];
    }

    /**
     * Color painted on the selected eyebrow item's mark and label. It starts at the first eye
     * color to match colorIndex 0.
     */
    private int currentColorRes = R.color.meitu_makeup__eye_color_1;
    /**
     * Placeholder and error image shared by all previews, decoded once per fragment instance from
     * the application's resources.
     */
    private Drawable placeholderDrawable = new BitmapDrawable(BaseApplication.getApplication().getResources(), BitmapFactory.decodeResource(BaseApplication.getApplication().getResources(), R.drawable.meitu_makeup__frame_default_thumb));

    /**
     * Picks the preview source by state. A downloaded online item (status 2) loads its local
     * thumbnailPath plus .jpg with disk caching off. It reloads only when the view's tagged URL
     * differs from this item's preview URL, or the view holds no valid bitmap, so rebinding the
     * same item doesn't reload it. An online item not yet downloaded loads its preview URL. A
     * built-in item loads thumbnailPath plus .jpg from the app assets. An online, not-downloaded
     * item without a preview URL loads nothing, and the view keeps its previous image.
     */
    public void applyPreview(ImageView imageView, MakeupEntity entity) {
        boolean isNeedUpdatePreview = false;
        if (entity.getDownloadStatus() == 2 && entity.isOnline()) {
            // With an empty preview URL the flag stays false, so a downloaded item loads nothing
            // here.
            if (!TextUtils.isEmpty(entity.getPreviewUrl())) {
                if (!entity.getPreviewUrl().equals(imageView.getTag(R.id.tag_material_preview_url))) {
                    isNeedUpdatePreview = true;
                } else {
                    Drawable drawable = imageView.getDrawable();
                    if (drawable == null || !com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper.isValid(((BitmapDrawable) drawable).getBitmap())) {
                        isNeedUpdatePreview = true;
                    }
                }
            }
            if (isNeedUpdatePreview) {
                GlideHelper.withRetriever(getContext()).load(entity.getThumbnailPath() + ".jpg").apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).placeholder(placeholderDrawable).error(placeholderDrawable)).into(imageView);
            }
        } else if (!TextUtils.isEmpty(entity.getPreviewUrl()) && entity.isOnline()) {
            GlideHelper.withRetriever(getContext()).load(entity.getPreviewUrl()).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(placeholderDrawable).error(placeholderDrawable)).into(imageView);
        } else if (!entity.isOnline()) {
            GlideHelper.withRetriever(getContext()).load("file:///android_asset/" + entity.getThumbnailPath() + ".jpg").apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE).error(placeholderDrawable)).into(imageView);
        }
        // The tag holds the preview URL of the online item last bound to this view (none for a
        // built-in one), so the equality check above compares against it.
        imageView.setTag(R.id.tag_material_preview_url, entity.isOnline() ? entity.getPreviewUrl() : null);
    }


    public void setListener(MakeupListener listener) {
        this.listener = listener;
    }


    /**
     * Lets the base class record the selection first, then opens the material editor.
     */
    @Override
    public void onMaterialSelected(@NonNull MaterialEntity entity) {
        super.onMaterialSelected(entity);
        openMaterialEditor();
    }

    /**
     * The fragment raises onSubCategorySelected from onVisibilityChanged. It raises
     * onMakeupSelected for a newly selected usable material or through the checker's isDownloaded,
     * and onColorPicked with a colorRgbs triple on repeated eyebrow taps. onNoneSelected fires for
     * the first item or any item whose view type is not 3, and onRefreshComplete follows the three
     * sub-category reports.
     */
    public interface MakeupListener {

        void onSubCategorySelected(int selectedPosition, long subCategoryId);

        void onMakeupSelected(MakeupEntity entity, int materialIndex);

        void onColorPicked(float[] color);

        void onNoneSelected();

        void onRefreshComplete();

    }

    @Override
    @NonNull
    public MaterialChecker createMaterialDelegate() {
        return new com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker() {
            // Usable: built in, or downloaded (status 2), as the item click checks.
            @Override
            public boolean isReady(MaterialEntity entity) {
                return !entity.isOnline() || entity.getDownloadStatus() == 2;
            }

            // Reports the material to the listener with its position among the current
            // sub-category's materials, and answers true only when a listener is set. Without a
            // listener nothing is reported and the answer is false.
            @Override
            public boolean isDownloaded(MaterialEntity entity) {
                if (listener != null) {
                    int position = MaterialAdapter.findPositionById(getPresenter().getCurrentSubCategory().getMaterials(), entity.getMaterialId(), false);
                    listener.onMakeupSelected((MakeupEntity) entity, position);
                    return true;
                }
                return false;
            }
        };

    }

    @Override
    @NonNull
    public MaterialSelector createPresenter() {
        // Presenter whose default sub-category is the mouth category's default.
        // findSubCategoryIdOf gives -1 for every material, and switchCategory runs the base switch
        // but always returns false.
        return new MaterialSelector(this) {

            @Override
            public long getDefaultSubCategoryId() {
                return Category.MAKEUP_MOUTH.getDefaultSubCategoryId();
            }

            @Override
            public long findSubCategoryIdOf(long materialId) {
                return -1L;
            }

            @Override
            public boolean switchCategory(@NonNull Category category, boolean updateSubCategoryState) {
                super.switchCategory(category, updateSubCategoryState);
                return false;
            }


        };
    }


    /**
     * Before the base handling, sends the selected position of the mouth, eye and eyebrow default
     * sub-category adapters to the listener, then signals onRefreshComplete. Nothing is sent
     * without a listener. Each lookup casts the entry in viewModel.materialAdapters, so all three
     * adapters must exist by this point.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {// 重新刷新，确保3个分类的tab 栏，可以刷新一次
        if (listener != null) {
            Log.d("mLength", ((MaterialAdapter) viewModel.materialAdapters.get(Category.MAKEUP_MOUTH.getDefaultSubCategoryId())).getItems().size() + "");
            listener.onSubCategorySelected(((MaterialAdapter) viewModel.materialAdapters.get(Category.MAKEUP_MOUTH.getDefaultSubCategoryId())).getSelectedPosition(), Category.MAKEUP_MOUTH.getDefaultSubCategoryId());
            listener.onSubCategorySelected(((MaterialAdapter) viewModel.materialAdapters.get(Category.MAKEUP_EYE.getDefaultSubCategoryId())).getSelectedPosition(), Category.MAKEUP_EYE.getDefaultSubCategoryId());
            listener.onSubCategorySelected(((MaterialAdapter) viewModel.materialAdapters.get(Category.MAKEUP_EYEBROW.getDefaultSubCategoryId())).getSelectedPosition(), Category.MAKEUP_EYEBROW.getDefaultSubCategoryId());
            listener.onRefreshComplete();
        }

        super.onVisibilityChanged(isVisibleToUser);

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_makeup__fragment_makeup_selector, container, false);
        RecyclerView materialListView = (RecyclerView) view.findViewById(R.id.makeup_list_view);
        viewModel.materialRecyclerView = materialListView;
        // Keeps at most one detached item view cached for reuse without rebinding.
        materialListView.setItemViewCacheSize(1);
        RecyclerView.ItemAnimator itemAnimator = materialListView.getItemAnimator();
        // Disabling change animations stops the default cross-fade when an item changes in place,
        // such as on a color or progress update.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        MTLinearLayoutManager mtLinearLayoutManager = new MTLinearLayoutManager(getActivity());
        mtLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mtLinearLayoutManager.setScrollSpeed(500);
        materialListView.setLayoutManager(mtLinearLayoutManager);
        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * View references for one list item. The constructor sets none of them; inflateViewHolder
     * fills each field right after construction.
     */
    private static class MakeupViewHolder extends ItemViewHolder {
        ImageView selectedView;
        ImageView frameIcon;
        TextView textView;
        ImageView iconView;
        ImageView selectedLineView;
        MaterialProgressBar progressBar;
        ImageView downloadAvailableView;
        View noneView;
        SubViewAnimator downloadUiHelper;

        MakeupViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView, clickListener);

        }
    }

    /**
     * Inner rather than static, so binding and clicks reach the fragment's listener, color state,
     * presenter and resources.
     */
    class MakeupMaterialAdapter extends MaterialAdapter<MakeupViewHolder> {

        MakeupMaterialAdapter(SubCategoryEntity list, int defaultSubCategoryId) {
            super(list, defaultSubCategoryId);
        }

        @Override
        public MakeupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public MakeupViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(parent.getContext(), R.layout.meitu_makeup__material_item, null);
            MakeupViewHolder viewHolder = new MakeupViewHolder(itemView, clickListener);
            viewHolder.noneView = itemView.findViewById(R.id.material_none);
            viewHolder.selectedView = (ImageView) itemView.findViewById(R.id.view_selected);
            viewHolder.selectedLineView = (ImageView) itemView.findViewById(R.id.view_selected_line);
            viewHolder.frameIcon = (ImageView) itemView.findViewById(R.id.iv_frame_icon);
            viewHolder.textView = (TextView) itemView.findViewById(R.id.view_tv);
            viewHolder.iconView = (ImageView) itemView.findViewById(R.id.view_icon);
            viewHolder.progressBar = (MaterialProgressBar) itemView.findViewById(R.id.download_progress_view);
            viewHolder.downloadAvailableView = (ImageView) itemView.findViewById(R.id.iv_download_available);
            // Wraps the download-available icon and the progress bar under their view ids, so
            // binding can choose which one selectSubView shows. The helper is keyed by the
            // holder's toString.
            viewHolder.downloadUiHelper = new SubViewAnimator(viewHolder.toString());
            viewHolder.downloadUiHelper.wrapUi(R.id.iv_download_available, viewHolder.downloadAvailableView).wrapUi(R.id.download_progress_view, viewHolder.progressBar);
            return viewHolder;
        }


        @Override
        public void onBindViewHolder(MakeupViewHolder holder, int position) {
            // Delegates to onBindItem so the base class's part of binding also runs.
            onBindItem(holder, position);
        }

        @Override
        public void onBindItem(MakeupViewHolder holder, int position) {
            // The base binding runs first. The adapter position is then stored as the item view's
            // tag, and items of view type -1 get no further binding.
            super.onBindItem(holder, position);
            if (holder.itemView != null) {
                holder.itemView.setTag(position);
            }

            if (getItemViewType(position) == -1) {
                return;
            }

            // The items list holds no headers, so the position is shifted by getHeaderCount. With
            // one header, position 3 reads items index 2.
            final MakeupEntity entity = (MakeupEntity) getItems().get(position - getHeaderCount());
            holder.textView.setText(entity.getMaterialName());
            // Position 0 is the none item and alone shows the none overlay. The mouth and eyebrow
            // styling below also skips it.
            if (0 == position) {
                holder.noneView.setVisibility(View.VISIBLE);
            } else {
                holder.noneView.setVisibility(View.GONE);

            }

            // The label background is cleared first, then set per category below.
            holder.textView.setBackgroundDrawable(null);
            if (position != 0 && getPresenter().getCategory() == Category.MAKEUP_MOUTH) {
                holder.textView.setTextColor(getResources().getColor(R.color.white));
                holder.iconView.setImageResource(R.drawable.meitu_makeup__mouth_selected);

                // Only a full #RRGGBB string reaches parseColor. For example, #C0392B is used,
                // while #80C0392B or a null value falls back to the fixed mouth color.
                if (entity.getCncolor() != null && isHexColor(entity.getCncolor())) {
                    int color = Color.parseColor(entity.getCncolor());
                    holder.selectedView.setBackgroundColor(color);
                    holder.textView.setBackgroundColor(color);
                    holder.textView.setAlpha(1.0f);

                } else {
                    holder.selectedView.setBackgroundColor(getResources().getColor(R.color.meitu_makeup__mouth_color02));
                    holder.textView.setBackgroundColor(getResources().getColor(R.color.meitu_makeup__mouth_color02));
                    holder.textView.setAlpha(1.0f);
                }

            } else if (position != 0 && getPresenter().getCategory() == Category.MAKEUP_EYEBROW) {
                holder.selectedView.setBackgroundColor(getResources().getColor(R.color.meitu_makeup__mouth_color01));
                holder.iconView.setImageResource(R.drawable.meitu_makeup__eyebrow_selected);
                holder.textView.setTextColor(getResources().getColor(R.color.black));
                holder.textView.setBackgroundColor(getResources().getColor(R.color.meitu_makeup__white30));
                holder.textView.setAlpha(1.0f);

            } else if (getPresenter().getCategory() == Category.MAKEUP_EYE) {
                holder.textView.setTextColor(getResources().getColor(R.color.black));
                holder.textView.setBackgroundColor(getResources().getColor(R.color.meitu_makeup__white30));
                holder.textView.setAlpha(1.0f);

            }
            // Selection is read from the item view's selected flag. Eye items and the none item
            // show the underline and hide the icon; other items show the colored mark and the
            // icon. A selected eyebrow is then repainted with currentColorRes and a label at 0.6
            // alpha, so a color change shows once the item is rebound.
            if (holder.selectedView != null) {
                if (holder.itemView != null && holder.itemView.isSelected()) {
                    if (getPresenter().getCategory() == Category.MAKEUP_EYE || position == 0) {
                        holder.selectedLineView.setVisibility(View.VISIBLE);
                        holder.iconView.setVisibility(View.INVISIBLE);
                    } else {
                        holder.selectedView.setVisibility(View.VISIBLE);
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.selectedLineView.setVisibility(View.INVISIBLE);
                    }
                    if (getPresenter().getCategory() == Category.MAKEUP_EYEBROW) {
                        holder.selectedView.setBackgroundColor(getResources().getColor(currentColorRes));
                        holder.selectedView.setVisibility(View.VISIBLE);
                        holder.textView.setTextColor(getResources().getColor(R.color.white));
                        holder.textView.setBackgroundColor(getResources().getColor(currentColorRes));
                        holder.textView.setAlpha(0.6f);

                    }

                } else {
                    // Unselected items hide every mark. Eyebrow labels return to black on
                    // translucent white, undoing any selected styling left on a reused holder.
                    holder.selectedLineView.setVisibility(View.INVISIBLE);
                    holder.selectedView.setVisibility(View.INVISIBLE);
                    holder.iconView.setVisibility(View.INVISIBLE);
                    if (getPresenter().getCategory() == Category.MAKEUP_EYEBROW) {
                        holder.textView.setTextColor(getResources().getColor(R.color.black));
                        holder.textView.setBackgroundColor(getResources().getColor(R.color.meitu_makeup__white30));
                        holder.textView.setAlpha(1.0f);

                    }
                }
            }
            // Built-in items and downloaded items (status 2) hide the download UI. Statuses -1, 0
            // and 3 show the download-available icon. Status 1 shows the progress bar with the
            // entity's progress. Any other status leaves the holder's previous choice in place.
            if (holder.downloadUiHelper != null && holder.progressBar != null) {
                if (!entity.isOnline() || entity.getDownloadStatus() == 2) {
                    holder.downloadUiHelper.selectSubView(null); // 已下载，不显示下载 ui.
                } else {
                    switch (entity.getDownloadStatus()) {
                        case -1:
                        case 0:
                        case 3:
                            holder.downloadUiHelper.selectSubView(holder.downloadAvailableView);
                            break;
                        case 1:
                            holder.progressBar.setProgress(entity.getDownloadProgress());
                            holder.downloadUiHelper.selectSubView(holder.progressBar);
                            break;
                    }

                }

            }

            // The preview is applied last, after the label and marks are set.
            if (holder.frameIcon != null) {
                applyPreview(holder.frameIcon, entity);
            }
        }

        /**
         * shouldHandleClick returns true, so every tap on an item reaches onItemClickHandled.
         */
        private View.OnClickListener clickListener = new MaterialItemClickListener() {
            @Override
            public boolean shouldHandleClick(View view) {
                return true;
            }

            @Override
            public void onItemClickHandled(View itemView, int position, MaterialAdapter adapter, boolean selectionChanged) {

                // A missing adapter ends handling. The first item, or any item whose view type is
                // not 3, counts as choosing none.
                if (adapter != null) {
                    int itemType = adapter.getItemViewType(position);
                    if (itemType != 3 || position == 0) {
                        listener.onNoneSelected();
                        return;
                    }
                } else {
                    return;
                }

                // The material acted on is the presenter's current selection, not one looked up by
                // position. It must be usable, meaning built in or downloaded.
                final MakeupEntity model = (MakeupEntity) getPresenter().getSelectedMaterial();
                if (model != null && (!model.isOnline() || model.getDownloadStatus() == 2)) {
                    // A new selection is reported with its position. Tapping the already-selected
                    // eyebrow material advances the color instead.
                    if (selectionChanged) {
                        listener.onMakeupSelected(model, position);
                    } else if (getPresenter().getCategory() == Category.MAKEUP_EYEBROW) {
                        // Repeated taps on an eyebrow material cycle through the colors.
                        nextColor();
                        // The triple is read after nextColor, so it matches the new
                        // currentColorRes.
                        listener.onColorPicked(colorRgbs[colorIndex]);
                        // The adapter refresh is posted so it runs after this click has been
                        // handled.
                        itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                getPresenter().refreshAdapters(false);
                            }
                        });
                    }
                }
            }

        };
    }
}
