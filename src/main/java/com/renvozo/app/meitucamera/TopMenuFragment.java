/*
 * Drives the camera screen's top bar: the close, rotate, ratio and "more" buttons, the
 * recording-time text and the video progress bar, plus a popup menu for flash or fill light,
 * touch-to-shoot and the photo delay. Menu state is read from and written back to the
 * CameraSettings entries, and actions go to the host ActivityCamera and to the CameraFragment
 * found by tag in onViewCreated. setMode switches the buttons between photo (0), recording (1) and
 * paused (2). The fragment joins CameraEventBus from onAttach to onDetach so it can resync the
 * flash control after preview starts. onCreateView must run before setMode or enableViewsOnce,
 * which use the bar's views without null checks.
 */
package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.controller.CameraEventListener;
import com.renvozo.app.meitucamera.event.CameraEvent;
import com.renvozo.app.meitucamera.event.CameraEventBus;
import com.renvozo.app.meitucamera.event.PopupTouchEvent;
import com.renvozo.app.meitucamera.event.PopupWindowEvent;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.app.meitucamera.utils.ManufacturerChecker;
import com.renvozo.app.meitucamera.widget.GestureModeSource;
import com.renvozo.app.meitucamera.widget.TakeVideoBar;
import com.renvozo.app.meitucamera.widget.TwinkleTextView;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.CameraBitmapUtils;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.util.StorageUtils;

import org.greenrobot.eventbus.EventBus;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 顶部菜单fragment
 */
