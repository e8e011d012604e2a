/*
 * Runs the embellish hub around one ImageProcessProcedure. onCreate loads the picked picture into
 * a new cache entry and starts the procedure from it, or restores the procedure after a
 * recreation. The procedure is registered in ImageProcessCache under its id, and every editor and
 * the save screen get that id. When an editor returns, the hub takes any cache-index result into
 * the procedure and republishes both bitmaps through DisplayConfig. An editor intent passed in
 * EXTRA_EDITOR_INTENT is started once, after a fresh creation. onDestroy unregisters and destroys
 * the procedure.
 */
package com.renvozo.mtxx.img;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mt.mtxx.config.DisplayConfig;
import com.mt.mtxx.mtxx.share.SaveAndShareActivity;
import com.renvozo.MTActivity;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.mtxx.AppConstants;
import com.renvozo.mtxx.MTXXFunction;
import com.renvozo.mtxx.R;

import java.lang.ref.WeakReference;

/**
 * The embellish hub: shows the picked picture, opens an editor on it, keeps what the editor
 * returns, and saves the result through the save and share screen. The editors get the hub's
 * procedure as their source (extra_process_source_procedure_id) and hand their result back to it.
 */
public class IMGMainActivity extends MTActivity implements View.OnClickListener {
    /**
     * Path of the picture to load when there is no saved state.
     */
    private static final String EXTRA_IMAGE_PATH = "extra_img_main_image_path";
    private static final int REQUEST_EDITOR = 1;
    private static final int REQUEST_SAVE = 2;
    /** The hub's buttons and the editors they open. */
    private static final int[] EDITOR_BUTTONS = {R.id.img_main_filter, R.id.img_main_frame, R.id.img_main_sticker,
            R.id.img_main_text, R.id.img_main_mosaic, R.id.img_main_magic_pen, R.id.img_main_edit,
            R.id.img_main_blur, R.id.img_main_enhance, R.id.img_main_remover, R.id.img_main_auto};
    /**
     * EDITORS holds class names relative to this package, in the same order as EDITOR_BUTTONS: the
     * button at index i opens EDITOR_PACKAGE + EDITORS[i]. For example, img_main_mosaic at index 4
     * opens pen.IMGMosaicActivity. Both arrays have 11 entries and must stay aligned.
     */
    private static final String EDITOR_PACKAGE = "com.renvozo.meitupic.modularembellish.";
    private static final String[] EDITORS = {"filter.ActivityFilter", "frame.ActivityFrame", "IMGStickerActivity",
            "IMGTextActivity", "pen.IMGMosaicActivity", "pen.IMGMagicPenActivity", "IMGEditActivity",
            "ActivityAroundBlur", "ActivityEnhanceGL", "ActivityRemover", "AutoMeihuaActivity"};

    private ImageProcessProcedure procedure;
    private ImageView pictureView;

    /**
     * From the album: the picture path was stored in DisplayConfig and is passed again as
     * imagePath. The other arguments say how the album produced it and are not needed here.
     */
    public static boolean startIMGMainActivity(Context context, Intent albumResult, String takePhotoKey,
                                               boolean isAlbumCamera, String imagePath, boolean beautify) {
        // "Use" in the material center names the editor to open on the picked picture.
        return startIMGMainActivity(context, imagePath, albumResult == null ? null
                : (Intent) albumResult.getParcelableExtra(MTXXFunction.EXTRA_EDITOR_INTENT));
    }

    /**
     * Opens the hub with no editor to start.
     */
    public static boolean startIMGMainActivity(Context context, String imagePath, boolean beautify) {
        return startIMGMainActivity(context, imagePath, null);
    }

