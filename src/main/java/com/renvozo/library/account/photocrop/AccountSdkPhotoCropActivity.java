/*
 * Lets the user crop a picture and returns the cropped file to the caller. onCreate reads the
 * source path and an optional AccountSdkCropExtra from the Intent and applies the extra to the
 * crop view. LoadOriTask then decodes the picture on a pool thread into the shared oriBitmap field
 * and hands it to the view. Tapping confirm starts CropTask, which redraws oriBitmap through the
 * view's current matrix into a clip-box-sized bitmap, writes it as JPEG to the crop path and
 * finishes with RESULT_OK or RESULT_CANCELED. Both tasks show the loading dialog while they run,
 * and onDestroy cancels them.
 */
package com.renvozo.library.account.photocrop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.library.account.AccountResources;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.photocrop.cache.CropPathProvider;
import com.renvozo.library.account.photocrop.widget.AccountSdkPhotoCropView;
import com.renvozo.library.account.photocrop.widget.PhotoErrorDialog;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.widget.AccountSdkLoadingDialog;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.file.DirectoryUtils;

import java.io.File;

public class AccountSdkPhotoCropActivity extends BaseAccountSdkActivity implements View.OnClickListener {
    private String oriPicPath = "";
    private String cropPicPath = "";
    /**
     * Intent key under which the result path is returned, read from the ACCOUNT_PATH_TAG extra.
     */
    private String picPathTag;
    private CropTask cropTask;
    private LoadOriTask loadTask;
    private String compressedPath = "";
    /**
     * Written by LoadOriTask on a background thread and read by CropTask; it stays null if
     * decoding throws.
     */
    private Bitmap oriBitmap;
    private AccountSdkCropExtra cropExtra;
    private AccountSdkPhotoCropView cropView;
    private AccountSdkLoadingDialog loadingDialog;
    private PhotoErrorDialog errorDialog;

    /**
     * Must run after cropExtra is read. The padding, ratio and radius setters only store values,
     * and the view turns them into a clip box at its first onSizeChanged, which comes after
     * onCreate.
     */
    private void initViews() {
        findViewById(AccountResources.Id.account_crop_cancel).setOnClickListener(this);
        findViewById(AccountResources.Id.account_crop_sure).setOnClickListener(this);
        this.cropView = findViewById(AccountResources.Id.pcv_crop_photo);
        if (cropExtra != null) {
            this.cropView.setClipBoxPadding(cropExtra.clipBoxPadding);
            this.cropView.setClipBoxRadius(cropExtra.clipBoxRadius);
            this.cropView.setClipBoxRatio(cropExtra.clipBoxRatio);
            this.cropView.setClipBoxWidth(cropExtra.clipBoxWidth);
        }
        loadingDialog = new AccountSdkLoadingDialog.Builder(this).setCanceledOnTouchOutside(false).setCancelable(true).create();
    }

    /**
     * Starts cropping with the view's own clip box settings; the caller gets the result under
     * requestCode.
     */
    public static void launch(Activity act, String oriFile, final int requestCode) {
        Intent intent = new Intent(act, AccountSdkPhotoCropActivity.class);
        intent.putExtra("ACCOUNT_PATH_ORI", oriFile);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as launch, but passes extra under its simple class name, which is the key onCreate
     * reads back.
     */
    public static void launchWithExtra(Activity act, String oriFile, AccountSdkCropExtra extra, final int requestCode) {
        Intent intent = new Intent(act, AccountSdkPhotoCropActivity.class);
        intent.putExtra("ACCOUNT_PATH_ORI", oriFile);
        intent.putExtra(AccountSdkCropExtra.class.getSimpleName(), extra);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * Falls back to the default crop path if the field is empty, deletes any earlier file there
     * and returns BitmapUtil.saveBitmap's JPEG result, so each crop replaces the previous one.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        if (TextUtils.isEmpty(cropPicPath)) {
            cropPicPath = CropPathProvider.getCropPath();
        }
        DirectoryUtils.deleteFile(cropPicPath);
        return BitmapUtil.saveBitmap(bitmap, cropPicPath, Bitmap.CompressFormat.JPEG);
    }

