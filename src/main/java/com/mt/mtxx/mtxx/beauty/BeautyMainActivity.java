/*
 * Owns one image process procedure for the picture and keeps it registered in ImageProcessCache
 * under its id while the activity lives, so editors and the save screen can find it by that id.
 * onCreate loads the file into a cache index and starts the procedure from it, or restores the
 * procedure from saved state. Each editor button sets the shared thumbnail and faces, then starts
 * its editor for a result. onActivityResult clears the thumbnail and redraws the picture, and
 * onDestroy unregisters and destroys the procedure.
 */
package com.mt.mtxx.mtxx.beauty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.mt.mtxx.config.DisplayConfig;
import com.mt.mtxx.mtxx.share.SaveAndShareActivity;
import com.mt.mtxx.util.ImageHolder;
import com.renvozo.MTActivity;
import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.meitupic.modularbeautify.FaceInfoManager;
import com.renvozo.meitupic.modularbeautify.R;
import com.renvozo.mtxx.AppConstants;

import java.lang.ref.WeakReference;

/**
 * The beauty hub: shows the picked picture and finds its faces, opens a beauty editor on it, keeps
 * what the editor returns, and saves the result through the save and share screen. The editors get
 * the hub's procedure as their source (extra_process_source_procedure_id), its picture as
 * ImageProcessCache.thumbnail, its faces through FaceInfoManager, and hand their result back to it.
 */
public class BeautyMainActivity extends MTActivity implements View.OnClickListener {
    /**
     * Carries the picture path from the start methods to onCreate.
     */
    private static final String EXTRA_IMAGE_PATH = "extra_beauty_main_image_path";
    /**
     * Separate request codes keep editor results apart from the save screen's; onActivityResult
     * acts only on REQUEST_EDITOR.
     */
    private static final int REQUEST_EDITOR = 1;
    private static final int REQUEST_SAVE = 2;
    /** The hub's buttons and the editors they open. */
    private static final int[] EDITOR_BUTTONS = {R.id.beauty_main_slim, R.id.beauty_main_zoom_eyes,
            R.id.beauty_main_bright_eyes, R.id.beauty_main_black_eyes, R.id.beauty_main_wrinkle, R.id.beauty_main_acne,
            R.id.beauty_main_skin_color, R.id.beauty_main_one_tap, R.id.beauty_main_highlight, R.id.beauty_main_taller,
            R.id.beauty_main_smoothing, R.id.beauty_main_reshape, R.id.beauty_main_makeup};
    /**
     * Editor names below are relative to this package and joined by plain concatenation, so an
     * entry like buffing.ActivityBuffing names a class in a subpackage.
     */
    private static final String EDITOR_PACKAGE = "com.renvozo.meitupic.modularbeautify.";
    /**
     * Must keep the same order and length as EDITOR_BUTTONS, because button i opens EDITORS[i];
     * for example the sixth button, beauty_main_acne, opens QuDouQuBanActivity.
     */
    private static final String[] EDITORS = {"SlimFaceActivity", "ZoomEyesActivity",
            "BrightEyesActivity", "RemoveBlackEyesActivity", "RemoveWrinkleActivity", "QuDouQuBanActivity",
            "ActivitySkinColorAdjust", "SmartBeautifyActivity", "HighlightPenActivity", "ActivityHeighten",
            "buffing.ActivityBuffing", "remold.ActivityRemold", "makeup.MakeUpActivity"};

    /**
     * Built in onCreate before the load check that may finish the activity, so onDestroy still
     * releases it in that case.
     */
    ImageProcessProcedure procedure;
    private ImageView pictureView;

    public static boolean startBeautyMainActivity(Activity activity, String imagePath, boolean onlyOnlineMaterial) {
        Intent intent = new Intent(activity, BeautyMainActivity.class);
        // A null path falls back to DisplayConfig.imagePath.
        intent.putExtra(EXTRA_IMAGE_PATH, imagePath != null ? imagePath : DisplayConfig.imagePath);
        activity.startActivity(intent);
        return true;
    }

