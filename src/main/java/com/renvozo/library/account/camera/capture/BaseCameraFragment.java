/*
 * Wraps an MTCamera instance in a fragment: it builds the camera in onCreate with its listeners,
 * forwards every fragment lifecycle call to it, and relays camera events to the host activity
 * through CameraCallback. The host must implement CameraCallback or onAttach throws, and the
 * callback is cleared on detach, so every relay checks it for null first. Each picture taken flows
 * from the capture listener into the abstract processPicture that subclasses implement. cameraInfo
 * and cameraOpened are written only when the camera reports it has opened, and takePicture and
 * toggleFlash read them to decide whether the camera may act.
 */
package com.renvozo.library.account.camera.capture;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.account.camera.capture2.CaptureConfig;
import com.renvozo.library.account.webview.BaseFragment;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.SurfaceComponent;
import com.renvozo.library.camera.component.ZoomComponent;
import com.renvozo.library.camera.util.CameraLog;

import java.util.List;

public abstract class BaseCameraFragment extends BaseFragment {
    public static final String TAG = BaseCameraFragment.class.getName();
    /**
     * Parameters from the latest open event; null until the first onCameraOpened, and
     * getCameraInfo returns it as it stands.
     */
    private MTCamera.CameraParams cameraInfo;
    private MTCamera camera;
    /**
     * Only onCameraOpened assigns this, so once true it stays true for the life of the fragment.
     */
    private boolean cameraOpened = false;

    /**
     * Host activity taken in onAttach and cleared in onDetach; a relay that fires while detached
     * does nothing.
     */
    private CameraCallback callback;

    /**
     * Relays open, close, start and stop to the host; only the open event also stores the
     * parameters and marks the camera opened.
     */
    private MTCamera.StateListener cameraStateListener = new MTCamera.StateListener() {
        @Override
        protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams cameraInfo) {
            BaseCameraFragment.this.cameraInfo = cameraInfo;
            cameraOpened = true;
            if (callback != null) {
                callback.onCameraOpened(cameraInfo);
            }
        }

        @Override
        protected void onCameraClosed(@NonNull MTCamera camera, @Nullable MTCamera.CameraParams cameraInfo) {
            if (callback != null) {
                callback.onCameraClosed();
            }
        }

        @Override
        protected void onCameraStarted(@NonNull MTCamera camera, @Nullable MTCamera.CameraParams cameraInfo) {
            if (callback != null) {
                callback.onCameraStarted();
            }
        }

