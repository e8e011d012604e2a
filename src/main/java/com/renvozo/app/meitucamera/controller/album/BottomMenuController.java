/*
 * Builds and drives the camera screen's bottom menu. It inflates the menu layout into a container,
 * points the sticker, AR-operate, filter, album, cancel and confirm views at one click handler,
 * and hands the mode tabs to a SwitchBarUiHelper whose callbacks forward to ModeSwitchController.
 * The activity must call initForActivity after construction; until then cameraActivity is null and
 * most clicks and callbacks do nothing. menuState records the normal, single-item or hide layout,
 * and setMenuState moves between them through animateMenu or applyMenuState. animateVisibility
 * fades the whole menu in or out using the same shift math, and theme and icons switch on whether
 * CameraSettings.photoRatio is exactly 1.7777778f.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renvozo.album2.ui.AlbumActivity;
import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.app.meitucamera.ArOperateSelectorFragment;
import com.renvozo.app.meitucamera.ArStickerSelectorFragment;
import com.renvozo.app.meitucamera.CameraEffectFragment;
import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.app.meitucamera.widget.CameraActionButton;
import com.renvozo.app.meitucamera.widget.CameraMenuSwitcher;
import com.renvozo.app.meitucamera.widget.ConfirmSlideAnimator;
import com.renvozo.app.meitucamera.widget.GestureModeSource;
import com.renvozo.app.meitucamera.widget.PreviewLayoutAdjuster;
import com.renvozo.app.meitucamera.widget.SwitchBar.ModeChangeListener;
import com.renvozo.app.meitucamera.widget.SwitchBar.SwitchBar;
import com.renvozo.app.meitucamera.widget.SwitchBar.SwitchBarUiHelper;
import com.renvozo.app.video.editor.CallThrottle;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.glide.GlideHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.uxkit.layout.MaskableRelativeLayout;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.library.uxkit.widget.BubbleTipPopup;
import com.renvozo.library.uxkit.widget.ScaleAnimButton;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryCameraARSticker;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.pushagent.helper.OperateEntranceHelper;
import com.renvozo.util.prefs.SharedPrefs;

/**
 * 底部菜单显示和操作控制器
 */
public class BottomMenuController extends BaseActivityView implements View.OnClickListener {
    private static long lastTime = 0;
    /**
     * Label text colours picked by updateTheme: colorLight when the photo ratio is exactly
     * 1.7777778f, colorDark for any other ratio.
     */
    private final int colorLight = Color.parseColor("#99ffffff");
    private final int colorDark = Color.parseColor("#cc000000");
    /**
     * Collects the menu views in initViews; it is attached in initForActivity and detached in
     * destroy, so those two calls bracket its use.
     */
    private final GestureModeSource maskHelper = new GestureModeSource();
    private ActivityCamera cameraActivity;
    MaskableRelativeLayout stickerLayout;
    MaskableRelativeLayout arOperateLayout;
    MaskableRelativeLayout filterLayout;
    CameraActionButton takePhotoButton;
    TextView stickerText;
    TextView arOperateText;
    TextView filterText;
    /**
     * Pixel offsets converted from dip. offsetSmall minus offsetMax (63 - 120 = -57 dp) is the
     * upward shift of the sticker and AR-operate layouts when the menu leaves the normal state.
     * offsetMin and offsetLarge feed the slide in animateVisibility.
     */
    final int offsetSmall = DensityUtils.dip2px(63);
    final int offsetLarge = DensityUtils.dip2px(49);
    final int offsetMax = DensityUtils.dip2px(120);
    final int offsetMin = DensityUtils.dip2px(7);

    /**
     * Same endpoints as the literal size-progress range in animateVisibility: 80 when the menu is
     * shown and 54 when it is hidden (80 - 26 = 54).
     */
    private final int iconYStart = 80;
    private final int iconYEnd = 54;

    /**
     * 当前显示的AR操作贴纸
     */
    private SubCategoryCameraARSticker arSticker;
    private ScaleAnimButton cancelButton;
    private ScaleAnimButton confirmButton;
    private RelativeLayout bottomMenuLayout;
    private SwitchBar modeSwitchBar;
    private SwitchBarUiHelper switchBarController;
    private ModeSwitchController modeController;
    private ValueAnimator stickerAnimator;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private int initialMode;
    /**
     * Set to false in album mode by initForActivity; applyMenuState and animateMenu show the
     * filter layout only while this is true and the menu is normal.
     */
    private boolean filterVisible = true;
    private final ConfirmSlideAnimator scaleAnimGroup = new ConfirmSlideAnimator();
    /**
     * Menu layouts accepted by setMenuState. Any state other than normal counts as shifted in
     * animateVisibility.
     */
    private final static int MENU_STATE_NORMAL = 0;
    private final static int MENU_STATE_SINGLE_ITEM = 1;
    private final static int MENU_STATE_HIDE = 2;

    /**
     * The last value passed to setMenuState. It decides whether the next change animates and
     * whether animateVisibility uses shifted positions.
     */
    private int menuState = MENU_STATE_NORMAL;

    private boolean hidePickPhoto = false;
    private boolean hideVideo = false;

    private int defaultTab = 0;

    /**
     * Vertical offset of the take-photo button while the menu is hidden. It defaults to the
     * midpoint (63 + 49) / 2 = 56 dp, and adjustActionButton may replace it.
     */
    int actionButtonTranslationY = (offsetSmall + offsetLarge) / 2;


