package com.renvozo.meitupic.modularembellish.filter;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.app.meitucamera.CameraFilterSelectorFragment;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.controller.preview.PictureControllerBase;
import com.renvozo.library.uxkit.widget.VaryingSeekBar;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;

/**
 * The post-process screen's filter picker: the camera filter list in the layout its host names. A
 * chosen filter goes to the picture controller set as its listener, which applies it to the shot.
 */
public class FilterSelectorFragment extends CameraFilterSelectorFragment {

    private VaryingSeekBar seekBar;

    public static FilterSelectorFragment newInstance(@LayoutRes int layoutId, int cameraVariant, boolean fromPreviewPage,
                                                     boolean isHorizontal, boolean isRatio43, boolean hueEffectLocked,
                                                     boolean darkTheme, boolean transparent, int tempEffectMode) {
        FilterSelectorFragment fragment = new FilterSelectorFragment();
        Bundle args = new Bundle();
        args.putInt("key_layout_id", layoutId);
        args.putLong("long_arg_key_involved_sub_module", SubModule.CAMERA_FILTER.getSubModuleId());
        args.putBoolean("arg_key_material_use_single_list", true);
        args.putBoolean("boolean_arg_key_has_subcategory_list_ui", false);
        args.putBoolean("key_from_preview_page", fromPreviewPage);
        args.putInt("key_camera_variant", cameraVariant);
        args.putBoolean("trans_bg", transparent);
        args.putBoolean("key_is_horizontal_picture", isHorizontal);
        args.putBoolean("key_should_be_treated_as_ratio_43", isRatio43);
        args.putBoolean("key_hue_effect_locked", hueEffectLocked);
        args.putBoolean("key_use_dark_theme", darkTheme);
        args.putInt("key_temp_effect_mode", tempEffectMode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(PictureControllerBase listener) {
        setPictureController(listener);
    }

    /** The filter strength bar the host lays out for this list. */
    public void setSeekBar(VaryingSeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void refreshStyle() {
        updateTheme();
    }

    /** Shows the list again without the "new" marks the host has just cleared. */
    public void refreshNewState() {
        if (viewModel.materialRecyclerView != null && viewModel.materialRecyclerView.getAdapter() != null) {
            viewModel.materialRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public void resetFilter() {
        refreshNewState();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getArguments().getInt("key_layout_id"), container, false);
        viewModel.materialRecyclerView = view.findViewById(R.id.rv_filter_materials);
        viewModel.materialRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        return view;
    }
}
