/*
 * Drives the camera screen's album mode. It adds an image-grid fragment and a bucket-list fragment
 * to the album container, then swaps them against the camera settings fragment as the user enters
 * album mode, picks a bucket or goes back. initAlbum must run first, because setCameraMode uses
 * the cached fragments and settings without null checks. A picked picture has its file path
 * resolved, its size and aspect ratio stored in CameraSession, and starts the post-process
 * activity. A picked video goes to ProcessVideoRunnable on a worker thread, and a waiting dialog
 * plus uiHandler carry progress and errors back to the UI.
 */
package com.renvozo.app.meitucamera.controller.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.album2.stat.StatEvents;
import com.renvozo.album2.ui.BucketListFragment;
import com.renvozo.album2.ui.ImageFragment;
import com.renvozo.album2.ui.ImageSelection;
import com.renvozo.album2.util.ImageLoadUtils;
import com.renvozo.album2.util.MediaStoreBuckets;
import com.renvozo.library.analytics.AnalyticsAgent;
import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.app.meitucamera.ActivityPicturePostProcess;
import com.renvozo.app.meitucamera.BaseActivity;
import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.CameraSettings;
import com.renvozo.app.meitucamera.event.TextEvent;
import com.renvozo.app.meitucamera.parcelable.PostProcessIntentExtra;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.layout.MaskableFrameLayout;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.ui.OverlayHost;
import com.renvozo.library.uxkit.util.device.DeviceChecks;
import com.renvozo.library.uxkit.util.insets.StatusBarUtils;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraSession;
import com.renvozo.meitupic.materialcenter.core.utils.FeatureSwitches;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.mtxx.state.FlagSettings;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Serves as listener for both album fragments and as overlay host; several of the interface
 * callbacks have empty bodies here.
 */
