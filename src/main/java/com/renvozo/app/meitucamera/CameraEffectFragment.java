/*
 * Hosts the camera's effect panel: a radio-group tab bar that switches between child fragments
 * stacked in one frame, namely filter selection, beauty level and, only on the preview page with a
 * locked ratio, beauty shape. onCreate copies the arguments into fields. onCreateView then finds
 * the tab views, adds or reuses the children by tag with only the initial tab visible, inflates an
 * intensity seek bar outside the preview page, and themes the tabs. A tab change shows one child
 * and hides the rest in a single transaction, and updates the host's top bar, which is shown only
 * for the beauty-shape tab. Material and filter queries are forwarded to the filter child.
 */
package com.renvozo.app.meitucamera;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.app.meitucamera.controller.preview.PictureControllerBase;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.analytics.EventLogger;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.library.uxkit.widget.VaryingSeekBar;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;

public class CameraEffectFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Handed to the filter child when that child is first created; set it with setCallback before
     * the view is built, or the child receives null.
     */
    private AnimatedTextTip callback;
    /**
     * Read from key_hue_effect_locked in onCreate and passed only to the filter child's factory.
     */
    private boolean hueEffectLocked;
    private BeautyLevelFragment beautyLevelFragment;
    /**
     * Beauty-shape child; it stays null unless isBeautyShapeEnabled held when the children were
     * set up, so every use checks for null.
     */
    private BeautySeekBarController beautyShapeFragment;
    private CameraFilterSelectorFragment filterSelector;

    private RadioButton filterRadio;
    private RadioButton beautyLevelRadio;
    private RadioButton beautyShapeRadio;
    private View filterTab;
    private View beautyTab;
    private View beautyShapeTab;
    private ImageView filterIcon;
    private ImageView beautyIcon;
    private ImageView beautyShapeIcon;
    private TextView filterLabel;
    private TextView beautyLabel;
    private TextView beautyShapeLabel;
    private View divider;
    private RelativeLayout subRootLayout;
    private RelativeLayout rootLayout;
    private RelativeLayout seekBarLayout;
    private VaryingSeekBar seekBar;
    private PictureControllerBase filterController;

    /**
     * Decides whether the beauty-shape tab exists, whether the seek bar is inflated and which
     * branch updateTabColors takes; onCreate fills it from the arguments.
     */
    private boolean fromPreviewPage = false;
    /**
     * Forwarded to the child factories; the constructor's 0 is replaced by key_temp_effect_mode in
     * onCreate.
     */
    private int tempEffectMode;

    /**
     * Fragment tag of the filter child, which is also the fallback initial tab.
     */
    private final String defaultTag = "FragmentCameraFilterSelector";
    /**
     * Tag of the child to show first, overridden by key_initial_sub_fragment_tag; a tag that
     * matches no child leaves every newly added child hidden.
     */
    private String currentTag = defaultTag;

    public CameraEffectFragment() {
        tempEffectMode = 0;
    }

    /**
     * Puts only the three keys that onCreate reads into the arguments. The horizontal, ratio-43,
     * hue-lock and initial-tab keys are not set here, so they take their defaults (false, false,
     * false and the filter tag) unless they are added to the bundle afterwards.
     */
    public static CameraEffectFragment newInstance(boolean fromPreviewPage, int mCameraId, int tempEffectMode) {
        CameraEffectFragment fragment = new CameraEffectFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_from_preview_page", fromPreviewPage);
        args.putInt("key_camera_variant", mCameraId);
        args.putInt("key_temp_effect_mode", tempEffectMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only an ActivityCamera host has a top bar to update; with any other host this does nothing.
     */
    private void setTopBarVisible(boolean shouldShow) {
        final FragmentActivity activity = this.getActivity();
        if (activity instanceof ActivityCamera) {
            ((ActivityCamera) activity).updateTopBarVisibility(shouldShow);
        }
    }

    /**
     * Beauty shape is offered only on the preview page while the camera settings report a locked
     * ratio; the result is meaningful only after onCreate has set fromPreviewPage.
     */
    private boolean isBeautyShapeEnabled() {
        return fromPreviewPage && CameraSettings.isRatioLocked();
    }

    /**
     * Always true, so the filter and beauty-level children are always created and the radio group
     * is never hidden.
     */
    private boolean isFilterEnabled() {
        return true;
    }

    /**
     * Adds the children to the shared frame in one transaction, reusing any that the child
     * fragment manager already holds under their tags. A reused child is neither re-checked nor
     * re-hidden, so the state the manager restored stands. For a new child, the tab whose tag
     * equals currentTag is checked and drawn at alpha 1.0 while the other tabs go to 0.3, and
     * every other new child is hidden. It must run after the tab views are looked up, because it
     * sets their alpha.
     */
    private void setupChildFragments() {
        int cameraVariant = 0;
        boolean isHorizontal = false;
        boolean isRatio43 = false;
        Bundle arguments = this.getArguments();

        if (arguments != null) {
            cameraVariant = arguments.getInt("key_camera_variant");
            // Both flags default to false when the key is absent.
            isHorizontal = arguments.getBoolean("key_is_horizontal_picture", false);
            isRatio43 = arguments.getBoolean("key_should_be_treated_as_ratio_43", false);
        }

        final FragmentManager fragmentManager = this.getChildFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (this.isFilterEnabled()) {
            String tagBeautyLevel = "FragmentBeautyLevel";
            beautyLevelFragment = (BeautyLevelFragment) fragmentManager.findFragmentByTag(tagBeautyLevel);

            if (beautyLevelFragment == null) {
                beautyLevelFragment = BeautyLevelFragment.newInstance(fromPreviewPage, cameraVariant, true, isHorizontal, isRatio43, tempEffectMode);
                int frameId = CameraResources.IdIds.frame;
                transaction.add(frameId, beautyLevelFragment, tagBeautyLevel);
                boolean shouldHighlight = tagBeautyLevel.equals(currentTag);
                if (shouldHighlight && beautyLevelRadio != null) {
                    beautyLevelRadio.setChecked(true);
                    beautyTab.setAlpha(1.0f);
                    filterTab.setAlpha(0.3f);
                    beautyShapeTab.setAlpha(0.3f);
                }
                // Hidden in the same transaction that adds it, so the stacked children never show
                // together.
                if (!shouldHighlight) {
                    transaction.hide(beautyLevelFragment);
                }
            }
        }

        if (this.isBeautyShapeEnabled()) {
            String tagBeautyShape = "FragmentBeautyShape";
            beautyShapeFragment = (BeautySeekBarController) fragmentManager.findFragmentByTag(tagBeautyShape);

            if (beautyShapeFragment == null) {
                beautyShapeFragment = new BeautySeekBarController();
                int frameId = CameraResources.IdIds.frame;
                transaction.add(frameId, beautyShapeFragment, tagBeautyShape);
                boolean shouldHighlight = tagBeautyShape.equals(currentTag);
                if (shouldHighlight && beautyShapeRadio != null) {
                    beautyShapeRadio.setChecked(true);
                    beautyTab.setAlpha(0.3f);
                    filterTab.setAlpha(0.3f);
                    beautyShapeTab.setAlpha(1.0f);
                }
                if (!shouldHighlight) {
                    transaction.hide(beautyShapeFragment);
                }
            }
        }

        filterSelector = (CameraFilterSelectorFragment) fragmentManager.findFragmentByTag(defaultTag);
        if (filterSelector == null) {
            filterSelector = CameraFilterSelectorFragment.newInstance(fromPreviewPage, cameraVariant,
                    true, isHorizontal, isRatio43, hueEffectLocked, tempEffectMode);
            // This wiring happens only for a new instance; a filter child found by tag is not
            // re-wired here.
            filterSelector.tipController.setTextTip(callback);
            filterSelector.setPictureController(filterController);
            int frameId = CameraResources.IdIds.frame;
            transaction.add(frameId, filterSelector, defaultTag);
            boolean shouldHighlight = defaultTag.equals(currentTag);
            if (shouldHighlight && filterRadio != null) {
                filterRadio.setChecked(true);
                beautyTab.setAlpha(0.3f);
                filterTab.setAlpha(1.0f);
                beautyShapeTab.setAlpha(0.3f);
            }
            if (!shouldHighlight) {
                transaction.hide(filterSelector);
            }
        }

        // Commits even after the host has saved its state, at the cost that these additions may be
        // dropped if that state is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * This method and the queries below return null, or false, until setupChildFragments has
     * created or found the filter child.
     */
    public MaterialEntity findMaterialById(long materialId) {
        if (filterSelector == null) return null;
        return filterSelector.getMaterialHelper().findMaterialById(materialId);
    }

    public void setCallback(AnimatedTextTip callback) {
        this.callback = callback;
    }

    public boolean hasMaterial(MaterialEntity material) {
        return filterSelector != null && filterSelector.getMaterialHelper().containsMaterial(material);
    }

    public VaryingSeekBar getSeekBar() {
        return seekBar;
    }

    public MaterialEntity getCurrentMaterial() {
        if (filterSelector == null) return null;
        return filterSelector.getMaterialHelper().getSelectedMaterial();
    }

    public CameraFilter getCurrentFilter() {
        if (filterSelector == null) return null;
        return filterSelector.getCurrentFilter();
    }

    public CameraFilterSelectorFragment getFilterSelector() {
        return filterSelector;
    }

    /**
     * Delegates straight to the filter child, so call it only after the view has been created.
     */
    public void resetFilter() {
        filterSelector.reset();
    }

    /**
     * Themes the tab bar from the arguments. Temp effect mode 1, or a launch outside the preview
     * page, gives white icons and labels on a translucent sub-root. On the preview page the look
     * follows the saved photo ratio. For example, on the preview page a ratio of 1.0 gives dark
     * icons, c_2c2e30 labels and a light translucent root. A ratio that matches none of the three
     * constants leaves the views as inflated. Children are re-themed last, so the views and the
     * filter child must already exist.
     */
    public void updateTabColors() {
        int tabThemeColor;
        boolean fromPreview;
        Bundle args = this.getArguments();

        if (args != null) {
            fromPreview = args.getBoolean("key_from_preview_page");
            // Only exactly 1 selects this theme; a mode of 2, for example, yields 0 and falls
            // through to the preview-page check.
            tabThemeColor = args.getInt("key_temp_effect_mode") == 1 ? 1 : 0;
        } else {
            tabThemeColor = 0;
            fromPreview = false;
        }

        if (tabThemeColor != 0) {
            divider.setVisibility(View.VISIBLE);
            divider.setBackgroundColor(getResources().getColor(CameraResources.ColorResources.color_white_10));
            subRootLayout.setBackgroundColor(Color.parseColor("#80000000"));
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            filterIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__filter);
            beautyIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__beautify_btn_released);
            beautyShapeIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__beauty_shape_tune);
            filterLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
            beautyLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
            beautyShapeLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
        } else if (!fromPreview) {
            divider.setVisibility(View.VISIBLE);
            subRootLayout.setBackgroundColor(Color.parseColor("#80000000"));
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            divider.setBackgroundColor(getResources().getColor(CameraResources.ColorResources.color_white_10));
            filterIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__filter);
            beautyIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__beautify_btn_released);
            beautyShapeIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__beauty_shape_tune);
            filterLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
            beautyLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
            beautyShapeLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
        } else {
            // 16:9
            if (CameraSettings.photoRatio.getValue().floatValue() == 1.7777778f) {
                divider.setVisibility(View.VISIBLE);
                rootLayout.setBackgroundColor(Color.parseColor("#80000000"));
                subRootLayout.setBackgroundColor(Color.TRANSPARENT);
                divider.setBackgroundColor(getResources().getColor(CameraResources.ColorResources.color_white_10));
                filterIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__filter);
                beautyIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__beautify_btn_released);
                beautyShapeIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__beauty_shape_tune);
                filterLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
                beautyLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
                beautyShapeLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), android.R.color.white));
            // 1:1
            } else if (CameraSettings.photoRatio.getValue().floatValue() == 1.0f) {
                divider.setVisibility(View.VISIBLE);
                divider.setBackgroundColor(getResources().getColor(CameraResources.ColorResources.color_f7f7f7));
                rootLayout.setBackgroundColor(Color.parseColor("#80ffffff"));
                subRootLayout.setBackgroundColor(Color.TRANSPARENT);
                filterIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__filter_dark);
                beautyIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__beautify_btn_dark);
                beautyShapeIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__beauty_shape_tune_dark);
                filterLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), CameraResources.ColorResources.c_2c2e30));
                beautyLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), CameraResources.ColorResources.c_2c2e30));
                beautyShapeLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), CameraResources.ColorResources.c_2c2e30));
            // 4:3
            } else if (CameraSettings.photoRatio.getValue().floatValue() == 1.3333334f) {
                // INVISIBLE keeps the divider's space so the row layout does not shift.
                divider.setVisibility(View.INVISIBLE);
                filterIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__filter_dark);
                beautyIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__beautify_btn_dark);
                beautyShapeIcon.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__beauty_shape_tune_dark);
                filterLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), CameraResources.ColorResources.c_2c2e30));
                beautyLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), CameraResources.ColorResources.c_2c2e30));
                beautyShapeLabel.setTextColor(ContextCompat.getColor(BaseApplication.getApplication(), CameraResources.ColorResources.c_2c2e30));
                rootLayout.setBackgroundColor(Color.parseColor("#80ffffff"));
                subRootLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // Re-themes the children after the tab bar; beauty level and beauty shape may be absent,
        // so only those two are null-checked.
        filterSelector.updateTheme();

        if (beautyLevelFragment != null) {
            beautyLevelFragment.enableViewsOnce();
        }

        if (beautyShapeFragment != null) {
            beautyShapeFragment.updateTheme();
        }
    }

    /**
     * Switches the visible child in one transaction: each branch shows the chosen child, hides the
     * others, sets the tab alphas to 1.0 and 0.3, and logs a tab-switch event with that tab's
     * label. Returns early until setupChildFragments has created the beauty-level child, since
     * every branch shows or hides it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        if (beautyLevelFragment == null) {
            return;
        }

        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (checkedId == CameraResources.IdIds.rb_switch_filter) {
            EventLogger.logEvent(CameraStatsEvents.CAMERA_FILTER_IN_CUT, "滤镜美颜tab切换", "滤镜");
            // The seek bar exists only outside the preview page, where it was inflated from a
            // stub; it is shown for filters and hidden for beauty level.
            if (seekBarLayout != null) {
                seekBarLayout.setVisibility(View.VISIBLE);
            }
            filterTab.setAlpha(1.0f);
            beautyTab.setAlpha(0.3f);
            beautyShapeTab.setAlpha(0.3f);
            // Beauty shape is hidden as well only when it was created.
            if (beautyShapeFragment != null) {
                transaction.show(filterSelector).hide(beautyLevelFragment).hide(beautyShapeFragment);
            } else {
                transaction.show(filterSelector).hide(beautyLevelFragment);
            }
            setTopBarVisible(false);
        } else if (checkedId == CameraResources.IdIds.rb_switch_beauty_level) {
            EventLogger.logEvent(CameraStatsEvents.CAMERA_FILTER_IN_CUT, "滤镜美颜tab切换", "美颜");
            if (seekBarLayout != null) {
                seekBarLayout.setVisibility(View.INVISIBLE);
            }
            filterTab.setAlpha(0.3f);
            beautyTab.setAlpha(1.0f);
            beautyShapeTab.setAlpha(0.3f);
            if (beautyShapeFragment != null) {
                transaction.show(beautyLevelFragment).hide(filterSelector).hide(beautyShapeFragment);
            } else {
                transaction.show(beautyLevelFragment).hide(filterSelector);
            }
            setTopBarVisible(false);
        } else if (checkedId == CameraResources.IdIds.rb_adjust_beauty_shape_intensity) {
            // Without a beauty-shape child the panel keeps its current child, yet the top bar is
            // still requested and an empty transaction is committed.
            if (beautyShapeFragment != null) {
                EventLogger.logEvent(CameraStatsEvents.CAMERA_FILTER_IN_CUT, "滤镜美颜tab切换", "美型");
                filterTab.setAlpha(0.3f);
                beautyTab.setAlpha(0.3f);
                beautyShapeTab.setAlpha(1.0f);
                transaction.show(beautyShapeFragment).hide(filterSelector).hide(beautyLevelFragment);
            }
            // The top bar is shown only for the beauty-shape tab; onHiddenChanged applies the same
            // rule.
            setTopBarVisible(true);
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Copies the arguments into fields before onCreateView needs them; missing keys give false, 0
     * and the filter tag.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

        if (args != null) {
            hueEffectLocked = args.getBoolean("key_hue_effect_locked");
            fromPreviewPage = args.getBoolean("key_from_preview_page");
            tempEffectMode = args.getInt("key_temp_effect_mode");
            currentTag = args.getString("key_initial_sub_fragment_tag", defaultTag);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment framework attaches the view later, hence attachToRoot is false.
        final View rootView = inflater.inflate(CameraResources.LayoutIds.meitu_camera__effect, container, false);

        subRootLayout = rootView.findViewById(CameraResources.IdIds.sub_root_layout);
        rootLayout = rootView.findViewById(CameraResources.IdIds.root_layout);
        filterRadio = rootView.findViewById(CameraResources.IdIds.rb_switch_filter);
        beautyLevelRadio = rootView.findViewById(CameraResources.IdIds.rb_switch_beauty_level);
        beautyShapeRadio = rootView.findViewById(CameraResources.IdIds.rb_adjust_beauty_shape_intensity);
        filterTab = rootView.findViewById(CameraResources.IdIds.rl_filter);
        beautyTab = rootView.findViewById(CameraResources.IdIds.rl_beauty);
        beautyShapeTab = rootView.findViewById(CameraResources.IdIds.rl_beauty_shape);
        filterIcon = rootView.findViewById(CameraResources.IdIds.iv_filter);
        beautyIcon = rootView.findViewById(CameraResources.IdIds.iv_beauty);
        beautyShapeIcon = rootView.findViewById(CameraResources.IdIds.iv_beauty_shape);
        filterLabel = rootView.findViewById(CameraResources.IdIds.tv_filter);
        beautyLabel = rootView.findViewById(CameraResources.IdIds.tv_beauty);
        beautyShapeLabel = rootView.findViewById(CameraResources.IdIds.tv_beauty_shape);

        // Hides both the radio and its tab, so no beauty-shape entry remains when that child will
        // not be created.
        if (!isBeautyShapeEnabled()) {
            beautyShapeRadio.setVisibility(View.GONE);
            beautyShapeTab.setVisibility(View.GONE);
        }

        divider = rootView.findViewById(CameraResources.IdIds.line);

        // Called after all tab views are found, because setupChildFragments sets their alpha and
        // checked state.
        setupChildFragments();

        RadioGroup radioGroup = rootView.findViewById(CameraResources.IdIds.rg_switch_effect);

        // Never taken while isFilterEnabled returns true.
        if (!isFilterEnabled()) {
            radioGroup.setVisibility(View.GONE);
        }

        // Attached after setupChildFragments has set the initial check, so that setChecked call
        // does not trigger onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);

        // Inflated only outside the preview page: range 0 to 100, no gradient, a solid red
        // progress drawable, the white and red end labels hidden, and the thumb recolored when
        // present.
        if (!fromPreviewPage) {
            ViewStub viewStub = rootView.findViewById(CameraResources.IdIds.seekbar_viewstub);
            viewStub.inflate();
            rootView.findViewById(CameraResources.IdIds.tv_white).setVisibility(View.INVISIBLE);
            rootView.findViewById(CameraResources.IdIds.tv_red).setVisibility(View.INVISIBLE);
            seekBarLayout = rootView.findViewById(CameraResources.IdIds.rlayout_seekbar);
            seekBar = rootView.findViewById(CameraResources.IdIds.seekbar);
            seekBar.setMax(100);
            seekBar.setGradientMode(false);
            final Drawable seekBarDrawable = ContextCompat.getDrawable(
                    BaseApplication.getApplication(),
                    CameraResources.DrawableIds.meitu_camera__seekbar_color_pure_red_drawable);
            seekBar.setProgressDrawable(seekBarDrawable);

            GradientDrawable drawable = (GradientDrawable) seekBar.getThumbDrawable();

            if (drawable != null) {
                drawable.setColor(Color.parseColor("#fc4865"));
            }
        }

        // Themes last, once the seek bar and the children exist.
        updateTabColors();
        return rootView;
    }

    /**
     * Keeps the top bar in step with visibility: it is shown only when this panel is visible and
     * the beauty-shape child exists and is not hidden, so hiding the panel always hides the bar.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        boolean shouldShowTopBar = !isHidden && beautyShapeFragment != null && !beautyShapeFragment.isHidden();
        setTopBarVisible(shouldShowTopBar);
    }
}
