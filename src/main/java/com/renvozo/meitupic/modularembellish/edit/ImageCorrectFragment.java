/*
 * Screen for correcting a picture with one slider and three deformation modes: horizontal,
 * vertical and center. onAttach takes a weak reference to the host's processing procedure.
 * onCreateView wires the surface view, slider, mode radio group, compare button and reset button,
 * and onActivityCreated loads the image once the host reports its bitmap ready. Each user slider
 * move becomes an intensity for the surface view's deformation processor, and the start and end of
 * a drag toggle flags that the touch listeners in this package read. Package-private fields are
 * shared with those listeners and the restore task, so their meaning must stay consistent across
 * all of them.
 */
package com.renvozo.meitupic.modularembellish.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.core.openglEffect.MTDeformationEffect;
import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.meitupic.framework.activity.MTImageProcessActivity;
import com.renvozo.meitupic.modularembellish.EmbellishResources;
import com.renvozo.meitupic.modularembellish.IMGEditActivity;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.PopupHelper;

import java.lang.ref.WeakReference;

/**
 * 图片矫正
 */
public class ImageCorrectFragment extends Fragment {

    private static final String TAG = IMGEditActivity.class.getSimpleName();

    /**
     * Comes from saved state. When true, loadImage reloads the original image instead of the
     * processed one and then clears the flag.
     */
    private boolean errorExit = false;

    private Button resetButton;

    private ImageView previewImage;

    /**
     * Runs from 0 to its max, with the neutral point at activeLimit. Mode switches and the reset
     * listener set it from code.
     */
    SeekBar intensitySeekBar;

    /**
     * Taken from the procedure in loadImage. The correct view draws from it during drags, and
     * reset and the restore task resubmit it.
     */
    Bitmap originalBitmap;

    private PopupWindow tipPopup;
    private TextView tipText;
    // 记录上次偏移量
    int[] progresses = new int[3];

    private CorrectView correctView;

    /**
     * Neutral position and maximum of the slider for the active mode: 100 of 200 for the
     * straightening modes and 30 of 60 for center. The tip shows progress minus activeLimit, so
     * position 150 shows as 50.
     */
    public int activeLimit;
    public float activeRange;
    public int straightMax = 100;
    public float straightRange = 200f;
    public int centerLimit = 30;
    public float centerRange = 60f;

    /**
     * Mode of the previous completed drag; it is compared with effectType when a new drag begins.
     */
    private MTDeformationEffect.Type lastEffectType;
    private MTDeformationEffect.Type effectType;

    MTCorrectGLSurfaceView surfaceView;

    View contrastView;

    /**
     * applyEnabled is true only after a drag has ended, and load, reset and drag start clear it.
     * touchAllowed is false during a drag so the compare button ignores presses.
     */
    boolean applyEnabled;
    boolean touchAllowed;

    /**
     * Set when the original texture is shown by a compare press or a long press. The gesture
     * listener checks it to undo a long-press compare on lift.
     */
    boolean showingOriginal;

    /**
     * Null when the host is not an MTImageProcessActivity. The referent can also be cleared, so
     * every reader checks get() for null.
     */
    WeakReference<ImageProcessProcedure> procedureRef;

    /**
     * Starts on a straightening mode, so the slider's neutral point and range match the horizontal
     * default chosen in onCreateView.
     */
    public ImageCorrectFragment() {
        showingOriginal = false;
        applyEnabled = false;
        touchAllowed = true;
        activeLimit = straightMax;
        activeRange = straightRange;
    }

    /**
     * A null bitmap keeps the current image but still makes the preview visible. Calls made before
     * the view exists are ignored.
     */
    public void setPreviewBitmap(Bitmap bitmap) {
        if (previewImage == null) {
            return;
        }
        if (bitmap != null) {
            previewImage.setImageBitmap(bitmap);
        }
        previewImage.setVisibility(View.VISIBLE);
    }

    /**
     * Needs onCreateView to have run, since surfaceView is assigned there.
     */
    public void setCorrectListener(MTCorrectGLSurfaceView.BitmapCallback callback) {
        surfaceView.applyResult(callback);
    }

    public boolean getApplyEnabled(){
        return applyEnabled;
    }

