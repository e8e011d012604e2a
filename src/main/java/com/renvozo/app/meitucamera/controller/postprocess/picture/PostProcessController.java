/*
 * Drives the post-capture panel of the picture screen. showPostProcessFragment adds a
 * PostEffectFragment when hidden is true, or a FilterSelectorFragment otherwise, under the tag
 * fragment_tag_post_process. The fragment starts hidden, and in function mode 1 a hidden
 * ShareFragment may be added too. switchFragment, the close methods, setEventListener and
 * getPostFragment act only on fragments stored by that call, so it must run first. Each show or
 * hide is paired with BottomMenuPanel animations and a fade of the mask view, and each transaction
 * is committed with commitAllowingStateLoss.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.meitupic.modularembellish.filter.FilterSelectorFragment;
import com.renvozo.app.meitucamera.PostEffectFragment;
import com.renvozo.app.meitucamera.ShareFragment;
import com.renvozo.app.meitucamera.controller.preview.PictureControllerBase;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.materialcenter.core.MaterialCenterDataManager;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;

/**
 * 图片后处理功能
 *
 */
public class PostProcessController extends BaseActivityView implements View.OnClickListener {

    /**
     * Set only on the hidden path of showPostProcessFragment; markFilterSeen checks it before
     * filterFragment.
     */
    private PostEffectFragment postEffectFragment;
    @Nullable
    private FilterSelectorFragment filterFragment;
    /**
     * The filter fragment chosen by showPostProcessFragment; switchFragment, both close methods
     * and getCurrentFragmentTag toggle or inspect only this one, and do nothing while it is null.
     */
    @Nullable
    private Fragment currentFragment;
    @Nullable
    private ShareFragment shareFragment;
    /**
     * Popup anchored to the publish button; showTimedHint shows it and switchFragment dismisses it
     * before toggling.
     */
    private PublishTipsPopup publishTips;
    private PictureSaveController saveController;
    /**
     * 图片后处理界面附加参数
     */
    private PostProcessIntentExtra intentExtra;
    /**
     * Chooses the fragment type in showPostProcessFragment and is also forwarded into either
     * fragment's factory.
     */
    private volatile boolean hidden = false;
    private boolean beautyEnabled;
    /**
     * Mode 1 adds the share fragment, mode 2 enables the timed publish hint; the value is also
     * passed to both fragment factories.
     */
    private int functionMode;
    private boolean rightMenuEnabled;
    private ImageView adjustFilterView;
    /**
     * Forwarded only to FilterSelectorFragment.newInstance.
     */
    private boolean keepOriginal;

    /**
     * Picks the grey drawer, the dark filter icon and the dark label colour in setupRightMenu
     * instead of the light variants.
     */
    private boolean darkMode;
    private BottomMenuPanel menuPanel;

    public PostProcessController(@NonNull Activity activity,
                                 @NonNull SubViewContainer container,
                                 @NonNull BottomMenuPanel menuPanel,
                                 @NonNull PostProcessIntentExtra intentExtra,
                                 int functionMode,
                                 boolean rightMenuEnabled,
                                 boolean beautyEnabled,
                                 boolean hidden,
                                 boolean keepOriginal,
                                 boolean darkMode) {
        super(activity, container);

        this.functionMode = functionMode;
        this.rightMenuEnabled = rightMenuEnabled;
        this.beautyEnabled = beautyEnabled;
        this.intentExtra = intentExtra;
        this.hidden = hidden;
        this.keepOriginal = keepOriginal;
        this.darkMode = darkMode;

        // setupRightMenu reads darkMode and rightMenuEnabled, so those fields are assigned before
        // the call.
        setupRightMenu();
        publishTips = new PublishTipsPopup(activity,
                new SubViewContainer("ActivityPicturePostProcess")
                        .wrapUi(CameraResources.IdIds.btn_publish, activity.findViewById(CameraResources.IdIds.btn_publish)));
        this.menuPanel = menuPanel;
    }

