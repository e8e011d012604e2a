/*
 * On a fresh start onCreate adds the camera fragment, the top menu and three hidden menus in one
 * synchronous transaction. It then ties the filter and sticker controller to the camera fragment's
 * renderer, AR component and preview manager, picks photo or video mode from the intent, builds
 * the bottom menu, countdown and face controllers, and asks for the camera permission last.
 * setRecordState pushes the record state (0, 1 or 2) to the top menu and the mode switch together.
 * onActivityResult sends a finished shot back to the caller or on to the cloud filter.
 */
package com.renvozo.app.meitucamera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.app.meitucamera.controller.album.BottomMenuController;
import com.renvozo.app.meitucamera.controller.album.CountdownController;
import com.renvozo.app.meitucamera.controller.album.FaceIndicatorController;
import com.renvozo.app.meitucamera.controller.album.StickerFilterController;
import com.renvozo.app.meitucamera.controller.GuideController;
import com.renvozo.app.meitucamera.widget.CameraActionButton;
import com.renvozo.app.meitucamera.widget.CameraMenuSwitcher;
import com.renvozo.app.meitucamera.widget.TakeVideoBarView;
import com.renvozo.app.video.VideoConfirmActivity;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.uxkit.util.overlay.OverlayController;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.library.uxkit.util.tip.AnimatedTextTip;
import com.renvozo.meitupic.bridge.CloudFilterRouter;
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraModeUtils;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen. It answers the "com.renvozo.mtxx.action.image_capture" action: the camera
 * fragment (CameraSettings) shows the preview on the camera the caller's CameraIntentExtra names,
 * and the shutter button takes the picture.
 */
public class ActivityCamera extends BaseActivity implements View.OnClickListener, OverlayConfig {

    /**
     * The camera fragment: built on a fresh start, or found again by the "FragmentCamera" tag
     * after recreation. Many methods read its fields (camera, takingPicture, renderer) directly.
     */
    private CameraSettings cameraSettings;

    /**
     * Null when the intent carried no "CameraIntentExtra". Readers such as getPostProcessSource
     * and dispatchCategoryId then fall back to a fresh CameraIntentExtra.create() or to 0.
     */
    private CameraIntentExtra cameraExtra;

    /** The camera's view controllers (picture handler, preview size). */
    private final OverlayConfig controllers = new OverlayController(this);

    /** Applies the chosen filter and sticker to the preview and records them for the shot. */
    private StickerFilterController stickerFilterController;

    /** The menu under the preview: the buttons of the filter and sticker menus. */
    private BottomMenuController bottomMenu;

    /** Shows and hides the menus (filter and beauty, stickers) over the preview. */
    private CameraMenuSwitcher menuSwitcher;

    /** Told when a menu is shown or hidden: a closed menu takes its container away. */
    private MenuToggleListener menuToggleListener;

    /**
     * onCreate installs a FilterContainerToggleListener as the implementation, and
     * getMenuToggleListener hands out that same object.
     */
    public interface MenuToggleListener {
        void onMenuToggled(boolean hidden, int delay);

        void onMenuToggledDelayed(boolean hidden);
    }

    /**
     * Set when a sticker or a filter is applied to the preview, or the cloud filter's preview is
     * chosen (their selectors are not in the build yet).
     */
    private boolean stickerEnabled, filterEnabled, previewNeeded;

    /** Counts the top menu's delay down before a shot. */
    private CountdownController countdownController;

    /** Tells when no face is found on the preview. */
    private FaceIndicatorController faceIndicator;

    /** 0 not recording, 1 recording a section, 2 stopped between sections. */
    private int recordState;

    /**
     * Built along with the activity and given it, so getUiHandler returns a handler even before
     * onCreate runs.
     */
    private final Handler uiHandler = new CameraHandler(this);

    /** Where a material that went missing is reported; nothing in the build sets one yet. */
    private AnimatedTextTip textTip;

    /** The bar of the recorded sections: it counts the recorded time and the time left. */
    private TakeVideoBarView videoController;

    /** The sticker applied while each recorded section was taken, in order. */
    public final List<Long> sectionStickers = new ArrayList<>();

