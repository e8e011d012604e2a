/*
 * Hosts two child fragments in one frame, a filter selector and a beauty level strip, and switches
 * between them with a two-button radio group. onCreate reads options from the arguments.
 * onCreateView binds the tab views, then setupChildFragments creates or reuses both children by
 * tag, hides the one the initial tag does not name, and gives the filter selector the listener and
 * seek bar. After that, the radio listener is attached and the tab style is applied. Each later
 * radio change shows one child, hides the other and dims the other tab header.
 */
package com.renvozo.app.meitucamera;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.controller.preview.PictureControllerBase;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.widget.VaryingSeekBar;
import com.renvozo.meitupic.modularembellish.filter.FilterSelectorFragment;

public class PostEffectFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener
{
	private boolean darkTheme = false;
	/**
	 * Must be set before onCreateView, because setupChildFragments passes it on to the filter
	 * selector at that point.
	 */
	private PictureControllerBase listener;
	private FilterSelectorFragment filterSelector;
	/**
	 * Stays null when no beauty child exists; onCheckedChanged then ignores tab switches.
	 */
	private BeautyLevelFragment2 beautyLevelFragment;
	private RelativeLayout effectTabLayout, rootLayout;
	private RadioButton filterRadio, beautyRadio;
	private ImageView filterIcon, beautyIcon;
	private TextView filterText, beautyText;
	private View filterTab, beautyTab;

	/**
	 * This field and tempEffectMode are read from arguments only to be passed into the filter
	 * selector when it is created.
	 */
	private boolean hueEffectLocked;
	private int tempEffectMode;
	private final String defaultTag = "FragmentPostFilterSelector";
	/**
	 * Decides which child is visible when the children are first created; it defaults to the
	 * filter selector's tag.
	 */
	private String initialSubFragmentTag = defaultTag;

	/**
	 * Always true, so the radio group is always shown and the beauty child is always set up.
	 */
	private boolean isBeautyEnabled()
	{
		return true;
	}

	public void setListener(PictureControllerBase listener)
	{
		this.listener = listener;
	}

	public FilterSelectorFragment getFilterSelector()
	{
		return filterSelector;
	}

	/**
	 * Valid only after onCreateView, because filterSelector is assigned in setupChildFragments.
	 */
	public void resetFilter()
	{
		filterSelector.resetFilter();
	}

