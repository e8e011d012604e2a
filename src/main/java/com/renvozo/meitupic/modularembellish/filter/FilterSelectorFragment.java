/*
 * Wraps the camera filter list for the photo editing screen. newInstance borrows the camera list's
 * argument Bundle and adds the host's layout id and theme flag, and onCreateView inflates that
 * layout and lays the filter RecyclerView out horizontally. The package's helper classes (tip
 * listeners, material checker, callbacks) reach this fragment's private state through static
 * accessors that take the fragment, so the tip state lives here while the logic that uses it lives
 * in those helpers. Choosing a filter goes through applyMaterial, which both checks and applies
 * it. The idle flag is static, so every instance shares it.
 */
package com.renvozo.meitupic.modularembellish.filter;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.app.meitucamera.CameraFilterSelectorFragment;
import com.renvozo.app.meitucamera.R;
import com.renvozo.app.meitucamera.controller.preview.PictureControllerBase;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.library.uxkit.widget.BubbleTipPopup;
import com.renvozo.library.uxkit.widget.VaryingSeekBar;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.FilterEntity;
import com.renvozo.meitupic.materialcenter.fragment.MaterialListAdapter;
import com.renvozo.meitupic.materialcenter.operations.contracts.MaterialChecker;

import java.util.List;

/**
 * The post-process screen's filter picker: the camera filter list in the layout its host names. A
 * chosen filter goes to the picture controller set as its listener, which applies it to the shot.
 */
public class FilterSelectorFragment extends CameraFilterSelectorFragment {

    private VaryingSeekBar seekBar;
    /** The tip BubbleTipShowRunnable shows over its anchor; the code that sets them is not in the first commit. */
    private BubbleTipPopup bubbleTip;
    /**
     * The view the bubble tip was last placed over. positionTip stores it here before it runs
     * BubbleTipShowRunnable, and getAnchorView hands it out.
     */
    private View anchorView;
    /** The list's parts that the presenter FilterMaterialSelector and the tip FilterTipAnimationListener read. */
    final Panel panel = new Panel();
    /** Per image classification, the sub categories tried first with their start offsets (FilterMaterialSelector). */
    private final SparseArray<List<Pair<Long, Integer>>> candidateMap = new SparseArray<>();
    /** The filter tip, the view the tip falls back to, the sub-category menu and the panel; the code that sets them is not in the first commit. */
    private BubbleTipPopup filterTipView;
    private View fallbackView;
    private SubCategoryMenu subCategoryMenu;
    private FilterPanel filterPanel;
    /** The first item's tip (FilterTipAnimationListener): asked for and shown once. */
    private boolean pendingReveal;
    private boolean revealed;
    /**
     * Static, so it is shared by all instances. When one fragment's tip animation ends and clears
     * it with setIdle(false), every other fragment sees the change too.
     */
    private static boolean idle;

    /**
     * A plain holder with package-private fields. FilterTipAnimationListener looks up the first
     * item's holder through recycler, so recycler must be set before a tip animation ends.
     */
    static class Panel {
        MaterialListAdapter dataHolder;
        AnimatedTextTip tipText;
        RecyclerView recycler;
    }

    interface SubCategoryMenu {
        void show();

        void show(boolean animate, boolean withOptions);
    }

    interface FilterPanel {
        boolean isAnimating();
    }

    /** Makes the item click listener FilterItemClickListener. */
    class ItemCallbacks {
        /**
         * The enclosing fragment is captured at construction, so an ItemCallbacks can only be made
         * from an existing fragment instance.
         */
        final FilterSelectorFragment fragment = FilterSelectorFragment.this;
    }

