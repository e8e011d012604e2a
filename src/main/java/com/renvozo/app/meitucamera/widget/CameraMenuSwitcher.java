/*
 * Toggles which of three tagged bottom-menu fragments in the camera activity is visible, then
 * reports the outcome to the activity's menu-toggle listener. switchMenu puts every show and hide
 * into one fragment transaction. It shows the requested fragment if it is hidden and hides it
 * otherwise, and it also hides the other two. It posts a runnable that resizes the filter
 * container to suit the result. dismissMenus runs switchMenu once for each visible menu. The query
 * methods read hidden state from the FragmentManager on every call, so this class keeps no
 * visibility state of its own. When the host activity is unavailable, every method returns early.
 */
package com.renvozo.app.meitucamera.widget;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.app.meitucamera.CameraResources.AnimationRes;
import com.renvozo.app.meitucamera.CameraResources.DimenIds;
import com.renvozo.app.meitucamera.CameraResources.IdIds;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;

/**
 * 拍照页面下边的菜单展开与收起的动画
 */
public class CameraMenuSwitcher extends BaseActivityView {

    /**
     * Bound to the looper of the thread that builds this object, so posted height updates run
     * after the current call has returned, even with a delay of 0.
     */
    private final Handler handler = new Handler();

    public CameraMenuSwitcher(@NonNull Activity activity) {
        // The cast means the activity must implement OverlayConfig, or the constructor throws
        // ClassCastException.
        super(activity, (OverlayConfig) activity);
    }

    /**
     * 再用的时候使用动画实现不同的menu页面切换
     */
    public void switchMenuAnimated(@NonNull final String tag) {
        // Plays the slide animations and routes the result through the listener's delayed callback
        // rather than the immediate one.
        switchMenu(tag, true, true);
    }

    /**
     * 再用的时候使用动画实现不同的menu页面切换，第二个参数animated 控制是否播放菜单显示隐藏的动画，第三个参数 delay 控制是否延时显示或隐藏菜单
     */
    public void switchMenu(@NonNull final String tag, boolean animated, boolean delay) {
        // With no host activity, nothing is changed and the listener is not called.
        final ActivityCamera camera = (ActivityCamera) getSecureContextForUI();
        if (camera == null) {
            return;
        }

        FragmentManager fragmentManager = camera.getSupportFragmentManager();
        Fragment cameraEffectFragment = fragmentManager.findFragmentByTag("FragmentCameraEffect");
        Fragment arOperateFragment = fragmentManager.findFragmentByTag("FragmentAROperateSelector");
        Fragment arStickerFragment = fragmentManager.findFragmentByTag("FragmentARStickerSelector");

        boolean isCameraEffectFragmentHidden = false;
        boolean isArOperateFragmentHidden = false;
        boolean isArStickerFragmentHidden = false;

        // All show and hide steps are collected here and committed together at the end, so the
        // three fragments change in a single step.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (animated) {
            // The four animations are enter, exit, pop-enter and pop-exit: a shown fragment plays
            // top_up and a hidden one plays top_down.
            ft.setCustomAnimations(AnimationRes.top_up, AnimationRes.top_down, AnimationRes.top_up, AnimationRes.top_down);
        }

