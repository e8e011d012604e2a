/*
 * Second dialog of the correction flow: it shows the captured photo from the activity's static
 * fields and lets the user turn it in 90-degree steps. On finish it passes the chosen rotation
 * minus the EXIF rotation to CameraBitmapUtils.setCameraFacing. Facing and EXIF rotation arrive as
 * fragment arguments and are copied into instance state, while the widgets are wired in
 * onViewCreated. The host must implement Step2Listener, which gets onClose from the close button
 * or back key and onFinish after the rotation is handed over.
 */
package com.renvozo.library.camera.component.picturecorrector;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvozo.library.camera.CameraBitmapUtils;
import com.renvozo.library.camera.MTCamera;

public class Step2DialogFragment extends DialogFragment {
    /**
     * Camera facing passed through to setCameraFacing together with the rotation offset.
     */
    private MTCamera.Facing facing;
    private Step2Listener listener;
    private ImageView imageView;

    /**
     * EXIF orientation of the captured picture, subtracted from rotation when finishing.
     */
    private int exifRotation;
    /**
     * Rotation currently shown, starting from the picture result's rotation. It is not saved in
     * instance state; it is re-read from lastPhotoResult whenever the view is created.
     */
    private int rotation;

    public static Step2DialogFragment newInstance(MTCamera.Facing facing, int exifRotation) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("camera_facing", facing);
        bundle.putInt("exif_rotation", exifRotation);
        Step2DialogFragment fragment = new Step2DialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a new transformed bitmap from the shared photo on each call and shows it. When the
     * photo is null, the image view is left unchanged.
     */
    private void showPreview(int rotation, boolean mirror, RectF cropRect) {
        Bitmap lastPhoto = MTPictureCorrectorActivity.lastPhoto;
        if (lastPhoto != null) {
            Bitmap temp = CameraBitmapUtils.transformBitmap(lastPhoto, rotation, mirror, cropRect, false);
            imageView.setImageBitmap(temp);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Step2Listener makes attaching fail with a
        // RuntimeException.
        if (context instanceof Step2Listener) {
            listener = (Step2Listener) context;
        } else {
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, PictureCorrectorResources.Style.DialogStyle);
        Bundle bundle = getArguments();
        // Saved state takes precedence. A missing exif_rotation reads as 0 and a missing facing as
        // null.
        if (savedInstanceState != null) {
            exifRotation = savedInstanceState.getInt("exif_rotation", 0);
            facing = (MTCamera.Facing) savedInstanceState.getSerializable("camera_facing");
        } else if (bundle != null) {
            exifRotation = bundle.getInt("exif_rotation", 0);
            facing = (MTCamera.Facing) bundle.getSerializable("camera_facing");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are found and wired in onViewCreated.
        View view = inflater.inflate(PictureCorrectorResources.Layout.fragment_step2_dialog, container, false);


        return view;
    }

    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("exif_rotation", exifRotation);
        outState.putSerializable("camera_facing", facing);
    }

    @Override
    public void onStart() {
        // Outside taps are ignored, so the dialog stays until a button or the back key dismisses
        // it.
        super.onStart();
        //默认不能点击外部dialog消失
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and handled like the close button; other keys keep their
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAllowingStateLoss();
                    listener.onClose();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (ImageView) view.findViewById(PictureCorrectorResources.Id.correct_image);
        // The picture result is captured once here, so later rotate clicks reuse the mirror flag
        // and crop rectangle of this same result.
        final MTCamera.PictureResult result = MTPictureCorrectorActivity.lastPhotoResult;
        if (result != null) {
            rotation = result.rotation;
            showPreview(result.rotation, result.mirror, result.cropRect);
        }
        ImageButton mCloseDialog = (ImageButton) view.findViewById(PictureCorrectorResources.Id.close_dialog);
        mCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                listener.onClose();
            }
        });

        Button mCorrectRotate = (Button) view.findViewById(PictureCorrectorResources.Id.correct_rotate);
        mCorrectRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result != null) {
                    // Each click adds a quarter turn and wraps at 360, so 270 becomes 0. The
                    // preview is rebuilt from the untransformed shared photo each time, not from
                    // the last bitmap shown.
                    rotation = (rotation + 90) % 360;
                    showPreview(rotation, result.mirror, result.cropRect);
                }
            }
        });

        Button mCorrectFinish = (Button) view.findViewById(PictureCorrectorResources.Id.correct_finish);
        mCorrectFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                // The offset is not normalised: a chosen 90 with an EXIF rotation of 180 passes
                // -90. It is handed over before onFinish, so it is in place when the host finishes
                // with RESULT_OK.
                CameraBitmapUtils.setCameraFacing(getContext(), facing, rotation - exifRotation);
                listener.onFinish();
            }
        });
    }


    public interface Step2Listener {
        void onClose();

        void onFinish();
    }

}