        @Override
        protected void onCameraStopped(@NonNull MTCamera camera, @Nullable MTCamera.CameraParams cameraInfo) {
            if (callback != null) {
                callback.onCameraStopped();
            }
        }
    };

    private ZoomComponent.ZoomListener componentListener = new ZoomComponent.ZoomListener() {
        @Override
        public void onZoomLevelChanged(int progress) {

        }

        @Override
        public void onZoomStart() {

        }

        @Override
        public void onZoomEnd() {

        }
    };

    /**
     * Hands each taken picture to processPicture with the parameters the camera supplies at
     * capture time.
     */
    private MTCamera.CaptureListener cameraEventListener = new MTCamera.CaptureListener() {
        @Override
        protected void onPictureTaken(@NonNull MTCamera camera, @NonNull MTCamera.CameraParams cameraInfo, @NonNull MTCamera.PictureResult pictureInfo) {
            processPicture(cameraInfo, pictureInfo);
        }
    };

    /**
     * Registered with the builder but ignores the JPEG bytes, so pictures reach subclasses only
     * through cameraEventListener.
     */
    private MTCamera.JpegListener pictureCallback = new MTCamera.JpegListener() {
        @Override
        protected void onPictureData(@NonNull MTCamera camera, @Nullable MTCamera.CameraInfo cameraInfo, byte[] data) {

        }
    };

    /**
     * Each gesture callback only logs; the boolean ones return false, so none of them consumes the
     * touch event.
     */
    private MTCamera.GestureListener gestureListener = new MTCamera.GestureListener() {
        @Override
        protected boolean onTouch(MotionEvent e1) {
            CameraLog.debug(TAG, "onDown");
            return false;
        }

        @Override
        protected void onTouchUp(MotionEvent e1) {
            CameraLog.debug(TAG, "onMajorFingerUp");
        }

        @Override
        protected boolean onMajorFingerDown(MotionEvent e1) {
            CameraLog.debug(TAG, "onMajorFingerDown");
            return false;
        }

        @Override
        protected void onTouchEnd(MotionEvent e1, MotionEvent e2, boolean inDisplayArea) {
            CameraLog.debug(TAG, "onSingleTap: inDisplayArea=" + inDisplayArea);
        }

        @Override
        protected boolean onFling(MotionEvent e1, MotionEvent e2) {
            CameraLog.debug(TAG, "onTap");
            return false;
        }

        @Override
        protected boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            CameraLog.debug(TAG, "onFlingFromLeftToRight");
            return false;
        }

        @Override
        protected boolean onScrollBegin(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            CameraLog.debug(TAG, "onFlingFromRightToLeft");
            return false;
        }
    };

    /**
     * Both events reach the host as onSecurityProgramsChanged(null); the host learns that
     * something happened but never receives the program list from here.
     */
    private MTCamera.SecurityListener securityProgramListener = new MTCamera.SecurityListener() {
        @Override
        protected void onSecurityProgramsChanged(@NonNull List<MTCamera.SecurityProgram> programs) {
            if (callback != null) {
                callback.onSecurityProgramsChanged(null);
            }
        }

        @Override
        protected void onStart() {
            if (callback != null) {
                callback.onSecurityProgramsChanged(null);
            }
        }
    };

    /**
     * Subclass hook for each captured picture; both arguments come straight from onPictureTaken.
     */
    abstract void processPicture(@NonNull MTCamera.CameraParams cameraInfo, @NonNull MTCamera.PictureResult pictureInfo);

    /**
     * Preview is attached to the account_camera_layout view as a SurfaceHolder surface; this must
     * run before camera.onCreate, which onCreate ensures.
     */
    private MTCamera createCamera() {
        MTCamera.Builder options = new MTCamera.Builder(this, SurfaceHolder.class,
                AccountResources.Id.account_camera_layout);
        options.setPreviewStartCallback(cameraStateListener);
        options.setPictureTakenCallback(cameraEventListener);
        options.setJpegListener(pictureCallback);
        options.setGestureListener(gestureListener);
        options.setSecurityListener(securityProgramListener);
        options.setCameraConfig(new CaptureConfig());
        options.addComponent(new SurfaceComponent());
        // No focus component: MTCameraFocusManager is left out of the build (see README).

        return options.build();
    }

    /**
     * Does nothing while the camera is busy; if the camera has not opened yet the host gets
     * onSecurityProgramsChanged(null) instead of a capture. Requires onCreate to have run, since
     * camera is null before that.
     */
    public void takePicture(boolean flashEnable) {
        if (!camera.isCameraProcessing()) {
            if (cameraOpened) camera.takeJpegPicture(flashEnable);
            else if (callback != null) {
                callback.onSecurityProgramsChanged(null);
            }
        }
    }

    /**
     * Returns the new torch state. False when parameters are missing, flash is unsupported or the
     * camera is not open; otherwise mode TORCH is switched to OFF and returns false, and any other
     * mode is switched to TORCH and returns true.
     */
    public boolean toggleFlash() {
        if (cameraInfo == null || !cameraInfo.isFlashSupported() || !cameraOpened) return false;
        MTCamera.FlashMode flashMode = cameraInfo.getFlashMode();
        if (MTCamera.FlashMode.TORCH.equals(flashMode)) {
            turnTorchOff();
            return false;
        } else {
            turnTorchOn();
            return true;
        }
    }

    private void turnTorchOff() {
        camera.setFlashMode(MTCamera.FlashMode.OFF);
    }

    private void turnTorchOn() {
        camera.setFlashMode(MTCamera.FlashMode.TORCH);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CameraCallback; any other host fails at attach time with a
        // RuntimeException.
        if (context instanceof BaseCameraFragment.CameraCallback) {
            callback = (BaseCameraFragment.CameraCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so every later lifecycle forwarding finds a non-null camera; onAttach runs
        // before onCreate, so the callback is already set when the camera starts reporting.
        camera = createCamera();
        camera.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            // The runtime request exists only from API 23 on; below that a denied permission is
            // not requested here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AccountResources.Layout.accountsdk_camera_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        camera.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        camera.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from a cancelled request, does not notify the host; only the
        // first result is checked, and the result is forwarded to the camera either way.
        if (grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED){
            if (callback != null) {
                callback.onSecurityProgramsChanged(null);
            }
        }
        camera.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        camera.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        camera.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        camera.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        camera.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        camera.onViewCreated(view, savedInstanceState);
    }

    public MTCamera.CameraParams getCameraInfo() {
        return cameraInfo;
    }

    /**
     * Contract the host activity must implement; every method is called only while the fragment is
     * attached.
     */
    public interface CameraCallback {
        void onCameraOpened(@NonNull MTCamera.CameraParams cameraInfo);

        void onSecurityProgramsChanged(List<MTCamera.SecurityProgram> programs);

        void onCameraStarted();

        void onCameraStopped();

        void onCameraClosed();
    }
}
