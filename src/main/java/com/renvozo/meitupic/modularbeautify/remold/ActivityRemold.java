/*
 * Lets the user reshape the face, eyes, nose and lips of a photo with live OpenGL preview, then
 * hands the edit back to the calling screen. On creation the views are wired, then the image and
 * face data are loaded: from the shared thumbnail and backup face data when both are present,
 * otherwise from the source procedure or cache path followed by face detection. Each detected face
 * gets its own FaceTuneParams, and selectedFaceIndex picks which one the menus and seek bar edit.
 * The bottom menu sets effectCategory and the sub-menus set the mode. Seek bar moves write into
 * that face's parameters and push them to the surface's tune effect. Confirming or cancelling goes
 * through exitPage or a save dialog, guarded by the isExiting and isProcessing flags.
 */
package com.renvozo.meitupic.modularbeautify.remold;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.core.openglEffect.MTTuneEffect;
import com.renvozo.core.openglEffect.MTTuneEffectParam;
import com.renvozo.core.openglView.MTSurfaceView;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.bitmapUtil.FaceBitmapProcessor;
import com.renvozo.library.uxkit.widget.WaitingDialog;
import com.renvozo.meitupic.bridge.ModuleLauncher;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.renvozo.meitupic.framework.common.HelpLauncher;
import com.renvozo.meitupic.modularbeautify.FaceInfoManager;
import com.renvozo.meitupic.modularbeautify.R;
import com.renvozo.mtxx.analytics.AnalyticsConfig;
import com.renvozo.util.BitmapUtil;
import com.renvozo.util.PopupHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 重塑
 */
public class ActivityRemold extends MTFragmentActivity implements View.OnClickListener {

    private static final String TAG = "ActivityRemold";

    /**
     * Second-level menu containers, indexed by effectCategory: 0 face, 1 eyes, 2 nose, 3 lips;
     * only the one matching the category is visible.
     */
    private final View[] scrollViews = new View[4];
    /**
     * Radio groups for the same four categories in the same index order, so the bottom menu can
     * reset each group by index.
     */
    private final RadioGroup[] radioGroups = new RadioGroup[4];
    /*package*/ volatile MTRemoldGLSurfaceView glSurfaceView;
    /*package*/ GestureDetector gestureDetector;

    /**
     * Built once in initViews and reused to show the signed seek bar value while dragging; it is
     * dismissed when the drag ends.
     */
    private PopupWindow tipPopup;
    private TextView tipText;

    private SeekBar intensitySeekBar;
    /*package*/ volatile boolean isProcessing;
    /*package*/ volatile boolean isExiting;

    private int imageHeight;
    private int imageWidth;
    /*package*/ int effectCategory = 0;

    /*package*/ ArrayList<RectF> faceRects = new ArrayList<>();
    /*package*/ List<FaceTuneParams> faceStates = new ArrayList<>();
    /*package*/ FaceChooseDialog faceChooserDialog;
    /*package*/ boolean singleFace;
    /*package*/ View chooseFaceButton;
    /*package*/ View beautyContrastButton;
    /*package*/ boolean showingOriginal = false;
    /**
     * Size of the image as drawn inside the preview view, set by computeFaceRects; selectFace uses
     * it to limit how far a zoomed view may pan.
     */
    private float contentWidth;
    private float contentHeight;
    /*package*/ WaitingDialog loadingDialog;
    /*package*/ int selectedFaceIndex = 0;

    /**
     * Current effect group. Both menu listeners and switchEffectType assign it.
     */
    MTTuneEffectParam.Type effectType = MTTuneEffectParam.Type.MT_FaceLift;
    /**
     * One parameter object per face, sent to the effect when the selected face changes; it is
     * allocated only in the multi-face branch of loadBitmap, and ApplyEffectTask builds its own
     * array when it is null.
     */
    MTTuneEffectParam[] faceEffectParams;
    /**
     * Face data for the loaded image; set from the backup in loadBitmap and read by
     * computeFaceRects and ApplyEffectTask, so both need it to be non-null by then.
     */
    FaceData faceData;


