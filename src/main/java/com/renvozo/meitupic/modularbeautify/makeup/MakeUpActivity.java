/*
 * Loads the caller's picture, runs face detection, then builds a MakeupEngine on the faces it
 * finds and lets the material fragment, the part tabs and the intensity slider drive it. Helper
 * classes in the package read and write its private state through the static accessors. The
 * processing flag is raised while detection or engine work runs, and the ok, cancel and back
 * actions are ignored until it clears; saving blocks them for the rest of the screen's life.
 * Intensities are remembered per part and per material index, so picking a material again restores
 * its value. releaseResources nulls the engine after releasing it, so later calls do nothing.
 */
package com.renvozo.meitupic.modularbeautify.makeup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.image_process.types.ImageState;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.bitmapUtil.FaceBitmapProcessor;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.framework.activity.MTFragmentActivity;
import com.renvozo.meitupic.materialcenter.core.entities.MakeupEntity;
import com.renvozo.meitupic.modularbeautify.FaceInfoManager;
import com.renvozo.meitupic.modularbeautify.R;
import com.renvozo.mtxx.AppConstants;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makeup editor: lipstick, eyebrows and eye makeup from the material list, each part with its own
 * intensity, on the faces found in the picture. Without a face the screen closes again
 * (MakeUpFaceListener). The result goes back to the caller like the other editors: into the source
 * procedure, or as a cache index when there is none.
 */