    @Override
    public void onClick(View v) {
        // A click is ignored whenever isThrottled(500) returns true.
        if (isThrottled(500)) {
            return;
        }
        if (v.getId() == AccountResources.Id.account_crop_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == AccountResources.Id.account_crop_sure) {
            if (cropView != null) {
                // The rectangle and matrix are the view's own instances, so the task reads
                // whatever state they hold when its background work runs.
                cropTask = new CropTask(cropView.getCropRect(), cropView.getBitmapScale(), cropView.getBitmapMatrix());
                cropTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AccountResources.Layout.accountsdk_photo_crop_activity);
        // Read before initViews, which applies it to the crop view; it is null when the activity
        // is started through launch.
        cropExtra = getIntent().getParcelableExtra(AccountSdkCropExtra.class.getSimpleName());
        initViews();
        cropPicPath = CropPathProvider.getCropPath();
        this.oriPicPath = getIntent().getStringExtra("ACCOUNT_PATH_ORI");
        this.picPathTag = getIntent().getStringExtra("ACCOUNT_PATH_TAG");
        compressedPath = CropPathProvider.getCompressedPath();
        AccountSdkLog.debug("mOriPicPath:" + oriPicPath);
        loadTask = new LoadOriTask();
        // Decoding starts at once; the bitmap reaches the view in LoadOriTask's onPostExecute on
        // the UI thread.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oriPicPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask does not get onPostExecute, so late results cannot touch the views
        // of a destroyed activity.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (cropTask != null) {
            cropTask.cancel(true);
            cropTask = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        try {
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class LoadOriTask extends AsyncTask<String, Integer, Boolean> {
        String sourcePath;

        LoadOriTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return decodeOri(params);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            handleResult(isSuccess);
        }

        /**
         * Returns false when no path is given. Otherwise it recreates an empty file at
         * compressedPath, decodes the source via decodeFileByArea with 720 by 720 arguments into
         * oriBitmap, and reports whether that bitmap is valid. A decoding exception is only
         * printed.
         */
        protected Boolean decodeOri(String... params) {
            if (params != null && params.length > 0) {
                sourcePath = params[0];
            } else {
                AccountSdkLog.debug("CompressOriTask params = " + String.valueOf(params));
                return false;
            }
            //加载图片
            File file = new File(compressedPath);
            if (file.exists()) {
                DirectoryUtils.deleteFile(compressedPath);
            }
            DirectoryUtils.createFile(compressedPath);
            try {
                oriBitmap = BitmapUtil.decodeFileByArea(sourcePath, 720, 720);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return BitmapUtil.isBitmapValid(oriBitmap);
        }

        /**
         * On success the view fits the bitmap, or defers fitting until its first size change. On
         * failure an error dialog is shown, and dismissing it in any way finishes the activity.
         */
        protected void handleResult(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (isSuccess) {
                cropView.setBitmap(oriBitmap);
                loadingDialog.dismiss();
            } else {
                loadingDialog.dismiss();
                errorDialog = new PhotoErrorDialog.Builder(AccountSdkPhotoCropActivity.this)
                        .create();
                errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                errorDialog.show();
            }
        }
    }

    /**
     * Takes the crop rectangle, bitmap matrix and scale from the view on confirm and renders the
     * crop in the background.
     */
    private class CropTask extends AsyncTask<String, Integer, Boolean> {
        private RectF cropRect;
        private Matrix cropMatrix;
        private float cropScale = 1;

        public CropTask(RectF rect, float scale, Matrix matrix) {
            this.cropRect = rect;
            this.cropMatrix = matrix;
            this.cropScale = scale;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return cropBitmap(params);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            handleResult(isSuccess);
        }

        /**
         * Fails when the rectangle, the matrix or a valid bitmap is missing. The output has the
         * clip box size, capped at 720 pixels wide with the height scaled to match: a 1000 by 800
         * box gives ratio 0.72 and a 720 by 576 bitmap.
         */
        protected Boolean cropBitmap(String... params) {
            if (cropRect == null || cropMatrix == null || !BitmapUtil.isBitmapValid(oriBitmap)) {
                return false;
            }
            int outputWidth = (int) cropRect.width();
            int outputHeight = (int) cropRect.height();

            final int MAX_SIZE = 720;
            if (outputWidth > MAX_SIZE) {
                float ratio = MAX_SIZE / cropRect.width();
                outputWidth = MAX_SIZE;
                outputHeight = (int) (cropRect.height() * ratio + 0.5f);
            }
            Bitmap outBitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBitmap);
            // Rebuilds the on-screen transform. It scales by the view's bitmap scale, then shifts
            // so the clip box's top-left corner lands on the output origin.
            Matrix finalMatrix = new Matrix();
            finalMatrix.reset();
            finalMatrix.postScale(cropScale, cropScale);

            RectF mapRect = new RectF();
            // Mapping an empty rect at the origin gives the point the matrix sends (0,0) to, which
            // is the bitmap's on-screen top-left corner.
            cropMatrix.mapRect(mapRect);
            finalMatrix.postTranslate(mapRect.left - cropRect.left, mapRect.top - cropRect.top);
            // Applies the same 720-pixel cap to the drawing, so the image shrinks together with
            // the output bitmap.
            if (cropRect.width() > MAX_SIZE) {
                float scale = MAX_SIZE / cropRect.width();
                finalMatrix.postScale(scale, scale);
            }
            canvas.drawBitmap(oriBitmap, finalMatrix, null);
            return saveBitmap(outBitmap);
        }

        /**
         * The crop path goes into the result Intent only when both the path and the tag key are
         * non-empty; otherwise RESULT_OK carries no data.
         */
        protected void handleResult(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            loadingDialog.dismiss();
            if (isSuccess) {
                if (!TextUtils.isEmpty(cropPicPath) && !TextUtils.isEmpty(picPathTag)) {
                    Intent intent = new Intent();
                    intent.putExtra(picPathTag, cropPicPath);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
