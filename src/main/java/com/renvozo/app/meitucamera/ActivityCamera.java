package com.renvozo.app.meitucamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvozo.meitupic.camera.CameraIntentExtra;

/**
 * The camera screen. It answers the "com.renvozo.mtxx.action.image_capture" action: the camera
 * fragment (CameraSettings) shows the preview on the camera the caller's CameraIntentExtra names,
 * and the shutter button takes the picture.
 */
public class ActivityCamera extends BaseActivity implements View.OnClickListener {

    private CameraSettings cameraSettings;

    private CameraIntentExtra cameraExtra;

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

    /** The camera closes with the other screens when a picture goes on to an editor. */
    @Override
    public boolean isAutoCloseActivity() {
        return true;
    }

    public CameraSettings getCameraSettings() {
        return cameraSettings;
    }

    public CameraIntentExtra getCameraExtra() {
        return cameraExtra;
    }
}