public class TopMenuFragment extends BaseFragment
        implements View.OnClickListener, CameraEventListener, TakeVideoBar.TakeVideoController {
    /**
     * 快速重复点击的时间界限,不是快速双击为>=300毫秒(以用户体验度来规定)
     */
    private static final int QUICK_REPEAT_LIMIT_MILLIS = 300;

    /**
     * 闪光灯资源id的map
     */
    public static final HashMap<String, Integer> flashIcons = new HashMap<>();
    /**
     * 辅助灯光资源id的map
     */
    private static final HashMap<String, Integer> fillLightIcons = new HashMap<>();

    static {
        // Both maps are keyed by Camera.Parameters flash-mode strings and hold drawable ids;
        // updateFlashState unboxes the looked-up Integer, so a mode passed there needs an entry in
        // the map it picks.
        flashIcons.clear();
        flashIcons.put(Camera.Parameters.FLASH_MODE_AUTO, CameraResources.DrawableIds.meitu_camera__flash_auto);
        flashIcons.put(Camera.Parameters.FLASH_MODE_OFF, CameraResources.DrawableIds.meitu_camera__flash_off);
        flashIcons.put(Camera.Parameters.FLASH_MODE_ON, CameraResources.DrawableIds.meitu_camera__flash_on);

        // 辅助灯光
        fillLightIcons.clear();
        // The fill light is a two-state control, so only off and on are mapped; refreshMenuState
        // and the flash click use this map when the front camera is active and
        // ManufacturerChecker.isOwnBrandDevice() is true.
        fillLightIcons.put(Camera.Parameters.FLASH_MODE_OFF, CameraResources.DrawableIds.meitu_camera__assistant_light_off);
        fillLightIcons.put(Camera.Parameters.FLASH_MODE_ON, CameraResources.DrawableIds.meitu_camera__assistant_light_on);
    }

    /**
     * 将显式时间保留一位小数
     */
    private final DecimalFormat durationFormat = new DecimalFormat("0.0");
    /**
     * Registered in onCreate and unregistered in onDestroy; onCreateView hands it the close, more
     * and ratio buttons, and the rotate button only when the device has more than one camera.
     */
    private final GestureModeSource layoutHelper = new GestureModeSource();
    /**
     * Both host references are set only in onViewCreated when the context is an ActivityCamera,
     * and are cleared in onDetach, so every use of them is null-guarded.
     */
    private ActivityCamera cameraActivity;
    private CameraFragment cameraFragment;
    // Views
    private View closeButton;
    /**
     * Its tag holds the current CameraSettings.cameraFacing int, set at inflation and again after
     * each rotate click.
     */
    private View rotateButton;
    /**
     * 弹出菜单
     */
    private View moreButton;
    private ImageView ratioButton;
    /**
     * Shows the dot in photo and paused modes and hides it while recording; updateRecordTime also
     * toggles its visibility from the elapsed time.
     */
    private TwinkleTextView recordTimeText;
    /**
     * Configured in onCreateView with a total time of 15 and left VISIBLE but at alpha 0, so
     * setMode can show it or hide it just by changing alpha.
     */
    private TakeVideoBar takeVideoBar;
    // PopupWindow子布局View
    private View flashLightLayout;
    private ImageView flashLightButton;
    private TextView flashLightText;
    private ImageView touchButton;
    private TextView touchText;
    private ImageView delayButton;
    private TextView delayText;
    //是否需要显示设置
    private boolean needShowSetting = true;
    /**
     * Holds the last value given to setMode; the rotate click reads it to label its statistics
     * event with the paused page when it equals 2.
     */
    private int currentMode;
    /**
     * 记录上次的录制时长（1/10秒）
     */
    private long lastDurationTenths = 0;
    /**
     * 是否在以列表的方式使用TakeVideoBar
     */
    private boolean usingSectionList = false;

    /**
     * 上次快速重复点击的时间,来自于1970年1月1日的毫秒数
     */
    private static long lastClickTime = 0;

    /**
     * Stamped by the popup's dismiss listener; the more-button click compares against it and
     * ignores any tap within 100 ms of a dismissal.
     */
    long lastMoreClickTime = 0;

    /**
     * Created lazily on the first "more" tap and then reused, so the popup's child views are bound
     * once for the fragment's life.
     */
    PopupWindow popupWindow;

    /**
     * Fragment Callbacks-----------------------------------------------------------------------------------------------
     */
    public static TopMenuFragment newInstance(int cameraVariant, boolean needShowSetting) {
        // Puts both values into the arguments; onCreate reads key_need_show_setting back from them
        // only on a fresh creation.
        TopMenuFragment topMenuFragment = new TopMenuFragment();
        Bundle args = new Bundle();
        args.putInt("key_camera_variant", cameraVariant);
        args.putBoolean("key_need_show_setting", needShowSetting);
        topMenuFragment.setArguments(args);
        return topMenuFragment;
    }

    /**
     * 刷新闪光灯状态
     */
    private void updateFlashState(String currentFlashMode, boolean isBeautyCamera) {
        // The icon comes from fillLightIcons when isBeautyCamera is true and from flashIcons
        // otherwise; the text and the layout's tag are set only for modes matched below, so an
        // unmatched mode leaves the previous label and tag in place.
        if (flashLightButton != null) {
            // The flash icons hold auto, off and on, and torch from when the camera offers it (its
            // icon is added with that option); the fill light icons hold off and on.
            flashLightButton.setBackgroundResource(isBeautyCamera ? fillLightIcons.get(currentFlashMode) : flashIcons.get(currentFlashMode));
        }

        if (flashLightText != null) {
            // In fill-light mode only on and off are labelled; for example, "on" sets the
            // fill-light-open text and tags the layout with FLASH_MODE_ON.
            if (isBeautyCamera) {
                if (Camera.Parameters.FLASH_MODE_ON.equals(currentFlashMode)) {
                    flashLightText.setText(CameraResources.StringIds.meitu_camera__menu_fill_light_open);
                    flashLightLayout.setTag(Camera.Parameters.FLASH_MODE_ON);
                } else if (Camera.Parameters.FLASH_MODE_OFF.equals(currentFlashMode)) {
                    flashLightText.setText(CameraResources.StringIds.meitu_camera__menu_fill_light_close);
                    flashLightLayout.setTag(Camera.Parameters.FLASH_MODE_OFF);
                }
            } else {
                if (Camera.Parameters.FLASH_MODE_AUTO.equals(currentFlashMode)) {
                    flashLightText.setText(CameraResources.StringIds.meitu_camera__menu_flash_auto);
                    flashLightLayout.setTag(Camera.Parameters.FLASH_MODE_AUTO);
                } else if (Camera.Parameters.FLASH_MODE_ON.equals(currentFlashMode)) {
                    flashLightText.setText(CameraResources.StringIds.meitu_camera__menu_flash_open);
                    flashLightLayout.setTag(Camera.Parameters.FLASH_MODE_ON);
                } else if (Camera.Parameters.FLASH_MODE_OFF.equals(currentFlashMode)) {
                    flashLightText.setText(CameraResources.StringIds.meitu_camera__menu_flash_close);
                    flashLightLayout.setTag(Camera.Parameters.FLASH_MODE_OFF);
                } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(currentFlashMode)) {
                    flashLightText.setText(CameraResources.StringIds.meitu_camera__menu_flash_torch);
                    flashLightLayout.setTag(Camera.Parameters.FLASH_MODE_TORCH);
                }
            }
        }
    }

    /**
     * 刷新点按状态
     *
     * @param autoPhotograpgh true: 自动拍照可用 false:自动拍照不可用
     */
    private void updateTouchState(boolean autoPhotograpgh) {
        // The selected state drives the icon and the colour shows on or off; the colour is
        // resolved through the application context, so the fragment need not be attached.
        touchButton.setSelected(autoPhotograpgh);
        if (autoPhotograpgh) {
            touchText.setTextColor(ContextCompat.getColor(
                    BaseApplication.getApplication(), CameraResources.ColorResources.meitu_camera__settings_selected));
        } else {
            touchText.setTextColor(ContextCompat.getColor(
                    BaseApplication.getApplication(), CameraResources.ColorResources.meitu_camera__settings_unselected));
        }
    }

    /**
     * onCameraEvent passes cameraFragment.isBackFacing() as the argument. On an own-brand device
     * with the front camera, the argument is false and the front fill-light setting is shown; in
     * every other case the rear flash setting is shown with the flash icons.
     */
    private void refreshFlashMode(boolean isBeautyCamera) {
        if (ManufacturerChecker.isOwnBrandDevice() && !isBeautyCamera) {// 特定机型的前置要增加辅助灯光
            updateFlashState(CameraSettings.frontFlashLight.getStringValue(), true);
        } else {
            updateFlashState(CameraSettings.flashLight.getStringValue(), false);
        }
    }

    /**
     * 快速重复点击,用于拦截快速重复点击的点击事件
     * <p>
     * 注意:使用方注意在进行了耗时操作(初始化相机打开,拍摄,显示相机参数等)后区重新判断当前状态,若状态发生了预期的改变,直接return
     *
     * @param maxInterval 触发快速双击的点击间隔是间隔以内
     * @return true:发生的是快速双击 false:发生的不是快速双击
     */
    public static boolean isRapidClick(int maxInterval) {
        // Locks on the class because lastClickTime is static and shared by every caller. The time
        // is recorded on every call, rapid or not, so taps every 200 ms with a 300 ms limit stay
        // rapid; for example, last 1000 and now 1250 gives 250 < 300, which is rapid. The >= check
        // treats a clock that moved backwards as not rapid.
        synchronized (TopMenuFragment.class) {
            boolean isRapidClick = false;
            long currentClickTime = System.currentTimeMillis();
            if (currentClickTime >= lastClickTime && currentClickTime - lastClickTime < maxInterval) {
                isRapidClick = true;
            }
            lastClickTime = currentClickTime;

            return isRapidClick;
        }
    }

    /**
     * Takes the same class lock again, which Java allows because monitors are reentrant, then
     * applies the 300 ms limit.
     */
    public static boolean isQuickRepeat() {
        synchronized (TopMenuFragment.class) {
            return isRapidClick(QUICK_REPEAT_LIMIT_MILLIS);
        }
    }

    /**
     * @param delay 延时时长(秒)
     */
    private void updateDelayState(int delay) {
        // Only 0, 3 and 6 seconds are handled; any other value leaves the button and text as they
        // were. When a drawable cannot be loaded, the old background is kept but the selected
        // state and text still change.
        if (delay == 0) {
            Drawable delayDrawable = ContextCompat.getDrawable(
                    BaseApplication.getApplication(), CameraResources.DrawableIds.meitu_camera__setting_time0_btn_released);
            if (delayDrawable != null) {
                ViewCompat.setBackground(delayButton, delayDrawable);
            }
            delayButton.setSelected(false);
            delayText.setText(CameraResources.StringIds.meitu_camera__selfie_camera_timming_close);
        } else if (3 == delay) {
            Drawable delayDrawable = ContextCompat.getDrawable(
                    BaseApplication.getApplication(), CameraResources.DrawableIds.meitu_camera__setting_time3_btn_released);
            if (delayDrawable != null) {
                ViewCompat.setBackground(delayButton, delayDrawable);
            }
            delayButton.setSelected(true);
            delayText.setText(CameraResources.StringIds.meitu_camera__selfie_camera_timming_three);
        } else if (6 == delay) {
            Drawable delayDrawable = ContextCompat.getDrawable(
                    BaseApplication.getApplication(), CameraResources.DrawableIds.meitu_camera__setting_time6_btn_released);
            if (delayDrawable != null) {
                ViewCompat.setBackground(delayButton, delayDrawable);
            }
            delayButton.setSelected(true);
            delayText.setText(CameraResources.StringIds.meitu_camera__selfie_camera_timming_six);
        }
    }

    /**
     * Does nothing before onViewCreated or after onDetach, when no activity is held.
     */
    private void showHint(int stringResId) {
        if (cameraActivity != null) {
            cameraActivity.showTip(stringResId);
        }
    }

    /**
     * 刷新菜单状态:
     * <p>
     * 1.闪光灯
     * 点按
     * 延时
     */
    private void refreshMenuState() {
        // Decides fill light versus flash from the saved facing setting, not from cameraFragment,
        // so it works even before the camera fragment is found.
        final boolean isBeautyCamera = CameraSettings.cameraFacing.getIntValue() == Camera.CameraInfo.CAMERA_FACING_FRONT
                && ManufacturerChecker.isOwnBrandDevice();

        //同步闪光灯或辅助灯光按钮的状态
        String flashMode = isBeautyCamera ? CameraSettings.frontFlashLight.getStringValue() : CameraSettings.flashLight.getStringValue();
        updateFlashState(flashMode, isBeautyCamera);

        //点按拍照状态
        boolean autoPhotograph = CameraSettings.autoTouchToPhotograph.getBooleanValue();
        updateTouchState(autoPhotograph);

        //初始化延时状态
        int delayPhoto = CameraSettings.delayPhotograph.getIntValue();
        updateDelayState(delayPhoto);
    }


    /**
     * Returns null when getSafeActivity gives no activity; showPopupWindow then retries creation
     * on the next tap, because the field stays null.
     */
    private PopupWindow createPopupWindow() {
        Activity activity = getSafeActivity();
        if (activity == null) {
            return null;
        }
        PopupWindow popupWindow = new PopupWindow(activity);
        popupWindow.setAnimationStyle(CameraResources.StyleIds.meitu_camera__flash_pop_anim);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Every touch on the popup first triggers performClick and posts a PopupTouchEvent.
        // Returning false still lets the popup handle the touch normally, including dismissing on
        // an outside touch.
        popupWindow.setTouchInterceptor((view, event) -> {
            view.performClick();
            EventBus.getDefault().post(new PopupTouchEvent());
            return false;
        });

        // The width is the screen width minus a 12 dp margin on each side; for example, 1080 px at
        // density 3 gives 1080 − 2 × 36 = 1008 px.
        int popupMenuWidth = (int) (getResources().getDisplayMetrics().widthPixels - 2f * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
        popupWindow.setWidth(popupMenuWidth);
        //设置弹窗高度
        int popupMenuHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 93f, getResources().getDisplayMetrics());
        // A fixed 93 dp height (279 px at density 3) replaces the wrap-content height set above.
        popupWindow.setHeight(popupMenuHeight);
        // Inflation binds the click targets and the state views to the fields that the update
        // methods use.
        View rootView = View.inflate(activity, CameraResources.LayoutIds.meitu_camera__settings, null);
        flashLightLayout = rootView.findViewById(CameraResources.IdIds.ll_flash_light);
        flashLightLayout.setOnClickListener(this);

        // Uses the live camera fragment here; a front camera without fill-light support gets no
        // flash entry at all.
        if (cameraFragment != null && cameraFragment.isFrontFacing()
                && !ManufacturerChecker.isOwnBrandDevice()) { // 不支持辅助灯光的前摄，隐藏闪光灯按钮
            flashLightLayout.setVisibility(View.GONE);
        }
        View touchLayout = rootView.findViewById(CameraResources.IdIds.ll_touch);
        touchLayout.setOnClickListener(this);
        View delayLayout = rootView.findViewById(CameraResources.IdIds.ll_delay);
        delayLayout.setOnClickListener(this);
        View settingLayout = rootView.findViewById(CameraResources.IdIds.ll_setting);
        settingLayout.setOnClickListener(this);
        flashLightButton = (ImageView) rootView.findViewById(CameraResources.IdIds.btn_flash_light);
        flashLightText = (TextView) rootView.findViewById(CameraResources.IdIds.tv_flash_light);
        touchButton = (ImageView) rootView.findViewById(CameraResources.IdIds.btn_touch);
        touchText = (TextView) rootView.findViewById(CameraResources.IdIds.tv_touch);
        delayButton = (ImageView) rootView.findViewById(CameraResources.IdIds.btn_delay);
        delayText = (TextView) rootView.findViewById(CameraResources.IdIds.tv_delay);

        //设置弹窗按钮状态
        refreshMenuState();

        popupWindow.setContentView(rootView);
        //设置弹窗消失时的监听
        popupWindow.setOnDismissListener(() -> {
            // Code 1 marks a dismissal and code 0 marks a show; the timestamp feeds the
            // more-button debounce in onClick.
            EventBus.getDefault().post(new PopupWindowEvent(1));
            lastMoreClickTime = System.currentTimeMillis();
        });
        return popupWindow;
    }

    /**
     * The popup's rows keep whatever state they had when they were last updated; setMode and
     * onCameraEvent change the flash row's visibility later through flashLightLayout.
     */
    private void showPopupWindow() {
        if (popupWindow == null) {
            popupWindow = createPopupWindow();
        }

        if (popupWindow != null) {
            //弹窗的偏移量
            int popupMenuOffsetX = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, getResources().getDisplayMetrics()));
            int popupMenuOffsetY = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.5f, getResources().getDisplayMetrics()));

            Activity activity = getSafeActivity();
            if (activity != null) {
                final int finalPopupMenuOffsetX = popupMenuOffsetX;
                final int finalPopupMenuOffsetY = popupMenuOffsetY;
                View rootView = getView();
                if (rootView != null) {
                    // Showing is posted to the fragment's root view rather than done inline;
                    // nothing happens when the fragment has no view.
                    rootView.post(() -> {
                        popupWindow.showAtLocation(activity.getWindow().getDecorView(),
                                Gravity.TOP | Gravity.END, finalPopupMenuOffsetX, finalPopupMenuOffsetY);
                        EventBus.getDefault().post(new PopupWindowEvent(0));
                        EventLogger.logEventWithParams(CameraStatsEvents.CAMERA_PHOTO_PAGE_ICON, "初始取景页", "更多");
                    });
                }
            }
        }
    }

    /**
     * 视频拍摄状态由外部传下来。这个时候才知道该显示什么按钮了。
     */
    public void setMode(int mode) {
        // None of the top-bar views are null-checked, so this requires onCreateView to have run.
        // Mode values other than 0, 1 and 2 store currentMode and touch only the flash row and the
        // rotate button below.
        currentMode = mode;
        switch (mode) {
            // 拍照
            case 0:
                recordTimeText.showDot();
                takeVideoBar.setAlpha(0f);
                takeVideoBar.invalidate();
                recordTimeText.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                if (needShowSetting) {
                    ratioButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                }
                break;
            // 录像中
            case 1:
                recordTimeText.setVisibility(View.VISIBLE);
                recordTimeText.hideDot();
                takeVideoBar.setAlpha(1f);
                takeVideoBar.invalidate();

                closeButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                ratioButton.setVisibility(View.GONE);
                break;
            // 暂停录像
            case 2:
                recordTimeText.setVisibility(View.VISIBLE);
                recordTimeText.showDot();
                takeVideoBar.setAlpha(1f);
                takeVideoBar.invalidate();

                closeButton.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.GONE);
                ratioButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        //切换Video模式、camera模式时，设置闪光灯按钮控制
        if (cameraFragment != null) {
            if (flashLightLayout != null) {
                //拍照模式下不支持辅助灯光的前置相机不显示闪光灯按钮
                final boolean cameraFragmentIsReady = cameraFragment.isBackFacing() || ManufacturerChecker.isOwnBrandDevice();
                int visible = (mode == 0 && cameraFragmentIsReady) ? View.VISIBLE : View.GONE;
                flashLightLayout.setVisibility(visible);
            }
            //如果有前后置相机，才显示相机旋转按钮
            if (CameraBitmapUtils.hasMultipleCameras(BaseApplication.getApplication())) {
                // 不同工作模式UI
                switch (mode) {
                    // 拍照、暂停录像
                    case 0:
                    // Paused falls through to photo, so the camera can be switched between
                    // segments but not during one.
                    case 2:
                        rotateButton.setVisibility(View.VISIBLE);
                        break;
                    // 录像中
                    case 1:
                        rotateButton.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Clears usingSectionList, so delete taps go back to cancelling the temporary segment through
     * onDeleteStart.
     */
    public void setVideoDuration(long totalDuration) {
        this.usingSectionList = false;
        if (takeVideoBar != null) {
            takeVideoBar.addTakedTime(totalDuration);
        }
    }

    /**
     * While this flag is set, onDeleteStart returns at once; every record-state method below
     * clears it again.
     */
    public void setVideoSections(ArrayList<Long> sections) {
        this.usingSectionList = true;
        if (takeVideoBar != null) {
            takeVideoBar.setSelectionList(sections);
        }
    }

    /**
     * Callbacks---------------------------------------------------------------------------------------------------------
     */
    @Override
    public boolean onCameraEvent(CameraEvent event) {
        // Only AFTER_START_PREVIEW is handled and returns true; every other event returns false.
        if (!isPreviewStartEvent(event)) {
            return false;
        }

        switch (event) {
            case AFTER_START_PREVIEW:
                if (cameraFragment != null) {
                    if (flashLightLayout != null) {
                        // Unlike setMode, this ignores currentMode and decides visibility only
                        // from the facing and the device brand.
                        int visible = (cameraFragment.isBackFacing() || ManufacturerChecker.isOwnBrandDevice()) ? View.VISIBLE : View.GONE;
                        flashLightLayout.setVisibility(visible);
                    }
                    refreshFlashMode(cameraFragment.isBackFacing());
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * True exactly for AFTER_START_PREVIEW; onCameraEvent uses it as its early filter.
     */
    public boolean isPreviewStartEvent(CameraEvent event) {
        if (event == CameraEvent.AFTER_START_PREVIEW) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 回到拍照模式并重置录像进度
     */
    public void resetToCameraMode() {
        // setMode needs the views, while the bar reset and time refresh are skipped when there is
        // no bar.
        setMode(0);
        if (takeVideoBar != null) {
            takeVideoBar.reset();
            updateRecordTime();
        }
    }

    @Override
    public void onSectionStart(int section) {

    }

    @Override
    public void onSectionEnd(int section) {
        // Section codes come from TakeVideoBar. Code 0 resets the activity's record state once no
        // segments remain and recording is not already in state 0; codes 0 and 1 leave delete
        // mode, and code 2 enters it.
        switch (section) {
            case 0:
                if (takeVideoBar != null
                        && takeVideoBar.getCurrentVideoSectionCount() == 0
                        && cameraActivity != null
                        && cameraActivity.getRecordState() != 0) {
                    cameraActivity.resetRecordState();
                }

                if (cameraActivity != null) {
                    cameraActivity.setDeleteState(false);
                }
                break;
            case 1:
                if (cameraActivity != null) {
                    cameraActivity.setDeleteState(false);
                }
                break;
            case 2:
                if (cameraActivity != null) {
                    cameraActivity.setDeleteState(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTakeStart() {
    }

    @Override
    public void onTakeEnd() {
    }

    @Override
    public void onDeleteStart() {
        // Skipped in section-list mode and for taps within 300 ms of the last tap that reached the
        // shared click check.
        if (usingSectionList) {
            return;
        }

        if (isQuickRepeat()) {
            return;
        }

        if (cameraActivity != null) {
            cameraActivity.cancelTemp();
        }
    }

    @Override
    public boolean isDeletable() {
        // Removes the latest segment as a side effect and always returns true. It drops the last
        // section sticker if a sticker is selected, takes the segment path from the recorder,
        // removes that section from the camera fragment, then deletes the file on a background
        // executor so the UI thread does not wait on disk.
        if (cameraFragment != null) {

            CameraSticker cameraSticker = CameraSession.getInstance().selectedSticker.value;
            if (cameraSticker != null) {
                // sectionStickers is popped only when a sticker is currently selected and the list
                // is non-empty, so an empty list is never indexed.
                if (cameraActivity != null && cameraActivity.sectionStickers.size() > 0) {
                    cameraActivity.sectionStickers.remove(cameraActivity.sectionStickers.size() - 1);
                }
            }

            final String prevFilterModelPath = cameraFragment.getVideoRecorder().removeLastSegment();

            if (!TextUtils.isEmpty(prevFilterModelPath)) {
                cameraFragment.removeVideoSection(prevFilterModelPath);
            }

            // 在后台删除该段文件
            TaskExecutor.getExecutor().execute(() -> {
                // An empty path means the recorder had no segment, so neither the section removal
                // nor the deletion runs; a failed deletion is only logged.
                if (!TextUtils.isEmpty(prevFilterModelPath) && !DirectoryUtils.deleteFile(prevFilterModelPath)) {
                    Debug.log("FragmentTopMenu", "delete file failed.");
                }
            });
        }

        return true;
    }

    @Override
    public void onDeleteConfirm() {
        // 暂时没有

    }

    public TakeVideoBar getTakeVideoBar() {
        return takeVideoBar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes after the superclass handling.
        super.onActivityResult(requestCode, resultCode, data);
        Debug.log("FragmentTopMenu", "onActivityResult: requestCode: " + requestCode + " ;resultCode: " + resultCode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pairs with removeListener in onDetach, so camera events arrive only while the fragment
        // is attached.
        CameraEventBus.getInstance().addListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by view id; the popup rows and the top-bar buttons all share this
        // listener.
        int id = v.getId();
        // 关闭
        if (id == CameraResources.IdIds.close_btn) {
            if (cameraActivity != null) {
                cameraActivity.closeCamera();
            }
        } else if (id == CameraResources.IdIds.rotate_btn) { // 转换摄像头
            // The facing setting is advanced before the camera fragment switches, and the rotate
            // button's tag is refreshed from the new value afterwards.
            CameraSettings.cameraFacing.switchToNext();

            if (cameraFragment != null) {
                cameraFragment.switchCamera();
            }

            rotateButton.setTag(CameraSettings.cameraFacing.getIntValue());

            //------------------------------
            //               统计
            //------------------------------
            if (currentMode == 2) {
                EventLogger.logEventWithParams(CameraStatsEvents.CAMERA_PHOTO_PAGE_ICON, "视频暂停页", "翻转");
            } else {
                EventLogger.logEventWithParams(CameraStatsEvents.CAMERA_PHOTO_PAGE_ICON, "初始取景页", "翻转");
            }
        } else if (id == CameraResources.IdIds.more_btn) { // 更多按钮
            // 弹窗刚消失时不立即再次弹出
            long currentMoreClickTime = System.currentTimeMillis();
            // Stops a tap that closed the popup from reopening it at once; for example, a dismiss
            // at 5000 ms and a tap at 5060 ms is ignored.
            if (currentMoreClickTime - lastMoreClickTime >= 100) {
                showPopupWindow();
            }
        } else if (id == CameraResources.IdIds.ratio_btn) { // 比例按钮
            // Ignored with no activity, while the activity reports being busy, or within 500 ms of
            // the previous fast-click check.
            if (cameraActivity == null || cameraActivity.isBusy()
                    || com.renvozo.library.uxkit.util.click.ClickUtils.isFastClick(500)) {
                return;
            }

            // The ratio cycles to its next value, the activity relays out for it, and
            // enableViewsOnce then reskins the buttons for the new ratio.
            CameraSettings.photoRatio.switchToNext();
            cameraActivity.onPhotoRatioChanged();
            enableViewsOnce();

            //------------------------------
            //               统计
            //------------------------------
            EventLogger.logEventWithParams(CameraStatsEvents.CAMERA_PHOTO_PAGE_ICON, "初始取景页", "比例");
        } else if (id == CameraResources.IdIds.ll_flash_light) {
            if (cameraFragment == null) {
                return;
            }

            int hintResId = 0;
            // Decided from the live camera fragment here, while refreshMenuState decides from the
            // saved facing setting.
            final boolean isBeautyCamera = cameraFragment.isFrontFacing()
                    && ManufacturerChecker.isOwnBrandDevice();

            // Each tap advances the setting, shows a hint for the new mode, applies it to the
            // camera and updates the popup row.
            if (isBeautyCamera) {
                CameraSettings.frontFlashLight.switchToNext();
                String flashMode = CameraSettings.frontFlashLight.getStringValue();
                if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                    hintResId = CameraResources.StringIds.meitu_camera__fill_light_open;
                } else if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                    hintResId = CameraResources.StringIds.meitu_camera__fill_light_close;
                }

                // hintResId stays 0 when the new mode has no hint text; valid resource ids are
                // positive, so the hint is then skipped.
                if (hintResId > 0) {
                    showHint(hintResId);
                }

                cameraFragment.setFlashMode(flashMode);
                updateFlashState(flashMode, true);
            } else {
                CameraSettings.flashLight.switchToNext();
                String flashMode = CameraSettings.flashLight.getStringValue();
                if (Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                    hintResId = CameraResources.StringIds.meitu_camera__flash_open;
                } else if (Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                    hintResId = CameraResources.StringIds.meitu_camera__flash_close;
                } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(flashMode)) {
                    hintResId = CameraResources.StringIds.meitu_camera__flash_auto;
                } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                    hintResId = CameraResources.StringIds.meitu_camera__flash_torch;
                }

                // Same rule as the fill-light branch: the flash hint appears only when one of the
                // four known modes matched.
                if (hintResId > 0) {
                    showHint(hintResId);
                }

                cameraFragment.setFlashMode(flashMode);

                updateFlashState(flashMode, false);
            }
        } else if (id == CameraResources.IdIds.ll_touch) {
            // The stored flag is inverted, the hint is shown, and only then is the new value saved
            // and reflected in the row.
            boolean isTouch = !CameraSettings.autoTouchToPhotograph.getBooleanValue();
            int stringId = isTouch ? CameraResources.StringIds.meitu_camera__touch_take_photo_open
                    : CameraResources.StringIds.meitu_camera__touch_take_photo_close;
            showHint(stringId);
            CameraSettings.autoTouchToPhotograph.setValue(isTouch);
            updateTouchState(isTouch);
        } else if (id == CameraResources.IdIds.ll_delay) {
            // The delay cycles through its values; the row is refreshed from the stored value, so
            // an unhandled value keeps the old look.
            CameraSettings.delayPhotograph.switchToNext();
            int hintResId = 0;
            int delayTime = CameraSettings.delayPhotograph.getIntValue();
            if (delayTime == 3) {
                hintResId = CameraResources.StringIds.meitu_camera__take_photo_delay_3s;
            } else if (delayTime == 6) {
                hintResId = CameraResources.StringIds.meitu_camera__take_photo_delay_6s;
            } else if (delayTime == 0) {
                hintResId = CameraResources.StringIds.meitu_camera__take_photo_delay_close;
            }
            if (hintResId > 0) {
                showHint(hintResId);
            }

            updateDelayState(CameraSettings.delayPhotograph.getIntValue());
        } else if (id == CameraResources.IdIds.ll_setting) {
            // Opens settings through an implicit intent action and closes the popup only when an
            // activity is available to start it.
            Activity activity = getSafeActivity();
            if (activity != null) {
                final Intent intent = new Intent("com.renvozo.app.meitucamera.ActivityCameraSetting");
                intent.putExtra("extra_enter_camera_setting_from_camera_preview", true);
                activity.startActivity(intent);
                dismissPopup();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Saved state takes precedence over the arguments. Rounding DOWN makes durations truncate;
        // for example, 2.99 s shows as 2.9, never 3.0.
        super.onCreate(savedInstanceState);
        layoutHelper.register();
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                needShowSetting = arguments.getBoolean("key_need_show_setting", true);
            }
        } else {
            needShowSetting = savedInstanceState.getBoolean("key_need_show_setting");
        }
        durationFormat.setRoundingMode(RoundingMode.DOWN);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view lookup here assumes the layout has these ids, since the results are used
        // without null checks.
        View rootView = inflater.inflate(CameraResources.LayoutIds.meitu_camera__fragment_top_menu, container, false);
        closeButton = rootView.findViewById(CameraResources.IdIds.close_btn);
        closeButton.setOnClickListener(this);
        moreButton = rootView.findViewById(CameraResources.IdIds.more_btn);
        moreButton.setOnClickListener(this);
        ratioButton = (ImageView) rootView.findViewById(CameraResources.IdIds.ratio_btn);
        ratioButton.setOnClickListener(this);
        ratioButton.setVisibility(needShowSetting ? View.VISIBLE : View.GONE);
        moreButton.setVisibility(needShowSetting ? View.VISIBLE : View.GONE);

        takeVideoBar = (TakeVideoBar) rootView.findViewById(CameraResources.IdIds.take_video_bar);
        takeVideoBar.setITakeController(this);
        // The bar's total matches the 15-second cap that updateRecordTime applies to the displayed
        // time.
        takeVideoBar.setTotalTime(15);
        takeVideoBar.setNeedToDrawLimitLine(false);
        takeVideoBar.setVisibility(View.VISIBLE);
        takeVideoBar.setAlpha(0f);
        recordTimeText = (TwinkleTextView) rootView.findViewById(CameraResources.IdIds.tv_record_time);
        rotateButton = rootView.findViewById(CameraResources.IdIds.rotate_btn);
        rotateButton.setTag(CameraSettings.cameraFacing.getIntValue());

        //初始化显示相机设备按钮状态
        boolean hasMutiCameras = CameraBitmapUtils.hasMultipleCameras(BaseApplication.getApplication());
        // The rotate click listener is attached only when more than one camera exists, so
        // single-camera devices never reach the rotate branch of onClick.
        if (!hasMutiCameras) {
            rotateButton.setVisibility(View.GONE);
        } else {
            rotateButton.setVisibility(View.VISIBLE);
            rotateButton.setOnClickListener(this);
        }

        layoutHelper.add(closeButton).add(moreButton).add(ratioButton);
        if (hasMutiCameras) {
            layoutHelper.add(rotateButton);
        }

        // Applies the skin for the saved ratio before the view is returned.
        enableViewsOnce();
        return rootView;
    }

    /**
     * Called again after every ratio change. The ratio is compared exactly to float constants:
     * 1.3333334f (4:3) uses dark assets on tall screens and light ones elsewhere, 1.0f uses dark,
     * and any other value, such as 1.7777778f, uses the 16:9 button with light assets.
     */
    public void enableViewsOnce() {
        final float ratio = CameraSettings.photoRatio.getFloatValue();

        if (ratio == 1.3333334f) {
            if (DisplayUtil.isTallScreen) {
                ratioButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__setting_ratio43_btn_dark);
                closeButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__close_btn_dark);
                rotateButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__rotate_btn_dark);
                moreButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__more_btn_dark);
                recordTimeText.setTextColor(Color.BLACK);
            } else {
                ratioButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__setting_ratio43_btn_released);
                closeButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__close_btn_released);
                rotateButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__rotate_btn_released);
                moreButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__more_btn_released);
                recordTimeText.setTextColor(Color.WHITE);
            }
        } else if (ratio == 1.0f) {
            ratioButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__setting_ratio11_btn_dark);
            closeButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__close_btn_dark);
            rotateButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__rotate_btn_dark);
            moreButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__more_btn_dark);
            recordTimeText.setTextColor(Color.BLACK);
        } else {
            ratioButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__setting_ratio16_9_btn_released);
            closeButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__close_btn_released);
            rotateButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__rotate_btn_released);
            moreButton.setBackgroundResource(CameraResources.DrawableIds.meitu_camera__more_btn_released);
            recordTimeText.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with register in onCreate.
        layoutHelper.unregister();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host references here makes the null-guarded calls become no-ops after
        // detach.
        cameraActivity = null;
        cameraFragment = null;
        CameraEventBus.getInstance().removeListener(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the fragment is recreated.
        outState.putBoolean("key_need_show_setting", needShowSetting);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The camera fragment is looked up under tag "FragmentCamera"; when the host is not an
        // ActivityCamera, both references stay null and most actions do nothing.
        if (isAdded()) {
            Context context = getContext();
            if (context instanceof ActivityCamera) {
                this.cameraActivity = (ActivityCamera) context;
                cameraFragment = (CameraFragment)
                        ((ActivityCamera) context).getSupportFragmentManager().findFragmentByTag("FragmentCamera");
            }
        }
    }

    /**
     * 录像结束
     */
    public void onRecordStopped() {
        // Drops the last bar section, hides the recording dot and takes the activity out of delete
        // mode.
        usingSectionList = false;
        if (takeVideoBar != null) {
            takeVideoBar.removeLastSection();
        }

        if (recordTimeText != null) {
            recordTimeText.hideDot();
        }

        if (cameraActivity != null) {
            cameraActivity.setDeleteState(false);
        }
    }

    /**
     * Pauses the current bar section and shows the dot, matching the paused look set by
     * setMode(2).
     */
    public void onRecordPaused() {
        usingSectionList = false;
        if (takeVideoBar != null) {
            takeVideoBar.pauseSection();
        }

        if (recordTimeText != null) {
            recordTimeText.showDot();
        }

        if (cameraActivity != null) {
            cameraActivity.setDeleteState(false);
        }
    }

    /**
     * 取消录像
     */
    public void cancelRecording() {
        // Commits the bar's current section and clears section-list mode.
        usingSectionList = false;
        if (takeVideoBar != null) {
            takeVideoBar.commitSection();
        }
    }

    /**
     * 进入删除状态
     */
    public void onDeletingState() {
        // Marks the bar as deleting before committing the section.
        usingSectionList = false;
        if (takeVideoBar != null) {
            takeVideoBar.setDeleingState(true);
            takeVideoBar.commitSection();
        }
    }

    /**
     * Returns true only when a showing popup was actually dismissed, which also fires the dismiss
     * listener's event and timestamp.
     */
    public boolean dismissPopup() {
        Activity activity = getSafeActivity();
        if (activity != null) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null before the view is created.
     */
    public List<Long> getSelectedSections() {
        if (takeVideoBar != null) {
            return takeVideoBar.getSelectionList();
        }
        return null;
    }

    /**
     * A cursor at 0 means nothing has been recorded; otherwise the answer depends on whether a
     * file exists at the default record path. takeVideoBar is not null-checked here.
     */
    public boolean hasRecordedFile() {
        float cursorPos = takeVideoBar.getCursorPos();
        if (cursorPos == 0) {
            return false;
        }

        String defRecordPath = StorageUtils.getDefaultRecordPath();
        return DirectoryUtils.fileExists(defRecordPath);
    }

    /**
     * The duration is divided by 100 to get tenths; for example, 2345 gives 23.45 tenths, stores
     * 23 and shows 2.345, which formats as "2.3". A repeat of the same whole tenth is skipped
     * unless it is 0, so a zero reading always redraws. With 50, it shows 0.1; with 0, the text is
     * hidden.
     */
    public void updateRecordTime() {
        // the time recorded is kept by the activity's section bar, which the recorder's progress feeds
        final long duration = cameraActivity != null ? ActivityCamera.getVideoController(cameraActivity).getCurrentVideoDuration() : 0L;
        // 以1/10秒为单位作为新的录制时长
        final float newTimeTenths = duration / 100F;

        // 如果结果和上次一样，不刷新时间
        if ((long) newTimeTenths == lastDurationTenths && lastDurationTenths != 0) {
            return;
        }

        // 记录为新的时间
        lastDurationTenths = (long) newTimeTenths;
        // 将1/10秒转换成1秒作为时间显示
        float showedSeconds = newTimeTenths / 10f;

        // A positive duration below one tenth (for example 50 gives 0.05 s) is raised to 0.1 so
        // the text appears as soon as recording starts.
        if (duration > 0) {
            // 小于0.1秒显示作0.1秒
            if (showedSeconds < 0.1F) {
                showedSeconds = 0.1F;
            }
        }

        // 大于15秒显示为15秒
        if (showedSeconds > 15f) {
            showedSeconds = 15f;
        }

        if (recordTimeText != null) {
            if (showedSeconds >= 0.1f) {
                if (recordTimeText.getVisibility() != View.VISIBLE) {
                    recordTimeText.setVisibility(View.VISIBLE);
                }
            } else {
                if (recordTimeText.getVisibility() != View.GONE) {
                    recordTimeText.setVisibility(View.GONE);
                }
            }
            // Values at the 15-second cap take the second branch, which formats 15 directly; both
            // branches produce the same text for a capped value.
            if (showedSeconds < 15f) {
                recordTimeText.setText(
                        String.format(getString(CameraResources.StringIds.meitu_camera__record_time_tip),
                                durationFormat.format(showedSeconds)));
            } else {
                recordTimeText.setText(
                        String.format(getString(CameraResources.StringIds.meitu_camera__record_time_tip),
                                durationFormat.format(15f)));
            }
        }
    }

    /**
     * Returns 0 when the bar has not been created yet.
     */
    public long getRemainDuration2() {
        if (takeVideoBar != null) {
            return takeVideoBar.getRemainDuration();
        } else {
            return 0L;
        }
    }
}
