/*
 * Shows a horizontal, single-selection strip of seven beauty levels (-1 through 6) and keeps it in
 * step with CameraSettings.beautyLevel in both directions. onCreate reads the theme flag and
 * builds the items and adapter. onCreateView wires the RecyclerView and posts ScrollToSelectedTask
 * to bring the selected item into view, and onViewCreated subscribes to the setting. A tap writes
 * the tapped item's level to the setting, selects it and smooth-scrolls to it. A change made
 * elsewhere arrives through onValueChanged and moves the selection.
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
import android.view.View.OnClickListener;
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

public class BeautyLevelFragment2 extends BaseFragment implements Option.OptionListener
{    
	/**
	 * Package-private, together with adapter, because ScrollToSelectedTask reads both fields
	 * directly.
	 */
	RecyclerView recyclerView;
	LevelAdapter adapter;
	/**
	 * One listener instance is shared by every view holder; it works out which item was tapped
	 * from the clicked view.
	 */
	private LevelClickListener clickListener = new LevelClickListener();
    /**
     * Index i holds level i - 1, so list positions and levels are off by one throughout.
     */
    private ArrayList<LevelItem> levels = new ArrayList<>();
    /**
     * Starts true and is changed only in onCreate, so a fragment without arguments uses the light
     * theme.
     */
    private boolean useLightTheme = true;

    public static BeautyLevelFragment2 newInstance(boolean useDarkBackground)
    {
        BeautyLevelFragment2 fragment = new BeautyLevelFragment2();
        Bundle args = new Bundle();
        args.putBoolean("arg_boolean_use_dark_background", false);
        fragment.setArguments(args);
        return fragment;
    }

    private void applyBackground(View view)
    {
        // Dark theme gets a translucent overlay behind the strip; light theme gets plain white.
        if(!useLightTheme)
            view.setBackgroundColor(Color.parseColor("#80000000"));
        else
            view.setBackgroundColor(Color.WHITE);
    }

    private void populateLevels()
    {
        // Cleared first so that calling this again does not append a second set of seven items.
        levels.clear();
        levels.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_none_selected,
                R.drawable.meitu_camera__beauty_level_none,
                R.drawable.meitu_camera__beauty_level_none_selected,
                R.drawable.meitu_camera__beauty_level_none_opacity,
                -1));
        levels.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_one_selected,
                R.drawable.meitu_camera__beauty_level_one,
                R.drawable.meitu_camera__beauty_level_one_selected,
                R.drawable.meitu_camera__beauty_level_one_opacity,
                0));
        levels.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_two_selected,
                R.drawable.meitu_camera__beauty_level_two,
                R.drawable.meitu_camera__beauty_level_two_selected,
                R.drawable.meitu_camera__beauty_level_two_opacity,
                1));
        levels.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_three_selected,
                R.drawable.meitu_camera__beauty_level_three,
                R.drawable.meitu_camera__beauty_level_three_selected,
                R.drawable.meitu_camera__beauty_level_three_opacity,
                2));
        levels.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_four_selected,
                R.drawable.meitu_camera__beauty_level_four,
                R.drawable.meitu_camera__beauty_level_four_selected,
                R.drawable.meitu_camera__beauty_level_four_opacity,
                3));
        levels.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_five_selected,
                R.drawable.meitu_camera__beauty_level_five,
                R.drawable.meitu_camera__beauty_level_five_selected,
                R.drawable.meitu_camera__beauty_level_five_opacity,
                4));
        levels.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_six_selected,
                R.drawable.meitu_camera__beauty_level_six,
                R.drawable.meitu_camera__beauty_level_six_selected,
                R.drawable.meitu_camera__beauty_level_six_opacity,
                5));
        levels.add(new LevelItem(
                R.drawable.meitu_camera__beauty_level_seven_selected,
                R.drawable.meitu_camera__beauty_level_seven,
                R.drawable.meitu_camera__beauty_level_seven_selected,
                R.drawable.meitu_camera__beauty_level_seven_opacity,
                6));

        // The initial selection is the current setting plus one to undo the index offset; for
        // example, beautyLevel 3 gives position 4, the "four" item whose level is 3. The setting
        // must hold a non-null Integer here, or unboxing throws.
        adapter = new LevelAdapter(levels, CameraSettings.beautyLevel.getValue().intValue() + 1);
    }

    @Override
    public void onValueChanged(Option option) {
        // Only changes to the beauty level option are handled.
        if(option == CameraSettings.beautyLevel) {
            final LevelItem selectedLevel = adapter != null ? adapter.getSelectedItem() : null;
            // Nothing happens when nothing is selected or when the selection already shows the new
            // value, so a value that already matches the strip causes no reselect or scroll.
            if(selectedLevel != null && selectedLevel.level != ((Integer) option.getValue()).intValue()) {
                // someone else has changed beauty level outside of us. make sure the selected item is updated
                adapter.setSelectedPosition(option.getValueIndex(), true);
                // The view may not exist yet or may already be gone, so the jump is skipped and
                // only the adapter selection changes.
                if(recyclerView != null)
                    recyclerView.scrollToPosition(option.getValueIndex());
            }
        }
    }

    /**
     * Does nothing before the view exists. Otherwise it reapplies the background and rebinds every
     * item, so the icons match useLightTheme again.
     */
    public void enableViewsOnce()
    {
        View view = getView();
        if(view != null) {
            applyBackground(view);
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if(args != null)
            useLightTheme = !args.getBoolean("arg_boolean_use_dark_background", false);

        // Built here so the adapter already exists when onCreateView hands it to the RecyclerView.
        populateLevels();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
		View view = inflater.inflate(R.layout.meitu_camera__fragment_beauty_level, container, false);
		// A clickable root consumes touches that fall between items, so they don't reach views
		// underneath the panel.
		view.setClickable(true);

		recyclerView = (RecyclerView) view.findViewById(R.id.beauty_levels_view);

		recyclerView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Keeps only one detached item view in the cache.
		recyclerView.setItemViewCacheSize(1);
		recyclerView.setAdapter(adapter);

		final MTLinearLayoutManager recyclerManager = new MTLinearLayoutManager(getActivity());
		recyclerManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerManager.setScrollSpeed(500);
		// With change animations off, rebinding an item after a selection change swaps its icon
		// directly instead of cross-fading.
		if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		}
		recyclerView.setLayoutManager(recyclerManager);
		// Posted rather than run now, so the scroll happens on a later UI-thread pass, after the
		// layout manager and adapter set above are in place.
		recyclerView.post(ScrollToSelectedTask.create(this));

        applyBackground(view);
		return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Registers this fragment as an OptionListener for beautyLevel; that is how onValueChanged
        // receives changes made elsewhere.
        addUiListener(CameraSettings.beautyLevel);
    }

	/**
	 * Routes RecyclerView's create and bind callbacks through createHolder and bindHolder. The
	 * selection state itself lives in SelectableAdapter.
	 */
	class LevelAdapter extends SelectableAdapter<LevelViewHolder, LevelItem> 
	{
		public LevelAdapter(List<LevelItem> items, int defaultSelectedPosition)
		{
			super(items, defaultSelectedPosition);
		}

		public LevelViewHolder createHolder(ViewGroup parent, int viewType)
		{
			// Inflated without a parent, so the item layout's root layout params are not resolved
			// against the RecyclerView.
			View v = View.inflate(parent.getContext(), R.layout.meitu_camera__beauty_level_selector, null);
			return new LevelViewHolder(v, clickListener);
		}

		public void bindHolder(LevelViewHolder holder, int position)
		{
			// Must run first: the icon choice below reads itemView.isSelected().
			super.onBindViewHolder(holder, position);

			// The adapter position is stored as an Integer tag on the item view.
			holder.itemView.setTag(Integer.valueOf(position));

			LevelItem level = getItems().get(position);

            // Light theme uses the alt pair. As populateLevels fills them, that means the
            // *_selected drawable when selected and the *_opacity drawable otherwise. Dark theme
            // uses *_selected and the plain drawable.
            if(useLightTheme)
                holder.levelIcon.setImageResource(holder.itemView.isSelected() ? level.selectedAltIcon : level.unselectedAltIcon);
            else
                holder.levelIcon.setImageResource(holder.itemView.isSelected() ? level.selectedIcon : level.unselectedIcon);
		}

		@Override
		public void onBindViewHolder(LevelViewHolder holder, int position)
		{
			bindHolder(holder, position);	
		}

		@Override
		public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return createHolder(parent, viewType);
		}		
	}

	private class LevelClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Returns a negative value (NO_POSITION) for a view that is not currently bound to an
			// adapter item, for example one being removed; such taps are ignored.
			int pos = recyclerView.getChildAdapterPosition(v);	
			
			if (pos >= 0)
			{
                LevelItem level = adapter.getItems().get(pos);
				// The setting is written before the selection moves, and it stores the item's
				// level, not its position (position 0 writes -1).
				CameraSettings.beautyLevel.setValue(Integer.valueOf(level.level));
				adapter.setSelectedPosition(pos, true);

				// Scrolls smoothly, unlike the instant jumps in onValueChanged and
				// ScrollToSelectedTask.
				RecyclerViewScroller.smoothScrollToPosition(recyclerView.getLayoutManager(),
															recyclerView, pos);
			}
		}
	}

	private class LevelViewHolder extends ItemViewHolder 
	{
		public ImageView levelIcon;

		public LevelViewHolder(View view, OnClickListener listener)
		{
			super(view, listener);
			// The layout must contain a view with id level_icon; bindHolder sets its image on
			// every bind.
			levelIcon = (ImageView) view.findViewById(R.id.level_icon);
		}
	}

    /**
     * One strip entry: its four icon resources and the level value written to the setting.
     */
    private class LevelItem {
        public int unselectedIcon;
        public int selectedIcon;
        public int unselectedAltIcon;
        public int selectedAltIcon;
        /**
         * Ranges from -1 to 6 for the items built in populateLevels.
         */
        public int level;

        /**
         * The parameter order (selected before unselected) differs from the field order, so
         * callers must pass the selected icon first in each pair.
         */
        public LevelItem(int selIcon, int unselIcon, int selIconAlt, int unselIconAlt, int lvl)
        {
            unselectedIcon = unselIcon;
            selectedIcon = selIcon;
            unselectedAltIcon = unselIconAlt;
            selectedAltIcon = selIconAlt;
            level = lvl;
        }
    }
}