        if (tag.equals("FragmentCameraEffect")) {
            // Works as a toggle: a hidden menu is shown, and a visible menu is hidden and recorded
            // as hidden. Closing the effect menu posts no height change, unlike closing the other
            // two menus.
            if (cameraEffectFragment.isHidden()) {
                ft.show(cameraEffectFragment);
                // A delay of 0 still defers the resize until after this method, when the
                // transaction has been queued and the container can take the effect menu height.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        camera.updateMenuHeight(camera.findViewById(IdIds.fl_container_filter), BaseApplication.getApplication().getResources()
                                .getDimensionPixelSize(DimenIds.meitu_camera__effect_menu_height));
                    }
                }, 0);
            } else {
                ft.hide(cameraEffectFragment);
                isCameraEffectFragmentHidden = true;
            }

            if (arOperateFragment != null) {
                ft.hide(arOperateFragment);
            }
            if (arStickerFragment != null) {
                ft.hide(arStickerFragment);
            }
        } else if (tag.equals("FragmentAROperateSelector")) {
            if (arOperateFragment.isHidden()) {
                ft.show(arOperateFragment);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        camera.updateMenuHeight(camera.findViewById(IdIds.fl_container_filter), BaseApplication.getApplication().getResources()
                                .getDimensionPixelSize(DimenIds.meitu_camera__ar_operate_menu_height));
                    }
                }, 0);
            } else {
                ft.hide(arOperateFragment);
                isArOperateFragmentHidden = true;
                // Waits 200 ms before shrinking the container back to the tool-preview height
                // after the operate menu closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        camera.updateMenuHeight(camera.findViewById(IdIds.fl_container_filter), BaseApplication.getApplication().getResources()
                                .getDimensionPixelSize(DimenIds.meitu_camera__filter_menu_height_tool_preview));
                    }
                }, 200);
            }
            if (cameraEffectFragment != null) {
                ft.hide(cameraEffectFragment);
            }
            if (arStickerFragment != null) {
                ft.hide(arStickerFragment);
            }
        } else if (tag.equals("FragmentARStickerSelector")) {
            if (arStickerFragment.isHidden()) {
                ft.show(arStickerFragment);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        camera.updateMenuHeight(camera.findViewById(IdIds.fl_container_filter), BaseApplication.getApplication().getResources()
                                .getDimensionPixelSize(DimenIds.meitu_camera__sticker_menu_height));
                    }
                }, 0);
            } else {
                ft.hide(arStickerFragment);
                isArStickerFragmentHidden = true;
                // As with the operate menu, closing the sticker menu restores the tool-preview
                // height after 200 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        camera.updateMenuHeight(camera.findViewById(IdIds.fl_container_filter), BaseApplication.getApplication().getResources()
                                .getDimensionPixelSize(DimenIds.meitu_camera__filter_menu_height_tool_preview));
                    }
                }, 200);
            }
            if (arOperateFragment != null) {
                ft.hide(arOperateFragment);
            }
            if (cameraEffectFragment != null) {
                ft.hide(cameraEffectFragment);
            }
        }

        // The container is forced visible only when this call hid nothing, which means a menu was
        // opened or the tag matched none of the three. When a menu closes, the container's
        // visibility is left as it is.
        if (!isCameraEffectFragmentHidden && !isArOperateFragmentHidden && !isArStickerFragmentHidden) {
            View view = camera.findViewById(IdIds.fl_container_filter);
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }

        // The flag passed on is true only when this call closed the requested menu. For example,
        // if the effect menu is open, switchMenu("FragmentCameraEffect", …) hides it and reports
        // true. The delay argument picks onMenuToggledDelayed, or onMenuToggled with 0.
        if (camera.getMenuToggleListener() != null) {
            if (delay) {
                camera.getMenuToggleListener().onMenuToggledDelayed(isCameraEffectFragmentHidden || isArOperateFragmentHidden || isArStickerFragmentHidden);
            } else {
                camera.getMenuToggleListener().onMenuToggled(isCameraEffectFragmentHidden || isArOperateFragmentHidden || isArStickerFragmentHidden, 0);
            }
        }

        // commitAllowingStateLoss commits even after the activity has saved its state; in that
        // case the change may be lost if the state is restored.
        ft.commitAllowingStateLoss();
    }


    /**
     * 当前是否有菜单显示
     */
    public boolean isMenuShown() {
        // True when any of the three tagged fragments exists and is not hidden.
        return (isStickerMenuShown() || isOperateMenuShown() || isEffectMenuShown());
    }

    /**
     * 隐藏页面中存在的菜单，第一个参数animated区分是否播放隐藏的动画，第二个参数区分是延时隐藏还是马上隐藏
     *
     * @param animated 是否有动画
     * @param delay    是否有延时效果
     * @return true表示有菜单被隐藏
     */
    public boolean dismissMenus(boolean animated, boolean delay) {
        ActivityCamera camera = (ActivityCamera) getSecureContextForUI();
        if (camera == null) {
            return false;
        }

        FragmentManager fragmentManager = camera.getSupportFragmentManager();
        boolean result = false;
        final Fragment cameraEffectFragment = fragmentManager.findFragmentByTag("FragmentCameraEffect");
        // Each visible menu is closed by its own switchMenu call, which runs its own transaction
        // and listener callback. The result is true if at least one menu was visible when checked.
        if (cameraEffectFragment != null && !cameraEffectFragment.isHidden()) {
            switchMenu("FragmentCameraEffect", animated, delay);
            result = true;
        }

        final Fragment arStickerSelectorFragment = fragmentManager.findFragmentByTag("FragmentARStickerSelector");
        if (arStickerSelectorFragment != null && !arStickerSelectorFragment.isHidden()) {
            switchMenu("FragmentARStickerSelector", animated, delay);
            result = true;
        }

        final Fragment arOperateSelectorFragment = fragmentManager.findFragmentByTag("FragmentAROperateSelector");
        if (arOperateSelectorFragment != null && !arOperateSelectorFragment.isHidden()) {
            switchMenu("FragmentAROperateSelector", animated, delay);
            result = true;
        }

        return result;
    }

    /**
     * 贴纸菜单是否出现
     */
    boolean isStickerMenuShown() {
        ActivityCamera camera = (ActivityCamera) getSecureContextForUI();
        if (camera == null) {
            return false;
        }
        FragmentManager fragmentManager = camera.getSupportFragmentManager();
        Fragment fragmentArSticker = fragmentManager.findFragmentByTag("FragmentARStickerSelector");
        // A missing fragment counts as not shown, the same as a hidden one.
        return fragmentArSticker != null && !fragmentArSticker.isHidden();
    }

    /**
     * 美型菜单是否出现
     */
    boolean isOperateMenuShown() {
        ActivityCamera camera = (ActivityCamera) getSecureContextForUI();
        if (camera == null) {
            return false;
        }
        FragmentManager fragmentManager = camera.getSupportFragmentManager();
        Fragment fragmentArOperate = fragmentManager.findFragmentByTag("FragmentAROperateSelector");
        return fragmentArOperate != null && !fragmentArOperate.isHidden();
    }

    /**
     * 美肤和滤镜是否出现
     */
    boolean isEffectMenuShown() {
        ActivityCamera camera = (ActivityCamera) getSecureContextForUI();
        if (camera == null) {
            return false;
        }
        FragmentManager fragmentManager = camera.getSupportFragmentManager();
        Fragment fragmentCameraEffect = fragmentManager.findFragmentByTag("FragmentCameraEffect");
        return fragmentCameraEffect != null && !fragmentCameraEffect.isHidden();
    }

    /**
     * 获取当前哪个菜单是显示的，没有返回null
     */
    public String getCurrentMenuTag() {
        // The checks run in a fixed priority order: sticker, then effect, then operate. The first
        // visible menu wins, and null means none is shown.
        if (isStickerMenuShown()) {
            return "FragmentARStickerSelector";
        }
        if (isEffectMenuShown()) {
            return "FragmentCameraEffect";
        }
        if (isOperateMenuShown()) {
            return "FragmentAROperateSelector";
        }
        return null;
    }

    /**
     * 播放动画隐藏菜单
     *
     * @return 是否有菜单被隐藏
     */
    public boolean dismissMenusAnimated() {
        // Closes every visible menu with animation and uses the delayed listener callback.
        return dismissMenus(true, true);
    }
}
