/*
 * On create it finds the picture and writes it as a full-quality JPEG to a new file in the camera
 * folder. It then tells the media scanner, shows the picture with its path and sets the OK result;
 * on any failure it shows a message, cancels and finishes. The share button opens a share dialog
 * on the saved file, and every activity result is passed on to ShareManager.
 */
package com.mt.mtxx.mtxx.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvozo.MTActivity;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.debugpanel.ImageProcessCache;
import com.renvozo.image_process.ImageProcessProcedure;
import com.renvozo.image_process.types.CacheIndex;
import com.renvozo.meitupic.camera.settings.PictureSizeHelper;
import com.renvozo.meitupic.framework.media.BitmapUtils;
import com.renvozo.meitupic.framework.share.ShareDialog2;
import com.renvozo.meitupic.framework.share.ShareManager;
import com.renvozo.mtxx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Saves an edited picture to the gallery and offers it for sharing. The picture comes the way the
 * editors get theirs: a live procedure (extra_process_source_procedure_id) or a cache index path
 * (extra_cache_path_as_original). The result is RESULT_OK with the saved file as data.
 */
public class SaveAndShareActivity extends MTActivity implements View.OnClickListener {
    /**
     * Set only after a successful save; the share dialog opens on this file.
     */
    private String savedPath;
    private ShareDialog2 shareDialog;

    /**
     * A new gallery file for a picture saved by a module (1 beauty, 4 cloud filter, ...); every
     * module saves to the same folder.
     */
    public static String getSavePath(int type) {
        // Joins the camera save folder with a JPEG file name generated on each call.
        return PictureSizeHelper.getCameraSavePath() + BitmapUtils.generateJpgFileName();
    }

    public static boolean startSaveAndShareActivityForResult(Activity activity, Intent data, int requestCode) {
        Intent intent = new Intent(activity, SaveAndShareActivity.class);
        if (data != null) {
            // Copies every extra from data, so the caller chooses which source extras loadPicture
            // will read.
            intent.putExtras(data);
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    private NativeBitmap loadPicture() {
        String procedureId = getIntent().getStringExtra("extra_process_source_procedure_id");
        // A live procedure comes first; the weak reference is empty once the procedure has been
        // collected, and then the cache index path is tried.
        WeakReference<ImageProcessProcedure> ref = procedureId != null ? ImageProcessCache.procedureCache.get(procedureId) : null;
        ImageProcessProcedure procedure = ref != null ? ref.get() : null;
        if (procedure != null) {
            return procedure.getProcessedImage();
        }
        String cachePath = getIntent().getStringExtra("extra_cache_path_as_original");
        // Null when neither source is given, which onCreate handles like a failed save.
        return cachePath != null ? CacheIndex.fromPath(cachePath).getBitmap() : null;
    }

    private static boolean save(Bitmap bitmap, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 on the 0 to 100 scale; compress returns false rather than throwing when
            // encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_and_share);
        findViewById(R.id.save_share_button).setOnClickListener(this);
        findViewById(R.id.save_share_done).setOnClickListener(this);

        NativeBitmap picture = loadPicture();
        Bitmap bitmap = picture != null ? picture.getImage() : null;
        String path = getSavePath(0);
        // A missing picture and a failed write end the same way, with RESULT_CANCELED.
        if (bitmap == null || !save(bitmap, path)) {
            Toast.makeText(this, R.string.save_share_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        savedPath = path;
        // Lets gallery apps see the new file without waiting for a full scan.
        BitmapUtils.notifyMediaScanner(path, getApplicationContext());
        ((ImageView) findViewById(R.id.save_share_image)).setImageBitmap(bitmap);
        ((TextView) findViewById(R.id.save_share_path)).setText(path);
        // Set right away, so the caller gets the saved file even if the user leaves without
        // sharing.
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_share_button) {
            // Uses the share dialog class from the framework share package, not the one in this
            // package.
            shareDialog = ShareDialog2.create(this, false, savedPath, 3, null, null, null, 1, null);
            shareDialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, whatever its request code, to ShareManager.
        ShareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (shareDialog != null) {
            // Releases the dialog's helper before teardown; there is nothing to release when
            // sharing was never opened.
            shareDialog.releaseHelper();
        }
        super.onDestroy();
    }

    @Override
    public boolean isAutoCloseActivity() {
        // Keeps this screen out of the auto-close group.
        return false;
    }
}
