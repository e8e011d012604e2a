/*
 * Shows filter materials in a horizontal list above a horizontal sub category bar and turns a
 * chosen material into a preview. applyMaterial is the single path: it checks that the material is
 * a usable FilterEntity, then hands it to the param controller and then to the preview controller.
 * Clicks, flings on the picture and the material checker all end in applyMaterial, while long
 * press and release only toggle the preview controller's press state. The controllers and the
 * processed flag are set from outside and may be null, so every use is guarded, and the tip helper
 * drops text until a prompt is set.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.library.uxkit.widget.FlingImageView;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.CategoryAdapter;
import com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker;
import com.renvozo.meitupic.modularembellish.R;

import java.util.List;

/**
 * Filter picker of the filter editor: one list of the filter materials. A chosen filter is
 * previewed through the editor's preview controller and its sliders are set to it; flinging the
 * picture moves to the next or previous filter, pressing it shows the picture without filter.
 */
public class FilterListFragment extends MaterialBaseFragment implements FlingImageView.FlingGestureListener {

    /** Holds the editor's state prompt, where a filter that cannot be used is reported. */
    public final TipHelper tipHelper = new TipHelper();

    /**
     * Until setPreviewController runs, applyMaterial returns false and flings and presses do
     * nothing; a null param controller only skips the sliders.
     */
    private FilterPreviewController previewController;
    private FilterParamController paramController;
    /** Set when the editor's input already counts as processed, so the original filter still changes it. */
    private boolean processedAsOriginal;

    /**
     * Wraps a possibly missing AnimatedTextTip so callers can report text before the prompt is
     * attached; showText is then silently dropped.
     */
    public static class TipHelper {
        private AnimatedTextTip statePrompt;

        public void setStatePrompt(AnimatedTextTip statePrompt) {
            this.statePrompt = statePrompt;
        }

        void showText(int resId) {
            if (statePrompt != null) {
                statePrompt.showText(resId);
            }
        }
    }

    public void setPreviewController(FilterPreviewController previewController) {
        this.previewController = previewController;
    }

    public void setParamController(FilterParamController paramController) {
        this.paramController = paramController;
    }

    public void setProcessedAsOriginal(boolean processedAsOriginal) {
        this.processedAsOriginal = processedAsOriginal;
    }

    /**
     * Previews the filter and shows its sliders. The original filter is shown without sliders
     * unless the input already counts as processed. Returns false when nothing was applied.
     */
    private boolean applyMaterial(MaterialEntity material) {
        // A non-filter material or a missing preview controller returns false before any state
        // changes, so the param controller is never given an entity the preview did not get.
        if (!(material instanceof FilterEntity) || previewController == null) {
            return false;
        }
        // Same test as isReady: offline materials and those with download status 2 are applied,
        // while any other online material gets the material_online_missed prompt and false.
        if (!material.isOnline() || material.getDownloadStatus() == 2) {
            FilterEntity filter = (FilterEntity) material;
            if (paramController != null) {
                paramController.setFilterEntity(filter);
                // For filterIndex 3 the first argument is true; for 0 it equals
                // processedAsOriginal.
                paramController.showParams(filter.filterIndex != 0 || processedAsOriginal, true);
            }
            previewController.applyFilterWithMode(filter, false);
            return true;
        }
        tipHelper.showText(R.string.material_online_missed);
        return false;
    }

    @NonNull
    @Override
    public MaterialChecker createMaterialDelegate() {
        // isReady repeats the readiness test of applyMaterial, while isDownloaded calls
        // applyMaterial itself, so asking this checker whether a material is downloaded also
        // previews it.
        return new DefaultMaterialChecker() {
            @Override
            public boolean isReady(MaterialEntity material) {
                return !material.isOnline() || material.getDownloadStatus() == 2;
            }

            @Override
            public boolean isDownloaded(MaterialEntity material) {
                return applyMaterial(material);
            }
        };
    }