public class MakeUpActivity extends MTFragmentActivity implements View.OnClickListener, MakeUpListener,
        MakeupMaterialFragment.MakeupListener, RadioGroup.OnCheckedChangeListener {
    /** Engine part types of the three tabs. */
    private static final int PART_MOUTH = 2;
    private static final int PART_EYEBROW = 4;
    private static final int PART_EYES = 5;

    /** The unmade-up picture as the engine shows it, for the compare button. */
    Bitmap originalBitmap;
    private NativeBitmap sourceImage;
    private Bitmap resultBitmap;
    private FaceData faceData;
    private MakeupEngine makeupEngine;
    private MultiFaceView multiFaceView;
    private TextView intensityText;
    private SeekBar intensitySeekBar;
    private int checkedPartId = R.id.rbtn_beauty_mouth;
    /** Per part type, the intensity chosen for each material index. */
    private final Map<Integer, List<Integer>> partAlphas = new HashMap<>();
    /**
     * Index of the chosen material in the list; 0 is the no-makeup entry, which also disables the
     * slider.
     */
    private int selectedIndex;
    /**
     * Volatile, so a write made on one thread is seen by the checks in onClick and onKeyDown; it
     * is true from onCreate until MakeUpFaceListener reports.
     */
    private volatile boolean processing;
    /**
     * Set once saving starts and never cleared, because the screen finishes afterwards.
     */
    private boolean saving;
    private final Handler handler = new MakeUpHandler(this);

    /**
     * These accessors do no checks; for example the engine is null before initMakeup and after
     * releaseResources.
     */
    static MakeupEngine getMakeupEngine(MakeUpActivity activity) {
        return activity.makeupEngine;
    }

    static void setProcessing(MakeUpActivity activity, boolean processing) {
        activity.processing = processing;
    }

    static int getCheckedPartId(MakeUpActivity activity) {
        return activity.checkedPartId;
    }

    static TextView getIntensityTextView(MakeUpActivity activity) {
        return activity.intensityText;
    }

    static MultiFaceView getMultiFaceView(MakeUpActivity activity) {
        return activity.multiFaceView;
    }

    static Bitmap getResultBitmap(MakeUpActivity activity) {
        return activity.resultBitmap;
    }

    static void setResultBitmap(MakeUpActivity activity, Bitmap bitmap) {
        activity.resultBitmap = bitmap;
    }

    static FaceData getFaceData(MakeUpActivity activity) {
        return activity.faceData;
    }

    static void setFaceData(MakeUpActivity activity, FaceData faceData) {
        activity.faceData = faceData;
    }

    static Map<Integer, List<Integer>> getPartAlphas(MakeUpActivity activity) {
        return activity.partAlphas;
    }

    /**
     * The part type of the checked tab is also the key into partAlphas.
     */
    static int getCurrentPart(MakeUpActivity activity) {
        return partOf(activity.checkedPartId);
    }

    static int getSelectedIndex(MakeUpActivity activity) {
        return activity.selectedIndex;
    }

    /**
     * Any id other than the eyebrow and eyes tabs maps to the mouth part; for example
     * rbtn_beauty_eyes gives 5, and rbtn_beauty_mouth or an unknown id gives 2.
     */
    private static int partOf(int checkedId) {
        return checkedId == R.id.rbtn_beauty_eyebrow ? PART_EYEBROW : checkedId == R.id.rbtn_beauty_eyes ? PART_EYES : PART_MOUTH;
    }

    /** A face was found: the engine takes the picture and the faces, and the materials show. */
    static void initMakeup(MakeUpActivity activity) {
        // The face data and the picture size are given to FaceInfoManager before the landmarks are
        // cached, so the cache is built from these faces.
        FaceInfoManager.getInstance().setFaceDataWithSize(activity.faceData, activity.sourceImage.getWidth(), activity.sourceImage.getHeight());
        FaceInfoManager.getInstance().cacheAllLandmarks();
        activity.makeupEngine = new MakeupEngine();
        // Mouth is set first because it matches the default checked tab, rbtn_beauty_mouth.
        activity.makeupEngine.setPartType(PART_MOUTH);
        // The screen width is clamped to at least 1, so the engine never gets a zero or negative
        // width.
        activity.makeupEngine.loadImage(activity.sourceImage, Math.max(DensityUtils.getScreenWidth(), 1), activity.faceData);
        activity.makeupEngine.setFacePoints(activity.faceData);
        MakeupMaterialFragment fragment = new MakeupMaterialFragment();
        fragment.setListener(activity);
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved, which can happen because this runs from a posted detection callback.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.makeup_material_container, fragment).commitAllowingStateLoss();
        // The bottom controls stay hidden until the engine and the material list exist.
        activity.findViewById(R.id.makeup_bottom_layout).setVisibility(View.VISIBLE);
    }

    static void releaseResources(MakeUpActivity activity) {
        // Called from both exit dialogs, from saveResult and from onDestroy; because the engine is
        // nulled, every call after the first does nothing.
        if (activity.makeupEngine != null) {
            activity.makeupEngine.release();
            activity.makeupEngine = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meitu_makeup__activity_makeup);
        multiFaceView = (MultiFaceView) findViewById(R.id.makeup_multi_face_view);
        intensityText = (TextView) findViewById(R.id.makeup_intensity_text);
        intensitySeekBar = (SeekBar) findViewById(R.id.seekbar_intensity);
        intensitySeekBar.setOnSeekBarChangeListener(new IntensitySeekBarListener(this));
        ((RadioGroup) findViewById(R.id.makeup_part_group)).setOnCheckedChangeListener(this);
        findViewById(R.id.pic_contrast).setOnTouchListener(new MakeUpTouchListener(this));
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        sourceImage = loadSourceImage();
        // Without a picture there is nothing to edit, so the screen shows a toast and finishes
        // before face detection is started.
        if (sourceImage == null) {
            ToastUtil.show(BaseApplication.getApplication(), getString(R.string.beauty_unable_to_load_the_image_and_reload_app));
            finish();
            return;
        }
        multiFaceView.setBitmap(sourceImage.getImage(), true);
        // Processing stays true until MakeUpFaceListener clears it, so ok, cancel and back are
        // blocked during detection.
        setProcessing(this, true);
        FaceBitmapProcessor.getInstance().detectFaces(sourceImage, new MakeUpFaceListener(this));
    }

    /** The caller's picture: its live procedure's processed image, else the cached original. */
    private NativeBitmap loadSourceImage() {
        // The procedure is held weakly, so it can be gone even while its id is still in the cache.
        String procedureId = getIntent().getStringExtra("extra_process_source_procedure_id");
        WeakReference<ImageProcessProcedure> ref = ImageProcessCache.procedureCache.get(procedureId);
        if (ref != null && ref.get() != null) {
            return ref.get().mProcessPipeline.processed();
        }
        // The stale entry is dropped before falling back to the cached original path; with neither
        // source the method returns null.
        ImageProcessCache.procedureCache.remove(procedureId);
        String path = getIntent().getStringExtra("extra_cache_path_as_original");
        return path != null ? CacheIndex.fromPath(path).getBitmap() : null;
    }

    @Override
    public boolean isAutoCloseActivity() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Ok and cancel do nothing while detection, rendering or saving is under way.
        if (processing || saving) {
            return;
        }
        if (v.getId() == R.id.btn_ok) {
            saveResult();
        } else if (v.getId() == R.id.btn_cancel) {
            new MakeUpCancelDialog(this, this, false).show2();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed, even while busy, so the system never closes the screen
            // directly; the exit dialog opens only when the screen is idle.
            if (!processing && !saving) {
                new MakeUpBackKeyDialog(this, this, false).show2();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveResult() {
        // Blocks any further click or back press while the save dialog works.
        saving = true;
        new BaseDialog(this, false) {
            @Override
            public void execute2() {
                try {
                    // The full-size result is read from the engine, unlike the preview image read
                    // in showResult; with no engine nothing is delivered.
                    Bitmap full = makeupEngine != null ? makeupEngine.getFullResultImage() : null;
                    if (full != null) {
                        deliverResult(NativeBitmap.createBitmap(full));
                    }
                } finally {
                    // The finally block closes the screen on every path, even when the engine is
                    // missing or rendering throws; the engine is released last, after the full
                    // image has been read.
                    dismiss();
                    prepareExit();
                    finish();
                    releaseResources(MakeUpActivity.this);
                }
            }
        }.show2();
    }

    private void deliverResult(NativeBitmap result) {
        // Mirrors loadSourceImage: a live source procedure takes the result; otherwise, if the
        // picture came from a cache path, the result is cached under a fixed name and its index is
        // returned. With neither source no result is set, so the caller gets Android's default
        // canceled result.
        String procedureId = getIntent().getStringExtra("extra_process_source_procedure_id");
        WeakReference<ImageProcessProcedure> ref = ImageProcessCache.procedureCache.get(procedureId);
        if (ref != null && ref.get() != null) {
            ref.get().accept(result);
            setResult(RESULT_OK);
        } else if (getIntent().getStringExtra("extra_cache_path_as_original") != null) {
            CacheIndex cacheIndex = CacheIndex.createDelegated(AppConstants.CACHE_PATH + File.separator
                    + "美容-美妆" + "_" + ImageState.PROCESSED.name());
            cacheIndex.cacheBitmap(result);
            setResult(RESULT_OK, new Intent().putExtra("extra_cache_path_as_process_result", cacheIndex));
        }
    }

    /** Before leaving: the shared face state goes back to the first face. */
    void prepareExit() {
        FaceInfoManager.getInstance().setFaceIndex(0);
    }

    /** Shows the intensity kept for the current part and material. */
    void refreshView() {
        List<Integer> alphas = partAlphas.get(getCurrentPart(this));
        // Example: selectedIndex 3 with a stored list of size 2 finds no value, so the slider
        // shows 70; a stored null also gives 70.
        Integer alpha = alphas != null && selectedIndex < alphas.size() ? alphas.get(selectedIndex) : null;
        intensitySeekBar.setProgress(alpha != null ? alpha : 70);
        // Index 0 is the no-makeup entry, so there is no intensity to adjust.
        intensitySeekBar.setEnabled(selectedIndex > 0);
    }

    /** The engine made a new result: show it. */
    private void showResult() {
        if (makeupEngine != null) {
            // Only the preview result is read here; the view update is left to the handler.
            resultBitmap = makeupEngine.getResultImage();
        }
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the tab id changes; getCurrentPart derives the part from it, so partAlphas lookups
        // follow the new tab at once.
        checkedPartId = checkedId;
        handler.sendEmptyMessage(0);
        handler.sendEmptyMessage(2);
    }

    // ---- the material list ----

    @Override
    public void onSubCategorySelected(int selectedPosition, long subCategoryId) {
        // Only the index is stored; the engine is not touched until a material is applied.
        selectedIndex = selectedPosition;
    }

    @Override
    public void onMakeupSelected(MakeupEntity entity, int materialIndex) {
        // Material callbacks that arrive before initMakeup or after the engine is released are
        // ignored.
        if (makeupEngine == null) {
            return;
        }
        selectedIndex = materialIndex;
        setProcessing(this, true);
        int alpha = makeupEngine.applyMakeup((int) entity.getMaterialId(), entity.getContentDir(), entity.getContentDir());
        List<Integer> alphas = partAlphas.get(getCurrentPart(this));
        if (alphas == null) {
            alphas = new ArrayList<>();
            partAlphas.put(getCurrentPart(this), alphas);
        }
        // The list is padded with nulls until the index exists; for example index 3 on an empty
        // list gives four nulls, and slot 3 is then filled.
        while (alphas.size() <= materialIndex) {
            alphas.add(null);
        }
        // The alpha returned by applyMakeup is stored only when the slot is empty, so a value the
        // user set earlier with the slider wins when the material is picked again.
        if (alphas.get(materialIndex) == null) {
            alphas.set(materialIndex, alpha);
        }
        // Whichever value is stored is pushed before updateEffect renders.
        makeupEngine.setPartAlpha(alphas.get(materialIndex));
        makeupEngine.updateEffect();
        showResult();
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onColorPicked(float[] color) {
        if (makeupEngine != null) {
            makeupEngine.setPartColor(color);
            makeupEngine.updateEffect();
            showResult();
        }
    }

    @Override
    public void onNoneSelected() {
        if (makeupEngine != null) {
            // Index 0 marks no makeup, so the refresh that follows disables the slider.
            selectedIndex = 0;
            makeupEngine.clearMakeup();
            makeupEngine.updateEffect();
            showResult();
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onRefreshComplete() {
        handler.sendEmptyMessage(2);
    }

    // ---- the face point adjust screen ----

    @Override
    public void onMakeupBegin() {
        // These begin and end callbacks raise and clear the same flag that guards ok, cancel and
        // back.
        setProcessing(this, true);
    }

    @Override
    public void onMakeupEnd() {
        setProcessing(this, false);
    }

    @Override
    public void onCreateEnd() {
        refreshView();
    }

    @Override
    public void onApplyBegin() {
        setProcessing(this, true);
    }

    @Override
    public void onApplyEnd() {
        setProcessing(this, false);
    }

    @Override
    public void applyToPreview(int faceIndex) {
        if (makeupEngine != null) {
            // The chosen face index goes to the engine's part index, then the face points are
            // reread from FaceInfoManager.
            makeupEngine.setPartIndex(faceIndex);
            makeupEngine.setFacePoints(FaceInfoManager.getInstance().getFaceData());
        }
    }

    @Override
    public void onAdjustFinished(boolean hasChanged) {
        // The adjust fragment is popped at once, before any redraw; without a change there is
        // nothing new to show.
        getSupportFragmentManager().popBackStackImmediate();
        if (hasChanged) {
            showResult();
        }
    }

    @Override
    public void updatePreview(long time) {
        if (makeupEngine != null) {
            makeupEngine.updateEffect();
            showResult();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing here covers exits that skip the dialogs and saveResult; after an earlier
        // release the call does nothing.
        releaseResources(this);
    }
}
