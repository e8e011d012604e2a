/*
 * Card-capture screen built on BaseCameraFragment: it binds the take, torch and back buttons, a
 * card frame view and a cover view, then crops each photo to the frame and opens the confirm
 * activity. The action type from the arguments chooses the title text and the card view's mode. A
 * capture goes capture, takePicture(true), processPicture, then CropImageTask: frame bounds are
 * read on the UI thread, the decode, transform, rotate and crop run in the background, the result
 * is stored in CaptureCache, and back on the UI thread either the confirm activity starts or the
 * host activity finishes. showCardView and hideCoverView can run before the views exist, so they
 * set cardVisible for onViewCreated to apply.
 */
package com.renvozo.library.account.camera.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.account.camera.activity.AccountCameraConfirmActivity;
import com.renvozo.library.account.camera.capture2.CaptureCache;
import com.renvozo.library.account.camera.widget.AccountSdkCardView;
import com.renvozo.library.camera.CameraBitmapUtils;
import com.renvozo.library.camera.MTCamera;

public class CardCameraFragment extends BaseCameraFragment implements View.OnClickListener {

    /**
     * Latest crop task only; cancelled in onDestroy.
     */
    private CropImageTask cropTask;

    private AccountSdkCardView cardView;
    /**
     * Read from ACCOUNT_CARD_ACTION in onCreate with a default of 1; stays 0 when the fragment has
     * no arguments.
     */
    protected int actionType;

    private ImageView takeButton;
    private ImageView backButton;
    private TextView titleView;

    private boolean cardVisible = true; // false when the card should be shown once the views are created
    private View coverView;
    private View torchButton;