    private void setupRightMenu() {
        View llRightMenu = findViewById(CameraResources.IdIds.ll_right_menu);
        llRightMenu.setBackgroundResource(darkMode ? CameraResources.DrawableIds.meitu_camera__right_floating_drawer_grey : CameraResources.DrawableIds.meitu_camera__right_floating_drawer);

        adjustFilterView = (ImageView) findViewById(CameraResources.IdIds.btn_adjust_filter);
        adjustFilterView.setBackgroundResource(darkMode ? CameraResources.DrawableIds.meitu_camera__post_filter_dark : CameraResources.DrawableIds.meitu_camera__post_filter);
        ((TextView) findViewById(CameraResources.IdIds.tv_adjust_filter)).setTextColor(darkMode ? Color.parseColor("#2C2E30") : Color.WHITE);

        // Without the right menu no click listener is registered, so onClick never receives
        // rl_adjust_filter.
        if (rightMenuEnabled) {
            findViewById(CameraResources.IdIds.rl_adjust_filter).setOnClickListener(this);
        } else {
            llRightMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the new-filter badge in the view and in MaterialCenterDataManager, then lets the
     * active fragment refresh; if both fragments existed only postEffectFragment would be reset.
     */
    private void markFilterSeen() {
        findViewById(CameraResources.IdIds.filter_has_new).setVisibility(View.INVISIBLE);
        MaterialCenterDataManager.updateSubModuleNew(Category.CAMERA_FILTER.getSubModuleId(), false);
        MaterialCenterDataManager.resetCategoryNewCount(Category.CAMERA_FILTER.getCategoryId());

        if (postEffectFragment != null) {
            postEffectFragment.resetFilter();
        } else if (filterFragment != null) {
            filterFragment.refreshNewState();
        }
    }

    /**
     * 显示后处理界面
     */
    public void showPostProcessFragment() {
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        // Returns before touching fragments when no activity is available for UI.
        if (null == activity) {
            return;
        }
        FragmentManager oldFragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        if (hidden) {
            // Looks up a fragment already registered under the tag, so repeated calls reuse it and
            // only create one when none is found.
            postEffectFragment = (PostEffectFragment) oldFragmentManager.findFragmentByTag("fragment_tag_post_process");
            if (postEffectFragment == null) {
                // Mirroring is false and position 0 when intentExtra is null.
                postEffectFragment = PostEffectFragment.newInstance(false, functionMode, beautyEnabled, hidden,
                        intentExtra != null && intentExtra.mirrored, false, intentExtra != null ? intentExtra.position : 0);
            }
            currentFragment = postEffectFragment;
        }
        else {
            filterFragment = (FilterSelectorFragment) oldFragmentManager.findFragmentByTag("fragment_tag_post_process");
            if (filterFragment == null) {
                //构建滤镜目标界面
                filterFragment = FilterSelectorFragment.newInstance(CameraResources.LayoutIds.meitu_camera__fragment_post_filter_selector, functionMode, false, beautyEnabled, hidden,
                        intentExtra != null && intentExtra.mirrored, keepOriginal, false, intentExtra != null ? intentExtra.position : 0);
            }
            currentFragment = filterFragment;
        }
        //设置参数
        if (null != currentFragment) {
            // New fragments are added hidden; they become visible only through switchFragment.
            if (!currentFragment.isAdded()) {
                ft.add(CameraResources.IdIds.fl_container_post_filter, currentFragment, "fragment_tag_post_process").hide(currentFragment);
            }
            // Initial selection ids are written into the fragment's existing arguments bundle; a
            // fragment without arguments gets none.
            Bundle bundle = currentFragment.getArguments();
            if (bundle != null) {
                // Unless the picture is mirrored or state is 1, the saved filterId pair supplies
                // category and material, with -1 for a null half: a pair (5, null) gives
                // subcategory 5 and material -1. Otherwise fixed ids are used.
                if (!intentExtra.mirrored && intentExtra.state != 1) {
                    Long categoryId = (Long) ((Pair) CameraSettings.filterId.getValue()).first;
                    Long materialId = (Long) ((Pair) CameraSettings.filterId.getValue()).second;
                    bundle.putLong("arg_key_initial_selected_subcategory_id", categoryId != null ? categoryId : -1);
                    bundle.putLong("arg_key_initial_selected_material_id", materialId != null ? materialId : -1);
                } else {
                    bundle.putLong("arg_key_initial_selected_subcategory_id", 2002100L);
                    bundle.putLong("arg_key_initial_selected_material_id", 2002100000L);
                }

                bundle.putBoolean("arg_key_fetch_material_silently", false);
                // the screen's filter button shows and hides the list
                bundle.putBoolean("arg_key_initial_visibility_independent", true);
                currentFragment.setArguments(bundle);
            }
        }

        // 分享模块
        if (functionMode == 1) {
            // The share fragment is built only when there is no extra, or the picture is neither
            // auto-saved nor watermarked; it is also added hidden.
            if (intentExtra == null
                    || (!intentExtra.autoSave && !intentExtra.hasWatermark)) {
                shareFragment = (ShareFragment) oldFragmentManager.findFragmentByTag(ShareFragment.TAG);
                if (shareFragment == null) {
                    shareFragment = ShareFragment.newInstance();
                }
                if (!shareFragment.isAdded()) {
                    ft.add(CameraResources.IdIds.fl_container_share, shareFragment, ShareFragment.TAG).hide(shareFragment);
                }
            }
        }

        // 交易
        ft.commitAllowingStateLoss();
    }

    /**
     * 添加/移除遮罩
     */
    public void animateMask(int color, final boolean show) {
        final View maskView = findViewById(CameraResources.IdIds.mask_view);
        // Integer.MAX_VALUE keeps the current background colour; any other value, including 0 from
        // switchFragment when opening, replaces it.
        if (color != Integer.MAX_VALUE) {
            maskView.setBackgroundColor(color);
        }
        // Fades alpha to 1 or 0 over 300 ms; the view is made VISIBLE when a show animation starts
        // and GONE when a hide animation ends, so a hidden mask takes no touches.
        maskView
                .animate()
                .alpha(show ? 1 : 0)
                .setDuration(300)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (!show) {
                            maskView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        if (show) {
                            maskView.setVisibility(View.VISIBLE);
                        }
                    }
                }).start();
    }

