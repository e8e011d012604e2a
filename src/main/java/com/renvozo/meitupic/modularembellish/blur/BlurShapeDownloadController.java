/*
 * Lets the user download four blur shape modules from a panel where each shape has a button, a
 * circular progress ring and a download-available marker. Setup finds the views, shows the ring
 * and marker only for modules that ModuleManager reports as not usable, and re-attaches a listener
 * to any download already running. onClick checks the shape's downloading flag, the network and
 * the stored non-wifi consent. It then either starts the download through ModuleManager or defers
 * it behind a dialog whose confirm runs a per-shape Runnable. Each shape's ModuleListener forwards
 * progress and end-of-download callbacks to code that updates that shape's views, and destroy()
 * removes all four listeners.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.common.AppResources;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.library.uxkit.widget.CircleProgressBar;
import com.renvozo.meitupic.materialcenter.core.fonts.FontDownloadManager;
import com.renvozo.meitupic.materialcenter.module.ModuleEnum;
import com.renvozo.meitupic.materialcenter.module.ModuleManager;
import com.renvozo.meitupic.materialcenter.module.callback.ModuleListener;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.util.prefs.SharedPrefs;

/**
 * 光斑下载控制类
 */
public class BlurShapeDownloadController extends BaseActivityView implements View.OnClickListener {

    /**
     * Rings showing download progress per shape; onClick also listens on them, so tapping a ring
     * starts a download too.
     */
    CircleProgressBar spotLightProgressBar;
    CircleProgressBar pulseProgressBar;
    CircleProgressBar spinProgressBar;
    CircleProgressBar heartProgressBar;

    /**
     * Markers shown while a shape's module is not usable; they are hidden when a download starts
     * from the marker or button, or is found already running.
     */
    View spotLightAvailableView;
    View pulseAvailableView;
    View spinAvailableView;
    View heartAvailableView;


    /**
     * Shape buttons; each gets this controller as click listener only while its module still needs
     * downloading.
     */
    ImageView spotLightButton;
    ImageView pulseButton;
    ImageView spinButton;
    ImageView heartButton;

    /**
     * Set when a download is started from a click or a confirm Runnable, and cleared by that
     * shape's end-of-download handling; onClick drops taps while it is set. Being volatile, a
     * write made from one callback is visible to the next read.
     */
    volatile boolean spotLightDownloading;
    volatile boolean pulseDownloading;
    volatile boolean spinDownloading;
    volatile boolean heartDownloading;

    /**
     * Copy of the stored non-wifi consent; it is re-read from SharedPrefs on each tap and set true
     * by NonWifiConfirmListener.
     */
    boolean nonWifiConfirmed = false;

    /**
     * Tip used to report a missing network; it stays null when there is no overlay config, and
     * each use checks for that.
     */
    private AnimatedTextTip errorNotifier;

    /**
     * One listener per shape, each bound to that shape's views; the same instances go to
     * ModuleManager when a task is added and to removeTask in destroy.
     */
    final ModuleListener spotLightListener = new BlurAdjustHandler1(this);
    final ModuleListener spinListener = new BlurAdjustHandler(this);

    final ModuleListener heartListener = new BlurAdjustHandler3(this);
    final ModuleListener pulseListener = new BlurAdjustHandler4(this);

    /**
     * The activity is cast to OverlayConfig, so it must implement that interface.
     */
    public BlurShapeDownloadController(@NonNull Activity activity, SubViewContainer subViewContainer) {
        super(activity, (OverlayConfig) activity, subViewContainer);
        // Views are bound before the error tip is looked up.
        initViews();
        final OverlayConfig uiControllerManager = getUIControllerManager();
        if (null != uiControllerManager) {
            // The tip controller is looked up by the AnimatedTextTip class name.
            errorNotifier = (AnimatedTextTip) uiControllerManager.getController(AnimatedTextTip.class.getName());
        }
    }