    @NonNull
    @Override
    public MaterialSelector createPresenter() {
        // Returning -1 from findSubCategoryIdOf gives this list no preset sub category; the
        // default one comes from the FILTER category.
        return new MaterialSelector(this) {
            @Override
            public long findSubCategoryIdOf(long subCategoryId) {
                return -1;
            }

            @Override
            public long getDefaultSubCategoryId() {
                return Category.FILTER.getDefaultSubCategoryId();
            }
        };
    }

    @Nullable
    @Override
    public BaseCategoryAdapter createCategoryAdapter(List<SubCategoryEntity> items, int category) {
        return new CategoryAdapter(items, category) {
            @Override
            public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                // Category tabs reuse the filter item layout, whose root must be a TextView
                // because onBindViewHolder casts itemView to it.
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_filters__filter_list_item, parent, false), null);
            }

            @Override
            public void onBindViewHolder(ItemViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(getSubCategories().get(position).getName());
            }
        };
    }

    @Nullable
    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity entity, int category) {
        return new FilterAdapter(entity, category);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_filters__fragment_filter_list, container, false);
        // Both lists scroll horizontally, and the quick scroll view is stored with them in the
        // view model.
        viewModel.materialRecyclerView = view.findViewById(R.id.rv_filter_materials);
        viewModel.materialRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        viewModel.subCategoryRecyclerView = view.findViewById(R.id.rv_filter_sub_categories);
        viewModel.subCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        viewModel.quickScrollView = view.findViewById(R.id.iv_filter_quick_scroll_end);
        return view;
    }

    @Override
    public void onFlung(boolean left) {
        // A fling to the left moves on to the next filter, to the right back to the previous one.
        if (viewModel.materialAdapter != null && previewController != null && !previewController.isProcessing()) {
            // The adapter's offset is subtracted from its selected position to get the material
            // index; with selection 3 and offset 1 the index is 2.
            int position = viewModel.materialAdapter.getSelectedPosition() - viewModel.materialAdapter.getOffset();
            // The new selection is applied only when the presenter reports that it moved; a left
            // fling passes false as the second argument and a right fling passes true.
            if (getPresenter().selectAdjacentMaterial(position, !left, true, true)) {
                applyMaterial(getPresenter().getSelectedMaterial());
            }
        }
    }

    @Override
    public void onLongPressed() {
        if (previewController != null) {
            // Pairs with onTouchReleased: true on long press, false on release.
            previewController.onPressStateChanged(true);
        }
    }

    @Override
    public void onTouchReleased() {
        if (previewController != null) {
            previewController.onPressStateChanged(false);
        }
    }

    @Override
    public void onDownDetected() {
    }

    private class FilterAdapter extends MaterialAdapter<FilterItemViewHolder> {
        /**
         * One listener is shared by every holder this adapter creates; it applies the selected
         * material only when the click reports a selection, and it refuses clicks while the
         * preview controller is processing.
         */
        private final View.OnClickListener itemClickListener = new MaterialItemClickListener() {
            @Override
            public void onItemClickHandled(View view, int position, MaterialAdapter adapter, boolean selected) {
                if (selected) {
                    applyMaterial(getPresenter().getSelectedMaterial());
                }
            }

            @Override
            public boolean shouldHandleClick(View view) {
                return previewController == null || !previewController.isProcessing();
            }
        };

        FilterAdapter(SubCategoryEntity subCategory, int selectedPosition) {
            super(subCategory, selectedPosition);
        }

        @Override
        public FilterItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meitu_filters__filter_list_item, parent, false);
            FilterItemViewHolder holder = new FilterItemViewHolder(view, itemClickListener);
            // The inflated root is used directly as the name TextView, so the item layout must
            // have a TextView at its root.
            holder.nameText = (TextView) view;
            return holder;
        }

        @Override
        public void onBindItem(FilterItemViewHolder holder, int position) {
            super.onBindItem(holder, position);
            // Adapter positions count header rows, so getHeaderCount is subtracted; with one
            // header, position 1 binds material 0.
            MaterialEntity material = getMaterials().get(position - getHeaderCount());
            holder.nameText.setText(material.getMaterialName());
        }
    }
}