public class ModeSwitchController extends BaseActivityView
    implements BucketListFragment.BucketListener, ImageFragment.ImageSelectListener, OverlayHost {
    
    private ImageFragment imageFragment;
    private BucketListFragment bucketFragment;
    /**
     * In-memory copy of the flag last written by setCameraFlag; saveFlag and restoreFlag hand this
     * cached value to FlagSettings.
     */
    private boolean enabledFlag = false;
    /**
     * Created lazily by showWaitingDialog and then reused for every later show and dismiss.
     */
    private WaitingDialog waitingDialog;
    private CameraSettings cameraSettings;
    /**
     * Handler's no-arg constructor binds it to the looper of the thread that builds this
     * controller; ProcessVideoRunnable uses it to get messages back onto that thread from its
     * worker.
     */
    final MessageHandler uiHandler = new MessageHandler(this);
    /**
     * Looked up in initAlbum and may stay null, which is why onCancel and onBack3 check it before
     * use.
     */
    private BottomMenuController bottomMenu;
    
    public ModeSwitchController(@NonNull Activity activity) {
        // The activity must also implement OverlayConfig, otherwise this cast throws
        // ClassCastException during construction.
        super(activity, (OverlayConfig) activity);
    }
    
    private void startVideoProcessing(ImageInfo info) {
        // Stops before showing the dialog when no UI context is available, so no dialog is left
        // without a matching dismiss.
        ActivityCamera context = (ActivityCamera) getSecureContextForUI();
        if (context == null) {
            return;
        }
        showWaitingDialog();
        // The runnable itself dismisses the dialog once the import call returns, whatever the
        // result.
        TaskExecutor.getInstance().execute(ProcessVideoRunnable.create(this, context, info));
    }
    
    private void setCameraFlag(boolean flag) {
        this.enabledFlag = flag;
        FlagSettings.setFlag(flag);
    }
    
    /**
     * Acts only on the camera settings fragment: false hides it, while true shows it just when it
     * isn't already visible.
     */
    private void setAlbumVisible(boolean visible) {
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        if (activity == null || cameraSettings == null) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (!visible) {
            transaction.hide(cameraSettings);
        } else {
            if (!cameraSettings.isVisible()) {
                transaction.show(cameraSettings);
            }
        }
        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after the
        // activity has saved its state, at the cost of this change being lost on restore.
        transaction.commitAllowingStateLoss();
    }
    
    final void logPickFromCamera() {
        AnalyticsAgent.onEvent(StatEvents.ALBUM_PICENTER, "相机", "点击照片导入");
    }
    
    /**
     * 初始化相册Fragment
     */
    public void initAlbum() {
        ActivityCamera activity = (ActivityCamera) getSecureContextForUI();
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // Every addition below goes into this one transaction, so both fragments are added hidden
        // in a single commit with the slide animations.
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(CameraResources.AnimationRes.meitu_camera__slide_right_in,
            CameraResources.AnimationRes.meitu_camera__slide_left_out);
        //1.从activity传入的intent中，获得默认的相册目录
        BucketInfo bucketInfo = getDefaultBucket();
        
        //2.根据activity中的成员变量，初始化相册fragment
        //2.1图片列表Fragment
        imageFragment = (ImageFragment) fm.findFragmentByTag("ThumbFragment");
        // The HD-import switch gates the ad banner for both fragments; with it off, showAdBanner
        // is false whatever the activity says.
        boolean showActionBar = FeatureSwitches.getInstance().isHdImportEnabled();
        
        // A fragment found by tag, for example after the activity is recreated, is reused as is;
        // only a new one is built, marked inactive and added hidden, so album mode starts off.
        if (imageFragment == null) {
            boolean showAdBanner =
                !(activity.isBannerDisabledByIntent() || activity.isBannerDisabledByMode()
                    || activity.isBannerDisabledByScene()) && showActionBar;
            imageFragment = ImageFragment.newInstance(bucketInfo, showAdBanner);
            imageFragment.setAlbumActive(false);
            transaction.add(CameraResources.IdIds.fl_container_album, imageFragment,
                "ThumbFragment").hide(imageFragment);
        }
        // Set on reused fragments as well as new ones, so a fragment found by tag also reports to
        // this controller.
        imageFragment.setListener(ModeSwitchController.this);
        
        //2.2目录列表Fragment
        bucketFragment =
            (BucketListFragment) fm.findFragmentByTag("BucketFragment");
        if (bucketFragment == null) {
            boolean showAdBanner =
                !(activity.isBannerDisabledByIntent() || activity.isBannerDisabledByMode()
                    || activity.isBannerDisabledByScene()) && showActionBar;
            bucketFragment = BucketListFragment.newInstance(bucketInfo, showAdBanner);
            bucketFragment.setAlbumActive(false);
            transaction.add(CameraResources.IdIds.fl_container_album, bucketFragment,
                "BucketFragment").hide(bucketFragment);
        }
        bucketFragment.setListener(ModeSwitchController.this);
        
        transaction.commitAllowingStateLoss();
        
        OverlayConfig config = getUIControllerManager();
        if (config != null) {
            bottomMenu =
                    (BottomMenuController) config.getController(BottomMenuController.class.getName());
        }
        // Cached for the transactions in setAlbumVisible, onBucketSelected, onBack and
        // setCameraMode.
        cameraSettings = activity.getCameraSettings();
    }
    
    /**
     * Handles request 500 when it succeeds, and request 501 on return from post-processing; any
     * other request code is ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        final ActivityCamera activity = (ActivityCamera) getSecureContextForUI();
        if (activity == null) {
            return;
        }
        switch (requestCode) {
            case 500:
                if (resultCode == Activity.RESULT_OK) {//相册选图片
                    
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        // Turns the returned content URI into a file path; the post-process launch
                        // only happens if that file exists on disk.
                        String outputFileName =
                            UriUtils.getPath(BaseApplication.getApplication(), photoUri);
                        File imageFile = new File(outputFileName);
                        if (imageFile.exists()) {
    
                            // Broadcasts the chosen path on the default EventBus before the
                            // post-process activity is started.
                            EventBus.getDefault().post(new TextEvent(outputFileName));
                            Intent intent = new Intent(BaseApplication.getApplication(), ActivityPicturePostProcess.class);
                            // CLEAR_TOP together with SINGLE_TOP makes an existing post-process
                            // instance on the stack receive this intent instead of a new one being
                            // stacked on top.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            PostProcessIntentExtra extra = new PostProcessIntentExtra();
                            extra.captureType = 1;
                            // The float cast avoids integer division: for a size array {3000,
                            // 4000}, the ratio is 4000 / 3000 ≈ 1.333, where int division would
                            // give 1.
                            final int[] wh = BitmapHelper.getImageSize(outputFileName);
                            CameraSession.getInstance().sourceImageSize = wh;
                            if (CameraSession.getInstance().sourceImageSize != null) {
                                CameraSession.getInstance().aspectRatio.value =
                                    (float) CameraSession.getInstance().sourceImageSize[1] / CameraSession.getInstance().sourceImageSize[0];
                                extra.ratio = CameraSession.getInstance().aspectRatio.value;
                            }
                            extra.fromCamera = false;
                            extra.cameraIntentExtra = activity.getIntentExtra();
        
                            // For an external caller, the extra is set to return the result to
                            // that caller and to run in single-picture mode; otherwise all three
                            // flags stay false.
                            extra.isExternalCall = activity.isExternalCall();
                            if (activity.isExternalCall()) {
                                extra.callerType = 2;
                            }
                            extra.returnToCaller = activity.isExternalCall();
                            extra.singlePictureMode = activity.isExternalCall();
                            extra.filePath = outputFileName;
                            // The category id is only written when the activity supplies a
                            // CameraIntentExtra.
                            if (extra.cameraIntentExtra != null) {
                                extra.cameraIntentExtra.categoryId = activity.dispatchCategoryId();
                            }
                            intent.putExtra("PostProcessIntentExtra", extra);
                            // The post-process result comes back into this method as request 501.
                            activity.startActivityForResult(intent, 501);
                        }
                    }
                }
                break;
            case 501:
                // Forwards only when the activity asks for it, by re-entering this method with
                // request code 101.
                if (activity.shouldForwardResult()) {
                    handleActivityResult(101, resultCode, data);
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBucketSelected(BucketInfo bucket) {
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        if (activity == null || imageFragment == null || bucketFragment == null || bucket == null ||
            cameraSettings == null) {
            return;
        }
        // The grid is pointed at the new bucket before it becomes visible; it appears with no
        // enter animation while the bucket list fades out.
        imageFragment.setBucket(bucket);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0,
            CameraResources.AnimationRes.fade_out_quick);
        transaction.show(imageFragment).hide(bucketFragment).hide(cameraSettings);
        transaction.commitAllowingStateLoss();
    }
    
    /**
     * With true, it hides the settings fragment, activates both album fragments and shows the grid
     * content. With false, it only deactivates them and leaves the settings fragment hidden.
     */
    public void setLayoutEnabled(boolean flag) {
        if (flag) {
            setAlbumVisible(false);
        }
        if (imageFragment != null) {
            imageFragment.setAlbumActive(flag);
            imageFragment.setContentVisible(flag);
        }
        if (bucketFragment != null) {
            bucketFragment.setAlbumActive(flag);
            if (flag) {
                // The bucket list reloads each time the layout is enabled, never on disable.
                bucketFragment.loadBuckets();
            }
        }
    }
    
    public void onOverlayChanged(boolean visible, @Nullable String name) {
    }
    
    /**
     * Requires initAlbum to have run, since cameraSettings, both fragments and the album container
     * are used without null checks.
     */
    public void setCameraMode(boolean enable, boolean animate) {
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        if (activity == null) {
            return;
        }
        
        setCameraFlag(enable);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        cameraSettings.setAlbumMode(enable);
        MaskableFrameLayout maskableFrameLayout = (MaskableFrameLayout) findViewById(CameraResources.IdIds.fl_container_album);
        // The container is clickable only in album mode, so it handles taps then and lets them
        // pass through otherwise.
        maskableFrameLayout.setClickable(enable);
    
        if (enable) {
            if (animate) {
                transaction.setCustomAnimations(CameraResources.AnimationRes.meitu_camera__slide_right_in,
                    CameraResources.AnimationRes.meitu_camera__slide_left_out);
            }
            // Only the grid is shown; the bucket list keeps whatever hidden state it already had.
            transaction.show(imageFragment);
        } else {
            if (animate) {
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            }
            // Leaving album mode hides both album fragments, so the next enable always opens on
            // the grid.
            transaction.hide(imageFragment).hide(bucketFragment).show(cameraSettings);
        }
        
        transaction.commitAllowingStateLoss();
        
        // On devices that support immersive mode, the status bar is shown while the album is open
        // and hidden again when the camera returns.
        if (DeviceChecks.isImmersiveSupported()) {
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                if (enable) {
                    baseActivity.setImmersiveOnFocus(false);
                    StatusBarUtils.showStatusBar(activity.getWindow());
                    StatusBarUtils.applyStatusBarStyle(activity.getWindow(),
                        DeviceChecks.statusBarConfig);
                    
                } else {
                    baseActivity.setImmersiveOnFocus(true);
                    StatusBarUtils.hideStatusBar(activity.getWindow());
                }
            }
        }
    }
    
    @Override
    public boolean onAddToPuzzle(BucketInfo bucket, ImageInfo image, int position) {
        ActivityCamera activity = (ActivityCamera) getSecureContextForUI();
        if (activity == null) {
            return false;
        }
        // Shows a retry toast if the file behind the entry no longer exists.
        if (ImageLoadUtils.fileExists(image.getImagePath())) {
            
            // Type 0 goes through the size check and the post-process launch; type 1 goes to
            // startVideoProcessing; any other type does nothing.
            if (image.getType() == 0) {
                if (!ImageLoadUtils
                        .hasMinimumSize(image.getImagePath(), 1, 1)) {
                    BaseApplication baseApplication = BaseApplication.getApplication();
                    Toast.makeText(baseApplication, CameraResources.StringRes.image_too_small, Toast.LENGTH_SHORT).show();
                    return false;
                }
                Uri outputFileUri = image.getUri();
                if (outputFileUri != null) {
                    String outputFileName =
                        UriUtils
                            .getPath(BaseApplication
                                .getApplication(), outputFileUri);
                    File imageFile = new File(outputFileName);
                    if (imageFile.exists()) {
    
                        EventBus.getDefault().post(new TextEvent(outputFileName));
                        Intent intent = new Intent(BaseApplication.getApplication(), ActivityPicturePostProcess.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PostProcessIntentExtra extra = new PostProcessIntentExtra();
                        extra.captureType = 1;
                        final int[] wh = BitmapHelper.getImageSize(outputFileName);
                        CameraSession.getInstance().sourceImageSize = wh;
                        if (CameraSession.getInstance().sourceImageSize != null) {
                            CameraSession.getInstance().aspectRatio.value =
                                (float) CameraSession.getInstance().sourceImageSize[1] / CameraSession.getInstance().sourceImageSize[0];
                            extra.ratio = CameraSession.getInstance().aspectRatio.value;
                        }
                        extra.fromCamera = false;
                        extra.cameraIntentExtra = activity.getIntentExtra();
    
                        // Unlike the request-500 path, this launch never counts as an external
                        // call and also carries the selected magazine id and title.
                        extra.isExternalCall = false;
                        extra.filePath = outputFileName;
                        if (extra.cameraIntentExtra != null) {
                            extra.cameraIntentExtra.categoryId = activity.dispatchCategoryId();
                        }
                        intent.putExtra("PostProcessIntentExtra", extra);
                        intent.putExtra("intent_extra_selected_magazine_id",
                                activity.getSelectedMagazineId());
                        intent.putExtra("intent_extra_selected_magazine_title",
                                activity.getSelectedMagazineTitle());
                        activity.startActivityForResult(intent, 501);
                        // Logged only after the launch, so a rejected or missing file produces no
                        // analytics event.
                        logPickFromCamera();
                    }
                }
            } else if (image.getType() == 1) {
                // Sizes under 1000 are rejected with the too-short toast and no worker task is
                // started.
                if (image.getSize() < 1000) {
                    BaseApplication baseApplication = BaseApplication.getApplication();
                    Toast.makeText(baseApplication, CameraResources.StringRes.video_too_short, Toast.LENGTH_SHORT).show();
                } else {
                    startVideoProcessing(image);
                }
            }
        } else {
            BaseApplication baseApplication = BaseApplication.getApplication();
            Toast.makeText(baseApplication, CameraResources.StringRes.choosen_pic_del_retry, Toast.LENGTH_SHORT).show();
        }
        
        return false;
    }
    
    public void onVisibilityChanged(boolean visible) {
    }
    
    public void onPositionChanged(long bucketId) {
    }
    
    @Override
    public void onImagePreview(BucketInfo bucket, ImageInfo image, int position) {
    }
    
    @Override
    public void onConfirm() {
    
    }
    
    @Override
    public void onCancel() {
        // Restores the bottom menu when the album is cancelled; onBack3 does the same.
        if (bottomMenu!=null) {
            bottomMenu.updateMenu(true);
        }
    }
    
    @Override
    public void onBack() {
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        
        if (activity == null || imageFragment == null || bucketFragment == null || cameraSettings ==
            null) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0,
            CameraResources.AnimationRes.fade_out_quick);
        // Reverse of onBucketSelected: the grid is hidden and the bucket list shown, using the
        // same fade.
        transaction.hide(imageFragment).show(bucketFragment).hide(cameraSettings).commitAllowingStateLoss();
    }
    
    @Override
    public void onBack3() {
        if (bottomMenu!=null) {
            bottomMenu.updateMenu(true);
        }
    }
    
    public boolean isEnabledFlag() {
        return enabledFlag;
    }
    
    public void saveFlag() {
        // Passes the cached enabledFlag on, so it reflects the last setCameraMode call, not a
        // fresh read.
        FlagSettings.saveFlag(enabledFlag);
    }
    
    public void restoreFlag() {
        FlagSettings.restoreFlag(enabledFlag);
    }
    
    @Override
    public Handler getUiHandler() {
        return uiHandler;
    }
    
    public void showWaitingDialog() {
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        if (activity == null) {
            return;
        }
        // Built once; later calls reuse the same dialog. The back key can cancel it, but a touch
        // outside can't.
        if (this.waitingDialog == null) {
            this.waitingDialog = new WaitingDialog(activity);
            this.waitingDialog.setCancelable(true);
            this.waitingDialog.setCanceledOnTouchOutside(false);
        }
        
        if (this.waitingDialog != null) {
            this.waitingDialog.show();
        }
    }
    
    @Override
    public void showLoading(boolean show, @Nullable String message) {
        setLoadingVisible(show);
    }

    /**
     * Held as a single instance so hideOverlay can remove exactly this pending callback.
     */
    private final Runnable showDelayed = this::showWaitingDialog;

    @Override
    public void showLoadingDelayed(long delayInMs) {
        uiHandler.postDelayed(showDelayed, delayInMs);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            showWaitingDialog();
        } else {
            dismissWaitingDialog();
        }
    }

    @Override
    public void hideOverlay(long delayInMs) {
        // Removes a pending delayed show first, so a dialog scheduled earlier can't pop up after
        // the hide.
        uiHandler.removeCallbacks(showDelayed);
        uiHandler.postDelayed(this::dismissWaitingDialog, delayInMs);
    }

    public void dismissWaitingDialog() {
        if (this.waitingDialog != null) {
            this.waitingDialog.dismiss();
        }
    }
    
    /**
     * Tries the "DefaultBucket" parcelable extra, then the "DefaultBucketPath" string, then the
     * app's saved default path. It returns null without an activity or a path.
     */
    public BucketInfo getDefaultBucket() {
        FragmentActivity activity = (FragmentActivity) getSecureContextForUI();
        if (activity == null) {
            return null;
        }
        Intent intent = activity.getIntent();
        BucketInfo defaultBucket = intent.getParcelableExtra("DefaultBucket");
        if (defaultBucket != null) {
            return defaultBucket;
        }
        String path = intent.getStringExtra("DefaultBucketPath");
        if (TextUtils.isEmpty(path)) {
            // With no path in the intent, the static ImageSelection state is reset before falling
            // back to the saved default.
            ImageSelection.lastPath = null;
            ImageSelection.restoredState = null;
            path = AppSettings.getInstance().getDefaultBucketPath(BaseApplication.getApplication());
        }
        
        if (path != null) {
            String tempPath;
            // A single trailing slash is trimmed, so "/a/b/Pics/" becomes "/a/b/Pics" before the
            // MediaStore lookup.
            if (path.endsWith("/")) {
                tempPath = path.substring(0, path.length() - 1);
            } else {
                tempPath = path;
            }
            BucketInfo bucketInfo =
                MediaStoreBuckets.getBucketByPath(BaseApplication.getApplication(), tempPath, true);
            if (bucketInfo != null) {
                defaultBucket = bucketInfo;
            } else {
                // If MediaStore has no bucket for the path, one is built from the path alone,
                // named after its last segment, so "/a/b/Pics" gives "Pics".
                defaultBucket = new BucketInfo(null, null, 0, tempPath.substring(
                    tempPath.lastIndexOf("/") + 1), tempPath, 0);
            }
            
            return defaultBucket;
        }
        
        return null;
    }
    
    public boolean isImageFragmentVisible() {
        return (imageFragment != null && imageFragment.isVisible());
    }
    
    public boolean isBucketFragmentVisible() {
        return (bucketFragment != null && bucketFragment.isVisible());
    }
    
    /**
     * Holds the controller weakly, so messages still queued don't keep it alive; once it is
     * collected, messages are dropped.
     */
    static class MessageHandler extends Handler {
        private WeakReference<ModeSwitchController> controllerRef;
        
        MessageHandler(ModeSwitchController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }
        
        @Override
        public void handleMessage(Message msg) {
            ModeSwitchController controller = controllerRef.get();
            if (controller == null) {
                return;
            }
            switch (msg.what) {
                // Sent by ProcessVideoRunnable when the import reports 2; the toast is shown on
                // this handler's looper.
                case 1:
                    ToastUtil.show(CameraResources.StringRes.meitu_camera__video_too_large);
                    break;
                default:
                    break;
                
            }
        }
    }
    
}