    /**
     * Must run before loadBitmap, because loading writes into glSurfaceView and chooseFaceButton.
     */
    private void initViews() {
        glSurfaceView = findViewById(R.id.glsurfaceview_image);
        glSurfaceView.setViewType(MTSurfaceView.ViewType.MT_TUNE_VIEW);
        glSurfaceView.setScaleMax(50f);
        glSurfaceView.setBackgroundColor(247, 247, 247, 255);

        //特殊手势处理-自定义
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                // A long press on the preview shows the unedited image; onSurfaceTouch restores
                // the edited one on release.
                showOriginal(true);
                //除了显示原图，还需要设置"beautifyContrastButton"为pressed状态
                if (beautyContrastButton != null) {
                    beautyContrastButton.setPressed(true);
                }
            }
        });
        // Forwarding the touch to a method keeps the gesture detector fed on every event, while
        // the surface's own handling still runs because that method returns false.
        glSurfaceView.setOnTouchListener((v, event) -> onSurfaceTouch(v, event));

        chooseFaceButton = findViewById(R.id.btn_choose_face);
        chooseFaceButton.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        View contrastButton = findViewById(R.id.btn_beauty_contrast);
        // Uses a touch listener instead of a click listener so the original image stays visible
        // exactly as long as the finger is down.
        contrastButton.setOnTouchListener((v, event) -> onContrastTouch(v, event));
        beautyContrastButton = contrastButton;

        // The popup is created once, so calling initViews again keeps the same tip view.
        if (tipPopup == null) {
            View view = View.inflate(this, R.layout.seekbar_tip_content, null);
            tipText = view.findViewById(R.id.pop_text);
            tipPopup = new PopupWindow(view, PopupHelper.TIP_WIDTH, PopupHelper.TIP_HEIGHT);
        }

        //seekbar
        intensitySeekBar = findViewById(R.id.seekbar_intensity);
        // The bar stores the value shifted by 100: a progress of 100 means a parameter value of 0.
        intensitySeekBar.setOnSeekBarChangeListener(intensityListener);

        //二级菜单
        scrollViews[0] = findViewById(R.id.scrollview_face);
        scrollViews[1] = findViewById(R.id.scrollview_eyes);
        scrollViews[2] = findViewById(R.id.scrollview_nose);
        scrollViews[3] = findViewById(R.id.scrollview_lip);
        //二级菜单按钮
        RadioGroup bottomMenu = findViewById(R.id.bottom_menu);
        // Picking a bottom tab switches category, shows its sub-menu and resets the per-face mode.
        bottomMenu.setOnCheckedChangeListener(bottomMenuListener);

        // Each group shares subMenuListener; the array slot matches the category number used
        // everywhere else.
        RadioGroup radioGroup = findViewById(R.id.layout_remold_face);
        radioGroup.setOnCheckedChangeListener(subMenuListener);
        radioGroups[0] = radioGroup;

        radioGroup = findViewById(R.id.layout_remold_eyes);
        radioGroup.setOnCheckedChangeListener(subMenuListener);
        radioGroups[1] = radioGroup;

        radioGroup = findViewById(R.id.layout_remold_nose);
        radioGroup.setOnCheckedChangeListener(subMenuListener);
        radioGroups[2] = radioGroup;

        radioGroup = findViewById(R.id.layout_remold_lip);
        radioGroup.setOnCheckedChangeListener(subMenuListener);
        radioGroups[3] = radioGroup;

    }

    // 按住对比按钮时显示原图
    boolean onContrastTouch(View view, MotionEvent event) {
        // Reports a click on every touch event so accessibility sees the view as clickable, then
        // handles press state by action.
        view.performClick();
        // Every action returns true so the button keeps receiving the gesture up to ACTION_UP,
        // which is where the original image is hidden again.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setPressed(true);
                showOriginal(true);
                return true;
            case MotionEvent.ACTION_UP:
                view.setPressed(false);
                showOriginal(false);
                return true;
            default:
                return true;
        }
    }

    // 长按预览区显示原图，抬起或取消时恢复
    boolean onSurfaceTouch(View view, MotionEvent event) {
        // Reported as a click for accessibility; the gesture detector then decides whether this
        // stream is a long press.
        glSurfaceView.performClick();
        gestureDetector.onTouchEvent(event);
        // Only restores when a long press actually turned the original on, so ordinary taps and
        // drags do not touch the texture or the contrast button.
        if ((event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) && showingOriginal) {
            showOriginal(false);
            if (beautyContrastButton != null) {
                beautyContrastButton.setPressed(false);
            }
        }
        // Returning false leaves the event to the surface view itself, so pan and zoom on the
        // preview keep working.
        return false;
    }

    /**
     * The tab ids map to category numbers 0 to 3, which index scrollViews, radioGroups and the
     * switch blocks in the seek bar helpers.
     */
    private final RadioGroup.OnCheckedChangeListener bottomMenuListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes final int checkedId) {

            if (checkedId == R.id.rbtn_remold_face) {
                effectType = MTTuneEffectParam.Type.MT_FaceLift;
                effectCategory = 0;
            } else if (checkedId == R.id.rbtn_remold_eyes) {
                effectType = MTTuneEffectParam.Type.MT_EyeLift;
                effectCategory = 1;
            } else if (checkedId == R.id.rbtn_remold_nose) {
                effectType = MTTuneEffectParam.Type.MT_NoseLift;
                effectCategory = 2;
            } else if (checkedId == R.id.rbtn_remold_lips) {
                effectType = MTTuneEffectParam.Type.MT_MouthLift;
                effectCategory = 3;
            }

            // Each sub-menu is reset to its first button. Calling setChecked fires
            // subMenuListener, which sets that button's mode and syncs the bar, but only when the
            // button was not already checked.
            for (int i = 0; i < scrollViews.length; i++) {
                scrollViews[i].setVisibility(i == effectCategory ? View.VISIBLE : View.INVISIBLE);
                RadioButton radioButton = (RadioButton) radioGroups[i].getChildAt(0);
                if (!radioButton.isChecked()) {
                    radioButton.setChecked(true);
                }
            }

            // With no faces loaded there is no state to edit; otherwise the state of the selected
            // face is used.
            FaceTuneParams faceState = faceStates == null || faceStates.size() == 0 ? null : faceStates.get(selectedFaceIndex);
            if (faceState != null) {
                // The face tab's first option edits several indices at once (enabled with
                // FACE_PARTS); the other tabs start at mode 0 and edit a single slot.
                if (effectCategory == 0) {
                    faceState.setEnabled(true);
                    faceState.setIndices(FaceTuneParams.FACE_PARTS);
                } else {
                    faceState.setEnabled(false);
                    faceState.setMode(0);
                }
            }
            // The bar is moved to show the stored value of the newly chosen item, so switching
            // tabs never carries one item's strength over to another.
            syncSeekBarWithParam(effectCategory);
        }
    };
    /**
     * Routes every sub-menu group through one method; the group argument is not needed because the
     * checked id is unique across all groups.
     */
    private final RadioGroup.OnCheckedChangeListener subMenuListener = this::onSubMenuCheckedChanged;

    // 二级菜单选中项切换时更新当前人脸的调整项
    void onSubMenuCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Ignored until faceStates is filled, which happens at the end of a successful loadBitmap.
        FaceTuneParams faceState = faceStates == null || faceStates.size() == 0 ? null : faceStates.get(selectedFaceIndex);
        if (faceState == null) {
            return;
        }
        // The jaw item is the only one in enabled mode; it edits all FACE_PARTS indices together
        // instead of a single mode slot.
        if (checkedId == R.id.btn_jaw) {
            effectType = MTTuneEffectParam.Type.MT_FaceLift;
            faceState.setEnabled(true);
            faceState.setIndices(FaceTuneParams.FACE_PARTS);
        } else if (checkedId == R.id.btn_face_width) {
            effectType = MTTuneEffectParam.Type.MT_FaceLift;
            faceState.setEnabled(false);
            faceState.setMode(MTTuneEffectParam.FaceWidth);
        } else if (checkedId == R.id.btn_eye_size) {
            effectType = MTTuneEffectParam.Type.MT_EyeLift;
            faceState.setEnabled(false);
            faceState.setMode(MTTuneEffectParam.EyeSize);
        } else if (checkedId == R.id.btn_eye_height) {
            effectType = MTTuneEffectParam.Type.MT_EyeLift;
            faceState.setEnabled(false);
            faceState.setMode(MTTuneEffectParam.EyeHeight);
        } else if (checkedId == R.id.btn_eye_distance) {
            effectType = MTTuneEffectParam.Type.MT_EyeLift;
            faceState.setEnabled(false);
            faceState.setMode(MTTuneEffectParam.EyeDistance);
        } else if (checkedId == R.id.btn_eye_angle) {
            effectType = MTTuneEffectParam.Type.MT_EyeLift;
            faceState.setEnabled(false);
            faceState.setMode(MTTuneEffectParam.EyeTilt);
        } else if (checkedId == R.id.btn_nose_size) {
            effectType = MTTuneEffectParam.Type.MT_NoseLift;
            faceState.setEnabled(false);
            faceState.setMode(MTTuneEffectParam.NoseSize);
        } else if (checkedId == R.id.btn_nose_up) {
            effectType = MTTuneEffectParam.Type.MT_NoseLift;
            faceState.setEnabled(false);
            faceState.setMode(MTTuneEffectParam.NoseUpDown);
        } else if (checkedId == R.id.btn_nosewing) {
            effectType = MTTuneEffectParam.Type.MT_NoseLift;
            faceState.setEnabled(false);
            faceState.setMode(MTTuneEffectParam.NoseWingWidth);
        } else if (checkedId == R.id.btn_bridge_of_nose) {
            effectType = MTTuneEffectParam.Type.MT_NoseLift;
            faceState.setEnabled(false);
            faceState.setMode(MTTuneEffectParam.NoseBridgeWidth);
        } else if (checkedId == R.id.btn_nose_tip) {
            effectType = MTTuneEffectParam.Type.MT_NoseLift;
            faceState.setEnabled(false);
            faceState.setMode(MTTuneEffectParam.NoseHeadSize);
        } else if (checkedId == R.id.btn_lip_size) {
            effectType = MTTuneEffectParam.Type.MT_MouthLift;
            faceState.setEnabled(false);
            faceState.setMode(MTTuneEffectParam.MouthSize);
        } else if (checkedId == R.id.btn_lip_height) {
            effectType = MTTuneEffectParam.Type.MT_MouthLift;
            faceState.setEnabled(false);
            faceState.setMode(MTTuneEffectParam.MouthHeight);
        }
        // Syncs with effectCategory set by the bottom menu, not with the effect type just set
        // here; the two agree because each sub-menu lives under its own tab.
        syncSeekBarWithParam(effectCategory);
    }

    private final SeekBar.OnSeekBarChangeListener intensityListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Ending a drag hides the value tip and re-checks whether any face now differs from
            // the original, enabling or disabling the contrast button.
            tipPopup.dismiss();
            updateContrastButton();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Progress events can still arrive while the activity is finishing; they are dropped
            // so no parameters are written then.
            if (isFinishing()) {
                return;
            }

            // Only user drags write parameters. The setProgress calls in syncSeekBarWithParam and
            // onRestoreInstanceState arrive with fromUser false, so they never write back.
            if (fromUser) {
                // The raw progress is shifted by 100 into a signed value, for example progress 150
                // becomes 50 and progress 40 becomes -60.
                Debug.d(TAG, "onProgressChanged: " + (progress - 100));
                PopupHelper.showProgressTip(tipPopup, tipText, seekBar, progress - 100);
                setParamFromProgress(effectCategory, progress - 100);
                // After the parameter is stored, the whole parameter set of the selected face is
                // applied to the preview.
                switchEffectType(effectCategory);
            }
        }
    };

    /**
     * Turns the stored float of the current item into a signed percentage and places the bar at
     * that value plus 100.
     */
    private void syncSeekBarWithParam(int category) {
        FaceTuneParams faceState = faceStates == null || faceStates.size() == 0 ? null : faceStates.get(selectedFaceIndex);
        if (faceState == null) {
            return;
        }

        int value = 0;
        switch (category) {
            case 0:
                float[] params = faceState.getParamArray(MTTuneEffectParam.Type.MT_FaceLift);
                // In enabled (jaw) mode the first of the grouped indices is read and divided by
                // 0.8, undoing the 0.8 factor used when it was written in setParamFromProgress.
                value = faceState.isEnabled() ? FaceTuneParams.toPercent(params[faceState.getIndices()[0]] / 0.8f) : FaceTuneParams.toPercent(params[faceState.getMode()]);
                break;
            case 1:
                params = faceState.getParamArray(MTTuneEffectParam.Type.MT_EyeLift);
                int mode = faceState.getMode();
                // Eye tilt uses the inverted conversion here and in setParamFromProgress, so one
                // bar direction maps to the same tilt direction whether reading or writing.
                value = mode == MTTuneEffectParam.EyeTilt ? FaceTuneParams.toInvertedPercent(params[mode]) : FaceTuneParams.toPercent(params[mode]);
                break;
            case 2:
                params = faceState.getParamArray(MTTuneEffectParam.Type.MT_NoseLift);
                mode = faceState.getMode();
                value = FaceTuneParams.toPercent(params[mode]);
                break;
            case 3:
                params = faceState.getParamArray(MTTuneEffectParam.Type.MT_MouthLift);
                mode = faceState.getMode();
                value = mode == MTTuneEffectParam.MouthSize ? FaceTuneParams.toInvertedPercent(params[mode]) : FaceTuneParams.toPercent(params[mode]);
                break;
        }
        // For example, a stored value that converts to -20 places the bar at 80.
        intensitySeekBar.setProgress(value + 100);
    }

    /**
     * Inverse of syncSeekBarWithParam: takes the signed bar value and writes it into the selected
     * face's parameter for the current category and mode.
     */
    private void setParamFromProgress(int category, int progress) {
        FaceTuneParams faceState = faceStates == null || faceStates.size() == 0 ? null : faceStates.get(selectedFaceIndex);
        if (faceState == null) {
            return;
        }

        float value = 0;

        switch (category) {
            case 0:
                if (faceState.isEnabled()) {
                    value = FaceTuneParams.fromPercent(progress);
                    // The value is converted once, then passed to the grouped FACE_PARTS slots as
                    // two scaled copies, 0.8 times and 0.6 times the value; for example 0.5 gives
                    // 0.4 and 0.3.
                    faceState.setValues(MTTuneEffectParam.Type.MT_FaceLift, faceState.getIndices(), 0.8f * value, value * 0.6f);
                } else {
                    faceState.setValue(MTTuneEffectParam.Type.MT_FaceLift, faceState.getMode(), FaceTuneParams.fromPercent(progress));
                }
                break;
            case 1:
                int mode = faceState.getMode();
                if (mode == MTTuneEffectParam.EyeTilt) {
                    // Eye tilt and, below, mouth size use the inverted conversion to mirror the
                    // inverted read in syncSeekBarWithParam and reportRemoldData.
                    faceState.setValue(MTTuneEffectParam.Type.MT_EyeLift, mode, FaceTuneParams.fromInvertedPercent(progress));
                } else {
                    faceState.setValue(MTTuneEffectParam.Type.MT_EyeLift, mode, FaceTuneParams.fromPercent(progress));
                }
                break;
            case 2:
                faceState.setValue(MTTuneEffectParam.Type.MT_NoseLift, faceState.getMode(), FaceTuneParams.fromPercent(progress));
                break;
            case 3:
                mode = faceState.getMode();
                if (mode == MTTuneEffectParam.MouthSize) {
                    faceState.setValue(MTTuneEffectParam.Type.MT_MouthLift, faceState.getMode(), FaceTuneParams.fromInvertedPercent(progress));
                } else {
                    faceState.setValue(MTTuneEffectParam.Type.MT_MouthLift, faceState.getMode(), FaceTuneParams.fromPercent(progress));
                }
                break;
        }
    }


    /**
     * 设置被选中人脸
     */
    private void selectFace(int faceIndex, boolean animated) {
        //更新选中脸
        FaceInfoManager.getInstance().setFaceIndex(faceIndex);
        // Work is skipped when the same face is picked again. For a new face the effect gets every
        // face's current parameters and the bar is moved to the new face's value; zooming onto the
        // face runs in both cases.
        if (selectedFaceIndex != faceIndex) {
            //如果是选择新人脸,设置预览需要的所有数据
            selectedFaceIndex = faceIndex;
            // Gathers the latest parameters from each face state, so edits made to the previous
            // face are carried into the arrays sent to the effect.
            for (int i = 0; i < faceStates.size(); i++) {
                faceEffectParams[i] = faceStates.get(i).getParam();
            }
            ((MTTuneEffect) glSurfaceView.mProcessor).prepareDrawTexture(selectedFaceIndex, faceEffectParams);
            syncSeekBarWithParam(effectCategory);
        }
        // faceRects must already hold an entry for faceIndex; computeFaceRects fills it before the
        // chooser dialog can report a pick.
        RectF faceRect = faceRects.get(faceIndex);
        if (faceRect == null) {
            return;
        }

        // The zoom puts the face's longer side at half the view's matching side. Example: a
        // 200x300 face in a 1080x1920 view is taller, giving 1920*2/4/300 = 3.2.
        float topDistance = faceRect.width() > faceRect.height() ? ((float) glSurfaceView.getWidth()) * 2 / 4 / faceRect.width()
                                                                 : ((float) glSurfaceView.getHeight()) * 2 / 4 / faceRect.height();

        // Clamped to the range 1 to 8, so a large face never zooms out and a tiny face is not
        // magnified more than 8 times.
        float newScale = Math.min(Math.max(1f, topDistance), 8f);

        float offsetX = glSurfaceView.getWidth() / 2f - faceRect.centerX();
        float offsetY = glSurfaceView.getHeight() / 2f - faceRect.centerY();
        // Moves the face centre to the view centre, scaled by the zoom, but never further than
        // half the overflow of the zoomed content. Example: centre x 440 in a 1080 wide view gives
        // 100, times 3.2 is 320; with content 1080 wide the limit is (1080*3.2-1080)/2 = 1188, so
        // 320 stays.
        if (offsetX > 0) {
            offsetX = Math.min(offsetX * newScale, Math.max(0, Math.min(contentWidth, glSurfaceView.getWidth()) * newScale - glSurfaceView.getWidth()) / 2);
        } else {
            offsetX = Math.max(offsetX * newScale, -Math.max(0, Math.min(contentWidth, glSurfaceView.getWidth()) * newScale - glSurfaceView.getWidth()) / 2);
        }
        if (offsetY > 0) {
            offsetY = Math.min(offsetY * newScale, Math.max(0, Math.min(contentHeight, glSurfaceView.getHeight()) * newScale - glSurfaceView.getHeight()) / 2);
        } else {
            offsetY = Math.max(offsetY * newScale, -Math.max(0, Math.min(contentHeight, glSurfaceView.getHeight()) * newScale - glSurfaceView.getHeight()) / 2);
        }

        // Pixel offsets become normalised OpenGL units, where the full view spans 2; Y is negated
        // because OpenGL's Y axis points up. For example, 320 px in a 1080 wide view is about
        // 0.593.
        float oglOffsetX = offsetX * 2 / glSurfaceView.getWidth();
        float oglOffsetY = -offsetY * 2 / glSurfaceView.getHeight();
        //动画移动
        glSurfaceView.animateChange(oglOffsetX, oglOffsetY, newScale, null, animated);
    }

    /**
     * The showingOriginal flag follows only calls made while the surface exists, so onSurfaceTouch
     * restores the edited image only when this actually switched it.
     */
    private void showOriginal(boolean enabled) {
        if (glSurfaceView != null) {
            glSurfaceView.showOrgTexture(enabled);
            showingOriginal = enabled;
        }
    }

    /**
     * Sets effectType from the category and applies the selected face's current parameter object
     * to the preview texture; does nothing before faces are loaded.
     */
    private void switchEffectType(int key) {
        FaceTuneParams faceState = faceStates == null || faceStates.size() == 0 ? null : faceStates.get(selectedFaceIndex);
        if (faceState == null) {
            return;

        }
        switch (key) {
            case 0://脸型
                effectType = MTTuneEffectParam.Type.MT_FaceLift;
                break;
            case 1://眼睛
                effectType = MTTuneEffectParam.Type.MT_EyeLift;
                break;
            case 2://鼻子
                effectType = MTTuneEffectParam.Type.MT_NoseLift;
                break;
            case 3://嘴唇
                effectType = MTTuneEffectParam.Type.MT_MouthLift;
                break;
        }
        ((MTTuneEffect) glSurfaceView.mProcessor).applyEffetTexture(selectedFaceIndex, faceState.param);
    }

    /**
     * True once the activity is finishing, a save task is running, or an exit has begun; exitPage
     * uses it so finish runs at most once.
     */
    private boolean isFinishPending() {
        return isFinishing() || isProcessing || isExiting;
    }

    /*package*/ final void updateContrastButton() {
        // The contrast button is enabled only while at least one face has any adjustment.
        beautyContrastButton.setEnabled(hasModifiedFace());
    }


    /**
     * Uses the shared thumbnail together with backup face data when both exist; otherwise falls
     * back to loading the image another way and running face detection.
     */
    private void loadBitmap() {
        faceData = FaceInfoManager.getInstance().getBackupFaceData();
        NativeBitmap nativeBitmap = null;

        // A usable thumbnail is wrapped into a NativeBitmap so its validity and size can be
        // checked like a loaded image.
        if (BitmapUtil.isAvailable(ImageProcessCache.thumbnail)) {
            nativeBitmap = NativeBitmap.createBitmap(ImageProcessCache.thumbnail);
            imageWidth = nativeBitmap.getWidth();
            imageHeight = nativeBitmap.getHeight();
        }

        // Fallback path: the image or the face data is missing, so a waiting dialog is shown while
        // the image is found and faces are detected.
        if (!BitmapUtils.isValid(nativeBitmap) || faceData == null) {

            if (loadingDialog == null) {
                loadingDialog = new WaitingDialog(this);
            }
            loadingDialog.show();
            Intent intent = getIntent();

            if (intent != null) {
                String sourceProcedureId = intent.getStringExtra("extra_process_source_procedure_id");

                String originalCachePath = intent.getStringExtra("extra_cache_path_as_original");

                // The source procedure is held by a weak reference in a shared cache; if it is
                // still alive, its processed output is used as the image.
                WeakReference<ImageProcessProcedure> procedureRef = ImageProcessCache.procedureCache.get(sourceProcedureId);

                if (procedureRef != null && procedureRef.get() != null) {
                    nativeBitmap = procedureRef.get().mProcessPipeline.processed();
                } else {
                    // A cleared or absent reference is removed from the cache, and the image is
                    // read from the original cache path when the intent gave one.
                    ImageProcessCache.procedureCache.remove(sourceProcedureId);
                    if (originalCachePath != null) {
                        nativeBitmap = CacheIndex.fromPath(originalCachePath).getBitmap();
                    }
                }
            }

            // The thumbnail is preferred for the preview whenever it is usable; otherwise the
            // image found above is shown and its size recorded.
            if (BitmapUtil.isAvailable(ImageProcessCache.thumbnail)) {
                glSurfaceView.setBitmap(ImageProcessCache.thumbnail, null);
            } else if (nativeBitmap != null) {
                imageWidth = nativeBitmap.getWidth();
                imageHeight = nativeBitmap.getHeight();
                glSurfaceView.setBitmap(nativeBitmap.getImage(), null);
            }

            chooseFaceButton.setVisibility(View.GONE);

            // Without a valid image the dialog is closed, a toast is shown and the screen
            // finishes; otherwise detection results go to RemoldFaceListener, which gets this
            // activity and the bitmap.
            if (!BitmapUtils.isValid(nativeBitmap)) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtil.show(BaseApplication.getApplication(), BaseApplication.getApplication().getString(R.string.beauty_unable_to_load_the_image_and_reload_app));
                finish();

            } else {
                FaceBitmapProcessor.getInstance().detectFaces(nativeBitmap, new RemoldFaceListener(this, nativeBitmap));
            }
        } else {
            // Fast path: the preview shows the thumbnail when usable, otherwise the NativeBitmap,
            // and the effect receives the backup face data straight away.
            if (BitmapUtil.isAvailable(ImageProcessCache.thumbnail)) {
                glSurfaceView.setBitmap(ImageProcessCache.thumbnail, null);
            } else {
                glSurfaceView.setBitmap(nativeBitmap.getImage(), null);
            }
            ((MTTuneEffect) glSurfaceView.mProcessor).setFaceData(faceData);
            // With one face there is nothing to choose; with several, the per-face parameter array
            // is allocated and the chooser is opened so the user picks a face first.
            if (faceData.getFaceCount() == 1) { // 如果是单张脸
                singleFace = true;
                chooseFaceButton.setVisibility(View.GONE);
            } else { // 多张脸
                chooseFaceButton.setVisibility(View.GONE);
                faceEffectParams = new MTTuneEffectParam[faceData.getFaceCount()];
                showFaceChooser();
            }

            // One parameter state per detected face, in face order, so a face index from the
            // chooser indexes faceStates directly.
            for (int i = 0; i < faceData.getFaceCount(); i++) {
                faceStates.add(new FaceTuneParams(i));
            }
            updateContrastButton();
        }
    }

    /**
     * Returns true for this screen; the base activity class reads the flag.
     */
    @Override
    public boolean isAutoCloseActivity() {
        return true;
    }

    /**
     * Receives the chooser's result: a pick zooms to that face and shows the choose-face button
     * again, while closing without a pick resets the shared face index to 0.
     */
    FaceChooseDialog.FaceChooseListener faceChooserCallback = new FaceChooseDialog.FaceChooseListener() {

        @Override
        public void onFaceSelected(final int faceId) {
            //选择了人脸
            Debug.d(TAG, "onFaceChosen faceId" + faceId);
            // Runs before the dialog is dismissed, so the zoom animation starts while the dialog
            // is closing.
            selectFace(faceId, true);
            faceChooserDialog.dismissAllowingStateLoss();
            chooseFaceButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClose() {
            //取消选择人脸
            chooseFaceButton.setVisibility(View.VISIBLE);
            FaceInfoManager.getInstance().setFaceIndex(0);
        }
    };

    /**
     * When the zoom-out started by the choose-face button ends, the seek bar is re-enabled and the
     * chooser is reopened over the full image.
     */
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            intensitySeekBar.setEnabled(true);
            showFaceChooser();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * 显示多人脸选择
     */
    /*package*/ final void showFaceChooser() {
        // An earlier dialog is looked up by its tag first, so a fragment restored by the fragment
        // manager is reused instead of stacked under a new one.
        if (faceChooserDialog == null) {
            faceChooserDialog = (FaceChooseDialog) getSupportFragmentManager()
                    .findFragmentByTag("MultiFacesChooseDialogFragment");
        }
        if (faceChooserDialog != null) {
            // The face rectangles are computed in a posted runnable so the surface view has been
            // laid out and its width and height are real.
            glSurfaceView.post(this::computeFaceRects);
            faceChooserDialog.show(getSupportFragmentManager(), "MultiFacesChooseDialogFragment");
            faceChooserDialog.setListener(faceChooserCallback);
        } else { // 开始显示
            // A new dialog is also created in a posted runnable, since it needs faceRects, which
            // depend on the view's measured size.
            glSurfaceView.post(this::createFaceChooser);
        }
    }

    /**
     * Order matters: the rectangles must exist before newInstance receives them.
     */
    private void createFaceChooser() {
        computeFaceRects();
        faceChooserDialog = FaceChooseDialog.newInstance(faceRects);
        faceChooserDialog.setListener(faceChooserCallback);
        faceChooserDialog.show(getSupportFragmentManager(), "MultiFacesChooseDialogFragment");
    }

    /**
     * 将检测到的人脸框映射到预览视图坐标
     */
    /*package*/ final void computeFaceRects() {
        // Runs only while the list is empty, so after the first call the rectangles, contentWidth
        // and contentHeight stay fixed; with one face nothing is computed.
        if (faceRects == null || faceRects.isEmpty()) {
            Matrix matrix = new Matrix();
            if (faceData.getFaceCount() > 1) {
                // Fits the detection image inside the view keeping its aspect ratio. Example:
                // detection size 1000x500 in a 1080x1920 view gives scale 1.08, content 1080x540,
                // and a vertical offset of (1920-540)/2 = 690.
                float scale = glSurfaceView.getWidth() * 1.0f / faceData.getDetectWidth();
                if (faceData.getDetectHeight() * scale < glSurfaceView.getHeight()) {
                    contentWidth = glSurfaceView.getWidth();
                    contentHeight = faceData.getDetectHeight() * scale;
                    float offsetY = (glSurfaceView.getHeight() - contentHeight) / 2.0f;
                    matrix.setScale(scale, scale);
                    matrix.postTranslate(0.0f, offsetY);
                } else {
                    // Otherwise the height fills the view. Example: detection size 720x1280 in
                    // 1080x1920 gives 1280*1.5 = 1920, not less than 1920, so heightScale 1.5,
                    // content 1080 wide and offset 0.
                    float heightScale = glSurfaceView.getHeight() * 1.0f / faceData.getDetectHeight();
                    contentWidth = faceData.getDetectWidth() * heightScale;
                    contentHeight = glSurfaceView.getHeight();
                    float offsetX = (glSurfaceView.getWidth() - contentWidth) / 2.0f;
                    matrix.setScale(heightScale, heightScale);
                    matrix.postTranslate(offsetX, 0.0f);
                }
                List<Rect> rects = FaceInfoManager.getInstance().getFaceRectList();
                if (rects != null) {
                    for (Rect rect : rects) {
                        RectF faceRect = new RectF(rect.left * 1.0f, rect.top * 1.0f, rect.right * 1.0f, rect.bottom * 1.0f);
                        // Each detected face box is scaled and shifted by the matrix from
                        // detection pixels into view pixels, matching how the image is drawn.
                        matrix.mapRect(faceRect);
                        faceRects.add(faceRect);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the four buttons wired in initViews by view id.
        int id = view.getId();
        if (id == R.id.btn_help) {
            showHelp();
        } else if (id == R.id.btn_ok) {
            onConfirm();
        } else if (id == R.id.btn_cancel) {
            exitPage();
            EventLogger.onEvent(AnalyticsConfig.REMOLD_CANCEL);
        } else if (id == R.id.btn_choose_face) {
            // Ignored for a single face. Otherwise the bar is disabled and the preview animates
            // back to scale 1 with no offset; animationListener then reopens the chooser.
            if (!singleFace) {
                EventLogger.logEvent(AnalyticsConfig.CHOOSE_FACE, "分类", "面部重塑");
                // 开始进入选人脸
                intensitySeekBar.setEnabled(false);
                chooseFaceButton.setVisibility(View.GONE);
                glSurfaceView.animateChange(0f, 0f, 1f, animationListener, true);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initViews looks up views, and initViews runs before loadBitmap
        // uses them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.meitu_reshape__activity_remold);
        initViews();
        loadBitmap();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore the bar is put at 100, the position for a parameter value of 0.
        if (intensitySeekBar != null) {
            intensitySeekBar.setProgress(100);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like the cancel button: the event is logged and the screen exits without
        // saving.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventLogger.onEvent(AnalyticsConfig.REMOLD_CANCEL);
            exitPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GL resources are released only when the activity is really finishing, not on every
        // pause.
        if (isFinishing() && glSurfaceView != null) {
            glSurfaceView.releaseGL();
        }
        // The shared thumbnail and face index are reset on every pause, so a later loadBitmap with
        // no thumbnail takes the fallback path.
        ImageProcessCache.thumbnail = null;
        FaceInfoManager.getInstance().setFaceIndex(0);

    }


    /**
     * 跳到帮助
     */
    private void showHelp() {
        HelpLauncher.openHelp(this, 1703);
    }


    /**
     * Logs a save event, then one event per face listing every adjustment as a signed percentage,
     * using the same conversions, inverts and 0.8 divisor as the seek bar.
     */
    private void reportRemoldData() {
        ModuleLauncher.reportAppsFlyerEvent(this, "mr_remodelyes");
        //美型保存上报
        EventLogger.onEvent(AnalyticsConfig.REMOLD_SAVE);
        if (faceStates != null) {
            for (FaceTuneParams faceState : faceStates) {
                MTTuneEffectParam param = faceState.param;
                if (param == null) {
                    // The loop stops at the first face whose parameter object is null, so no face
                    // after it is reported.
                    break;
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    float[] faceParam = param.faceParam;
                    params.put("脸型-下巴", String.valueOf(FaceTuneParams.toPercent(faceParam[FaceTuneParams.FACE_PARTS[0]] / 0.8f)));
                    params.put("脸型-脸宽", String.valueOf(FaceTuneParams.toPercent(faceParam[MTTuneEffectParam.FaceWidth])));

                    float[] eyeParam = param.eyeParam;
                    params.put("眼睛-大小", String.valueOf(FaceTuneParams.toPercent(eyeParam[MTTuneEffectParam.EyeSize])));
                    params.put("眼睛-眼高", String.valueOf(FaceTuneParams.toPercent(eyeParam[MTTuneEffectParam.EyeHeight])));
                    params.put("眼睛-眼距", String.valueOf(FaceTuneParams.toPercent(eyeParam[MTTuneEffectParam.EyeDistance])));
                    params.put("眼睛-倾斜", String.valueOf(FaceTuneParams.toInvertedPercent(eyeParam[MTTuneEffectParam.EyeTilt])));

                    float[] noseParam = param.noseParam;
                    params.put("鼻子-大小", String.valueOf(FaceTuneParams.toPercent(noseParam[MTTuneEffectParam.NoseSize])));
                    params.put("鼻子-提升", String.valueOf(FaceTuneParams.toPercent(noseParam[MTTuneEffectParam.NoseUpDown])));
                    params.put("鼻子-鼻翼", String.valueOf(FaceTuneParams.toPercent(noseParam[MTTuneEffectParam.NoseWingWidth])));
                    params.put("鼻子-鼻梁", String.valueOf(FaceTuneParams.toPercent(noseParam[MTTuneEffectParam.NoseBridgeWidth])));
                    params.put("鼻子-鼻尖", String.valueOf(FaceTuneParams.toPercent(noseParam[MTTuneEffectParam.NoseHeadSize])));

                    float[] mouthParam = param.mouthParam;
                    params.put("嘴唇-大小", String.valueOf(FaceTuneParams.toInvertedPercent(mouthParam[MTTuneEffectParam.MouthSize])));
                    params.put("嘴唇-高度", String.valueOf(FaceTuneParams.toPercent(mouthParam[MTTuneEffectParam.MouthHeight])));

                    EventLogger.logEventWithParams(AnalyticsConfig.REMOLD_SAVE_PARAMS, params);
                }
            }
        }
    }


    private void onConfirm() {
        reportRemoldData();
        // Faces with any adjustment go through the save dialog; otherwise the screen just closes.
        if (hasModifiedFace()) {
            new RemoldSaveDialog(this, this, false).show2();
        } else {
            exitPage();
        }
    }

    private void exitPage() {
        // Returns early if an exit or save is already under way; setting isExiting before finish
        // makes a second back press or cancel a no-op.
        if (isFinishPending() || isExiting) {
            return;
        }

        isExiting = true;

        finish();
    }


    /**
     * Runs the final apply: it appends a remold step to a clone of the caller's procedure and
     * returns that step's id as the activity result.
     */
    private static class ApplyEffectTask extends SafeAsyncTask {
        final boolean isApply;
        ApplyEffectTask(Activity activity, boolean isApply) {
            super(activity);
            this.isApply = isApply;
        }

        @Override
        protected void doWork() {
            // The host can be null if the activity is gone, in which case nothing is done;
            // isProcessing makes isFinishPending block exits while the work runs.
            ActivityRemold self = (ActivityRemold) getHost();
            if (self != null) {
                self.isProcessing = true;
                MTTuneEffectParam[] faceTuneEffectParams = self.faceEffectParams;
                // In single-face mode faceEffectParams was never allocated, so the array is built
                // from each face state's current parameters.
                if (faceTuneEffectParams == null) {
                    int faceCount = self.faceStates.size();
                    faceTuneEffectParams = new MTTuneEffectParam[faceCount];
                    for (int i = 0; i < faceCount; i++) {
                        faceTuneEffectParams[i] = self.faceStates.get(i).getParam();
                    }
                }
                MTTuneEffect mtTuneEffect = new MTTuneEffect(null);
                // A separate effect instance, created without a view, is given to the command
                // along with all face parameters and the face data; it is released once the result
                // is set.
                ImageProcessRemoldCommand remoldCommand = new ImageProcessRemoldCommand(mtTuneEffect, faceTuneEffectParams, self.faceData);
                ImageProcessProcedure procedure = (ImageProcessProcedure) self.getIntent().getSerializableExtra(Beauty.Constants.EXTRA_PROCEDURE);
                // The step is appended to the clone, and the procedure object taken from the
                // intent is not changed by nextStep here.
                ImageProcessProcedure proc = procedure.clone();
                proc.nextStep(remoldCommand);
                // The cache holds only a weak reference, so the calling screen must look up the id
                // while the procedure is still reachable.
                ImageProcessCache.procedureCache.put(proc.getId(), new WeakReference<>(proc));
                Intent data = new Intent();
                final String resultKey = ModuleEntryConstants.EXTRA_RETURN_PROCEDURE_ID;
                data.putExtra(resultKey, proc.getId());
                // The result carries only the new procedure's id; isExiting is then set so
                // exitPage cannot finish the activity a second time.
                self.setResult(RESULT_OK, data);
                mtTuneEffect.release();
                self.isExiting = true;
                self.finish();
            }
        }

    }

    /**
     * False when there are no face states; otherwise true as soon as any face reports an
     * adjustment.
     */
    private boolean hasModifiedFace() {
        if (faceStates == null) {
            return false;
        }
        for (FaceTuneParams state : faceStates) {
            if (state.hasAnyProcess()) {
                return true;
            }
        }
        return false;
    }

}
