/*
 * Hosts a two-step orientation calibration flow on top of an MTCamera preview. When the preview
 * starts, a first dialog asks the user to begin. Choosing it takes a JPEG picture, whose callback
 * decodes the bitmap into static fields and opens a second dialog where the user rotates the photo
 * and saves the corrected rotation. The dialogs report back through the Step1 and Step2 listener
 * methods, which end the activity with RESULT_CANCELED or RESULT_OK. Every lifecycle callback is
 * forwarded to the camera, and dialog styling plus camera facing come from the intent or saved
 * state.
 */
package com.renvozo.library.camera.component.picturecorrector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.CameraSizePicker;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.SurfaceComponent;

import java.util.List;

public class MTPictureCorrectorActivity extends FragmentActivity implements Step1DialogFragment.Step1Listener, Step2DialogFragment.Step2Listener {

    /**
     * Shared with Step2DialogFragment, which reads these statics to draw its preview. They are set
     * by the picture callback, then recycled and cleared in onDestroy.
     */
    static Bitmap lastPhoto;
    static MTCamera.PictureResult lastPhotoResult;

    /**
     * Resource ids and text colour handed to the first dialog. They come from saved state or the
     * intent, with library defaults when a key is absent.
     */
    private int correctIconId;
    private int correctButtonBgId;
    private int correctDialogBgId;
    private int correctButtonTextColor;

    /**
     * Requested camera facing. It may be null, in which case CameraConfig falls back to the front
     * camera.
     */
    private MTCamera.Facing facing;
    private MTCamera camera;
    /**
     * Each dialog field is set the first time its dialog is shown and reset only in onDestroy, so
     * each dialog is shown at most once per activity instance.
     */
    private Step1DialogFragment step1Fragment;
    private Step2DialogFragment step2Fragment;

    @Override
    public void onClose() {
        // Both dialogs route their close button and back key here.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCorrect() {
        // Taking the picture leads to the picture callback, which then opens the second dialog.
        camera.takeJpegPicture(false);
    }

