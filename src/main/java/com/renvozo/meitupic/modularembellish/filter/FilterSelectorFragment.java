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
import com.renvozo.library.uxkit.widget.BubbleTipPopup;
import com.renvozo.library.uxkit.widget.VaryingSeekBar;

/**
 * The post-process screen's filter picker: the camera filter list in the layout its host names. A
 * chosen filter goes to the picture controller set as its listener, which applies it to the shot.
 */
public class FilterSelectorFragment extends CameraFilterSelectorFragment {

    private VaryingSeekBar seekBar;
    /** The tip FilterSelectorFragment$1 shows over its anchor; the code that sets them is not in the first commit. */
    private BubbleTipPopup bubbleTip;
    private View anchorView;

    public static FilterSelectorFragment newInstance(@LayoutRes int layoutId, int cameraVariant, boolean fromPreviewPage,
                                                     boolean isHorizontal, boolean isRatio43, boolean hueEffectLocked,
                                                     boolean darkTheme, boolean transparent, int tempEffectMode) {
        FilterSelectorFragment fragment = new FilterSelectorFragment();
        // the camera list's arguments, with the host's layout and theme
        Bundle args = CameraFilterSelectorFragment.newInstance(fromPreviewPage, cameraVariant, transparent,
                isHorizontal, isRatio43, hueEffectLocked, tempEffectMode).getArguments();
        args.putInt("key_layout_id", layoutId);
        args.putBoolean("key_use_dark_theme", darkTheme);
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

    static BubbleTipPopup getBubbleTip(FilterSelectorFragment fragment) {
        return fragment.bubbleTip;
    }

    static View getAnchorView(FilterSelectorFragment fragment) {
        return fragment.anchorView;
    }

    /** Reports a category or material download opened from the list. */
    @NonNull
    @Override
    public MaterialActionCallbacks createCallbacks() {
        return new FilterSelectorFragment$3(this);
    }

    /** A category item opens the category's sort screen. */
    @NonNull
    @Override
    public CategoryActionHandler createCategoryActionHandler() {
        return new FilterSelectorFragment$4(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getArguments().getInt("key_layout_id"), container, false);
        viewModel.materialRecyclerView = view.findViewById(R.id.rv_filter_materials);
        viewModel.materialRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        return view;
    }
}