    private static boolean startIMGMainActivity(Context context, String imagePath, Intent editor) {
        Intent intent = new Intent(context, IMGMainActivity.class);
        intent.putExtra(MTXXFunction.EXTRA_EDITOR_INTENT, editor);
        // A null path falls back to DisplayConfig.imagePath; a null editor extra means no editor
        // is started.
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath != null ? imagePath : DisplayConfig.imagePath);
        // Android requires NEW_TASK when an activity is started from a context that is not an
        // Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Always reports success; nothing is checked before returning.
        return true;
    }

    /** From the beauty hub, which keeps the picture being edited in DisplayConfig. */
    public static boolean startIMGMainActivityFromBeautyMainActivity(Activity activity, String imagePath, String editData,
                                                                     boolean newTask, boolean onlyOnlineMaterial,
                                                                     boolean popSubLevels, Intent intent, boolean releaseMask) {
        // Only the path is used; without one, the picture comes from DisplayConfig.imagePath, and
        // no editor is started.
        return startIMGMainActivity(activity, imagePath, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.img_main_activity);
        pictureView = (ImageView) findViewById(R.id.img_main_picture);
        for (int id : EDITOR_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.img_main_save).setOnClickListener(this);
        findViewById(R.id.img_main_back).setOnClickListener(this);

        // The procedure is created before the branch; restoreInstanceState or startFromCacheIndex
        // then gives it its picture.
        procedure = new ImageProcessProcedure("美化", AppConstants.EMBELLISH_MODULE, 0, 0, false);
        if (savedInstanceState != null) {
            // After a recreation the procedure comes back from the saved bundle, so the file is
            // not read again.
            procedure.restoreInstanceState(savedInstanceState);
        } else {
            NativeBitmap picture = MteImageLoader.loadImageFromFileToNativeBitmap(
                    getIntent().getStringExtra(EXTRA_IMAGE_PATH), DisplayConfig.maxSaveWidth, true, false);
            if (BitmapUtils.isValid(picture)) {
                // A fresh cache path is made for each start, and the picture is written there
                // before the procedure starts from it.
                CacheIndex source = CacheIndex.fromPath(CacheIndex.createCachePath(AppConstants.EMBELLISH_MODULE));
                source.save(picture, null);
                procedure.startFromCacheIndex(source);
            }
        }
        // Covers both a failed file load, after which the procedure never started, and a restore
        // that gave no image; the screen closes before anything is registered or shown.
        if (!BitmapUtils.isValid(procedure.getProcessedImage())) {
            Toast.makeText(this, R.string.cant_load_pic, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Registered as a weak reference, so the cache does not keep the procedure alive; this
        // activity holds the strong reference until onDestroy removes the entry.
        ImageProcessCache.procedureCache.put(procedure.getId(), new WeakReference<>(procedure));
        showPicture();
        Intent editor = getIntent().getParcelableExtra(MTXXFunction.EXTRA_EDITOR_INTENT);
        // Only on a fresh creation, so a recreated hub does not reopen the editor; the procedure
        // id is added to the passed intent before it starts.
        if (savedInstanceState == null && editor != null) {
            startActivityForResult(editor.putExtra("extra_process_source_procedure_id", procedure.getId()), REQUEST_EDITOR);
        }
    }

    /** The editors check DisplayConfig for the picture being edited and its original. */
    private void showPicture() {
        // Both bitmaps are republished after every editor return as well as at start.
        DisplayConfig.sourceImage = procedure.getOriginalImage().getImage();
        DisplayConfig.currentImage = procedure.getProcessedImage().getImage();
        pictureView.setImageBitmap(DisplayConfig.currentImage);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_main_save) {
            // The save screen gets the same procedure id as the editors.
            Intent data = new Intent().putExtra("extra_process_source_procedure_id", procedure.getId());
            SaveAndShareActivity.startSaveAndShareActivityForResult(this, data, REQUEST_SAVE);
        } else if (id == R.id.img_main_back) {
            finish();
        } else {
            // Each id appears once in EDITOR_BUTTONS, so at most one editor starts per click even
            // though the loop never breaks.
            for (int i = 0; i < EDITOR_BUTTONS.length; i++) {
                if (EDITOR_BUTTONS[i] == id) {
                    Intent intent = new Intent().setClassName(this, EDITOR_PACKAGE + EDITORS[i]);
                    intent.putExtra("extra_process_source_procedure_id", procedure.getId());
                    startActivityForResult(intent, REQUEST_EDITOR);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor changes nothing here.
        if (requestCode == REQUEST_EDITOR && resultCode == RESULT_OK) {
            // An editor that ran on this procedure has already handed its result to it; one that
            // lost its source returns the result as a cache index.
            CacheIndex result = data != null ? (CacheIndex) data.getParcelableExtra("extra_cache_path_as_process_result") : null;
            // showPicture runs with or without a cache index, so DisplayConfig and the view pick
            // up either kind of result.
            if (result != null) {
                procedure.accept(result.getBitmap());
            }
            showPicture();
        }
    }

    @Override
    public boolean isAutoCloseActivity() {
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the procedure instead of reloading the file.
        procedure.saveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (procedure != null) {
            ImageProcessCache.procedureCache.remove(procedure.getId());
            // isFinishing() is false when the activity is destroyed only to be recreated; onCreate
            // then restores the procedure from the saved state.
            procedure.destroy(isFinishing());
        }
    }
}