    /** From the album: the picture path was stored in DisplayConfig before the call. */
    public static boolean startBeautyMainActivity(Context context, Intent albumResult, String takePhotoKey,
                                                  boolean isAlbumCamera, boolean takePhoto) {
        Intent intent = new Intent(context, BeautyMainActivity.class);
        intent.putExtra(EXTRA_IMAGE_PATH, DisplayConfig.imagePath);
        // Starting from a non-activity context needs NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** From the embellish hub, with the picture being edited there. */
    public static boolean startBeautyMainActivityFromIMGMainActivity(Activity activity, String imagePath, boolean needEffect,
                                                                     String from, boolean newTask, boolean onlyOnlineMaterial,
                                                                     Intent intent, boolean popSubLevels) {
        return startBeautyMainActivity(activity, imagePath, onlyOnlineMaterial);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beauty_main_activity);
        pictureView = (ImageView) findViewById(R.id.beauty_main_picture);
        for (int id : EDITOR_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.beauty_main_save).setOnClickListener(this);
        findViewById(R.id.beauty_main_back).setOnClickListener(this);

        // The face-detect flag is set here; shareFaces later reads the face count and face data
        // from this procedure's pipeline.
        procedure = new ImageProcessProcedure("美容", AppConstants.BEAUTY_MODULE, ImageProcessProcedure.FLAG_DETECT_FACE, 0, false);
        if (savedInstanceState != null) {
            // After the process is recreated, the procedure comes back from the bundle written in
            // onSaveInstanceState, so the file is not read again.
            procedure.restoreInstanceState(savedInstanceState);
        } else {
            NativeBitmap picture = MteImageLoader.loadImageFromFileToNativeBitmap(
                    getIntent().getStringExtra(EXTRA_IMAGE_PATH), DisplayConfig.maxSaveWidth, true, false);
            if (BitmapUtils.isValid(picture)) {
                // The loaded picture is first written to a fresh cache path for this module, and
                // the procedure starts from that cache index rather than from the bitmap in
                // memory.
                CacheIndex source = CacheIndex.fromPath(CacheIndex.createCachePath(AppConstants.BEAUTY_MODULE));
                source.save(picture, null);
                procedure.startFromCacheIndex(source);
            }
        }
        // One check covers both ways in: a load that failed and a restore that brought back no
        // image.
        if (!BitmapUtils.isValid(procedure.getProcessedImage())) {
            Toast.makeText(this, R.string.cant_load_pic, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Registered only after the check, so a procedure that failed to load is never published;
        // the weak reference lets the cache point at it without keeping it alive.
        ImageProcessCache.procedureCache.put(procedure.getId(), new WeakReference<>(procedure));
        showPicture();
    }

    /** Shows the picture and hands it to the editors that read it from ImageHolder. */
    private void showPicture() {
        // Reads the procedure's current output each time, so after an editor returns this shows
        // the new result.
        ImageHolder.currentImage = procedure.getProcessedImage().getImage();
        pictureView.setImageBitmap(ImageHolder.currentImage);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.beauty_main_save) {
            // The save screen looks the procedure up by this id in ImageProcessCache, which works
            // while this activity is alive and the procedure is registered.
            Intent data = new Intent().putExtra("extra_process_source_procedure_id", procedure.getId());
            SaveAndShareActivity.startSaveAndShareActivityForResult(this, data, REQUEST_SAVE);
        } else if (id == R.id.beauty_main_back) {
            finish();
        } else {
            // A linear scan maps the clicked id to its editor by index; ids not in the list are
            // ignored.
            for (int i = 0; i < EDITOR_BUTTONS.length; i++) {
                if (EDITOR_BUTTONS[i] == id) {
                    // Faces and the thumbnail are set before startActivityForResult so they are in
                    // place when the editor opens.
                    shareFaces();
                    ImageProcessCache.thumbnail = procedure.getProcessedImage().getImage();
                    Intent intent = new Intent().setClassName(this, EDITOR_PACKAGE + EDITORS[i]);
                    intent.putExtra("extra_process_source_procedure_id", procedure.getId());
                    startActivityForResult(intent, REQUEST_EDITOR);
                }
            }
        }
    }

    /**
     * The face editors' auto modes read the faces of the picture they open on from FaceInfoManager;
     * with no face there, the editors look for faces themselves and say when they find none.
     */
    private void shareFaces() {
        // The face image size recorded is that of the processed image, the same bitmap handed out
        // as the thumbnail.
        NativeBitmap picture = procedure.getProcessedImage();
        FaceInfoManager faces = FaceInfoManager.getInstance();
        // Cleared first so faces from an earlier picture never carry over when this picture has
        // none.
        faces.release();
        if (procedure.mProcessPipeline.getFaceCount() > 0) {
            faces.setFaceData(procedure.mProcessPipeline.getFaceData());
        }
        faces.setImageSize(picture.getWidth(), picture.getHeight());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picture handed to the editor is not left for other screens (smoothing, taller and
        // makeup do not clear it), which read it as theirs.
        ImageProcessCache.thumbnail = null;
        if (requestCode == REQUEST_EDITOR && resultCode == RESULT_OK) {
            // An editor that ran on this procedure has already handed its result to it; one that
            // lost its source returns the result as a cache index.
            CacheIndex result = data != null ? (CacheIndex) data.getParcelableExtra("extra_cache_path_as_process_result") : null;
            if (result != null) {
                // The returned bitmap is applied to this procedure, so later editors and the save
                // screen see it.
                procedure.accept(result.getBitmap());
            }
            showPicture();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreInstanceState in onCreate.
        procedure.saveInstanceState(outState);
    }

    @Override
    public boolean isAutoCloseActivity() {
        // Keeps this screen out of the auto-close group.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (procedure != null) {
            // Removed before destroy so the cache never points at a torn-down procedure.
            ImageProcessCache.procedureCache.remove(procedure.getId());
            // isFinishing is false when the activity is only being recreated, as on rotation, and
            // passing it lets the procedure tell that case from a final exit.
            procedure.destroy(isFinishing());
        }
    }
}
