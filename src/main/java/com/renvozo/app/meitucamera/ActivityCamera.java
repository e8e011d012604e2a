package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.app.meitucamera.controller.album.BottomMenuController;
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
import com.renvozo.meitupic.camera.CameraIntentExtra;
import com.renvozo.meitupic.camera.CameraModeUtils;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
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

    private CameraSettings cameraSettings;

    private CameraIntentExtra cameraExtra;

    /** The camera's view controllers (picture handler, preview size). */
    private final OverlayConfig controllers = new OverlayController(this);

    /** Applies the chosen filter and sticker to the preview and records them for the shot. */
    private StickerFilterController stickerFilterController;

    /** The menu under the preview: the buttons of the filter and sticker menus. */
    private BottomMenuController bottomMenu;

    /** Shows and hides the menus (filter and beauty, stickers) over the preview. */
    private CameraMenuSwitcher menuSwitcher;

    /** Told when a menu is shown or hidden; nothing in the build listens yet. */
    private MenuToggleListener menuToggleListener;

    public interface MenuToggleListener {
        void onMenuToggled(boolean hidden, int delay);

        void onMenuToggledDelayed(boolean hidden);
    }

    /**
     * Set when a sticker or a filter is applied to the preview, or the cloud filter's preview is
     * chosen (their selectors are not in the build yet).
     */
    private boolean stickerEnabled, filterEnabled, previewNeeded;

    /** 0 takes pictures; 1 records video, when the caller asks for the video mode. */
    private int captureMode;

    /** 0 not recording, 1 recording a section, 2 stopped between sections. */
    private int recordState;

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
        intent.putExtra("CameraIntentExtra", CameraIntentExtra.create());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CameraResources.LayoutIds.meitu_camera__activity_camera);
        cameraExtra = getIntent().getParcelableExtra("CameraIntentExtra");
        if (savedInstanceState == null) {
            cameraSettings = CameraSettings.newInstance(cameraExtra);
            // The filter and beauty menu and the sticker menus start hidden; the bottom menu's
            // filter and sticker buttons show them.
            int cameraId = cameraExtra != null ? cameraExtra.cameraId : CameraIntentExtra.create().cameraId;
            CameraEffectFragment effect = CameraEffectFragment.newInstance(false, cameraId, 0);
            ArStickerSelectorFragment stickers = ArStickerSelectorFragment.newInstance(cameraId);
            ArOperateSelectorFragment operates = ArOperateSelectorFragment.newInstance(cameraId);
            getSupportFragmentManager().beginTransaction()
                    .add(CameraResources.IdIds.camera_container, cameraSettings, "FragmentCamera")
                    .add(CameraResources.IdIds.rlayout_top, TopMenuFragment.newInstance(0, true), "FragmentTopMenu")
                    .add(CameraResources.IdIds.fl_container_filter, effect, "FragmentCameraEffect")
                    .add(CameraResources.IdIds.fl_container_filter, stickers, "FragmentARStickerSelector")
                    .add(CameraResources.IdIds.fl_container_filter, operates, "FragmentAROperateSelector")
                    .hide(effect).hide(stickers).hide(operates).commitNow();
        } else {
            cameraSettings = (CameraSettings) getSupportFragmentManager().findFragmentByTag("FragmentCamera");
        }
        stickerFilterController = new StickerFilterController(this, new SubViewContainer(), cameraSettings);
        stickerFilterController.setFilterRenderer(cameraSettings.filterRenderer);
        stickerFilterController.setArComponent(cameraSettings.arComponent);
        stickerFilterController.setPreviewManager(cameraSettings.previewManager);
        menuSwitcher = new CameraMenuSwitcher(this);
        findViewById(CameraResources.IdIds.btn_take_photo).setOnClickListener(this);
        captureMode = cameraExtra != null && cameraExtra.cameraMode == CameraModeUtils.MODE_VIDEO ? 1 : 0;
        videoController = (TakeVideoBarView) findViewById(CameraResources.IdIds.take_video_bar_view);
        findViewById(CameraResources.IdIds.btn_confirm_temp).setVisibility(captureMode == 1 ? View.VISIBLE : View.GONE);
        getActionButton().setCameraButtonListener(new ActivityCamera$3(this));
        getActionButton().setVideoClickMode(captureMode == 1);
        // The bottom menu: the filter and sticker buttons, and the video's cancel and confirm.
        bottomMenu = new BottomMenuController(this, new SubViewContainer().wrapUi(0, getWindow().getDecorView(), true),
                captureMode, captureMode != 1, true, captureMode == 1 ? 0 : 1);
        bottomMenu.initForActivity();
        guideController = new GuideController(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == CameraResources.IdIds.btn_take_photo) {
            cameraSettings.takePicture();
        }
    }

    /** Shows the tagged menu over the preview, or hides it when it is showing. */
    public void showFragment(String tag, boolean animated) {
        menuSwitcher.switchMenu(tag, animated, false);
    }

    static int getCaptureMode(ActivityCamera activity) {
        return activity.captureMode;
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

    static ActivityCamera getPermissionHelper(ActivityCamera activity) {
        return activity;
    }

    /** The recorder found the microphone refused. */
    void markDenied() {
        audioPermissionDenied = true;
    }

    /** An upward drag on the shutter past its height zooms in, in proportion; back to 1 zooms out. */
    public boolean handleZoom(float value) {
        MTCamera camera = cameraSettings.camera;
        MTCamera.CameraInfo info = camera.getCameraInfo();
        if (info == null || !info.isZoomSupported()) {
            return false;
        }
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

    public void setRecordState(int state) {
        recordState = state;
    }

    /** Shows the sections bar when the first section starts. */
    void prepareVideoCapture() {
        videoController.setVisibility(View.VISIBLE);
    }

    /** The last section is gone: the camera is back to not recording. */
    void onNoVideoSection() {
        recordState = 0;
    }

    public void resetRecordState() {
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
        return cameraSettings.takingPicture || recordState == 1 || cameraSettings.camera.isCameraProcessing();
    }

    /** The top menu switched the photo ratio (CameraSettings.photoRatio): the preview takes it. */
    public void onPhotoRatioChanged() {
        cameraSettings.onPhotoRatioChanged();
    }

    /** Video sections were recorded and none is being taken. */
    public boolean canConfirm() {
        return captureMode == 1 && recordState != 1 && videoController.getCurrentVideoSectionCount() > 0;
    }

    /**
     * The cancel button: the first tap marks the last recorded section, the next one deletes it
     * (the bar asks its controller) together with its file.
     */
    public void cancelTemp() {
        int sections = videoController.getCurrentVideoSectionCount();
        videoController.deleteSection();
        if (videoController.getCurrentVideoSectionCount() < sections) {
            cameraSettings.removeLastRecordedVideo();
            if (!sectionStickers.isEmpty()) {
                sectionStickers.remove(sectionStickers.size() - 1);
            }
            if (videoController.getCurrentVideoSectionCount() == 0) {
                onNoVideoSection();
            }
        }
    }

    /** Takes the recorded sections on to the confirm screen. */
    public void confirmTemp() {
        finishRecording();
    }

    /** Opens the confirm screen on the recorded sections, played one after another. */
    void finishRecording() {
        List<String> clips = cameraSettings.getRecordedVideos();
        MTMVPlayerModel model = MTMVPlayerModel.create(clips.toArray(new String[0]),
                videoController.getCurrentVideoDuration(), new ArrayList<>(sectionStickers));
        startActivity(new Intent(this, VideoConfirmActivity.class).putExtra("player_model", model));
    }

    @Nullable
    public GuideController getGuideController() {
        return guideController;
    }

    @Nullable
    public ArStickerSelectorFragment getArStickerSelector() {
        return (ArStickerSelectorFragment) getSupportFragmentManager().findFragmentByTag("FragmentARStickerSelector");
    }

    @Nullable
    public ArOperateSelectorFragment getArOperateSelector() {
        return (ArOperateSelectorFragment) getSupportFragmentManager().findFragmentByTag("FragmentAROperateSelector");
    }

    /** Redraws the sticker lists of both AR menus (new flags, downloads). */
    public void refreshStickerList() {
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
        return captureMode == 1;
    }

    /** ... and when the caller opened the camera on a material category. */
    public boolean isBannerDisabledByScene() {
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
        if (container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.height = height;
            container.setLayoutParams(params);
        }
    }

    /** Shows or hides the bar above the preview. */
    public void updateTopBarVisibility(boolean visible) {
        View bar = findViewById(CameraResources.IdIds.rlayout_top);
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies a material chosen in one of the camera's menus: a filter (or none) goes to the
     * preview renderer and the camera session.
     */
    public void applyMaterial(@Nullable MaterialEntity material, Category category) {
        if (category == Category.CAMERA_FILTER) {
            filterEnabled = material != null;
            stickerFilterController.applyFilter((CameraFilter) material);
        } else if (category == Category.CAMERA_STICKER) {
            applySticker((CameraSticker) material, category);
        }
    }

    /** Applies an AR sticker (or none) from one of the sticker menus to the preview and the session. */
    public void applySticker(@Nullable CameraSticker sticker, Category category) {
        stickerEnabled = sticker != null;
        stickerFilterController.applySticker(sticker, null, true);
    }

    /** A sticker menu's face lift bar moved (phase 2 starts, 0 moves, 1 ends a drag); the value is a percentage. */
    public void onFaceLiftIntensityChanged(int intensity, int phase) {
        stickerFilterController.applyFaceLiftIntensity(intensity / 100f);
    }

    /** Shows the tagged sticker menu, as a redirect to one of its materials does. */
    public void switchBottomFragment(String tag, boolean animated) {
        showFragment(tag, animated);
    }

    public void onFragmentStateChanged(String tag, boolean animated) {
        switchBottomFragment(tag, animated);
    }

    /** The album that started the camera gets the post-processed picture's path back. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && getPostProcessTarget()) {
            setResult(RESULT_OK, data);
            finish();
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
        return controllers.getController(tag);
    }

    @Override
    public void register(@NonNull BaseActivityView view) {
        controllers.register(view);
    }

    public boolean isBeautyEnabled() {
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

    /** The presented watermark goes on unless the caller forbids it or the setting is off. */
    public boolean hasWatermark() {
        return !getIntent().getBooleanExtra("key_forbid_presented_water_mark", false)
                && com.renvozo.meitupic.camera.settings.CameraSettings.addWatermarkForAr.getBooleanValue();
    }

    public boolean isEnableFilter() {
        return filterEnabled;
    }

    /** The camera mode the caller asked for. */
    public int getPostProcessSource() {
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
        return cameraExtra;
    }

    /** The material category the caller asked the camera to open, 0 for none. */
    public long dispatchCategoryId() {
        return cameraExtra != null ? cameraExtra.categoryId : 0;
    }

    /** The magazine the caller chose, handed on to the post-process and video screens. */
    public long getSelectedMagazineId() {
        return getIntent().getLongExtra("intent_extra_selected_magazine_id", Integer.MIN_VALUE);
    }

    public String getSelectedMagazineTitle() {
        return getIntent().getStringExtra("intent_extra_selected_magazine_title");
    }

    /** Another app started the camera for a picture. */
    public boolean isExternalCall() {
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(getIntent().getAction());
    }

    /** The post-processed picture goes back to whoever started the camera. */
    public boolean shouldForwardResult() {
        return getPostProcessTarget() || isExternalCall();
    }

    /** The album is shown in place of the preview (the pick-photo tab). */
    public boolean isAlbumMode() {
        return cameraSettings != null && cameraSettings.isAlbumMode();
    }
}