    /**
     * Binds views, sets each shape's first state from module usability, then reconnects listeners
     * to downloads already running, so a panel opened mid-download shows current progress.
     */
    private void initViews() {
        spotLightProgressBar = (CircleProgressBar) findViewById(R.id.spot_light_download_progress_view);
        pulseProgressBar = (CircleProgressBar) findViewById(R.id.pulse_download_progress_view);
        spinProgressBar = (CircleProgressBar) findViewById(R.id.spin_download_progress_view);
        heartProgressBar = (CircleProgressBar) findViewById(R.id.heart_download_progress_view);

        // All four rings get the same colour and the same surrounding path type.
        spotLightProgressBar.setSurroundingPathColor(Color.parseColor("#FD4965"));
        spotLightProgressBar.setSurroundingPathType(2);
        pulseProgressBar.setSurroundingPathColor(Color.parseColor("#FD4965"));
        pulseProgressBar.setSurroundingPathType(2);
        spinProgressBar.setSurroundingPathColor(Color.parseColor("#FD4965"));
        spinProgressBar.setSurroundingPathType(2);
        heartProgressBar.setSurroundingPathColor(Color.parseColor("#FD4965"));
        heartProgressBar.setSurroundingPathType(2);

        spotLightAvailableView = findViewById(R.id.iv_spot_light_download_available);
        pulseAvailableView = findViewById(R.id.iv_pulse_download_available);
        spinAvailableView = findViewById(R.id.iv_spin_download_available);
        heartAvailableView = findViewById(R.id.iv_heart_light_download_available);

        spotLightButton = (ImageView) findViewById(R.id.btn_spot_light);
        pulseButton = (ImageView) findViewById(R.id.btn_pulse);
        spinButton = (ImageView) findViewById(R.id.btn_spin);
        heartButton = (ImageView) findViewById(R.id.btn_heart);

        // Rings and markers route taps here whatever the module state; only the buttons are bound
        // conditionally below.
        spotLightProgressBar.setOnClickListener(this);
        pulseProgressBar.setOnClickListener(this);
        spinProgressBar.setOnClickListener(this);
        heartProgressBar.setOnClickListener(this);

        spotLightAvailableView.setOnClickListener(this);
        pulseAvailableView.setOnClickListener(this);
        spinAvailableView.setOnClickListener(this);
        heartAvailableView.setOnClickListener(this);

        // A module that is not usable shows its ring and marker and its button starts a download;
        // a usable one hides both and leaves the button's listener untouched.
        if (!ModuleManager.getInstance().areModulesUsable(new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_DISK})) {
            spotLightProgressBar.setVisibility(View.VISIBLE);
            spotLightAvailableView.setVisibility(View.VISIBLE);
            spotLightButton.setOnClickListener(this);
        } else {
            spotLightProgressBar.setVisibility(View.GONE);
            spotLightAvailableView.setVisibility(View.GONE);
        }