    @Override
    public void onFinish() {
        // Reached from the second dialog after the corrected rotation has been passed to
        // CameraBitmapUtils.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PictureCorrectorResources.Layout.activity_picture_corrector);
        // Saved state is preferred over the intent so values survive recreation;
        // onSaveInstanceState writes the same keys.
        if (savedInstanceState != null) {
            correctIconId = savedInstanceState.getInt("correct_icon_id", PictureCorrectorResources.Drawable2.mtcamera_ic_picture_correct);
            correctButtonBgId = savedInstanceState.getInt("correct_button_bg_id", PictureCorrectorResources.Drawable2.mtcamera_bg_dialog_btn);
            correctDialogBgId = savedInstanceState.getInt("correct_dialog_bg_id", PictureCorrectorResources.Drawable2.mtcamera_bg_dialog);
            correctButtonTextColor = savedInstanceState.getInt("correct_button_text_color", Color.BLACK);
            facing = (MTCamera.Facing) savedInstanceState.getSerializable("camera_facing");
        } else {
            Intent intent = getIntent();
            correctIconId = intent.getIntExtra("correct_icon_id", PictureCorrectorResources.Drawable2.mtcamera_ic_picture_correct);
            correctButtonBgId = intent.getIntExtra("correct_button_bg_id", PictureCorrectorResources.Drawable2.mtcamera_bg_dialog_btn);
            correctDialogBgId = intent.getIntExtra("correct_dialog_bg_id", PictureCorrectorResources.Drawable2.mtcamera_bg_dialog);
            correctButtonTextColor = intent.getIntExtra("correct_button_text_color", Color.BLACK);
            facing = (MTCamera.Facing) intent.getSerializableExtra("camera_facing");
        }
        // The camera must exist before any forwarding here or in the other lifecycle callbacks,
        // since they all dereference it.
        camera = createCamera();
        camera.onCreate(savedInstanceState);

        // Dialogs restored by the fragment manager are dismissed because this instance's dialog
        // fields are null. The flow restarts from the preview-started callback, which shows a
        // fresh first dialog.
        Step1DialogFragment restoredStep1Fragment = (Step1DialogFragment) getSupportFragmentManager().findFragmentByTag("Step1DialogFragment");
        if (restoredStep1Fragment != null) {
            restoredStep1Fragment.dismissAllowingStateLoss();
        }
        Step2DialogFragment restoredStep2Fragment = (Step2DialogFragment) getSupportFragmentManager().findFragmentByTag("Step2DialogFragment");
        if (restoredStep2Fragment != null) {
            restoredStep2Fragment.dismissAllowingStateLoss();
        }

        // 检查版本高于 23，动态申请 camera 权限
        boolean disableAndroidM = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;
        // Activity.requestPermissions exists only from API 23, hence the version check. The answer
        // for request code 1 is passed on to the camera in onRequestPermissionsResult.
        if (disableAndroidM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera.onDestroy();
        // The shared photo is recycled unless already recycled. Both statics are then cleared so a
        // later second dialog finds null rather than a stale bitmap.
        if (lastPhoto != null && !lastPhoto.isRecycled()) {
            lastPhoto.recycle();
        }
        lastPhoto = null;
        lastPhotoResult = null;
        step1Fragment = null;
        step2Fragment = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the camera can react to the CAMERA permission answer requested in onCreate.
        camera.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("correct_icon_id", correctIconId);
        outState.putInt("correct_button_bg_id", correctButtonBgId);
        outState.putInt("correct_dialog_bg_id", correctDialogBgId);
        outState.putInt("correct_button_text_color", correctButtonTextColor);
        outState.putSerializable("camera_facing", facing);
    }

    @Override
    protected void onStart() {
        super.onStart();
        camera.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        camera.onStop();
    }

    private MTCamera createCamera() {
        // The builder gets the SurfaceHolder class and the mt_camera_layout container id. The
        // config and the two callbacks attached below drive the dialog flow.
        MTCamera.Builder builder =
                new MTCamera.Builder(
                        this, SurfaceHolder.class, PictureCorrectorResources.Id.mt_camera_layout);
        builder.setCameraConfig(new CameraConfig());
        builder.setPictureTakenCallback(new PictureTakenCallback());
        builder.setPreviewStartCallback(new PreviewStartCallback());

        builder.addComponent(new SurfaceComponent());
        return builder.build();
    }

    /**
     * Takes the EXIF orientation of the captured picture, which the second dialog later subtracts
     * from the chosen rotation.
     */
    private void showStep2Dialog(int exifRotation) {
        if (step2Fragment == null) {
            step2Fragment = Step2DialogFragment.newInstance(facing, exifRotation);
            FragmentManager fragmentManager = getSupportFragmentManager();
            step2Fragment.show(fragmentManager, "Step2DialogFragment");
        }
    }

    private void showStep1Dialog() {
        if (step1Fragment == null) {
            step1Fragment = Step1DialogFragment.newInstance(correctIconId, correctButtonBgId, correctDialogBgId, correctButtonTextColor);
            FragmentManager fragmentManager = getSupportFragmentManager();
            step1Fragment.show(fragmentManager, "Step1DialogFragment");
        }
    }

    private class CameraConfig extends MTCamera.CameraConfig {

        @Override
        protected MTCamera.Facing configDefaultFacing(boolean hasFrontCamera, boolean hasBackCamera) {
            // Front is the default when no facing was passed; the hasFrontCamera and hasBackCamera
            // flags are not consulted.
            MTCamera.Facing selectFacing = MTCamera.Facing.FRONT;
            if (facing != null) {
                selectFacing = facing;
            }
            return selectFacing;
        }

        /*
         * MTCamera将会根据实际情况对参数进行最优配置。
         * 你应该根据你的界面布局，考虑需要设置的参数的具体值。
         */
        @Override
        protected MTCamera.PreviewParams configurePreview(@NonNull MTCamera.PreviewParams params) {
            // Full-screen aspect with no offset, so the preview fills the container.
            params.aspectRatio = MTCamera.AspectRatio.FULL_SCREEN;
            params.offsetX = 0;
            params.offsetY = 0;
            return params;
        }

        /*
         * MTCamera需要根据Camera实际支持的PreviewSize列表选定一个合适的值，因此
         * MTCamera的实现者需要手动实现这一部分的功能。
         */
        @Override
        protected MTCamera.PreviewSize configPreviewSize(@NonNull MTCamera.CameraParams parameters, @Nullable MTCamera.PictureSize pictureSize) {
            // pictureSize must be non-null because its width and height are read next.
            assert pictureSize != null;
            // Preview sizes are filtered to the picture's aspect ratio, so preview and photo frame
            // the same area. For example, a 4000x3000 picture gives 1.333.
            float targetRatio = (float) pictureSize.width / (float) pictureSize.height;
            List<MTCamera.PreviewSize> previews = parameters.getPreviewSizes();
            CameraSizePicker previewPicker = new CameraSizePicker();
            previewPicker.addFilter(new CameraSizePicker.AspectRatioFilter(targetRatio));

            MTCamera.PreviewSize bestPreview = previewPicker.pickSize(previews, 50, null);
            return bestPreview;
        }

        /*
         * MTCamera需要根据Camera实际支持的PictureSize列表选定一个合适的值，因此
         * MTCamera的实现者需要手动实现这一部分的功能。
         */
        @Override
        protected MTCamera.PictureSize configPictureSize(@NonNull MTCamera.CameraParams parameters) {
            List<MTCamera.PictureSize> pictures = parameters.getPictureSizes();
            CameraSizePicker picturePicker = new CameraSizePicker();
            // Picture sizes are limited to a 4:3 aspect ratio before picking.
            picturePicker.addFilter(new CameraSizePicker.AspectRatioFilter(4f / 3));

            MTCamera.PictureSize bestPicture = picturePicker.pickSize(pictures, 0, null);
            return bestPicture;
        }
    }

    private class PictureTakenCallback extends MTCamera.CaptureListener {
        @Override
        protected void onPictureTaken(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams parameters, @NonNull MTCamera.PictureResult result) {
            // The JPEG bytes are decoded in full into lastPhoto. The result object is kept too,
            // because the second dialog needs its rotation, mirror flag and crop rectangle.
            lastPhoto = BitmapFactory.decodeByteArray(result.data, 0, result.data.length);
            lastPhotoResult = result;
            showStep2Dialog(result.originalExifOrientation);
        }
    }

    private class PreviewStartCallback extends MTCamera.StateListener {
        @Override
        protected void onCameraPreviewStarted(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams parameters) {
            // Runs each time the preview starts, but showStep1Dialog shows the dialog only once.
            showStep1Dialog();
        }
    }
}