    /** The one-time tips for the tap-to-shoot mode and the AR icon. */
    private GuideController guideController;

    /** Set when the recorder reported the microphone permission refused. */
    private boolean audioPermissionDenied;

    /** The camera intent the community module starts, found by CameraLauncher through reflection. */
    public static Intent obtainCameraIntentForCommunity(Activity activity) {
        Intent intent = new Intent(activity, ActivityCamera.class);
        // The extra is always a fresh default, so a camera started this way never has a null
        // cameraExtra.
        intent.putExtra("CameraIntentExtra", CameraIntentExtra.create());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CameraResources.LayoutIds.meitu_camera__activity_camera);
        // getParcelableExtra gives null when the extra is absent, and every reader of cameraExtra
        // allows for that.
        cameraExtra = getIntent().getParcelableExtra("CameraIntentExtra");
        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores them itself, and adding them again would stack duplicates in the containers.
        if (savedInstanceState == null) {
            cameraSettings = CameraSettings.newInstance(cameraExtra);
            // The filter and beauty menu and the sticker menus start hidden; the bottom menu's
            // filter and sticker buttons show them.
            int cameraId = cameraExtra != null ? cameraExtra.cameraId : CameraIntentExtra.create().cameraId;
            // All three menus share fl_container_filter and take the same camera id, the caller's
            // or the default extra's.
            CameraEffectFragment effect = CameraEffectFragment.newInstance(false, cameraId, 0);
            ArStickerSelectorFragment stickers = ArStickerSelectorFragment.newInstance(cameraId);
            ArOperateSelectorFragment operates = ArOperateSelectorFragment.newInstance(cameraId);
            // commitNow adds everything synchronously, so the findFragmentByTag lookups later in
            // this method (the top menu and both AR selectors) already find these fragments.
            getSupportFragmentManager().beginTransaction()
                    .add(CameraResources.IdIds.camera_container, cameraSettings, "FragmentCamera")
                    .add(CameraResources.IdIds.rlayout_top, TopMenuFragment.newInstance(0, true), "FragmentTopMenu")
                    .add(CameraResources.IdIds.fl_container_filter, effect, "FragmentCameraEffect")
                    .add(CameraResources.IdIds.fl_container_filter, stickers, "FragmentARStickerSelector")
                    .add(CameraResources.IdIds.fl_container_filter, operates, "FragmentAROperateSelector")
                    .hide(effect).hide(stickers).hide(operates).commitNow();
        } else {
            // Only the camera fragment is kept in a field. The top menu and the menus are looked
            // up by tag whenever they are needed, which also works after recreation.
            cameraSettings = (CameraSettings) getSupportFragmentManager().findFragmentByTag("FragmentCamera");
        }
        // Runs on every creation, recreated or not, and passes the two AR selectors straight from
        // their nullable tag lookups.
        OnlineMaterialsRequest.request(SubModule.CAMERA_STICKER, getArStickerSelector(), getArOperateSelector());
        // Opened by the cloud filter's pages: the album button picks the photo for the cloud filter.
        cameraSettings.setAlbumMode(getIntent().getBooleanExtra("key_take_photo_in_cloud_filter", false));
        // Must come before any filter or sticker is applied, since applyMaterial, applySticker and
        // onFaceLiftIntensityChanged all go through this controller and the camera fragment
        // objects handed to it here.
        stickerFilterController = new StickerFilterController(this, new SubViewContainer(), cameraSettings);
        stickerFilterController.setFilterRenderer(cameraSettings.filterRenderer);
        stickerFilterController.setArComponent(cameraSettings.arComponent);
        stickerFilterController.setPreviewManager(cameraSettings.previewManager);
        menuSwitcher = new CameraMenuSwitcher(this);
        menuToggleListener = new FilterContainerToggleListener(this);
        // The shutter view gets this click listener, which onClick turns into takePicture, and
        // below it also gets a CaptureButtonListener through the CameraActionButton's own
        // listener.
        findViewById(CameraResources.IdIds.btn_take_photo).setOnClickListener(this);
        // The caller names the mode the camera starts in (CameraNavigator as CAMERA_TYPE); the
        // mode switch under the shutter changes it.
        boolean video = getIntent().getIntExtra("CAMERA_TYPE", getPostProcessSource()) == CameraModeUtils.MODE_VIDEO;
        videoController = (TakeVideoBarView) findViewById(CameraResources.IdIds.take_video_bar_view);
        // The sections bar is driven by the top menu fragment stored under "FragmentTopMenu". That
        // lookup relies on the commitNow of a fresh start or on the restored fragment.
        videoController.setITakeController((TopMenuFragment) getSupportFragmentManager().findFragmentByTag("FragmentTopMenu"));
        // The cancel and confirm layout is visible from the start only in video mode; in photo
        // mode prepareVideoCapture shows it once a section begins.
        findViewById(CameraResources.IdIds.layout_bottom_menu_temp).setVisibility(video ? View.VISIBLE : View.GONE);
        getActionButton().setCameraButtonListener(new CaptureButtonListener(this));
        getActionButton().setVideoClickMode(video);
        // The bottom menu: the filter and sticker buttons, the photo/video switch, and the video's cancel and confirm.
        SubViewContainer decor = new SubViewContainer().wrapUi(0, getWindow().getDecorView(), true);
        // Photo and video flip both mode arguments: video gives (1, …, 0) and photo (0, …, 1).
        // Example: with no CAMERA_TYPE extra the default is getPostProcessSource, so a caller
        // whose extra's cameraMode equals MODE_VIDEO starts in video.
        bottomMenu = new BottomMenuController(this, decor, video ? 1 : 0, false, true, video ? 0 : 1);
        bottomMenu.initForActivity();
        guideController = new GuideController(this);
        countdownController = new CountdownController(this, decor);
        countdownController.initViews();
        // The bottom menu becomes the countdown's mask listener, which is why bottomMenu must be
        // built before this line; built later, null would be passed.
        countdownController.setMaskListener(bottomMenu);
        faceIndicator = new FaceIndicatorController(this, decor);
        // Asked only after every controller exists. onPermissionResult below checks the grant
        // again itself instead of reading the request's answer.
        checkPermission(new String[]{Manifest.permission.CAMERA}, new CameraPermissionCallback(this));
    }

    /**
     * The camera permission was answered: granted, the camera opens; refused, the permission tip
     * tells the user.
     */
    static void onPermissionResult(ActivityCamera activity) {
        String[] camera = {Manifest.permission.CAMERA};
        // A grant is passed to the camera fragment as a result built here, request code 0 with one
        // CAMERA entry granted, so the fragment handles it as a granted request of its own.
        if (ContextCompat.checkSelfPermission(activity, camera[0]) == PackageManager.PERMISSION_GRANTED) {
            activity.cameraSettings.onRequestPermissionsResult(0, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        } else {
            // On refusal the fragment shows its permission tip, with null as the first argument
            // and the selfie permission string.
            activity.cameraSettings.showPermissionTip(null, CameraResources.StringIds.meitu_camera__selfie_set_permission_tip1_2);
        }
    }

    /** The sticker menu, which a sticker that could not be applied goes back to. */
    static ArStickerSelectorFragment getMaterialHost(ActivityCamera activity) {
        return activity.getArStickerSelector();
    }

    public CountdownController getCountdownController() {
        return countdownController;
    }

    public FaceIndicatorController getFaceIndicator() {
        return faceIndicator;
    }

    /** The camera shows no zoom hint (nothing in the build draws one), so a zoom hides nothing. */
    public void hideZoomHint() {
    }

    /** The front camera opened; the top menu follows it by the camera's events, so nothing more changes here. */
    public void setFrontCameraUi(boolean front) {
    }

    /** The device has a flash to use. */
    public boolean isFlashAvailable() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /** The camera's own material modules (stickers, filters, music) are on; the album mode has none. */
    public boolean isSubModuleEnabled(SubModule subModule) {
        // Only the module ids are compared, so CAMERA_STICKER is the one module that passes. For
        // example, any other module gives false even outside album mode.
        return !isAlbumMode() && subModule.getModuleId() == SubModule.CAMERA_STICKER.getModuleId();
    }

    /** Touches on the preview are ignored while a menu is over it or the delay counts down. */
    public boolean isTouchBlocked() {
        // Reads menuSwitcher and countdownController, which onCreate sets. Either an open menu or
        // a running countdown blocks the touch.
        return isAnyMenuShown() || countdownController.isCounting();
    }

    /** Tap to shoot works on the preview, not in the album mode. */
    public boolean isAutoTouchEnabled() {
        return !isAlbumMode();
    }

    /** The shutter's mode switch: video (mode zero) or photo (mode one). */
    public BottomMenuController getShutterController() {
        return bottomMenu;
    }

    /** The mode a tap on the preview shoots in: 0 a picture, 1 a video section. */
    public int getPendingMode() {
        return getCaptureMode(this);
    }

    /** 0 while the preview shows, 2 in the album mode. */
    public int getCurrentMode() {
        return isAlbumMode() ? 2 : 0;
    }

    @Override
    public void onClick(View v) {
        // Only the shutter is given this listener, so any other view id is ignored.
        if (v.getId() == CameraResources.IdIds.btn_take_photo) {
            cameraSettings.takePicture();
        }
    }

    /** Shows the tagged menu over the preview, or hides it when it is showing. */
    public void showFragment(String tag, boolean animated) {
        menuSwitcher.switchMenu(tag, animated, false);
    }

    /** 0 takes pictures; 1 records video, while the mode switch is on video. */
    static int getCaptureMode(ActivityCamera activity) {
        // Example: before bottomMenu exists, or with the switch not on mode zero, the result is 0,
        // a picture; only mode zero gives 1.
        return activity.bottomMenu != null && activity.bottomMenu.isModeZero() ? 1 : 0;
    }

    static CameraSettings getCameraController(ActivityCamera activity) {
        return activity.cameraSettings;
    }

    static TakeVideoBarView getVideoController(ActivityCamera activity) {
        return activity.videoController;
    }

    public CameraMenuSwitcher getMenuSwitcher() {
        return menuSwitcher;
    }

    public boolean isAnyMenuShown() {
        return menuSwitcher.isMenuShown();
    }

    public CameraActionButton getActionButton() {
        return (CameraActionButton) findViewById(CameraResources.IdIds.btn_take_photo);
    }

    /**
     * Returns the activity itself, whose inherited checkPermission onCreate uses for the camera
     * permission.
     */
    static ActivityCamera getPermissionHelper(ActivityCamera activity) {
        return activity;
    }

    /**
     * The recorder found the microphone refused and started no section: the camera is back to
     * waiting for one (or to none) and the shutter is released, so the next tap starts again.
     */
    void markDenied() {
        audioPermissionDenied = true;
        // Example: with two sections already recorded the state becomes 2, waiting for a third;
        // with none it goes back to 0.
        setRecordState(videoController.getCurrentVideoSectionCount() > 0 ? 2 : 0);
        getActionButton().performActionUp();
    }

    /** An upward drag on the shutter past its height zooms in, in proportion; back to 1 zooms out. */
    public boolean handleZoom(float value) {
        MTCamera camera = cameraSettings.camera;
        MTCamera.CameraInfo info = camera.getCameraInfo();
        // With no camera info yet, or no zoom support, this returns false and leaves the camera
        // untouched.
        if (info == null || !info.isZoomSupported()) {
            return false;
        }
        // Example: with maxZoom 30, value 1.5 gives round(0.5 × 30) = 15; value 2.2 gives 36,
        // capped at 30; value 1 gives 0, no zoom. The result is whatever setZoom returns.
        return camera.setZoom(Math.min(info.getMaxZoom(), Math.round((value - 1) * info.getMaxZoom())));
    }

    /** The recording is full: the shutter goes back to rest. */
    void onRecordLimitReached() {
        getActionButton().performActionUp();
    }

    static AnimatedTextTip getTextTip(ActivityCamera activity) {
        return activity.textTip;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    public int getRecordState() {
        return recordState;
    }

    /**
     * The top menu follows the recording: 0 none, 1 recording a section, 2 stopped between sections;
     * the mode bar is locked while a section records.
     */
    public void setRecordState(int state) {
        // The top menu is found by tag on each call. Example: state 1 disables the mode switch,
        // while 0 and 2 enable it, so the mode can change between sections.
        recordState = state;
        ((TopMenuFragment) getSupportFragmentManager().findFragmentByTag("FragmentTopMenu")).setMode(state);
        bottomMenu.setSwitchEnabled(state != 1);
    }

    /** Shows the sections bar, and its cancel and confirm, when a section starts. */
    void prepareVideoCapture() {
        videoController.setVisibility(View.VISIBLE);
        // Makes the cancel and confirm layout visible in photo mode too, where onCreate left it
        // gone.
        findViewById(CameraResources.IdIds.layout_bottom_menu_temp).setVisibility(View.VISIBLE);
    }

    /** The last section is gone: the camera is back to not recording. */
    void onNoVideoSection() {
        setRecordState(0);
    }

    public void resetRecordState() {
        // Same as onNoVideoSection: state 0 with the mode switch enabled.
        onNoVideoSection();
    }

    /** The sections bar marks its last section for deletion, or no more. */
    public void setDeleteState(boolean deleting) {
        videoController.setDeleingState(deleting);
    }

    /** A tip over the preview, such as the flash mode a top menu tap chose. */
    public void showTip(int stringResId) {
        android.widget.Toast.makeText(this, stringResId, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** The top menu's close button. */
    public void closeCamera() {
        finish();
    }

    /** A shot or a section is being taken, or the camera is opening or switching. */
    public boolean isBusy() {
        // Any one of these makes the camera busy: a shot in progress, a section recording, or the
        // camera still processing. Example: recordState 2, paused between sections, is not busy on
        // its own.
        return cameraSettings.takingPicture || recordState == 1 || cameraSettings.camera.isCameraProcessing();
    }

    /**
     * The top menu switched the photo ratio (CameraSettings.photoRatio): the preview takes it, and
     * the bottom bar the look it opens with at that ratio.
     */
    public void onPhotoRatioChanged() {
        cameraSettings.onPhotoRatioChanged();
        bottomMenu.updateTheme();
        bottomMenu.refreshLayout();
    }

    /** Video sections were recorded and none is being taken. */
    public boolean canConfirm() {
        // Example: video mode, paused (2), with three sections gives true; recording (1), photo
        // mode or zero sections gives false.
        return getCaptureMode(this) == 1 && recordState != 1 && videoController.getCurrentVideoSectionCount() > 0;
    }

    /**
     * The cancel button: the first tap marks the last recorded section, the next one deletes it;
     * the bar's controller, the top menu, removes its file.
     */
    public void cancelTemp() {
        videoController.deleteSection();
    }

    /** Takes the recorded sections on to the confirm screen. */
    public void confirmTemp() {
        finishRecording();
    }

    /** Opens the confirm screen on the recorded sections, played one after another. */
    void finishRecording() {
        // The clip paths come from the camera fragment and the total duration from the sections
        // bar; the path list is turned into an array for the model.
        List<String> clips = cameraSettings.getRecordedVideos();
        // sectionStickers is copied into a new list, so stickers recorded after this call do not
        // change the model already sent.
        MTMVPlayerModel model = MTMVPlayerModel.create(clips.toArray(new String[0]),
                videoController.getCurrentVideoDuration(), new ArrayList<>(sectionStickers));
        // The model travels in the "player_model" extra, and the camera is not finished here,
        // unlike the result paths in onActivityResult.
        startActivity(new Intent(this, VideoConfirmActivity.class).putExtra("player_model", model));
    }

    @Nullable
    public GuideController getGuideController() {
        return guideController;
    }

    @Nullable
    public ArStickerSelectorFragment getArStickerSelector() {
        // Null if the tag was never added, so callers such as refreshStickerList check the result
        // before use.
        return (ArStickerSelectorFragment) getSupportFragmentManager().findFragmentByTag("FragmentARStickerSelector");
    }

    @Nullable
    public ArOperateSelectorFragment getArOperateSelector() {
        return (ArOperateSelectorFragment) getSupportFragmentManager().findFragmentByTag("FragmentAROperateSelector");
    }

    /** Redraws the sticker lists of both AR menus (new flags, downloads). */
    public void refreshStickerList() {
        // Each menu is null-checked on its own, so a missing one does not stop the other's
        // refresh.
        ArStickerSelectorFragment stickers = getArStickerSelector();
        if (stickers != null) {
            stickers.refreshStickerNewFlag();
        }
        ArOperateSelectorFragment operates = getArOperateSelector();
        if (operates != null) {
            operates.refreshOperateNewFlag();
        }
    }

    /** The album's ad banner stays off when the caller takes the picture back. */
    public boolean isBannerDisabledByIntent() {
        return shouldForwardResult();
    }

    /** ... and in the video mode. */
    public boolean isBannerDisabledByMode() {
        return getCaptureMode(this) == 1;
    }

    /** ... and when the caller opened the camera on a material category. */
    public boolean isBannerDisabledByScene() {
        // Example: no extra, or categoryId 0, gives false and leaves the banner allowed.
        return dispatchCategoryId() != 0;
    }

    public CameraEffectFragment getCameraEffectFragment() {
        return (CameraEffectFragment) getSupportFragmentManager().findFragmentByTag("FragmentCameraEffect");
    }

    @Nullable
    public MenuToggleListener getMenuToggleListener() {
        return menuToggleListener;
    }

    /** Sets the height of a menu's container. */
    public void updateMenuHeight(View container, int height) {
        // A null container is skipped. Setting the params back, rather than only editing them,
        // makes the view lay out again with the new height.
        if (container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = height;
            container.setLayoutParams(params);
        }
    }

    /**
     * The effect menu's beauty-shape tab shows its bar above the preview while it is chosen. Only
     * the preview page's effect menu has that tab, so the camera has no such bar: its top menu
     * stays shown.
     */
    public void updateTopBarVisibility(boolean visible) {
    }

    /**
     * Applies a material chosen in one of the camera's menus: a filter (or none) goes to the
     * preview renderer and the camera session.
     */
    public void applyMaterial(@Nullable MaterialEntity material, Category category) {
        // Only the camera filter and camera sticker categories are acted on; any other category
        // changes nothing.
        if (category == Category.CAMERA_FILTER) {
            // Follows whether a filter was given, so passing null marks the filter off; the same
            // flag backs isFilterEnabled and isEnableFilter.
            filterEnabled = material != null;
            stickerFilterController.applyFilter((CameraFilter) material);
        } else if (category == Category.CAMERA_STICKER) {
            applySticker((CameraSticker) material, category);
        }
    }

    /** Applies an AR sticker (or none) from one of the sticker menus to the preview and the session. */
    public void applySticker(@Nullable CameraSticker sticker, Category category) {
        stickerEnabled = sticker != null;
        // stickerEnabled decides hasWatermark. The sticker, null included, goes to the controller
        // with a StickerResultCallback on this activity and true as the last argument.
        stickerFilterController.applySticker(sticker, new StickerResultCallback(this), true);
    }

    /** A sticker menu's face lift bar moved (phase 2 starts, 0 moves, 1 ends a drag); the value is a percentage. */
    public void onFaceLiftIntensityChanged(int intensity, int phase) {
        // Example: 75 becomes 0.75.
        stickerFilterController.applyFaceLiftIntensity(intensity / 100f);
    }

    /** Shows the tagged sticker menu, as a redirect to one of its materials does. */
    public void switchBottomFragment(String tag, boolean animated) {
        showFragment(tag, animated);
    }

    public void onFragmentStateChanged(String tag, boolean animated) {
        // onFragmentStateChanged, switchBottomFragment and showFragment all end in the same
        // switchMenu toggle, with false as its last argument.
        switchBottomFragment(tag, animated);
    }

    /** The album or the app that started the camera gets the post-processed picture's path back. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding takes precedence: when the album or another app started the camera, the data
        // goes back and the screen closes. Album mode is handled only otherwise, and any result
        // other than RESULT_OK does nothing.
        if (resultCode == RESULT_OK && shouldForwardResult()) {
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == RESULT_OK && isAlbumMode()) {
            // The post-process screen prepared the shot for the cloud filter: its processing page opens on it.
            CloudFilterRouter.prepare();
            // getTargetIntent(false) runs after prepare; a null intent leaves the camera open with
            // nothing started.
            Intent process = CloudFilterRouter.getTargetIntent(false);
            if (process != null) {
                startActivity(process);
                finish();
            }
        }
    }

    /** The camera closes with the other screens when a picture goes on to an editor. */
    @Override
    public boolean isAutoCloseActivity() {
        return true;
    }

    @Nullable
    @Override
    public BaseActivityView getController(@NonNull String tag) {
        // Lookups and registrations pass straight to the OverlayController built with this
        // activity.
        return controllers.getController(tag);
    }

    @Override
    public void register(@NonNull BaseActivityView view) {
        controllers.register(view);
    }

    public boolean isBeautyEnabled() {
        // The settings class is named in full because the simple name CameraSettings in this class
        // means the camera fragment. A beauty level of 0 counts as off, and any positive level as
        // on.
        return com.renvozo.meitupic.camera.settings.CameraSettings.beautyLevel.getValue() > 0;
    }

    public boolean isStickerEnabled() {
        return stickerEnabled;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public boolean isPreviewNeeded() {
        return previewNeeded;
    }

    /**
     * The presented watermark, the AR sticker's own mark, goes on a shot with an AR sticker unless
     * the caller forbids it or the setting is off.
     */
    public boolean hasWatermark() {
        // All three conditions must hold. For example, a sticker applied with
        // key_forbid_presented_water_mark set to true gives false whatever the setting.
        return stickerEnabled && !getIntent().getBooleanExtra("key_forbid_presented_water_mark", false)
                && com.renvozo.meitupic.camera.settings.CameraSettings.addWatermarkForAr.getBooleanValue();
    }

    public boolean isEnableFilter() {
        return filterEnabled;
    }

    /** The camera mode the caller asked for. */
    public int getPostProcessSource() {
        // The same fallback also gives onCreate its CAMERA_TYPE default.
        return cameraExtra != null ? cameraExtra.cameraMode : CameraIntentExtra.create().cameraMode;
    }

    /** True when the album started the camera and takes the picture back. */
    public boolean getPostProcessTarget() {
        return getIntent().getBooleanExtra("key_take_photo_in_album", false);
    }

    public CameraSettings getCameraSettings() {
        return cameraSettings;
    }

    public CameraIntentExtra getCameraExtra() {
        return cameraExtra;
    }

    /** The caller's camera extra, handed on to the screens the camera opens. */
    public CameraIntentExtra getIntentExtra() {
        // Returns the same object as getCameraExtra, null included.
        return cameraExtra;
    }

    /** The material category the caller asked the camera to open, 0 for none. */
    public long dispatchCategoryId() {
        // The default extra is not consulted here; a missing extra gives 0.
        return cameraExtra != null ? cameraExtra.categoryId : 0;
    }

    /** The magazine the caller chose, handed on to the post-process and video screens. */
    public long getSelectedMagazineId() {
        // When the extra is absent this yields Integer.MIN_VALUE widened to long, rather than 0.
        return getIntent().getLongExtra("intent_extra_selected_magazine_id", Integer.MIN_VALUE);
    }

    public String getSelectedMagazineTitle() {
        return getIntent().getStringExtra("intent_extra_selected_magazine_title");
    }

    /** Another app started the camera for a picture. */
    public boolean isExternalCall() {
        // equals is called on the constant, so an intent with no action gives false instead of
        // throwing.
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction());
    }

    /** The post-processed picture goes back to whoever started the camera. */
    public boolean shouldForwardResult() {
        // Example: an outside ACTION_IMAGE_CAPTURE call without the album flag still returns true.
        return getPostProcessTarget() || isExternalCall();
    }

    /** The cloud filter opened the camera: the album button picks the photo for it (album FromTo 7). */
    public boolean isAlbumMode() {
        // False until onCreate sets cameraSettings. The flag itself lives on the camera fragment,
        // which onCreate sets from key_take_photo_in_cloud_filter.
        return cameraSettings != null && cameraSettings.isAlbumMode();
    }
}
