/*
 * Configures the shared material-list fragment for camera filters. newInstance fills its arguments
 * for one list without category UI, and the overrides supply the FilterSelector presenter, a
 * text-only FilterAdapter on a horizontal list, and the readiness checks. A tap on an item, or a
 * material the delegate is asked about as downloaded, ends in applyMaterial. It rejects
 * non-filters and online filters that are not yet downloaded, remembers the accepted filter and
 * forwards it either to the picture controller or to ActivityCamera.
 */
package com.renvozo.app.meitucamera;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.app.meitucamera.controller.preview.PictureControllerBase;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.fragment.BaseCategoryAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialAdapter;
import com.renvozo.meitupic.materialcenter.fragment.MaterialBaseFragment;
import com.renvozo.meitupic.materialcenter.fragment.MaterialSelector;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;
import com.renvozo.meitupic.materialcenter.operations.defaults.DefaultMaterialChecker;

import java.util.List;

/**
 * The camera's filter picker: one list of the camera filters. A chosen filter goes to the picture
 * controller when one is set (the post-process preview), otherwise to the camera, which applies it
 * to the preview renderer and records it for the shot.
 */
public class CameraFilterSelectorFragment extends MaterialBaseFragment {

    /** Holds the camera's text tip, where a filter that cannot be used is reported. */
    public final TipController tipController = new TipController();

    /**
     * Set from outside; when present it takes the chosen filter instead of the camera activity.
     */
    private PictureControllerBase pictureController;
    /**
     * Changes only when applyMaterial accepts a filter; a rejected one leaves the previous choice
     * in place.
     */
    private CameraFilter currentFilter;

    public static class TipController {
        private AnimatedTextTip textTip;

        public void setTextTip(AnimatedTextTip textTip) {
            this.textTip = textTip;
        }

        /**
         * Does nothing until setTextTip has supplied a tip, so earlier rejections show no text.
         */
        void showText(int resId) {
            if (textTip != null) {
                textTip.showText(resId);
            }
        }
    }

    /** The presenter, which also answers whether a material is among the listed ones. */
    public class FilterSelector extends MaterialSelector {
        FilterSelector() {
            super(CameraFilterSelectorFragment.this);
        }

        @Override
        public long findSubCategoryIdOf(long subCategoryId) {
            return -1;
        }

        @Override
        public long getDefaultSubCategoryId() {
            return Category.CAMERA_FILTER.getDefaultSubCategoryId();
        }

        /**
         * A null material answers false without a lookup; otherwise the presenter must find a
         * material with the same id.
         */
        public boolean containsMaterial(MaterialEntity material) {
            return material != null && findMaterialById(material.getMaterialId()) != null;
        }
    }