	/**
	 * Reads the tab views bound in onCreateView, so it must not be called before the view exists.
	 */
	public void updateTabStyle()
	{
		if (darkTheme)
		{
			// Color 0 is fully transparent; the light branch leaves the layout's own background
			// untouched.
			effectTabLayout.setBackgroundColor(0);
			filterIcon.setBackgroundResource(R.drawable.meitu_camera__post_filter);
			beautyIcon.setBackgroundResource(R.drawable.meitu_camera__beautify_btn_released);
			filterText.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),android.R.color.white));
			beautyText.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(),android.R.color.white));
		}
		else
		{
			filterIcon.setBackgroundResource(R.drawable.meitu_camera__post_filter_dark);
			beautyIcon.setBackgroundResource(R.drawable.meitu_camera__beautify_btn_dark);
			filterText.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), R.color.c_2c2e30));
			beautyText.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), R.color.c_2c2e30));
		}
		filterSelector.refreshStyle();
		if(beautyLevelFragment != null)
		{
			// Lets the beauty strip reapply its background and rebind its icons along with the tab
			// restyle.
			beautyLevelFragment.enableViewsOnce();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId)
	{
		if(beautyLevelFragment==null)
		{
			return;
		}

		final FragmentManager manager = getChildFragmentManager();
		final FragmentTransaction transaction = manager.beginTransaction();

		if (checkedId == R.id.rb_switch_filter)
		{
			// Logs a tab-switch event naming the tab now shown, then sets the tab alphas (1 for
			// active, 0.3 for inactive) and the child visibility to match.
			EventLogger.logEvent(CameraStatsEvents.CAMERA_FILTER_IN_CUT, "滤镜美颜tab切换", "滤镜");
			filterTab.setAlpha(1);
			beautyTab.setAlpha(0.3f);
			transaction.show(filterSelector).hide(beautyLevelFragment);
		}
		else if (checkedId == R.id.rb_switch_beauty_level)
		{
			EventLogger.logEvent(CameraStatsEvents.CAMERA_FILTER_IN_CUT, "滤镜美颜tab切换", "美颜");
			filterTab.setAlpha(0.3f);
			beautyTab.setAlpha(1);
			transaction.show(beautyLevelFragment).hide(filterSelector);
		}
		// Allows state loss so that a switch made after state has been saved does not throw; that
		// visibility change may not survive a restore.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
		{
			hueEffectLocked = args.getBoolean("key_hue_effect_locked");
			tempEffectMode = args.getInt("key_temp_effect_mode");
			// Falls back to defaultTag when the key is missing. newInstance never sets it, so the
			// filter tab starts visible unless a caller adds the key.
			initialSubFragmentTag = args.getString("key_initial_sub_fragment_tag", defaultTag);
			darkTheme = args.getBoolean("key_use_dark_theme", false);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.meitu_camera__post_effect, container, false);

		effectTabLayout = (RelativeLayout) view.findViewById(R.id.effect_tab_layout);
		rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
		filterRadio = (RadioButton) view.findViewById(R.id.rb_switch_filter);
		beautyRadio = (RadioButton) view.findViewById(R.id.rb_switch_beauty_level);
		filterTab = view.findViewById(R.id.rl_filter);
		beautyTab = view.findViewById(R.id.rl_beauty);
		filterIcon = (ImageView) view.findViewById(R.id.iv_filter);
		beautyIcon = (ImageView) view.findViewById(R.id.iv_beauty);
		filterText = (TextView) view.findViewById(R.id.tv_filter);
		beautyText = (TextView) view.findViewById(R.id.tv_beauty);

        // Runs before the radio listener is attached below, so the setChecked calls in
        // setupChildFragments do not trigger onCheckedChanged; that is why those calls set the tab
        // alphas themselves.
        setupChildFragments();

		RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rg_switch_effect);
		if(isBeautyEnabled() == false)
		{
			radioGroup.setVisibility(View.GONE);
		}
		radioGroup.setOnCheckedChangeListener(this);

		updateTabStyle();

		return view;
	}

	private void setupChildFragments()
	{
		int cameraVariant = 0;
		boolean isHorizontalPicture = false;
		boolean shouldBeTreatedAsRatio43 = false;

		Bundle args = getArguments();
		if(args != null)
		{
			// A missing key gives 0.
			cameraVariant = args.getInt("key_camera_variant");
			isHorizontalPicture = args.getBoolean("key_is_horizontal_picture", false);
			shouldBeTreatedAsRatio43 = args.getBoolean("key_should_be_treated_as_ratio_43", false);
		}

		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (isBeautyEnabled() == true)
		{
			// Looked up by tag first, so after recreation the restored child is reused instead of
			// a duplicate being added. A reused child keeps its restored visibility, and the radio
			// buttons are not updated.
			beautyLevelFragment = (BeautyLevelFragment2) manager.findFragmentByTag("FragmentPostBeautyLevel");
			if(beautyLevelFragment == null)
			{
				beautyLevelFragment = BeautyLevelFragment2.newInstance(darkTheme);
				transaction.add(R.id.frame, beautyLevelFragment, "FragmentPostBeautyLevel");
				// Only the beauty tag shows this child first; for any other tag it is added hidden
				// in the same transaction.
				boolean beauty = "FragmentPostBeautyLevel".equals(initialSubFragmentTag);
				if (beauty && beautyRadio != null)
				{
					beautyRadio.setChecked(true);
					beautyTab.setAlpha(1);
					filterTab.setAlpha(0.3f);
				}
				if (!beauty)
				{
					transaction.hide(beautyLevelFragment);
				}
			}
		}
		// A restored selector skips the creation branch but still receives the listener and seek
		// bar below.
		filterSelector = (FilterSelectorFragment) manager.findFragmentByTag("FragmentPostFilterSelector");
		if(filterSelector == null)
		{
			// Created only once per child fragment manager; a restored instance is given the
			// current listener and seek bar below.
			filterSelector = FilterSelectorFragment.newInstance(R.layout.meitu_camera__fragment_post_filter_selector_without_seekbar, cameraVariant, true, isHorizontalPicture, shouldBeTreatedAsRatio43, hueEffectLocked, darkTheme, true, tempEffectMode);

			transaction.add(R.id.frame, filterSelector, "FragmentPostFilterSelector");
			boolean filter = "FragmentPostFilterSelector".equals(initialSubFragmentTag);
			if (filter && filterRadio != null)
			{
				filterRadio.setChecked(true);
				beautyTab.setAlpha(0.3f);
				filterTab.setAlpha(1);
			}
			if (!filter)
			{
				transaction.hide(filterSelector);
			}
		}
		filterSelector.setListener(listener);
		// The seek bar belongs to this fragment's layout, not to the selector's, and is handed
		// over on every view creation.
		filterSelector.setSeekBar((VaryingSeekBar) rootLayout.findViewById(R.id.seekbar));
		// One commit covers every add and hide above, so both children appear together with the
		// right one hidden.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Packs every option into the arguments bundle that onCreate and setupChildFragments read
	 * back. No initial tab key is included.
	 */
	public static PostEffectFragment newInstance(boolean fromPreviewPage, int cameraVariant, boolean isHorizontalPicture, boolean shouldBeTreatedAsRatio43, boolean hueEffectLocked, boolean useDarkTheme, int tempEffectMode)
	{
		PostEffectFragment fragment = new PostEffectFragment();
		final Bundle args = new Bundle();
		args.putBoolean("key_from_preview_page", fromPreviewPage);
		args.putInt("key_camera_variant", cameraVariant);
		args.putBoolean("key_is_horizontal_picture", isHorizontalPicture);
		args.putBoolean("key_should_be_treated_as_ratio_43", shouldBeTreatedAsRatio43);
		args.putBoolean("key_hue_effect_locked", hueEffectLocked);
		args.putBoolean("key_use_dark_theme", useDarkTheme);
		args.putInt("key_temp_effect_mode", tempEffectMode);
		fragment.setArguments(args);
		return fragment;
	}
}