    /**
     * 构造函数
     */
    public BottomMenuController(@NonNull Activity activity,
                                SubViewContainer container,
                                int initialMode,
                                boolean hideVideo,
                                boolean hidePickPhoto,
                                int defaultTab) {

        // The activity is cast to OverlayConfig, so any activity passed here must implement it or
        // construction fails with a ClassCastException.
        super(activity, (OverlayConfig) activity, container);

        this.initialMode = initialMode;
        this.hidePickPhoto = hidePickPhoto;
        this.hideVideo = hideVideo;
        this.defaultTab = defaultTab;

        // initViews has to run before adjustActionButton, which reads takePhotoButton and returns
        // early while it is null.
        initViews(activity);

        adjustActionButton();

        // ModeSwitchController is looked up by class name and may stay null; the mode-change
        // callbacks check for that before using it.
        final OverlayConfig manager = getUIControllerManager();

        if (manager != null) {
            modeController = (ModeSwitchController) manager.getController(ModeSwitchController.class.getName());
        }

    }

    /**
     * 设置Menu的透明度
     */
    private void setMenuAlpha(float alpha) {
        stickerLayout.setAlpha(alpha);
        arOperateLayout.setAlpha(alpha);
        filterLayout.setAlpha(alpha);
        // Alphas below 1 always reach the confirm button. Full alpha is restored only when the
        // activity can confirm, so the 0.3 dimming from onClick stays until confirming is
        // possible. Because canConfirm is only evaluated when alpha is at least 1, cameraActivity
        // must be set by then.
        if (alpha < 1 || cameraActivity.canConfirm()) {
            confirmButton.setAlpha(alpha);
        }
        cancelButton.setAlpha(alpha);
    }

    private void initViews(@NonNull Activity activity) {
        MaskableRelativeLayout menu = (MaskableRelativeLayout) findViewById(CameraResources.IdIds.rl_container_bottom_select_menu);
        // The menu layout is inflated into the bottom container, so the findViewById calls below
        // reach its children.
        menu.addView(activity.getLayoutInflater().inflate(CameraResources.LayoutIds.meitu_camera__fragment_bottom_select_menu, null));

        takePhotoButton = (CameraActionButton) findViewById(CameraResources.IdIds.btn_take_photo);

        modeSwitchBar = (SwitchBar) findViewById(CameraResources.IdIds.sb_model_selector);

        final TextView tvTakePhoto = (TextView) findViewById(CameraResources.IdIds.tv_take_photo);
        final TextView tvTakeVideo = (TextView) findViewById(CameraResources.IdIds.tv_take_video);
        final TextView tvPickPhoto = (TextView) findViewById(CameraResources.IdIds.tv_pick_photo);

        // Tabs are removed from the switch bar before SwitchBarUiHelper is built, so the helper
        // sees only the remaining children.
        if (hidePickPhoto) {
            modeSwitchBar.removeView(tvPickPhoto);
        }

        // Hiding video also puts the take-photo button into its disabled state.
        if (hideVideo) {
            modeSwitchBar.removeView(tvTakeVideo);
            takePhotoButton.setEnabledState(false);
        }

        // Tabs are passed as video, photo, pick; when hidePickPhoto is set, the pick tab is left
        // out of the array.
        switchBarController = new SwitchBarUiHelper(modeSwitchBar, hidePickPhoto ? new TextView[]{tvTakeVideo, tvTakePhoto} : new TextView[]{tvTakeVideo, tvTakePhoto, tvPickPhoto},
                findViewById(CameraResources.IdIds.view_bottom_line),
                takePhotoButton,
                defaultTab, new ModeChangeListener() {
            @Override
            public void onModeChanged(boolean modeTouch) {
                if (modeController != null) {
                    modeController.setLayoutEnabled(modeTouch);
                }
            }

            @Override
            public void onModeChangedAnimated(boolean modeTouch, boolean anim) {
                // An animated mode change also switches the camera mode and tells the guide
                // controller whether tap mode is now on or off; it is skipped until
                // initForActivity has set cameraActivity.
                if (cameraActivity != null && modeController != null) {
                    modeController.setCameraMode(modeTouch, anim);
                    if (cameraActivity.getGuideController() != null) {
                        if (modeTouch) {
                            cameraActivity.getGuideController().onTapModeEnabled();
                        } else {
                            cameraActivity.getGuideController().onTapModeDisabled();
                        }
                    }
                }
            }
        }, hideVideo);

        // When both video and pick tabs were removed, only one child is left, so the helper is
        // locked and its controls are hidden.
        if (modeSwitchBar.getChildCount() == 1) {//只有拍照选项,隐藏底部按钮以及tab上面的红线
            switchBarController.lock();
            switchBarController.setControlsVisible(false);
        }

        // 有AR贴纸Button的处理
        stickerLayout = (MaskableRelativeLayout) findViewById(CameraResources.IdIds.rl_sticker);
        // Icon and label share this controller as click listener; onClick treats both ids the
        // same.
        findViewById(CameraResources.IdIds.sticker_btn).setOnClickListener(this);
        findViewById(CameraResources.IdIds.sticker_tv).setOnClickListener(this);

        // 增强现实操作贴纸
        arOperateLayout = (MaskableRelativeLayout) findViewById(CameraResources.IdIds.rl_ar_operate);
        findViewById(CameraResources.IdIds.ar_operate_btn).setOnClickListener(this);
        findViewById(CameraResources.IdIds.ar_operate_tv).setOnClickListener(this);

        filterLayout = (MaskableRelativeLayout) findViewById(CameraResources.IdIds.rl_filter);
        findViewById(CameraResources.IdIds.filter_btn).setOnClickListener(this);
        findViewById(CameraResources.IdIds.filter_tv).setOnClickListener(this);

        // The album view joins the masked set even though it is shown only in album mode.
        maskHelper.add(stickerLayout).add(arOperateLayout).add(filterLayout).add(takePhotoButton)
                .add(findViewById(CameraResources.IdIds.rl_album));     // mask逻辑


        stickerText = (TextView) findViewById(CameraResources.IdIds.sticker_tv);
        arOperateText = (TextView) findViewById(CameraResources.IdIds.ar_operate_tv);
        filterText = (TextView) findViewById(CameraResources.IdIds.filter_tv);

        // Cancel and confirm sit inside bottomMenuLayout, which is visible only outside the normal
        // menu state.
        cancelButton = (ScaleAnimButton) findViewById(CameraResources.IdIds.btn_cancel_temp);
        confirmButton = (ScaleAnimButton) findViewById(CameraResources.IdIds.btn_confirm_temp);
        bottomMenuLayout = (RelativeLayout) findViewById(CameraResources.IdIds.layout_bottom_menu_temp);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }


    private void setArSticker(SubCategoryCameraARSticker arSticker) {
        this.arSticker = arSticker;
    }

    /**
     * 根据是否有ar操作贴纸,显示左右位移
     */
    private void applyMenuState(boolean normal) {
        TextView stickerTextView = (TextView) stickerLayout.findViewById(CameraResources.IdIds.sticker_tv);
        TextView arOperateTextView = (TextView) arOperateLayout.findViewById(CameraResources.IdIds.ar_operate_tv);
        TextView filterTextView = (TextView) filterLayout.findViewById(CameraResources.IdIds.filter_tv);

        final int margin;
        // Margin worked example: with no AR sticker it is 8 + 45 = 53 dp. With one, it becomes the
        // side-margin dimension plus 8 dp plus 2 × 45 dp.
        if (hasArSticker()) {
            margin = BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__bottom_icon_margin_sides) + DensityUtils.dip2px(8)
                    + DensityUtils.dip2px(45) * 2;
        } else {
            margin = DensityUtils.dip2px(8) + DensityUtils.dip2px(45);
        }

        // Half of the screen width left after the margin, then reduced by a per-layout dimension.
        // For example, 1080 px minus 159 px (53 dp at density 3) gives 460 px before that
        // reduction. In the normal state both results are 0.
        int translationX = (DensityUtils.getScreenWidth() - margin) / 2;
        int operateTranslationX = normal ? 0 : translationX - BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__operate_sticker_up_x_translation);
        translationX = normal ? 0 : translationX - BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__sticker_up_x_translation);

        // Shifted layouts move up by offsetMax - offsetSmall, that is 57 dp.
        int translationY = normal ? 0 : offsetSmall - offsetMax;
        int filterVisible = normal ? View.VISIBLE : View.GONE;
        stickerLayout.setTranslationX(translationX);
        stickerLayout.setTranslationY(translationY);

        arOperateLayout.setTranslationX(operateTranslationX);
        arOperateLayout.setTranslationY(translationY);

        // The filter is shown only when the field filterVisible is true and the menu is normal;
        // the local of the same name holds only the state-based choice.
        this.filterLayout.setVisibility(this.filterVisible ? filterVisible : View.GONE);

        if (normal) {
            if (this.filterVisible) {
                filterTextView.setVisibility(View.VISIBLE);
            }
            stickerTextView.setVisibility(View.VISIBLE);
            arOperateTextView.setVisibility(View.VISIBLE);
        } else {
            filterTextView.setVisibility(View.GONE);
            stickerTextView.setVisibility(View.GONE);
            arOperateTextView.setVisibility(View.GONE);
        }
        stickerLayout.invalidate();

        arOperateLayout.invalidate();

        // Cancel and confirm exist only in the shifted states, where their sizes and positions are
        // reapplied without animation.
        if (normal) {
            bottomMenuLayout.setVisibility(View.GONE);
        } else {
            bottomMenuLayout.setAlpha(1f);
            bottomMenuLayout.setVisibility(View.VISIBLE);

            updateButtonLayout(false);
        }
    }

    /**
     * 动画显示左右位移
     */
    private void animateMenu(boolean normal) {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        final TextView stickerTextView = (TextView) stickerLayout.findViewById(CameraResources.IdIds.sticker_tv);
        final TextView arOperateTextView = (TextView) arOperateLayout.findViewById(CameraResources.IdIds.ar_operate_tv);
        final TextView filterTextView = (TextView) filterLayout.findViewById(CameraResources.IdIds.filter_tv);
        final int margin;
        if (hasArSticker()) {
            margin = BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__bottom_icon_margin_sides) + DensityUtils.dip2px(8)
                    + DensityUtils.dip2px(45) * 2;
        } else {
            margin = DensityUtils.dip2px(8) + DensityUtils.dip2px(45);
        }
        int baseTranslationX = (DensityUtils.getScreenWidth() - margin) / 2;
        int operateTranslationX = normal ? 0 : baseTranslationX - BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__operate_sticker_up_x_translation);
        int translationX = normal ? 0 : baseTranslationX - BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__sticker_up_x_translation);
        int translationY = normal ? 0 : offsetSmall - offsetMax;
        int filterVisible = normal ? View.VISIBLE : View.GONE;

        // The previous slide is cancelled so two animators do not write translations at once.
        if (stickerAnimator != null) {
            stickerAnimator.cancel();
        }
        // The fraction scales the target offsets from 0 up to full. When normal is true every
        // target is 0, so each frame sets the layouts at rest and only label visibility waits for
        // the end.
        stickerAnimator = ValueAnimator.ofFloat(0, 1f);
        stickerAnimator.setDuration(200);
        stickerAnimator.setInterpolator(interpolator);
        stickerAnimator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            stickerLayout.setTranslationX(translationX * fraction);
            stickerLayout.setTranslationY(translationY * fraction);
            arOperateLayout.setTranslationX(operateTranslationX * fraction);
            arOperateLayout.setTranslationY(fraction * translationY);
        });
        stickerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Labels come back only after the slide home finishes, and they disappear at the
                // start of a slide away.
                if (normal) {
                    stickerTextView.setVisibility(View.VISIBLE);
                }

                if (normal) {
                    arOperateTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (!normal) {
                    stickerTextView.setVisibility(View.GONE);
                }

                if (!normal) {
                    arOperateTextView.setVisibility(View.GONE);
                }
            }
        });
        stickerAnimator.start();
        this.filterLayout.setVisibility(this.filterVisible ? filterVisible : View.GONE);

        // Returning to normal fades cancel and confirm from full alpha to 0 over 200 ms, then
        // removes them from layout.
        if (normal) {
            bottomMenuLayout.animate()
                    .setInterpolator(interpolator)
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            bottomMenuLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            bottomMenuLayout.setAlpha(1f);
                        }
                    })
                    .setDuration(200)
                    .start();

        } else {
            // Leaving normal shows the cancel/confirm group at full alpha and slides the buttons
            // into place.
            bottomMenuLayout.setAlpha(1f);
            bottomMenuLayout.setVisibility(View.VISIBLE);

            updateButtonLayout(true);
        }
    }

    // 是否弹出美化身材tips
    public static boolean beautyTipsDismissed = false;

    /**
     * True only when the ratio is locked, the stored shown-count is below 2, and
     * beautyTipsDismissed has not been set in this process.
     */
    public static boolean shouldShowBeautyTips() {
        return !(!CameraSettings.isRatioLocked()
                || SharedPrefs.getInt(BaseApplication.getApplication(), "key_beauty_tips_shown", 0) >= 2 || beautyTipsDismissed);
    }

    /**
     * Backgrounds depend on whether the photo ratio differs from 1.7777778f. Both buttons then get
     * the same square size and a 22.5 dp bottom margin.
     */
    private void updateButtonLayout(boolean animate) {
        boolean isFourToThree = CameraSettings.photoRatio.getValue() != 1.7777778f;
        if (isFourToThree) {
            cancelButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__video_delete_back_dark_sel);
            confirmButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__video_next);
        } else {
            cancelButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__video_delete_back_sel);
            confirmButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__video_next);
        }

        final int size = ResourceUtils.getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__picture_confirm_icon_height);
        final int bottom = DensityUtils.dip2px(22.5f);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancelButton.getLayoutParams();
        params.width = size;
        params.height = size;
        params.bottomMargin = bottom;
        cancelButton.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
        params.width = size;
        params.height = size;
        params.bottomMargin = bottom;
        confirmButton.setLayoutParams(params);

        // ConfirmSlideAnimator is given the two buttons, the icon width and an 18 dp margin on
        // every call, so it always works from current sizes.
        scaleAnimGroup.setLeftView(cancelButton).setRightView(confirmButton);
        scaleAnimGroup.setIconWidth(ResourceUtils.getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__picture_confirm_icon_height));
        scaleAnimGroup.setMargin(DensityUtils.dip2px(18f));

        // animate picks a sliding entrance; otherwise the final positions are set at once.
        if (animate) {
            scaleAnimGroup.startAnimation();
        } else {
            scaleAnimGroup.applyPosition();
        }
    }

    /**
     * Returns true only when a remote icon URL is present and Glide has been asked to load it;
     * updateTheme falls back to a built-in drawable when this returns false.
     */
    private boolean loadStickerIcon() {
        final ImageView sticker = (ImageView) findViewById(CameraResources.IdIds.sticker_btn);
        if (sticker == null) {
            return false;
        }
        final String backUrl = OperateEntranceHelper.getIconUrl(5);
        if (!TextUtils.isEmpty(backUrl)) {
            GlideHelper.withRetriever(sticker.getContext())
                    .load(backUrl)
                    .into(sticker);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否有ar 操作贴纸素材
     */
    private boolean hasArSticker() {
        return arSticker != null;
    }

    /**
     * 根据4:3预览区的底部边距调整拍照按钮的位置
     */
    private void adjustActionButton() {
        if (takePhotoButton == null) {
            return;
        }
        // Only an exact 1.3333334f ratio counts as fourThreeMode here.
        boolean fourThreeMode = CameraSettings.photoRatio.getValue() == 1.3333334f;
        int edittextHeight = DensityUtils.dip2px(100);
        // Minimum preview bottom margin: 100 + 35.5 - 20 / 2 = 125.5 dp.
        int min_fourThreeBottomMargin = edittextHeight + DensityUtils.dip2px(35.5f) - DensityUtils.dip2px(20) / 2;
        // When the preview's bottom margin is large enough, the method returns and leaves the
        // button margin and actionButtonTranslationY as they were.
        if (PreviewLayoutAdjuster.fourThreeBottomMargin < min_fourThreeBottomMargin) {
            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) takePhotoButton.getLayoutParams();
            // In fourThreeMode, the button's 35.5 dp margin shrinks by the shortfall plus 1 dp.
            // For example, a preview margin of 105.5 dp gives a shortfall of 20 and a button
            // margin of 35.5 - 20 - 1 = 14.5 dp. The hidden offset then becomes 14.5 + 10 + 5 =
            // 29.5 dp.
            marginLayoutParams.bottomMargin = fourThreeMode ? DensityUtils
                    .dip2px(35.5f) - (min_fourThreeBottomMargin - PreviewLayoutAdjuster.fourThreeBottomMargin) - DensityUtils.dip2px(1) : DensityUtils.dip2px(35.5f);
            actionButtonTranslationY = fourThreeMode ? marginLayoutParams.bottomMargin + DensityUtils.dip2px(20) / 2 + DensityUtils.dip2px(5) : (offsetSmall + offsetLarge) / 2;

            takePhotoButton.requestLayout();
        } else {
            return;
        }


        // The new offset is applied at once only if the button is currently moved, which means the
        // menu is hidden. A button resting at 0 keeps its place until the next hide animation.
        if (takePhotoButton.getTranslationY() != 0) {
            takePhotoButton.setTranslationY(actionButtonTranslationY);
        }
    }

    private void openAlbum() {
        if (cameraActivity == null) {
            return;
        }
        // The album opens in single-select mode without a cancel button, and the request mode
        // depends on whether the camera is in album mode.
        Intent intent = new Intent(BaseApplication.getApplication(), AlbumActivity.class);
        intent.putExtra("FromTo", cameraActivity.isAlbumMode() ? 7 : 9);
        intent.putExtra("enable_cancel_button", false);
        intent.putExtra("isMultipleSelected", false);

        String last_path = AppSettings.getInstance().getLastAlbumBucketPath(BaseApplication.getApplication());

        // The last bucket path is passed only when one was stored, so the album otherwise opens at
        // its own default.
        if (!TextUtils.isEmpty(last_path))
            intent.putExtra("DefaultBucketPath", last_path);
        // The selection comes back to the camera activity under request code 500.
        cameraActivity.startActivityForResult(intent, 500);
    }

    /**
     * Hides the new-content badge, clears the material center's new flag and count for camera
     * stickers, then asks an existing selector fragment to refresh its own badges.
     */
    private void clearStickerNewFlag() {
        findViewById(CameraResources.IdIds.sticker_has_new).setVisibility(View.INVISIBLE);
        MaterialCenterDataManager.updateSubModuleNew(Category.CAMERA_STICKER.getSubModuleId(), false);
        MaterialCenterDataManager.resetCategoryNewCount(Category.CAMERA_STICKER.getCategoryId());
        if (cameraActivity != null) {
            ArStickerSelectorFragment fragment = cameraActivity.getArStickerSelector();
            if (fragment != null) {
                fragment.refreshStickerNewFlag();
            }
        }
    }

    private void clearArOperateNewFlag() {
        findViewById(CameraResources.IdIds.ar_operate_has_new).setVisibility(View.INVISIBLE);
        MaterialCenterDataManager.updateSubModuleNew(Category.CAMERA_AR_OPERATE_STICKER.getSubModuleId(), false);
        MaterialCenterDataManager.resetCategoryNewCount(Category.CAMERA_AR_OPERATE_STICKER.getCategoryId());
        if (cameraActivity != null) {
            ArOperateSelectorFragment fragment = cameraActivity.getArOperateSelector();
            if (fragment != null) {
                fragment.refreshOperateNewFlag();
            }
        }
    }

    /**
     * Same as the sticker case for filters, except that the effect fragment's resetFilter is
     * called instead of a badge refresh.
     */
    private void clearFilterNewFlag() {
        findViewById(CameraResources.IdIds.filter_has_new).setVisibility(View.INVISIBLE);
        MaterialCenterDataManager.updateSubModuleNew(Category.CAMERA_FILTER.getSubModuleId(), false);
        MaterialCenterDataManager.resetCategoryNewCount(Category.CAMERA_FILTER.getCategoryId());
        if (cameraActivity != null) {
            CameraEffectFragment fragment = cameraActivity.getCameraEffectFragment();
            if (fragment != null) {
                fragment.resetFilter();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Cancel is handled before the repeat-call throttle, so rapid taps on it all reach
        // cancelTemp. Confirm is dimmed to 0.3 once there is nothing left to confirm.
        if (v.getId() == CameraResources.IdIds.btn_cancel_temp) {
            if (cameraActivity != null) {
                cameraActivity.cancelTemp();
                if (!cameraActivity.canConfirm()) {
                    confirmButton.setAlpha(0.3f);
                }
            }
        } else if (!CallThrottle.isRepeatedCall()) {
            int id = v.getId();
            // Icon and label ids open the same selector fragment and clear its new-content flag.
            if (id == CameraResources.IdIds.sticker_btn || id == CameraResources.IdIds.sticker_tv) {
                if (cameraActivity != null) {
                    cameraActivity.showFragment("FragmentARStickerSelector", true);
                    clearStickerNewFlag();
                }
            } else if (id == CameraResources.IdIds.ar_operate_btn || id == CameraResources.IdIds.ar_operate_tv) {
                if (cameraActivity != null) {
                    cameraActivity.showFragment("FragmentAROperateSelector", true);
                    clearArOperateNewFlag();
                }
            } else if (id == CameraResources.IdIds.filter_btn || id == CameraResources.IdIds.filter_tv) {
                if (cameraActivity != null) {
                    cameraActivity.showFragment("FragmentCameraEffect", true);
                    clearFilterNewFlag();
                }
            } else if (id == CameraResources.IdIds.btn_cancel_temp) {
                if (cameraActivity != null) {
                    cameraActivity.cancelTemp();
                }
            } else if (id == CameraResources.IdIds.btn_confirm_temp) {
                // Confirm does nothing unless the activity reports that a temporary result can be
                // confirmed.
                if (cameraActivity != null && cameraActivity.canConfirm()) {
                    cameraActivity.confirmTemp();
                }
            } else if (id == CameraResources.IdIds.rl_album) {
                EventLogger.onEvent(CameraStatsEvents.CAMERA_ALBUM_CLICK);
                openAlbum();
            }
        }
    }


    /*
        手动调用初始化
     */
    public void initForActivity() {
        // Must be called after the constructor; it sets the activity reference that the click and
        // callback paths depend on.
        this.cameraActivity = (ActivityCamera) getActivity();

        loadStickerIcon();

        // The mask helper is attached here rather than in the constructor, pairing with the detach
        // in destroy.
        maskHelper.attach();

        updateTheme();

        // Album mode hides the sticker, AR-operate and filter entries and shows the album entry.
        // It also clears filterVisible so later menu-state changes keep the filter hidden.
        if (cameraActivity != null && cameraActivity.isAlbumMode()) {
            filterVisible = false;
            findViewById(CameraResources.IdIds.rl_album).setVisibility(View.VISIBLE);
            findViewById(CameraResources.IdIds.rl_album).setOnClickListener(this);
            findViewById(CameraResources.IdIds.rl_sticker).setVisibility(View.GONE);
            findViewById(CameraResources.IdIds.rl_ar_operate).setVisibility(View.GONE);
            findViewById(CameraResources.IdIds.rl_filter).setVisibility(View.GONE);
        }
    }

    public void selectSwitchItem(int position) {
        // Selects the tab without animation.
        modeSwitchBar.selectState(position, false);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (switchBarController != null) {
            switchBarController.restoreState(savedInstanceState);
        }
    }

    /**
     * 此方法用于显示ar 操作贴纸
     *
     * @param subCategoryCameraARSticker
     */
    public void showArSticker(@Nullable final SubCategoryCameraARSticker subCategoryCameraARSticker) {
        // While the AR-operate selector fragment is showing, the call is ignored entirely and
        // arSticker keeps its previous value.
        if (cameraActivity != null) {
            ArOperateSelectorFragment fragment = cameraActivity.getArOperateSelector();
            if (fragment != null && !fragment.isHidden()) {
                return;
            }
        }

        if (subCategoryCameraARSticker != null) {
            MaskableRelativeLayout arOperateLayout = (MaskableRelativeLayout) findViewById(CameraResources.IdIds.rl_ar_operate);
            float ratio = CameraSettings.photoRatio.getValue();
            // The placeholder drawable follows the same ratio rule as updateTheme.
            final Drawable placeholder = ContextCompat.getDrawable(BaseApplication.getApplication(), ratio == 1.7777778f ? CameraResources.DrawableIds.meitu_camera__sing : CameraResources.DrawableIds.meitu_camera__sing_dark);
            String iconUrl = subCategoryCameraARSticker.getIconUrl();
            String name = subCategoryCameraARSticker.getName();
            ImageView arOperateBtn = (ImageView) findViewById(CameraResources.IdIds.ar_operate_btn);

            // Without an icon URL or an icon view, the layout is hidden and the sticker is not
            // stored, so hasArSticker stays as before.
            if (TextUtils.isEmpty(iconUrl) || arOperateBtn == null) {

                if (arOperateLayout != null) {
                    arOperateLayout.setVisibility(View.INVISIBLE);
                }
                return;
            }
            GlideHelper.withRetriever(arOperateBtn.getContext())
                    .load(iconUrl)
                    .apply(new RequestOptions().placeholder(placeholder))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (cameraActivity != null && cameraActivity.getGuideController() != null) {
                                cameraActivity.getGuideController().onArIconLoaded();
                            }
                            return false;
                        }
                    })
                    .into(arOperateBtn);
            // An empty name leaves the previous label text in place.
            if (!TextUtils.isEmpty(name)) {
                TextView nameTv = (TextView) findViewById(CameraResources.IdIds.ar_operate_tv);
                nameTv.setText(name);
            }

            // In album mode the icon is loaded but the layout stays hidden and arSticker is not
            // updated.
            if (cameraActivity != null && cameraActivity.isAlbumMode()) {
                return;
            }

            // If the CameraMenuSwitcher reports its menu as shown, the layout is made visible but
            // keeps intercepting touches instead of fading in.
            OverlayConfig manager = getUIControllerManager();
            boolean showing = false;
            if (manager != null) {
                CameraMenuSwitcher cms = (CameraMenuSwitcher) manager.getController(CameraMenuSwitcher.class.getName());
                if (cms != null) {
                    showing = cms.isMenuShown();
                }
            }

            arOperateLayout.setVisibility(View.VISIBLE);
            EventLogger.onEvent(CameraStatsEvents.AR_OPERATION_ICON_SHOW);

            if (!showing) {
                arOperateLayout.animate().alpha(1).setInterpolator(new DecelerateInterpolator(2)).setDuration(200).start();
            } else {
                arOperateLayout.setInterceptTouchEvent(true);
            }

            // The sticker is stored only after a successful setup, so later margin calculations
            // count the extra AR slot from then on.
            setArSticker(subCategoryCameraARSticker);
        } else {
            // A null sticker hides the layout but leaves arSticker at its previous value.
            View arOperateView = findViewById(CameraResources.IdIds.rl_ar_operate);
            if (arOperateView != null) {
                arOperateView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setSwitchEnabled(boolean enable) {
        modeSwitchBar.setEnabled(enable);
    }

    /**
     * 显示隐藏,带动画
     */
    public void animateVisibility(boolean visible, long duration) {
        // Any state other than normal uses the same shifted translations that applyMenuState
        // computes.
        boolean shifted = menuState != MENU_STATE_NORMAL;

        int translationX = 0;
        int operateTranslationX = 0;
        if (shifted) {
            final int margin;
            if (hasArSticker()) {
                margin = BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__bottom_icon_margin_sides) + DensityUtils.dip2px(8) + DensityUtils
                        .dip2px(45) * 2;
            } else {
                margin = DensityUtils.dip2px(8) + DensityUtils.dip2px(45);
            }
            translationX = (DensityUtils.getScreenWidth() - margin) / 2;
            operateTranslationX = translationX - BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__operate_sticker_up_x_translation);
            translationX = translationX - BaseApplication.getApplication().getResources().getDimensionPixelSize(CameraResources.DimenIds.meitu_camera__sticker_up_x_translation);
        }

        final boolean finalShifted = shifted;
        final int finalTranslationX = translationX;
        final int finalOperateTranslationX = operateTranslationX;

        // Showing cancels any running show and hide animators, so the last call wins.
        if (visible) {
            if (showAnimator != null) {
                showAnimator.cancel();
            }
            showAnimator = ValueAnimator.ofFloat(0, 1f);
            showAnimator.setDuration(duration);
            showAnimator.setInterpolator(new DecelerateInterpolator());
            showAnimator.addUpdateListener(animation -> {
                float value = (Float) animation.getAnimatedValue();
                stickerLayout.setAlpha(value);
                arOperateLayout.setAlpha(value);
                filterLayout.setAlpha(value);
                stickerText.setAlpha(value);
                arOperateText.setAlpha(value);
                filterText.setAlpha(value);
                // The take-photo button's alpha is driven only while it is fully transparent, so a
                // button already visible is not faded.
                if (takePhotoButton.getAlpha() == 0.0f) {
                    takePhotoButton.setAlpha(value);
                }
                float translationY;
                // Shifted: translationY = 113 × (1 - v) - 57 dp, which gives -57 at v = 1 (the
                // shifted rest position) and 56 at v = 0. Unshifted: 56 × (1 - v) dp. Both start
                // from 56 dp below rest.
                if (finalShifted) {
                    translationY = (offsetMax - offsetMin) * (1.0f - value) - (offsetMax - offsetSmall);
                } else {
                    translationY = (offsetSmall + offsetLarge) / 2 * (1.0f - value);
                }
                stickerLayout.setTranslationY(translationY);
                arOperateLayout.setTranslationY(translationY);
                takePhotoButton.setTranslationY(actionButtonTranslationY * (1.0f - value));
                stickerLayout.setTranslationX(finalTranslationX * value);
                arOperateLayout.setTranslationX(finalOperateTranslationX * value);
                bottomMenuLayout.setAlpha(value);
                // Size progress runs from 54 when hidden to 80 when shown.
                takePhotoButton.setSizeProgress((int) (-26.0f * (1.0f - value) + 80.0f), value);
            });
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {

                    if (!finalShifted) {
                        switchBarController.setControlsVisible(true);
                    }
                    stickerLayout.setInterceptTouchEvent(false);
                    arOperateLayout.setInterceptTouchEvent(false);
                    filterLayout.setInterceptTouchEvent(false);
                    cancelButton.setEnabled(true);
                    confirmButton.setEnabled(true);
                    takePhotoButton.setInterceptTouchEvent(false);


                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // All entries intercept touches during the animation, so taps on half-faded
                    // items are ignored.
                    stickerLayout.setInterceptTouchEvent(true);
                    arOperateLayout.setInterceptTouchEvent(true);
                    filterLayout.setInterceptTouchEvent(true);
                    takePhotoButton.setInterceptTouchEvent(true);
                    cancelButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                    if (!finalShifted) {
                        stickerText.setVisibility(View.VISIBLE);
                        arOperateText.setVisibility(View.VISIBLE);
                        filterText.setVisibility(View.VISIBLE);
                    }
                }
            });
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            showAnimator.start();
        } else {
            if (hideAnimator != null) {
                hideAnimator.cancel();
            }
            // Hiding runs the same per-frame math from value 1 down to 0, ending each layout at
            // its 56 dp hidden offset.
            hideAnimator = ValueAnimator.ofFloat(1, 0);
            hideAnimator.setDuration(duration);
            hideAnimator.setInterpolator(new DecelerateInterpolator());
            hideAnimator.addUpdateListener(animation -> {
                float value = (Float) animation.getAnimatedValue();
                stickerLayout.setAlpha(value);
                arOperateLayout.setAlpha(value);
                filterLayout.setAlpha(value);
                if (takePhotoButton.getAlpha() == 0.0f) {
                    takePhotoButton.setAlpha(value);
                }
                stickerText.setAlpha(value);
                arOperateText.setAlpha(value);
                filterText.setAlpha(value);
                float translationY;
                if (finalShifted) {
                    translationY = (offsetMax - offsetMin) * (1.0f - value) - (offsetMax - offsetSmall);
                } else {
                    translationY = (offsetSmall + offsetLarge) / 2 * (1.0f - value);
                }
                stickerLayout.setTranslationY(translationY);
                arOperateLayout.setTranslationY(translationY);
                takePhotoButton.setTranslationY(actionButtonTranslationY * (1.0f - value));
                stickerLayout.setTranslationX(finalTranslationX * value);
                arOperateLayout.setTranslationX(finalOperateTranslationX * value);
                bottomMenuLayout.setAlpha(value);
                // 26 × v + 54 gives 80 at the start and 54 when fully hidden, matching the show
                // range.
                takePhotoButton.setSizeProgress((int) (26.0f * value + 54.0f), value);
            });
            hideAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the take-photo button stops intercepting at the end; the sticker,
                    // AR-operate and filter layouts keep intercepting until the next show ends.
                    takePhotoButton.setInterceptTouchEvent(false);
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    stickerText.setVisibility(View.GONE);
                    arOperateText.setVisibility(View.GONE);
                    filterText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    // Switch-bar controls are hidden only for an unshifted menu; in shifted states
                    // they are already hidden by setMenuState.
                    if (!finalShifted) {
                        switchBarController.setControlsVisible(false);
                    }
                    stickerLayout.setInterceptTouchEvent(true);
                    arOperateLayout.setInterceptTouchEvent(true);
                    filterLayout.setInterceptTouchEvent(true);
                    takePhotoButton.setInterceptTouchEvent(true);
                    cancelButton.setEnabled(false);
                    confirmButton.setEnabled(false);

                }
            });
            if (showAnimator != null) {
                showAnimator.cancel();
            }
            hideAnimator.start();

        }

    }

    /*
        刷新切换栏主题并调整拍照按钮位置
     */
    public void refreshLayout() {
        // The switch bar retheme for the current ratio and the button position are recomputed
        // together.
        if (switchBarController != null) {
            switchBarController.updateThemeForRatio();
        }
        adjustActionButton();
    }

    public void setMenuState(int state) {
        switch (state) {
            case MENU_STATE_NORMAL:
                // Returning to normal animates only when coming from another state; otherwise
                // positions are reapplied directly.
                if (menuState != MENU_STATE_NORMAL) {
                    animateMenu(true);
                } else {
                    applyMenuState(true);
                }

                setMenuAlpha(1.0f);
                switchBarController.setControlsVisible(true);
                break;

            case MENU_STATE_SINGLE_ITEM:
                // Entering single-item mode animates only from normal. The entries and
                // cancel/confirm are then disabled and dimmed to 0.3.
                if (menuState == MENU_STATE_NORMAL) {
                    animateMenu(false);
                } else {
                    applyMenuState(false);
                }

                stickerLayout.setEnabled(false);
                arOperateLayout.setEnabled(false);
                filterLayout.setEnabled(false);
                confirmButton.setEnabled(false);
                cancelButton.setEnabled(false);
                setMenuAlpha(0.3f);
                switchBarController.setControlsVisible(false);
                break;

            case MENU_STATE_HIDE:
                // The hide state always applies the shifted layout without animation and keeps
                // entries enabled at full alpha.
                applyMenuState(false);

                setMenuAlpha(1.0f);
                stickerLayout.setEnabled(true);
                arOperateLayout.setEnabled(true);
                filterLayout.setEnabled(true);
                confirmButton.setEnabled(true);
                cancelButton.setEnabled(true);
                switchBarController.setControlsVisible(false);
                break;
            default:
                break;
        }

        // Any value is stored, including ones outside the three states, and animateVisibility
        // treats every non-normal value as shifted.
        menuState = state;
    }

    public void saveState(Bundle outState) {
        if (switchBarController != null) {
            switchBarController.saveState(outState);
        }
    }

    public void setSwitchBarEnabled(boolean enabled) {
        if (modeSwitchBar != null) {
            modeSwitchBar.revertToLastItem(enabled);
        }
    }

    public void setCancelSelected(boolean selected) {
        if (cancelButton != null) {
            cancelButton.setSelected(selected);
        }
    }

    public boolean isModeNeutral() {
        // True when the switch bar's current state is 0 or 1.
        return isModeOne() || isModeZero();
    }

    public void updateMenu(boolean enabled) {
        // Uses a fixed 200 ms duration.
        animateVisibility(enabled, 200);

    }

    public boolean isModeOne() {
        return switchBarController.getCurrentState() == 1;
    }

    @Override
    public void destroy() {
        // The activity reference is cleared after the helper is released, so any later callback
        // sees null and skips its work.
        super.destroy();
        if (switchBarController != null) {
            switchBarController.release();
        }

        cameraActivity = null;
        maskHelper.detach();
    }

    public boolean isModeZero() {
        return switchBarController.getCurrentState() == 0;
    }

    /**
     * 显示美化身材tips
     */
    public void showBeautyTips() {
        // Same conditions as shouldShowBeautyTips, checked step by step.
        if (!CameraSettings.isRatioLocked()) {
            return;
        }
        final int tip = SharedPrefs.getInt(BaseApplication.getApplication(), "key_beauty_tips_shown", 0);
        if (tip < 2 && !beautyTipsDismissed) {
            // No popup is built when no usable activity context is available.
            final Activity context = getSecureContextForUI();
            if (context == null) {
                return;
            }

            final BubbleTipPopup popup = new BubbleTipPopup(context).setTextRes(CameraResources.StringIds.meitu_camera__filter_beauty_shape_tips)
                    .setRightMargin(DensityUtils.dip2px(10f));
            popup.setListener(new BubbleTipPopup.ShowHideListener() {
                @Override
                public void onShow() {
                    // The stored count is increased from the value read before showing, and the
                    // static flag stops any further tip in this process.
                    SharedPrefs.putInt(BaseApplication.getApplication(), "key_beauty_tips_shown", tip + 1);
                    beautyTipsDismissed = true;
                }

                @Override
                public void onDismiss() {
                    Debug.log("BottomMenuController", "onDismiss");
                }
            });
            // The popup is anchored to the filter layout and moved up by that layout's height plus
            // the popup's default height.
            if (filterLayout != null) {
                popup.show(filterLayout, 0, -(filterLayout.getHeight() + popup.getDefaultHeight()), 3000);
            }
        }
    }


    /***
     * 处理主题变化
     */
    public void updateTheme() {
        float ratio = CameraSettings.photoRatio.getValue();
        TextView stickerTextView = (TextView) stickerLayout.findViewById(CameraResources.IdIds.sticker_tv);
        TextView arOperateTextView = (TextView) arOperateLayout.findViewById(CameraResources.IdIds.ar_operate_tv);
        TextView filterTextView = (TextView) filterLayout.findViewById(CameraResources.IdIds.filter_tv);
        ImageView stickerBtn = (ImageView) stickerLayout.findViewById(CameraResources.IdIds.sticker_btn);
        ImageView arOperateBtn = (ImageView) arOperateLayout.findViewById(CameraResources.IdIds.ar_operate_btn);
        ImageView filterBtn = (ImageView) filterLayout.findViewById(CameraResources.IdIds.filter_btn);
        // An AR sticker with no icon URL gets a built-in icon chosen by ratio, because
        // showArSticker does not load one in that case.
        if (hasArSticker() && TextUtils.isEmpty(arSticker.getIconUrl())) {
            arOperateBtn.setImageResource(ratio == 1.7777778f ?
                    CameraResources.DrawableIds.meitu_camera__sing : CameraResources.DrawableIds.meitu_camera__sing_dark);
        }
        // At an exact 1.7777778f ratio the menu uses light labels, light icons and the white
        // action button; every other ratio uses the dark set and the red button.
        if (ratio == 1.7777778f) {
            stickerTextView.setTextColor(colorLight);
            arOperateTextView.setTextColor(colorLight);
            filterTextView.setTextColor(colorLight);
            if (!loadStickerIcon()) {
                stickerBtn.setImageResource(CameraResources.DrawableIds.meitu_camera__sticker);
            }
            filterBtn.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__filter_big);
            if (takePhotoButton != null) {
                takePhotoButton.setMode(CameraActionButton.Mode.WHITE);
            }
        } else {
            stickerTextView.setTextColor(colorDark);
            arOperateTextView.setTextColor(colorDark);
            filterTextView.setTextColor(colorDark);
            if (!loadStickerIcon()) {
                stickerBtn.setImageResource(CameraResources.DrawableIds.meitu_camera__sticker_dark);
            }
            filterBtn.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__filter_dark_big);
            if (takePhotoButton != null) {
                takePhotoButton.setMode(CameraActionButton.Mode.RED);
            }
        }
    }

    public void resetMenuState() {
        // Returns the menu to the normal state through setMenuState, so it animates home if it was
        // shifted.
        setMenuState(MENU_STATE_NORMAL);
    }
}