    private final SeekBar.OnSeekBarChangeListener seekListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // Only user drags apply an effect. setProgress calls from mode switches and
                    // reset arrive with fromUser false.
                    if (fromUser) {
                        int xoff = progress - activeLimit;
                        Debug.d(TAG, "onProgressChanged: " + xoff);

                        PopupHelper.showTip(tipPopup, tipText, seekBar, xoff);

                        applyEffect(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    //步骤一
                    if (lastEffectType != effectType) {
                        // Runs when the mode changed since the last drag and the previous mode's
                        // slider was left off its neutral point. It calls the processor's
                        // prepareDrawTexture and puts that mode's stored position back to neutral,
                        // so switching back to it starts from the middle. If that position was
                        // already neutral, lastEffectType is brought up to date only in
                        // onStopTrackingTouch.
                        if ((lastEffectType == MTDeformationEffect.Type.MT_CENTER)
                                && (progresses[lastEffectType.ordinal()] != centerLimit)) {
                            ((MTDeformationEffect) surfaceView.mProcessor).prepareDrawTexture();
                            progresses[lastEffectType.ordinal()] = centerLimit;
                            lastEffectType = effectType;
                        } else if ((lastEffectType == MTDeformationEffect.Type.MT_HORIZONTAL)
                                && (progresses[lastEffectType.ordinal()] != straightMax)) {
                            ((MTDeformationEffect) surfaceView.mProcessor).prepareDrawTexture();
                            progresses[lastEffectType.ordinal()] = straightMax;
                            lastEffectType = effectType;
                        } else if ((lastEffectType == MTDeformationEffect.Type.MT_VERTICAL)
                                && (progresses[lastEffectType.ordinal()] != straightMax)) {
                            ((MTDeformationEffect) surfaceView.mProcessor).prepareDrawTexture();
                            progresses[lastEffectType.ordinal()] = straightMax;
                            lastEffectType = effectType;
                        }
                    }

                    //步骤二
                    resetButton.setEnabled(true);
                    contrastView.setEnabled(true);
                    resetButton.setClickable(false);
                    // Blocks compare presses for the rest of the drag.
                    touchAllowed = false;
                    applyEnabled = false;
                    // The preview image is hidden while correctView is shown over the surface, set
                    // up with the original bitmap, the surface's size and its image matrix.
                    previewImage.setVisibility(View.INVISIBLE);

                    //显示correctView
                    correctView.setup(originalBitmap, surfaceView.getWidth(), surfaceView.getHeight(), surfaceView.getImageMatrix());
                    correctView.setVisible(true);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Ending a drag makes the result applicable and allows compare again. The
                    // final position is stored under the current mode so the radio group can
                    // restore it.
                    applyEnabled = true;
                    touchAllowed = true;
                    resetButton.setClickable(true);
                    //隐藏correctView
                    correctView.setVisible(false);
                    lastEffectType = effectType;
                    progresses[effectType.ordinal()] = seekBar.getProgress();
                    tipPopup.dismiss();
                }
            };