    public static CameraFilterSelectorFragment newInstance(boolean fromPreviewPage, int cameraVariant, boolean transparent,
                                                           boolean isHorizontal, boolean isRatio43, boolean hueEffectLocked,
                                                           int tempEffectMode) {
        CameraFilterSelectorFragment fragment = new CameraFilterSelectorFragment();
        Bundle args = new Bundle();
        // These four arguments make the base fragment show one list, with no sub-category list and
        // no prepared-materials animation.
        args.putLong("long_arg_key_involved_sub_module", SubModule.CAMERA_FILTER.getSubModuleId());
        args.putBoolean("arg_key_material_use_single_list", true);
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        args.putBoolean("arg_key_animate_materials_prepared", false);
        // The remaining arguments store the caller's camera state as given, each under its own
        // key.
        args.putBoolean("key_from_preview_page", fromPreviewPage);
        args.putInt("key_camera_variant", cameraVariant);
        args.putBoolean("trans_bg", transparent);
        args.putBoolean("key_is_horizontal_picture", isHorizontal);
        args.putBoolean("key_should_be_treated_as_ratio_43", isRatio43);
        args.putBoolean("key_hue_effect_locked", hueEffectLocked);
        args.putInt("key_temp_effect_mode", tempEffectMode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPictureController(PictureControllerBase pictureController) {
        this.pictureController = pictureController;
    }

    public FilterSelector getMaterialHelper() {
        // The cast holds because createPresenter always builds a FilterSelector.
        return (FilterSelector) getPresenter();
    }

    public CameraFilter getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Shows the list again without the "new" marks the bottom menu's filter button has just
     * cleared (as the other menus' refreshStickerNewFlag/refreshOperateNewFlag do); the chosen
     * filter stays.
     */
    public void reset() {
        // Before onCreateView the list or its adapter may still be missing, and then nothing is
        // refreshed.
        if (viewModel.materialRecyclerView != null && viewModel.materialRecyclerView.getAdapter() != null) {
            viewModel.materialRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /** The list lies over the preview: its background follows the host's dimmed bar. */
    public void updateTheme() {
        if (getView() != null) {
            // Colour 0 is fully transparent, so the list always shows what lies under it, whatever
            // the photo ratio.
            getView().setBackgroundColor(0);
        }
    }

    /** Applies a ready filter; returns false when nothing was applied. */
    protected boolean applyMaterial(MaterialEntity material) {
        // Null also fails this check, so a missing selection applies nothing.
        if (!(material instanceof CameraFilter)) {
            return false;
        }
        // An online filter needs download status 2, and local filters skip the check; a rejected
        // filter shows the tip and keeps currentFilter as it was.
        if (material.isOnline() && material.getDownloadStatus() != 2) {
            tipController.showText(R.string.material_online_missed);
            return false;
        }
        currentFilter = (CameraFilter) material;
        // The picture controller takes priority when set; without it the filter goes to
        // ActivityCamera only if that is the host, and otherwise it is only remembered.
        if (pictureController != null) {
            pictureController.setFilter(currentFilter);
        } else if (getActivity() instanceof ActivityCamera) {
            ((ActivityCamera) getActivity()).applyMaterial(currentFilter, Category.CAMERA_FILTER);
        }
        return true;
    }

    @NonNull
    @Override
    public MaterialChecker createMaterialDelegate() {
        return new DefaultMaterialChecker() {
            @Override
            public boolean isReady(MaterialEntity material) {
                // Uses the same rule as applyMaterial's download check, so a material judged ready
                // is never rejected there for its download state.
                return !material.isOnline() || material.getDownloadStatus() == 2;
            }

            @Override
            public boolean isDownloaded(MaterialEntity material) {
                // Answering whether a material is downloaded also applies it, and the answer is
                // the result of that apply, so a non-filter reads as not downloaded.
                return applyMaterial(material);
            }
        };
    }

    @NonNull
    @Override
    public MaterialSelector createPresenter() {
        return new FilterSelector();
    }

    @Nullable
    @Override
    public BaseCategoryAdapter createCategoryAdapter(List<SubCategoryEntity> items, int category) {
        // No category adapter, which matches the single list without sub-category UI set in
        // newInstance.
        return null;
    }

    @Nullable
    @Override
    public MaterialAdapter createSubCategoryAdapter(SubCategoryEntity entity, int category) {
        return new FilterAdapter(entity, category);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.meitu_camera__fragment_filter_selector, container, false);
        viewModel.materialRecyclerView = view.findViewById(R.id.rv_filter_materials);
        // The recycler is stored in the shared view model and laid out horizontally before the
        // view returns, so reset can reach it.
        viewModel.materialRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        return view;
    }

    private class FilterAdapter extends MaterialAdapter<ItemViewHolder> {
        /**
         * One listener, shared by every view holder the adapter creates.
         */
        private final View.OnClickListener itemClickListener = new MaterialItemClickListener() {
            @Override
            public void onItemClickHandled(View view, int position, MaterialAdapter adapter, boolean selected) {
                // Only a click that leaves an item selected applies the presenter's selection; a
                // deselecting click does nothing here.
                if (selected) {
                    applyMaterial(getPresenter().getSelectedMaterial());
                }
            }

            @Override
            public boolean shouldHandleClick(View view) {
                return true;
            }
        };

        FilterAdapter(SubCategoryEntity subCategory, int selectedPosition) {
            super(subCategory, selectedPosition);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.meitu_camera__filter_selector_item, parent, false), itemClickListener);
        }

        @Override
        public void onBindItem(ItemViewHolder holder, int position) {
            // After the base binding, the text comes from the material list shifted by the header
            // count: with one header, position 3 shows material 2. The item view itself must be a
            // TextView.
            super.onBindItem(holder, position);
            ((TextView) holder.itemView).setText(getMaterials().get(position - getHeaderCount()).getMaterialName());
        }
    }
}
