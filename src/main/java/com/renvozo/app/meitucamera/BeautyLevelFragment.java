/*
 * Shows a horizontal, selectable strip of eight beauty-level icons and keeps it in step with
 * CameraSettings.beautyLevel in both directions. onCreate reads the arguments and builds the level
 * list and adapter, so the adapter exists before onCreateView attaches it to the RecyclerView. A
 * tap writes the item's level to the setting, selects the item and scrolls to it. A change
 * reported through onValueChanged moves the selection when it no longer matches. applyBackground
 * uses the arguments and the photo ratio to pick the background colour and set alternateIcons,
 * which the adapter reads each time it binds an item.
 */
package com.renvozo.app.meitucamera;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.library.uxkit.util.option.Option;
import com.renvozo.library.uxkit.util.recyclerViewUtil.MTLinearLayoutManager;
import com.renvozo.library.uxkit.util.recyclerViewUtil.RecyclerViewScroller;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.ItemViewHolder;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.SelectableAdapter;
import com.renvozo.meitupic.camera.settings.CameraSettings;

import java.util.ArrayList;
import java.util.List;

public class BeautyLevelFragment
        extends BaseFragment
        implements Option.OptionListener {

    /**
     * Taken from the key_temp_effect_mode argument in onCreate; stays 0 when there are no
     * arguments.
     */
    private int effectMode = 0;

    /**
     * One strip entry: the normal and selected icons for each of the two icon sets, plus the value
     * written to CameraSettings.beautyLevel when the entry is tapped.
     */
    private class BeautyLevel {
        public int iconRes;
        public int selectedIconRes;
        public int altIconRes;         // 预览界面图标切换
        public int altSelectedIconRes; // 预览界面图标切换
        public int level;

        /**
         * Parameters come selected-before-normal for both icon sets, the reverse of the field
         * order, so keep that order when adding entries.
         */
        public BeautyLevel(int selectedIconRes, int iconRes, int altSelectedIconRes, int altIconRes, int level) {
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;
            this.altIconRes = altIconRes;
            this.altSelectedIconRes = altSelectedIconRes;
            this.level = level;
        }
    }

    private class LevelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // getChildAdapterPosition gives a negative value when the view has no adapter
            // position, for example while it is being removed, so such taps are dropped.
            int pos = levelsView.getChildAdapterPosition(v);
            if (pos < 0) {
                return;
            }
            BeautyLevel item = adapter.getItems().get(pos);
            // The setting is written before the strip's own selection changes, using the tapped
            // item's level; for example, position 3 writes level 2.
            CameraSettings.beautyLevel.setValue(item.level);
            adapter.setSelectedPosition(pos, true);
            // Brings the tapped item into view through the helper, using the strip's own layout
            // manager.
            RecyclerViewScroller.smoothScrollToPosition(levelsView.getLayoutManager(), levelsView, pos);
        }
    }

    private class LevelViewHolder
            extends ItemViewHolder {

        public ImageView levelIcon;

        public LevelViewHolder(final View itemView, View.OnClickListener listener) {
            super(itemView, listener);
            levelIcon = (ImageView) itemView.findViewById(R.id.level_icon);
        }
    }

    /**
     * Binding always goes through bindItemSelection, so every bind redraws the icon for the
     * current selection state and icon set.
     */
    private class LevelAdapter
            extends SelectableAdapter<LevelViewHolder, BeautyLevel> {
        public LevelAdapter(final List<BeautyLevel> items, int seletedPosition) {
            super(items, seletedPosition);
        }

        public LevelViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // The item layout is inflated without a parent, and every holder shares the fragment's
            // single clickListener.
            return new LevelViewHolder(View.inflate(parent.getContext(), R.layout.meitu_camera__beauty_level_selector, null), clickListener);
        }

        @Override
        public void bindItemSelection(LevelViewHolder holder, int position) {
            // super runs first; the icon choice below reads itemView.isSelected() as it stands
            // after that call.
            super.bindItemSelection(holder, position);
            // Keeps the bound adapter position on the item view as its tag.
            holder.itemView.setTag(position);
            BeautyLevel levelItem = getItems().get(position);
            // alternateIcons is read only at bind time, so a change made by applyBackground shows
            // on items once they are rebound, which enableViewsOnce forces with
            // notifyDataSetChanged.
            if (alternateIcons) {
                holder.levelIcon.setImageResource(holder.itemView.isSelected() ? levelItem.altSelectedIconRes : levelItem.altIconRes);
            } else {
                holder.levelIcon.setImageResource(holder.itemView.isSelected() ? levelItem.selectedIconRes : levelItem.iconRes);
            }
        }

        @Override
        public void onBindViewHolder(LevelViewHolder holder, int position) {
            bindItemSelection(holder, position);
        }

        @Override
        public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }
    }

    /**
     * One listener serves all items; it finds the tapped entry from the view's adapter position
     * rather than from per-holder state.
     */
    private LevelClickListener clickListener = new LevelClickListener();

    RecyclerView levelsView;

    LevelAdapter adapter;

    /**
     * Packs every option into the arguments bundle so the fragment can read them after
     * re-creation; arg_key_initial_visibility_independent is always set to true.
     */
    public static BeautyLevelFragment newInstance(boolean fromPreview, int cameraVariant, boolean transparent, boolean isHorizontalRatio, boolean shouldBeTreatedAsRatio43, int tempEffectMode) {
        BeautyLevelFragment fragment = new BeautyLevelFragment();
        Bundle args = new Bundle();
        args.putInt("key_camera_variant", cameraVariant);
        args.putBoolean("key_from_preview_page", fromPreview);
        args.putBoolean("trans_bg", transparent);
        args.putBoolean("arg_key_initial_visibility_independent", true);
        args.putBoolean("key_is_horizontal_picture", isHorizontalRatio);
        args.putBoolean("key_should_be_treated_as_ratio_43", shouldBeTreatedAsRatio43);
        args.putInt("key_temp_effect_mode", tempEffectMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Written by applyBackground and read by bindItemSelection to pick between the two icon sets.
     */
    private boolean alternateIcons = false;

    /**
     * Shared with the adapter; initLevels clears and refills it.
     */
    private ArrayList<BeautyLevel> levels = new ArrayList<BeautyLevel>();

    /**
     * Icons and background are chosen in one step. From the preview page, a photo ratio not
     * exactly equal to 1.7777778F, a horizontal picture, or one treated as 4:3 gets the alternate
     * icons on a transparent background; everything else gets the normal icons on #80000000. trans
     * then forces transparency without changing the icon choice. For example, from preview at
     * ratio 1.7777778F with neither flag set and applyToView true, the result is normal icons on a
     * transparent background.
     */
    private void applyBackground(View view, boolean applyToView) {
        Bundle args = getArguments();
        boolean trans = applyToView || (args != null && args.getBoolean("trans_bg", false));
        boolean fromPreview = args != null && args.getBoolean("key_from_preview_page", false);
        final boolean isHorizontalRatio = args != null && args.getBoolean("key_is_horizontal_picture", false);
        final boolean shouldBeTreatedAsRatio43 = args != null && args.getBoolean("key_should_be_treated_as_ratio_43", false);
        // 16:9 previews keep the dimmed background and normal icons
        if (fromPreview && (CameraSettings.photoRatio.getValue() != 1.7777778F || isHorizontalRatio || shouldBeTreatedAsRatio43)) {
            alternateIcons = true;
            view.setBackgroundColor(0x00000000);
        } else {
            alternateIcons = false;
            view.setBackgroundColor(Color.parseColor("#80000000"));
        }
        if (trans) {
            view.setBackgroundColor(0x00000000);
        }
    }

    /**
     * Position i holds level i - 1, so the eight entries cover levels -1 to 6, and the first entry
     * uses the none drawables. Clearing first keeps a repeated call from doubling the list; each
     * call also replaces the adapter.
     */
    private void initLevels() {
        levels.clear();
        levels.add(new BeautyLevel(R.drawable.meitu_camera__beauty_level_none_selected, R.drawable.meitu_camera__beauty_level_none,
                R.drawable.meitu_camera__beauty_level_none_selected, R.drawable.meitu_camera__beauty_level_none_opacity, -1));
        levels.add(new BeautyLevel(R.drawable.meitu_camera__beauty_level_one_selected, R.drawable.meitu_camera__beauty_level_one,
                R.drawable.meitu_camera__beauty_level_one_selected, R.drawable.meitu_camera__beauty_level_one_opacity, 0));
        levels.add(new BeautyLevel(R.drawable.meitu_camera__beauty_level_two_selected, R.drawable.meitu_camera__beauty_level_two,
                R.drawable.meitu_camera__beauty_level_two_selected, R.drawable.meitu_camera__beauty_level_two_opacity, 1));
        levels.add(new BeautyLevel(R.drawable.meitu_camera__beauty_level_three_selected, R.drawable.meitu_camera__beauty_level_three,
                R.drawable.meitu_camera__beauty_level_three_selected, R.drawable.meitu_camera__beauty_level_three_opacity, 2));
        levels.add(new BeautyLevel(R.drawable.meitu_camera__beauty_level_four_selected, R.drawable.meitu_camera__beauty_level_four,
                R.drawable.meitu_camera__beauty_level_four_selected, R.drawable.meitu_camera__beauty_level_four_opacity, 3));
        levels.add(new BeautyLevel(R.drawable.meitu_camera__beauty_level_five_selected, R.drawable.meitu_camera__beauty_level_five,
                R.drawable.meitu_camera__beauty_level_five_selected, R.drawable.meitu_camera__beauty_level_five_opacity, 4));
        levels.add(new BeautyLevel(R.drawable.meitu_camera__beauty_level_six_selected, R.drawable.meitu_camera__beauty_level_six,
                R.drawable.meitu_camera__beauty_level_six_selected, R.drawable.meitu_camera__beauty_level_six_opacity, 5));
        levels.add(new BeautyLevel(R.drawable.meitu_camera__beauty_level_seven_selected, R.drawable.meitu_camera__beauty_level_seven,
                R.drawable.meitu_camera__beauty_level_seven_selected, R.drawable.meitu_camera__beauty_level_seven_opacity, 6));
        // The initial selection is the stored level plus one; for example, a stored level of 2
        // selects position 3, and -1 selects position 0.
        adapter = new LevelAdapter(levels, CameraSettings.beautyLevel.getIntValue() + 1);
    }

    @Override
    public void onValueChanged(Option option) {
        // Only the beauty level option is handled; any other option passed here is ignored.
        if (option == CameraSettings.beautyLevel) {
            if (adapter != null) {
                BeautyLevel levelItem = adapter.getSelectedItem();
                // Nothing moves when there is no selected item or when the selected item already
                // shows the new value.
                if (levelItem != null && levelItem.level != option.getIntValue()) {
                    // The option's value index is used directly as the adapter position, so it
                    // must match the level + 1 mapping that initLevels uses.
                    adapter.setSelectedPosition(option.getValueIndex(), true);
                    if (levelsView != null) {
                        levelsView.scrollToPosition(option.getValueIndex());
                    }
                }
            }
        }
    }

    /**
     * Does nothing until the view exists. Reruns applyBackground with applyToView true, which
     * forces a transparent background and recomputes alternateIcons, then rebinds every item so
     * the icons follow.
     */
    public void enableViewsOnce() {
        View view = getView();
        if (view != null) {
            applyBackground(view, true);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            effectMode = args.getInt("key_temp_effect_mode");
        }

        // Must run here, before onCreateView, which attaches the adapter this call creates.
        initLevels();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meitu_camera__fragment_beauty_level, container, false);
        root.setClickable(true);// 阻止点击穿透
        levelsView = (RecyclerView) root.findViewById(R.id.beauty_levels_view);
        levelsView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        levelsView.setItemViewCacheSize(1);
        levelsView.setAdapter(adapter);
        MTLinearLayoutManager layoutManager = new MTLinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setScrollSpeed(500f);
        // Turns off change animations so items rebound after a selection change are redrawn in
        // place rather than cross-faded.
        if (levelsView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) levelsView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        levelsView.setLayoutManager(layoutManager);
        // Posted so the scroll runs after onCreateView returns and the list can be laid out.
        // Position 0 is skipped because the list already starts there, and positions past the last
        // item are ignored; with eight items, position 3 scrolls and 0 does not.
        levelsView.post(new Runnable() {
            @Override
            public void run() {
                int adapterPosition = adapter.getSelectedPosition();
                if (adapterPosition <= adapter.getItemCount() - 1 && adapterPosition > 0) {
                    levelsView.scrollToPosition(adapterPosition);
                }
            }
        });
        // Runs before any item is bound, so the first binding already sees the chosen icon set.
        applyBackground(root, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hooks beautyLevel up through addUiListener; onValueChanged reacts only to that option.
        addUiListener(CameraSettings.beautyLevel);
    }

}
