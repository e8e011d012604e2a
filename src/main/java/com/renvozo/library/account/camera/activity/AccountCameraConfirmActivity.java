/*
 * Displays the bitmap held in CaptureCache and waits for one of two buttons. Confirm writes that
 * bitmap as a JPEG to CropPathProvider's camera crop path and sets RESULT_OK. Retake, or a confirm
 * whose save fails, closes with the default cancelled result. The caller must put the bitmap into
 * CaptureCache before starting this screen, and reads the file from the same path afterwards.
 */
package com.renvozo.library.account.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.camera.capture2.CaptureCache;
import com.renvozo.library.account.photocrop.cache.CropPathProvider;
import com.renvozo.library.util.bitmap.BitmapUtil;

import java.io.File;

/**
 * Shows the cropped card photo; confirming saves it to the camera crop path and answers OK,
 * retaking answers cancelled.
 */
public class AccountCameraConfirmActivity extends BaseAccountSdkActivity implements View.OnClickListener {

    /**
     * The photo is shown as cropped; the card frame's bitmap size, padding and margin and the
     * source only describe how the camera framed it.
     */
    public static void start(Activity activity, int requestCode, int action, float bitmapWidth, float bitmapHeight,
                             float cropPadding, float cropMarginBottom, int source) {
        activity.startActivityForResult(new Intent(activity, AccountCameraConfirmActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_camera_confirm_activity);
        ((ImageView) findViewById(R.id.account_confirm_photo)).setImageBitmap(CaptureCache.getInstance().getBitmap());
        findViewById(R.id.account_confirm_retake).setOnClickListener(this);
        findViewById(R.id.account_confirm_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_confirm_sure) {
            // Read again from the cache, which showing the photo did not clear, so this is the
            // same bitmap the user saw.
            Bitmap bitmap = CaptureCache.getInstance().getBitmap();
            String path = CropPathProvider.getCameraCropPath();
            // Missing parent directories are created first, since writing into a directory that
            // does not exist fails.
            new File(path).getParentFile().mkdirs();
            // A null bitmap or a failed save leaves the result unset, so the caller sees cancelled
            // even after confirm.
            if (bitmap != null && BitmapUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)) {
                setResult(RESULT_OK);
            }
        }
        finish();
    }
}