    /**
     * 后处理事件模型
     *
     * @param listener 模型接口
     */
    public void setEventListener(@NonNull PictureControllerBase listener) {
        // Reaches only fragments that already exist, so it has effect only after
        // showPostProcessFragment.
        if (filterFragment != null) {
            filterFragment.setListener(listener);
        }
        if (postEffectFragment != null) {
            postEffectFragment.setListener(listener);
        }
    }

    /**
     * Used by showShareFragment to fetch share texts; null skips that step.
     */
    public void setPictureCallback(@Nullable PictureSaveController listener) {
        saveController = listener;
    }

    /**
     * 切换滤镜模板的显示
     *
     * @param fragmentTag fragment_tag_post_process：滤镜模板
     */
    public void switchFragment(@NonNull String fragmentTag) {
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        if (null == activity) {
            return;
        }

        // Any publish tip is closed first, so it is not left over the toggled panel.
        if (publishTips != null && publishTips.isTipsShowing()) {
            publishTips.dismissTips();
        }

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // Animations are set before show or hide so that call uses them.
        ft.setCustomAnimations(
                CameraResources.AnimationRes.top_up,
                CameraResources.AnimationRes.top_down,
                CameraResources.AnimationRes.top_up,
                CameraResources.AnimationRes.top_down);
        //点击了滤镜模板,并且滤镜界面实例化过了
        if ("fragment_tag_post_process".equals(fragmentTag) && null != currentFragment) {
            //显示滤镜模板
            if (currentFragment.isHidden()) {
                // Opening: the picker shows, both menus are hidden and the mask is made
                // transparent and faded out.
                ft.show(currentFragment);
                menuPanel.animateBottomMenu(false);
                menuPanel.showRightMenu(false);
                animateMask(0, false);
            }
            //关闭滤镜模板
            else {
                // Closing: the picker hides, both menus return and the mask fades out with its
                // colour kept.
                ft.hide(currentFragment);
                menuPanel.animateBottomMenu(true);
                menuPanel.showRightMenu(true);
                animateMask(Integer.MAX_VALUE, false);
            }
        }

        // Committed even when the tag does not match or no fragment exists, in which case the
        // transaction is empty.
        ft.commitAllowingStateLoss();
    }

