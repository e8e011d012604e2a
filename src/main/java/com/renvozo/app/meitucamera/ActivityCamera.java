package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.library.uxkit.util.overlay.OverlayController;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.meitupic.camera.CameraIntentExtra;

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

    /**
     * Set when a sticker or a filter is applied to the preview, or the cloud filter's preview is
     * chosen (their selectors are not in the build yet).
     */
    private boolean stickerEnabled, filterEnabled, previewNeeded;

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
            getSupportFragmentManager().beginTransaction()
                    .add(CameraResources.IdIds.camera_container, cameraSettings, "CameraSettings").commitNow();
        } else {
            cameraSettings = (CameraSettings) getSupportFragmentManager().findFragmentByTag("CameraSettings");
        }
        findViewById(CameraResources.IdIds.btn_take_photo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == CameraResources.IdIds.btn_take_photo) {
            cameraSettings.takePicture();
        }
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
}
