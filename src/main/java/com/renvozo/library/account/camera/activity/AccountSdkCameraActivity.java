/*
 * Hosts a CardCameraFragment in the content frame and passes it the card type from the
 * ACCOUNT_CARD_ACTION extra. The activity then receives the camera's lifecycle callbacks. When the
 * camera starts, it swaps the cover view for the card frame, and a failure reported through
 * onSecurityProgramsChanged closes the screen. A RESULT_OK from a screen started on top of it,
 * such as the confirm screen, is passed up to this activity's caller.
 */
package com.renvozo.library.account.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.camera.capture.BaseCameraFragment;
import com.renvozo.library.account.camera.capture.CardCameraFragment;
import com.renvozo.library.camera.MTCamera;

import java.util.List;

/**
 * Photographs an ID card or passport for the account page (type 1 front, 2 back, 3 passport, 4
 * card in hand); the result is OK once the cropped photo was confirmed and saved.
 */
public class AccountSdkCameraActivity extends BaseAccountSdkActivity implements BaseCameraFragment.CameraCallback {

    private CardCameraFragment fragment;

    public static void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, AccountSdkCameraActivity.class);
        intent.putExtra("ACCOUNT_CARD_ACTION", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResources.Layout.accountsdk_webview_activity);
        if (savedInstanceState == null) {
            // A missing extra gives type 1, the front side; only a fresh start creates and adds
            // the fragment.
            fragment = CardCameraFragment.newInstance(getIntent().getIntExtra("ACCOUNT_CARD_ACTION", 1));
            getSupportFragmentManager().beginTransaction().add(AccountResources.Id.content_frame, fragment).commit();
        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up rather than added a second time, and the callbacks below still reach it.
            fragment = (CardCameraFragment) getSupportFragmentManager().findFragmentById(AccountResources.Id.content_frame);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK closes this screen; a cancelled result, as after a retake, leaves the camera
        // open for another shot.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCameraOpened(@NonNull MTCamera.CameraParams cameraInfo) {
    }

    /** The camera could not be opened. */
    @Override
    public void onSecurityProgramsChanged(List<MTCamera.SecurityProgram> programs) {
        finish();
    }

    @Override
    public void onCameraStarted() {
        fragment.hideCoverView();
        fragment.showCardView();
    }

    @Override
    public void onCameraStopped() {
    }

    @Override
    public void onCameraClosed() {
    }
}