        if (!ModuleManager.getInstance().areModulesUsable(new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_HEXAGONAL})) {
            pulseProgressBar.setVisibility(View.VISIBLE);
            pulseAvailableView.setVisibility(View.VISIBLE);
            pulseButton.setOnClickListener(this);
        } else {
            pulseProgressBar.setVisibility(View.GONE);
            pulseAvailableView.setVisibility(View.GONE);
        }

        if (!ModuleManager.getInstance().areModulesUsable(new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_ROTATION_SOFT_SPINDLE})) {
            spinProgressBar.setVisibility(View.VISIBLE);
            spinAvailableView.setVisibility(View.VISIBLE);
            spinButton.setOnClickListener(this);
        } else {
            spinProgressBar.setVisibility(View.GONE);
            spinAvailableView.setVisibility(View.GONE);
        }

        if (!ModuleManager.getInstance().areModulesUsable(new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_HEART})) {
            heartProgressBar.setVisibility(View.VISIBLE);
            heartAvailableView.setVisibility(View.VISIBLE);
            heartButton.setOnClickListener(this);
        } else {
            heartProgressBar.setVisibility(View.GONE);
            heartAvailableView.setVisibility(View.GONE);
        }

        /** 判断是否正在更新 */

        final boolean isSpinDownloading = ModuleManager.getInstance().isDownloading(ModuleEnum.MODULE_DEFOCUS_ROTATION_SOFT_SPINDLE);
        // Each module's running download is checked whatever its usability.
        Debug.d("BlurShapeDownloadController", "isSpinDownloading: " + isSpinDownloading);
        if (isSpinDownloading) {
            // The marker is hidden and the ring seeded with the current progress, so the ring
            // shows the right value before the next callback arrives.
            findViewById(R.id.iv_spin_download_available).setVisibility(View.GONE);
            spinProgressBar.setProgress(ModuleManager.getInstance().getProgress(new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_ROTATION_SOFT_SPINDLE}));
            // The shape's listener joins the running task through addTask with false, not the
            // addTaskWithDownload call that onClick uses to start one.
            ModuleManager.getInstance().addTask(spinListener, new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_ROTATION_SOFT_SPINDLE}, false);
        }
        final boolean isSpotLightDownloading = ModuleManager.getInstance().isDownloading(ModuleEnum.MODULE_DEFOCUS_DISK);
        Debug.d("BlurShapeDownloadController", "isSpotLightDownloading: " + isSpotLightDownloading);
        // Same reattach steps for the spot light module.
        if (isSpotLightDownloading) {
            findViewById(R.id.iv_spot_light_download_available).setVisibility(View.GONE);
            spotLightProgressBar.setProgress(ModuleManager.getInstance().getProgress(new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_DISK}));
            ModuleManager.getInstance().addTask(spotLightListener, new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_DISK}, false);
        }

        final boolean isHeartDownloading = ModuleManager.getInstance().isDownloading(ModuleEnum.MODULE_DEFOCUS_HEART);
        Debug.d("BlurShapeDownloadController", "isHeartDownloading: " + isHeartDownloading);
        // Same reattach steps for the heart module.
        if (isHeartDownloading) {
            findViewById(R.id.iv_heart_light_download_available).setVisibility(View.GONE);
            heartProgressBar.setProgress(ModuleManager.getInstance().getProgress(new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_HEART}));
            ModuleManager.getInstance().addTask(heartListener, new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_HEART}, false);
        }

        final boolean isHexagonalDownloading = ModuleManager.getInstance().isDownloading(ModuleEnum.MODULE_DEFOCUS_HEXAGONAL);
        Debug.d("BlurShapeDownloadController", "isHexagonalDownloading:" + isHexagonalDownloading);
        if (isHexagonalDownloading) {
            findViewById(R.id.iv_pulse_download_available).setVisibility(View.GONE);
            pulseProgressBar.setProgress(ModuleManager.getInstance().getProgress(new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_HEXAGONAL}));
            // Unlike the other three shapes, the hexagonal module is reattached with
            // addTaskWithDownload, the same call onClick uses to start a download.
            ModuleManager.getInstance().addTaskWithDownload(pulseListener, new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_HEXAGONAL});
        }
    }

    /**
     * Shows a network warning whose continue button runs NonWifiConfirmListener, saving consent
     * and then running onConfirm, and whose cancel button only dismisses. With a null onConfirm,
     * confirming only saves consent.
     */
    private void showNonWifiDialog(@NonNull Activity activity, @Nullable Runnable onConfirm) {
        FontDownloadManager.createAndShowDialog(
                activity,
                activity.getString(AppResources.MaterialCenterStrings.network_alert),
                activity.getString(AppResources.MaterialCenterStrings.non_wifi_alert),
                activity.getString(AppResources.MaterialCenterStrings.continue_download),
                NonWifiConfirmListener.create(this, onConfirm),
                activity.getString(AppResources.MaterialCenterStrings.cancel),
                DismissClickListener.getInstance()).show();

    }

    /**
     * Removes all four listeners from ModuleManager after the base teardown, whether or not each
     * was ever added.
     */
    @Override
    public void destroy() {
        super.destroy();
        ModuleManager.getInstance().removeTask(spotLightListener);
        ModuleManager.getInstance().removeTask(spinListener);
        ModuleManager.getInstance().removeTask(pulseListener);
        ModuleManager.getInstance().removeTask(heartListener);
    }

    /**
     * Dispatches on the view id to one of four branches of the same shape. Within a branch, ring,
     * marker and button taps act alike, except that a ring tap leaves the marker's visibility as
     * it is.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.spot_light_download_progress_view
                || id == R.id.iv_spot_light_download_available
                || id == R.id.btn_spot_light) {
            // 聚光灯点击事件的响应
            if (spotLightDownloading) {
                // A download started from here is in flight, so repeat taps are ignored until the
                // end handling clears the flag.
                return;
            }
            // Without an activity no dialog can be shown, so the tap does nothing.
            final Activity activity = getSecureContextForUI();
            if (null != activity) {
                if (NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
                    // Consent is re-read on each tap, so a value saved by any dialog under the
                    // same key applies here.
                    nonWifiConfirmed = SharedPrefs.getBoolean(BaseApplication.getApplication(), "sp_key_download_on_non_wifi_network", false);
                    // On a mobile network with consent false, the dialog is shown and the download
                    // waits; on wifi, or once consent is true, it starts at once. A null network
                    // type counts as non-wifi because the literal is compared first.
                    if (!"wifi".equals(NetworkUtil.getNetworkType(BaseApplication.getApplication())) && !nonWifiConfirmed) {//是否允许使用非wifi网络下载
                        // The Runnable carries the tapped id, so the deferred start hides the
                        // marker under the same rule as below.
                        showNonWifiDialog(activity, SpotLightDownloadRunnable.create(this, id));
                        return;
                    }
                    // A ring tap keeps the marker as it is; a marker or button tap hides it.
                    if (id == R.id.iv_spot_light_download_available
                            || id == R.id.btn_spot_light) {
                        findViewById(R.id.iv_spot_light_download_available).setVisibility(View.GONE);
                    }
                    // Queues the download with spotLightListener attached, then sets the flag so
                    // further taps return early.
                    ModuleManager.getInstance().addTaskWithDownload(spotLightListener, new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_DISK});
                    spotLightDownloading = true;
                } else {
                    // With no network, only an error tip is shown; nothing is queued or flagged.
                    if (null != errorNotifier) {
                        errorNotifier.showText(AppResources.MaterialCenterStrings.material_center_feedback_error_network);
                    }
                }
            }

        } else if (id == R.id.pulse_download_progress_view
                || id == R.id.iv_pulse_download_available
                || id == R.id.btn_pulse) {
            // 散景点击事件的响应
            if (pulseDownloading) {
                // Same tap guard as the spot light branch, for the hexagonal module.
                return;
            }
            final Activity activity = getSecureContextForUI();
            if (null != activity) {
                if (NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
                    nonWifiConfirmed = SharedPrefs.getBoolean(BaseApplication.getApplication(), "sp_key_download_on_non_wifi_network", false);
                    if (!"wifi".equals(NetworkUtil.getNetworkType(BaseApplication.getApplication())) && !nonWifiConfirmed) {//是否允许使用非wifi网络下载
                        // Deferred start for the hexagonal module, run only if the user confirms.
                        showNonWifiDialog(activity, PulseDownloadRunnable.create(this, id));
                        return;
                    }
                    if (id == R.id.iv_pulse_download_available
                            || id == R.id.btn_pulse) {
                        findViewById(R.id.iv_pulse_download_available).setVisibility(View.GONE);
                    }
                    // The hexagonal download reports through pulseListener.
                    ModuleManager.getInstance().addTaskWithDownload(pulseListener, new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_HEXAGONAL});
                    pulseDownloading = true;
                } else {
                    if (null != errorNotifier) {
                        errorNotifier.showText(AppResources.MaterialCenterStrings.material_center_feedback_error_network);
                    }
                }
            }
        } else if (id == R.id.spin_download_progress_view
                || id == R.id.iv_spin_download_available
                || id == R.id.btn_spin) {
            // 旋涡点击事件的响应
            if (spinDownloading) {
                // Same tap guard, for the spin module.
                return;
            }
            final Activity activity = getSecureContextForUI();
            if (null != activity) {
                if (NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
                    nonWifiConfirmed = SharedPrefs.getBoolean(BaseApplication.getApplication(), "sp_key_download_on_non_wifi_network", false);
                    if (!"wifi".equals(NetworkUtil.getNetworkType(BaseApplication.getApplication())) && !nonWifiConfirmed) {//是否允许使用非wifi网络下载
                        // Deferred start for the spin module.
                        showNonWifiDialog(activity, SpinDownloadRunnable.create(this, id));
                        return;
                    }
                    if (id == R.id.iv_spin_download_available
                            || id == R.id.btn_spin) {
                        findViewById(R.id.iv_spin_download_available).setVisibility(View.GONE);
                    }
                    // The spin download reports through spinListener.
                    ModuleManager.getInstance().addTaskWithDownload(spinListener, new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_ROTATION_SOFT_SPINDLE});
                    spinDownloading = true;
                } else {
                    if (null != errorNotifier) {
                        errorNotifier.showText(AppResources.MaterialCenterStrings.material_center_feedback_error_network);
                    }
                }
            }
        } else if (id == R.id.heart_download_progress_view
                || id == R.id.iv_heart_light_download_available
                || id == R.id.btn_heart) {
            // 散景点击事件的响应
            if (heartDownloading) {
                // Same tap guard, for the heart module.
                return;
            }
            final Activity activity = getSecureContextForUI();
            if (null != activity) {
                if (NetworkUtil.isNetworkAvailable(BaseApplication.getApplication())) {
                    nonWifiConfirmed = SharedPrefs.getBoolean(BaseApplication.getApplication(), "sp_key_download_on_non_wifi_network", false);
                    if (!"wifi".equals(NetworkUtil.getNetworkType(BaseApplication.getApplication())) && !nonWifiConfirmed) {//是否允许使用非wifi网络下载
                        // Deferred start for the heart module.
                        showNonWifiDialog(activity, HeartDownloadRunnable.create(this, id));
                        return;
                    }

                    if (id == R.id.iv_heart_light_download_available
                            || id == R.id.btn_heart) {
                        findViewById(R.id.iv_heart_light_download_available).setVisibility(View.GONE);
                    }
                    // The heart download reports through heartListener; the flag blocks repeat
                    // taps.
                    ModuleManager.getInstance().addTaskWithDownload(heartListener, new ModuleEnum[]{ModuleEnum.MODULE_DEFOCUS_HEART});
                    heartDownloading = true;
                } else {
                    if (null != errorNotifier) {
                        errorNotifier.showText(AppResources.MaterialCenterStrings.material_center_feedback_error_network);
                    }
                }
            }
        }
    }


}