    public void hideShareFragment() {
        // Reverses showShareFragment: hides the share panel, fades the mask out with its colour
        // kept and brings both menus back.
        if (null == shareFragment) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        if (null == activity) {
            return;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                CameraResources.AnimationRes.top_up,
                CameraResources.AnimationRes.top_down,
                CameraResources.AnimationRes.top_up,
                CameraResources.AnimationRes.top_down);
        ft.hide(shareFragment);
        ft.commitAllowingStateLoss();
        animateMask(Integer.MAX_VALUE, false);
        menuPanel.animateBottomMenu(true);
        menuPanel.animateRightMenu(true, false);
    }

    public void showShareFragment(@Nullable String path) {
        if (null == shareFragment) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        if (null == activity) {
            return;
        }
        // The path may be null and is handed to the share fragment as is.
        shareFragment.setPicturePath(path);
        if (saveController != null) {
            // Share texts are read from the extras saveController adds to a blank Intent; an extra
            // it doesn't add becomes null.
            Intent intent = saveController.addShareTopicExtras(new Intent());
            shareFragment.setQzoneText(intent.getStringExtra("extra_material_share_text_for_qzone"));
            shareFragment.setWeiboText(intent.getStringExtra("extra_material_share_text_for_weibo"));
            shareFragment.setMeipaiText(intent.getStringExtra("extra_material_share_text_for_meipai"));
        }

        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(
                CameraResources.AnimationRes.top_up,
                CameraResources.AnimationRes.top_down,
                CameraResources.AnimationRes.top_up,
                CameraResources.AnimationRes.top_down);
        ft.show(shareFragment);
        ft.commitAllowingStateLoss();

        // Dims the screen with the black50 colour while the share panel is up, and hides both
        // menus.
        animateMask(ContextCompat.getColor(BaseApplication.getApplication(), CameraResources.color.black50), true);
        menuPanel.animateBottomMenu(false);
        menuPanel.animateRightMenu(false, false);
    }

    /**
     * 关闭滤镜
     *
     * @return 如果已打开，返回true；如果未打开，返回false
     */
    public boolean closePostProcess() {
        boolean result = false;
        // Closes by toggling through switchFragment, so it acts only when the fragment exists and
        // is visible; otherwise it returns false and commits nothing.
        if (null != currentFragment) {
            if (!currentFragment.isHidden()) {
                switchFragment("fragment_tag_post_process");
                result = true;
            }
        }
        return result;
    }

    /**
     * 关闭滤镜模板
     *
     * @return 如果已打开，返回true；如果未打开，返回false
     */
    public boolean closePostProcessFragment() {
        boolean result = false;
        // Same check and effect as closePostProcess.
        if (currentFragment != null && !currentFragment.isHidden()) {
            switchFragment("fragment_tag_post_process");
            result = true;
        }
        return result;
    }

    /**
     * 获取显示的fragment的tag
     */
    public String getCurrentFragmentTag() {
        String currentFragmentTag = null;
        // Null means the picker is absent or hidden; the tag is returned only while it is on
        // screen.
        if (currentFragment != null && !currentFragment.isHidden()) {
            currentFragmentTag = "fragment_tag_post_process";
        }

        return currentFragmentTag;
    }

    public void showTimedHint() {
        // Only function mode 2 gets the hint, under the same condition that gates the share
        // fragment in mode 1; 3000 is passed through to showTips.
        if (functionMode == 2) {
            //直接延时显示发布按键
            if ((intentExtra == null || (!intentExtra.autoSave && !intentExtra.hasWatermark))
                    && publishTips != null) {
                publishTips.showTips(3000);
            }
        }
    }

    public FilterSelectorFragment getPostFragment() {
        // Prefers filterFragment, falls back to the selector inside postEffectFragment, and is
        // null before showPostProcessFragment has built either.
        return filterFragment != null ?
                filterFragment :
                (postEffectFragment != null ? postEffectFragment.getFilterSelector() : null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == CameraResources.IdIds.rl_adjust_filter) {
            // Also gated by the session config; when allowed, the picker is toggled and the
            // new-filter badge is cleared.
            if (CameraSession.getInstance().config.adjustFilterEnabled) {
                switchFragment("fragment_tag_post_process");
                markFilterSeen();
            }
        }
    }
}