    /**
     * Stores the action type under the same key onCreate reads.
     */
    public static CardCameraFragment newInstance(int actionType) {
        CardCameraFragment fragment = new CardCameraFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ACCOUNT_CARD_ACTION", actionType);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    void processPicture(@NonNull MTCamera.CameraParams cameraInfo, @NonNull MTCamera.PictureResult pictureInfo) {
        // Each capture starts a new task on the shared thread pool; the field keeps only the
        // newest one.
        cropTask = new CropImageTask(pictureInfo, cameraInfo);
        cropTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Before onViewCreated the card view is null, so the request is kept in the flag and applied
     * when the view is bound.
     */
    public void showCardView() {
        if (cardView != null) {
            cardView.setVisibility(View.VISIBLE);
        } else {
            cardVisible = false;
        }
    }

    /**
     * The button's selected state mirrors what toggleFlash reports, so it also goes unselected
     * when flash is unavailable.
     */
    private void toggleTorch() {
        if (toggleFlash()) {
            torchButton.setSelected(true);
        } else {
            torchButton.setSelected(false);
        }
    }

    /**
     * Frame metrics stay 0 when the card view is missing, and nothing is started once the fragment
     * has left its activity.
     */
    private void openConfirmActivity() {
        float left = 0, right = 0, top = 0, bottom = 0;
        Activity activity = getActivity();
        if (activity != null) {
            if (cardView != null) {
                left = cardView.getScaledBmpWidth();
                right = cardView.getScaleBmpHeight();
                top = cardView.getCropPadding();
                bottom = cardView.getCropMarginBottom();
            }
            AccountCameraConfirmActivity.start(getActivity(), 0, actionType, left, right, top, bottom, 1);
        }
    }




    /**
     * When the cover view is not bound yet, this sets the same flag showCardView uses, which
     * onViewCreated reads only for the card view.
     */
    public void hideCoverView() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        } else {
            cardVisible = false;
        }
    }

    public void capture() {
        // Always passes true as flashEnable.
        takePicture(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AccountResources.Id.account_camera_take_iv) {
            capture();
        } else if (v.getId() == AccountResources.Id.account_camera_back_iv) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            actionType = getArguments().getInt("ACCOUNT_CARD_ACTION", 1);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cropTask != null) {
            // With cancel(true) AsyncTask skips onPostExecute, so a destroyed fragment never opens
            // the confirm activity from a late crop.
            cropTask.cancel(true);
            cropTask = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        takeButton = (ImageView) view.findViewById(AccountResources.Id.account_camera_take_iv);
        takeButton.setOnClickListener(this);

        torchButton = view.findViewById(AccountResources.Id.account_camera_torch_btn);
        torchButton.setSelected(false);
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTorch();
            }
        });
        // The torch label toggles exactly like the torch button, so both stay in step.
        view.findViewById(AccountResources.Id.account_camera_torch_tv).
                setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTorch();
            }
        });

        backButton = (ImageView) view.findViewById(AccountResources.Id.account_camera_back_iv);
        backButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(AccountResources.Id.account_camera_title);
        // Action type 3 replaces the layout's title with a different string resource; other types
        // keep the default.
        if (actionType == 3) {
            titleView.setText(AccountResources.StringRes.accountsdk_camera_passport);
        }

        cardView = (AccountSdkCardView) view.findViewById(AccountResources.Id.account_camera_card_v);
        cardView.setAction(actionType);
        // False here means showCardView ran before the views existed.
        if (!cardVisible) {
            cardView.setVisibility(View.VISIBLE);
        }

        coverView = view.findViewById(AccountResources.Id.account_camera_cover_v);
    }

    /**
     * Crops the photo to the on-screen card frame and reports whether a usable bitmap came out.
     */
    private class CropImageTask extends AsyncTask<Void, Void, Boolean> {
        private MTCamera.PictureResult pictureInfo;
        private RectF cropRect;
        private MTCamera.CameraParams cameraInfo;

        private CropImageTask(MTCamera.PictureResult pictureInfo, MTCamera.CameraParams cameraInfo) {
            this.pictureInfo = pictureInfo;
            this.cameraInfo = cameraInfo;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread, so the frame bounds are copied from the view here before the
            // background step uses them.
            cropRect = new RectF();
            cropRect.set(cardView.getLeft(), cardView.getTop(), cardView.getRight(), cardView.getBottom());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Bitmap cropBmp = null;
            try {
                Bitmap decodeBitmap = com.renvozo.library.util.bitmap.BitmapUtil.decodeByteArray(pictureInfo.data, 720, 1280);
                // Rotation that brings the sensor orientation to 90 degrees: orientation 90 gives
                // 0, orientation 270 gives -180. It reads the latest open parameters, not the
                // cameraInfo this task was given.
                float degree = 90 - getCameraInfo().getOrientation();
                Bitmap bitmap = CameraBitmapUtils.transformBitmap(decodeBitmap, pictureInfo.exifOrientation, pictureInfo.mirror, pictureInfo.cropRect, true);
                Bitmap rotateBitmap = CameraBitmapUtils.rotateBitmap(bitmap, degree, true);

                int rotateBmpWidth = rotateBitmap.getWidth();
                int rotateBmpHeight = rotateBitmap.getHeight();
                // The rect holds fractions of the rotated bitmap; a frame not yet laid out falls
                // back to the full 0 to 1 range.
                if (cropRect.width() == 0 || cropRect.height() == 0) {
                    cropRect.set(0, 0, 1, 1);
                } else {
                    // Scale maps frame pixels to bitmap pixels: a 720-wide bitmap over a 360x240
                    // frame gives scale 2, and with height 1280 the bottom edge becomes 240 * 2 /
                    // 1280 = 0.375. The top comes from the card view's crop margin against the
                    // bitmap height.
                    float scale = rotateBmpWidth * 1.0f / cropRect.width();
                    float top = cardView.getCropMarginBottom() / rotateBmpHeight / 2;
                    cropRect.set(0, top,
                            1, cropRect.height() * scale / rotateBmpHeight);
                }

                // The cropped bitmap goes into the CaptureCache singleton before success is
                // reported.
                cropBmp = CameraBitmapUtils.cropBitmap(rotateBitmap, cropRect, true);
                CaptureCache.getInstance().setBitmap(cropBmp);

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // invalid bitmap, do nothing
            }

            // False makes onCropFinished finish the host activity instead of opening the confirm
            // screen.
            return com.renvozo.library.util.bitmap.BitmapUtil.isBitmapValid(cropBmp);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onCropFinished(success);
        }

        /**
         * Runs on the UI thread; on failure it finishes the activity only while the fragment is
         * still attached.
         */
        protected void onCropFinished(Boolean success) {
            if (success) {
                openConfirmActivity();
            } else if (getActivity() != null) {
                // 裁剪失败，关闭摄像头退出
                getActivity().finish();
            }
        }
    }
}