    private final RadioGroup.OnCheckedChangeListener radioListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // setMax runs before setProgress so the stored position fits the new range.
                    // Going from center (max 60) to horizontal with a stored 150, the max is
                    // raised to 200 first, so 150 is not clamped. The setProgress from code does
                    // not reapply the effect.
                    if (checkedId == EmbellishResources.Id.rbtn_edit_transverse) {
                        EventLogger.logEvent(AnalyticsConfig.imgCorrect, "点击", "横向");
                        activeLimit = straightMax;
                        activeRange = straightRange;
                        intensitySeekBar.setMax((int) activeRange);
                        effectType = MTDeformationEffect.Type.MT_HORIZONTAL;
                        intensitySeekBar.setProgress(progresses[effectType.ordinal()]);
                    } else if (checkedId == EmbellishResources.Id.rbtn_edit_upright) {
                        EventLogger.logEvent(AnalyticsConfig.imgCorrect, "点击", "纵向");
                        activeLimit = straightMax;
                        activeRange = straightRange;
                        intensitySeekBar.setMax((int) activeRange);
                        effectType = MTDeformationEffect.Type.MT_VERTICAL;
                        intensitySeekBar.setProgress(progresses[effectType.ordinal()]);
                    } else if (checkedId == EmbellishResources.Id.rbtn_edit_centrality) {
                        EventLogger.logEvent(AnalyticsConfig.imgCorrect, "点击", "中心");
                        activeLimit = centerLimit;
                        activeRange = centerRange;
                        intensitySeekBar.setMax((int) activeRange);
                        effectType = MTDeformationEffect.Type.MT_CENTER;
                        intensitySeekBar.setProgress(progresses[effectType.ordinal()]);
                    }
                }
            };

    private void applyEffect(int progress) {
        // Position maps linearly to intensity: 100 of 200 gives 0.5, and in center mode 30 of 60
        // also gives 0.5. Above the center neutral point the divisor becomes 66.6, so 45 gives
        // about 0.68 instead of 0.75.
        float intensity = progress / activeRange;

        if (effectType == MTDeformationEffect.Type.MT_CENTER) {
            if (progress > centerLimit) {
                intensity = progress / 66.6f;
            }
        }
        ((MTDeformationEffect) surfaceView.mProcessor).applyEffetTexture(effectType, intensity);
    }

    private void loadImage() {
        // A missing or cleared procedure goes to the else branch and shows a failure toast.
        ImageProcessProcedure procedure = procedureRef != null
                ? procedureRef.get()
                : null;
        if (procedure != null) {
            NativeBitmap processImage;

            // 从保存状态恢复时改用原图重新加载
            if (errorExit){
                // After a restore from saved state, the original image is pushed back into the
                // procedure before use. The flag is then cleared so later loads take the processed
                // image.
                processImage = procedure.getOriginalImage();
                procedure.accept(processImage);
                errorExit = false;
            } else {
                processImage = procedure.getProcessedImage();
            }

            originalBitmap= processImage .getImage();

            // The surface view draws the bitmap, with the preview image passed along, and receives
            // the same procedure reference.
            surfaceView.showBitmap(getActivity(), previewImage, originalBitmap);
            surfaceView.setImageProcessProcedureRef(procedureRef);

            // Each stored mode position starts at its neutral point, the same values the reset
            // listener writes.
            progresses[0]=straightMax;
            progresses[1]=straightMax;
            progresses[2]=centerLimit;

            // There is nothing to reset or apply until a drag happens.
            resetButton.setEnabled(false);
            applyEnabled = false;
        } else {
            ToastUtil.show(EmbellishResources.Strings.meitu_edit__img_init_correct_failed);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        errorExit = false;
        if (savedInstanceState != null) {
            // Without saved state the flag stays false and the processed image is loaded.
            errorExit = savedInstanceState.getBoolean("isErrorExit");
        }
        // As in CropFragment: with no picture copied yet, the editor shows this tool anew once it is.
        if (((MTImageProcessActivity) getActivity()).isBitmapReady()) {
            loadImage();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MTImageProcessActivity) {
            // Only an MTImageProcessActivity host provides a procedure. Otherwise procedureRef
            // stays null and loading ends in a toast.
            procedureRef = new WeakReference<>(((MTImageProcessActivity) context).getProcedure());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                EmbellishResources.Layout.meitu_edit__layout_fragment_img_correct,
                container,
                false
        );

        final View mtsurfaceView = rootView.findViewById(EmbellishResources.Id.mtsurfaceview_image);
        // The gesture listener is installed before surfaceView is assigned. It reads that field
        // only when events arrive, which is after this method returns.
        mtsurfaceView.setOnTouchListener(GestureTouchListener.create(this,
                new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

                    // A long press shows the original texture and the compare button as pressed;
                    // GestureTouchListener undoes both on lift.
                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                        if (contrastView != null) {
                            contrastView.setPressed(true);
                        }
                        surfaceView.showOrgTexture(true);
                        showingOriginal = true;
                    }
                })));

        surfaceView = (MTCorrectGLSurfaceView) mtsurfaceView;
        surfaceView.setBackgroundColor(247, 247, 247, 0xff);
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.setViewType(MTSurfaceView.ViewType.MT_DEFORMATION_VIEW);

        correctView = (CorrectView) rootView.findViewById(EmbellishResources.Id.correctview);
        // Starts in horizontal mode with lastEffectType equal to effectType, so the first drag
        // skips step one.
        effectType = MTDeformationEffect.Type.MT_HORIZONTAL;
        lastEffectType = effectType;

        previewImage = (ImageView) rootView.findViewById(EmbellishResources.Id.surfaceview_img);

        intensitySeekBar = (SeekBar) rootView.findViewById(EmbellishResources.Id.seekbar_intensity);
        intensitySeekBar.setOnSeekBarChangeListener(seekListener);
        //seek到中间位置
        intensitySeekBar.setProgress(activeLimit);
        intensitySeekBar.setMax((int) activeRange);

        // Built only when tipPopup is null, so a fragment instance that creates its view again
        // reuses the popup it already holds.
        if(tipPopup==null) {
            View layout = View.inflate(getActivity(), EmbellishResources.Layout.seekbar_tip_content, null);
            tipText = (TextView) layout.findViewById(EmbellishResources.Id.pop_text);
            tipPopup = new PopupWindow(layout, PopupHelper.popupWidth, PopupHelper.popupHeight);
        }

        RadioGroup layout = (RadioGroup) rootView.findViewById(EmbellishResources.Id.layout_edit_correct);
        layout.setOnCheckedChangeListener(radioListener);

        View imgThoothImageView = rootView.findViewById(EmbellishResources.Id.btn_contrast);
        imgThoothImageView.setOnTouchListener(ContrastTouchListener.create(this));
        contrastView = imgThoothImageView;
        //开始调整后对比按钮才可用
        contrastView.setEnabled(false);

        Button btnResetView = (Button) rootView.findViewById(EmbellishResources.Id.btn_reset);
        btnResetView.setOnClickListener(ResetClickListener.create(this));
        resetButton = btnResetView;

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the correct view's resources and the surface view's GL resources when the
        // fragment is destroyed.
        correctView.recycle();

        if (surfaceView != null) {
            surfaceView.releaseGL();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, so the next onActivityCreated that receives this state reloads from the
        // original image.
        outState.putBoolean("isErrorExit", true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