    /**
     * The camera list's fragment is built only to take its arguments Bundle and is then dropped.
     * Its factory takes fromPreviewPage first and transparent third, so the values are passed in
     * that order rather than in this method's order.
     */
    public static FilterSelectorFragment newInstance(@LayoutRes int layoutId, int cameraVariant, boolean fromPreviewPage,
                                                     boolean isHorizontal, boolean isRatio43, boolean hueEffectLocked,
                                                     boolean darkTheme, boolean transparent, int tempEffectMode) {
        FilterSelectorFragment fragment = new FilterSelectorFragment();
        // the camera list's arguments, with the host's layout and theme
        Bundle args = CameraFilterSelectorFragment.newInstance(fromPreviewPage, cameraVariant, transparent,
                isHorizontal, isRatio43, hueEffectLocked, tempEffectMode).getArguments();
        // onCreateView inflates the layout stored under this key, so the fragment has to be built
        // through newInstance.
        args.putInt("key_layout_id", layoutId);
        args.putBoolean("key_use_dark_theme", darkTheme);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The inherited setPictureController makes the controller the receiver of chosen filters.
     */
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
        // Both null checks matter. The host may call this before onCreateView has set the
        // RecyclerView, or before an adapter is attached, and then nothing happens.
        if (viewModel.materialRecyclerView != null && viewModel.materialRecyclerView.getAdapter() != null) {
            viewModel.materialRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Resetting only redraws the list; nothing in this class changes the applied filter here.
     */
    public void resetFilter() {
        refreshNewState();
    }

    static BubbleTipPopup getBubbleTip(FilterSelectorFragment fragment) {
        return fragment.bubbleTip;
    }

    static View getAnchorView(FilterSelectorFragment fragment) {
        return fragment.anchorView;
    }

    /** Shows the bubble tip over the given view. */
    static void positionTip(FilterSelectorFragment fragment, View anchor) {
        fragment.anchorView = anchor;
        // The runnable runs at once on the caller's thread. It is not posted.
        new BubbleTipShowRunnable(fragment).run();
    }

    static void showFilterHelp(FilterSelectorFragment fragment) {
        new BubbleTipShowRunnable(fragment).run();
    }

    /** The user drags the list: the tip goes. */
    static void onUserScrolling(FilterSelectorFragment fragment) {
        // isShowing guards the dismiss, so a drag while no tip is up does nothing.
        if (fragment.bubbleTip != null && fragment.bubbleTip.isShowing()) {
            fragment.bubbleTip.dismiss();
        }
    }

    /** Shows the list again once the current layout pass is done. */
    static void scheduleFilterRefresh(FilterSelectorFragment fragment) {
        if (fragment.getView() != null) {
            // Posting to the view puts the redraw on the main thread queue. With no view, before
            // onCreateView or after the view is destroyed, the request is dropped.
            fragment.getView().post(fragment::refreshNewState);
        }
    }

    /** SubCategoryTipListener reports the sub category of the shown tip; nothing in this build reads it. */
    static void applySubCategory(long subCategoryId) {
    }

    /**
     * One map is made per fragment and this returns that same object, so callers fill the
     * fragment's own map.
     */
    static SparseArray<List<Pair<Long, Integer>>> getCandidateMap(FilterSelectorFragment fragment) {
        return fragment.candidateMap;
    }

    static BubbleTipPopup getFilterTipView(FilterSelectorFragment fragment) {
        return fragment.filterTipView;
    }

    static View getFallbackView(FilterSelectorFragment fragment) {
        return fragment.fallbackView;
    }

    static SubCategoryMenu getSubCategoryMenu(FilterSelectorFragment fragment) {
        return fragment.subCategoryMenu;
    }

    static FilterPanel getFilterPanel(FilterSelectorFragment fragment) {
        return fragment.filterPanel;
    }

    static boolean isPendingReveal(FilterSelectorFragment fragment) {
        return fragment.pendingReveal;
    }

    static boolean hasRevealed(FilterSelectorFragment fragment) {
        return fragment.revealed;
    }

    /**
     * FilterTipAnimationListener sets this after a placement. While it stays true, the first-item
     * tip is not placed again.
     */
    static void setRevealed(FilterSelectorFragment fragment, boolean revealed) {
        fragment.revealed = revealed;
    }

    /** FilterTipAnimationListener marks the list settled; nothing in this build reads it. */
    static void setSettled(FilterSelectorFragment fragment, boolean settled) {
    }

    static boolean isIdle() {
        return idle;
    }

    static void setIdle(boolean idle) {
        FilterSelectorFragment.idle = idle;
    }

    /** Whether the filter can be used; a usable one is applied. */
    boolean isEntitySelectable(MaterialEntity material) {
        // Asking has a side effect: when the answer is true, the filter has already been applied.
        return applyMaterial(material);
    }

    void applyFilterEntity(FilterEntity entity) {
        applyMaterial(entity);
    }

    /** A filter that can be used is applied when it is selected. */
    @NonNull
    @Override
    public MaterialChecker createMaterialDelegate() {
        // Each factory hands this fragment to its helper, which lets the helper reach the
        // fragment's package-private members.
        return new FilterMaterialChecker(this);
    }

    /** Reports a category or material download opened from the list. */
    @NonNull
    @Override
    public MaterialActionCallbacks createCallbacks() {
        return new FilterMaterialCallbacks(this);
    }

    /** A category item opens the category's sort screen. */
    @NonNull
    @Override
    public CategoryActionHandler createCategoryActionHandler() {
        return new FilterCategoryActionHandler(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() holds key_layout_id only when the fragment was built by newInstance. The
        // layout must also contain rv_filter_materials, because the next lines use that view right
        // away.
        View view = inflater.inflate(getArguments().getInt("key_layout_id"), container, false);
        viewModel.materialRecyclerView = view.findViewById(R.id.rv_filter_materials);
        // The list is horizontal and not reversed, so adapter position 0 is the leftmost item;
        // FilterTipAnimationListener anchors its tip there.
        viewModel.materialRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        return view;
    }
}
