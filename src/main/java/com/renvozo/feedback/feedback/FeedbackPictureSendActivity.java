/*
 * Previews a feedback image received as ori_path and returns the file to send. On creation a
 * background task shrinks it: if either side exceeds 2500 pixels it first writes a 2500-bounded
 * JPEG copy at quality 100 into FEEDBACK_DIR and uses that as the original, then writes a
 * 1280-bounded JPEG at quality 70 to compressedPath, which is what the preview shows. Sending
 * copies either the original or the compressed file, chosen by the checkbox, into TMP_SEND_DIR
 * under a timestamp name and returns that path as send_path. Going back on an album photo returns
 * need_to_reselect_from_album so the caller reopens the picker.
 */
package com.renvozo.feedback.feedback;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.feedback.util.RequestThrottle;
import com.renvozo.feedback.widget.dialog.ProgressDialogFragment;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.util.net.NetworkUtil;
import com.renvozo.library.util.ui.activity.BaseFragmentActivity;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.insets.StatusBarUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FeedbackPictureSendActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Holds the 2500-bounded copies made for oversize originals; TMP_SEND_DIR inside it holds the
     * files handed back to the caller.
     */
    public static final String FEEDBACK_DIR = (com.renvozo.feedback.util.StoragePaths.tempDir + "/.feedback");
    public static final String TMP_SEND_DIR = (FEEDBACK_DIR + "/.tmpsend");
    private final int MAX_SIZE = 2500;
    /**
     * Output of CompressTask; a single fixed file, so each run overwrites the previous compressed
     * image.
     */
    private String compressedPath = (com.renvozo.feedback.util.StoragePaths.rootDir + "/compressed.feedback");
    private Button sendButton;
    private CheckBox originalCheckBox;
    private ImageView imageView;
    private TextView titleView;

    private String oriPath = null;
    private String photoFrom = null;

    /**
     * Set only after CompressTask has pointed oriPath at its own resized copy, so onDestroy
     * deletes that copy and not the picked file.
     */
    private boolean needDeleteOriginal = false;

    /**
     * Decodes a bitmap shrunk by an integer factor taken from its longer side, then rotates it to
     * match the EXIF orientation. Only the longer side is compared with its own limit: a 4000x3000
     * image under a 1080 width limit gets factor (int)(4000/1080) = 3, while a 900x1200 image
     * under a 1920 height limit decodes at factor 1.
     */
    public static Bitmap decodeSampledBitmap(String pathName, float reqWidth, float reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inJustDecodeBounds = false;
        int sampleSize;
        if (options.outWidth >= options.outHeight && ((float) options.outWidth) > reqWidth) {
            sampleSize = (int) (((float) options.outWidth) / reqWidth);
        } else if (options.outWidth >= options.outHeight || ((float) options.outHeight) <= reqHeight) {
            sampleSize = 1;
        } else {
            sampleSize = (int) (((float) options.outHeight) / reqHeight);
        }
        // inSampleSize must be at least 1.
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        Bitmap bm = BitmapFactory.decodeFile(pathName, options);
        try {
            ExifInterface exif = new ExifInterface(pathName);
            if (exif != null) {
                int rotationInDegrees = 0;
                // Only EXIF values 3, 6 and 8 are mapped, to 180, 90 and 270 degrees; any other
                // value, including the default 0 for a missing tag, leaves the bitmap as decoded.
                switch (exif.getAttributeInt("Orientation", 0)) {
                    case 3:
                        rotationInDegrees = 180;
                        break;
                    case 6:
                        rotationInDegrees = 90;
                        break;
                    case 8:
                        rotationInDegrees = 270;
                        break;
                }
                if (rotationInDegrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float) rotationInDegrees);
                    return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                }
            }
            return bm;
        } catch (IOException e) {
            Debug.logException(e);
            return bm;
        }
    }

    /**
     * Returns the display size in pixels from the resources' metrics, used as the bound when
     * decoding the preview.
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Routes title and send clicks to onClick, with the title acting as the back control. The
     * original-size checkbox is checked when Wi-Fi is connected and otherwise left as the layout
     * sets it.
     */
    private void initViews() {
        this.titleView = (TextView) findViewById(2131887235);
        this.titleView.setOnClickListener(this);
        if (!TextUtils.isEmpty(this.photoFrom)) {
            if (this.photoFrom.equals("photo_from_album")) {
                this.titleView.setText(2131427920);
            } else {
                this.titleView.setText("");
            }
        }
        this.sendButton = (Button) findViewById(2131887238);
        this.sendButton.setOnClickListener(this);
        this.originalCheckBox = (CheckBox) findViewById(2131887237);
        this.originalCheckBox.setText(getString(2131427683));
        if (NetworkUtil.isWifiConnected(this)) {
            this.originalCheckBox.setChecked(true);
        }
    }

    /**
     * Shows the decoded preview and relabels the checkbox with the size of oriPath, which by now
     * may be the resized copy; a missing file shows an error toast and closes, and a failed decode
     * closes without one.
     */
    private void showPreview(String path) {
        File file = new File(path);
        if (file.exists()) {
            this.imageView = (ImageView) findViewById(2131887239);
            Point screenSize = getScreenSize(this);
            Bitmap bm = decodeSampledBitmap(file.getAbsolutePath(), (float) screenSize.x, (float) screenSize.y);
            if (bm == null) {
                finish();
                return;
            } else {
                this.imageView.setImageBitmap(bm);
                this.originalCheckBox.setText(formatSize(this.oriPath));
                return;
            }
        }
        ToastUtil.show(this, getString(2131427905));
        finish();
    }

    /**
     * Copies the chosen file to a new timestamped name in TMP_SEND_DIR and returns it as send_path
     * with result -1. A failed copy is only logged, so send_path is still returned and may name a
     * file that was never written.
     */
    private void sendResult() {
        Intent data = new Intent();
        data.putExtra("need_to_reselect_from_album", false);
        File tmpdir = new File(TMP_SEND_DIR);
        if (!tmpdir.exists()) {
            tmpdir.mkdirs();
        }
        String cachePath = TMP_SEND_DIR + "/" + System.currentTimeMillis() + ".feedback";
        File cacheFile = new File(cachePath);
        // A leftover file with the same millisecond name is removed before copying.
        if (cacheFile.exists()) {
            DirectoryUtils.delete(cacheFile);
        }
        try {
            if (this.originalCheckBox.isChecked()) {
                Debug.log("Test", "====>copy original picture ：" + this.oriPath);
                DirectoryUtils.copy(new File(this.oriPath), new File(cachePath));
            } else {
                Debug.log("Test", "====>copy compress picture ：" + this.compressedPath);
                DirectoryUtils.copy(new File(this.compressedPath), new File(cachePath));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        data.putExtra("send_path", cachePath);
        setResult(-1, data);
        finish();
    }

    /**
     * Reads only the image bounds; true when either side exceeds 2500 pixels, so 3000x2000 is
     * oversize and 2500x2500 is not.
     */
    private boolean isOversize(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 2500 && opts.outHeight <= 2500) {
            return false;
        }
        return true;
    }

    /**
     * Builds the checkbox label from the file size: above 1 MB it shows megabytes to one decimal,
     * otherwise whole kilobytes. For example 1572864 bytes gives "1.5M", exactly 1048576 bytes
     * gives "1024k", 204800 bytes gives "200k", and a missing file gives "0k".
     */
    private String formatSize(String path) {
        boolean inKb = true;
        float size = 0.0f;
        File file = new File(path);
        if (file.exists()) {
            float temp = (((float) file.length()) / 1024.0f) / 1024.0f;
            if (temp - 1.0f > 0.0f) {
                inKb = false;
                size = ((float) Math.round(temp * 10.0f)) / 10.0f;
            } else {
                inKb = true;
                size = (float) Math.round(((float) file.length()) / 1024.0f);
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getString(2131427683)).append(" ");
        if (inKb) {
            sb.append(((int) size) + "k");
        } else {
            sb.append(size + "M");
        }
        return sb.toString();
    }

    /**
     * Returns -1 with the reselect flag so FeedbackPictureSelectActivity opens the album picker
     * again.
     */
    private void reselectFromAlbum() {
        Intent data = new Intent();
        data.putExtra("need_to_reselect_from_album", true);
        setResult(-1, data);
        finish();
    }

    /**
     * Album photos go back to the picker; camera photos just close without setting a result, which
     * the select screen treats as a cancel.
     */
    private void handleBack() {
        if ("photo_from_album".equals(this.photoFrom)) {
            reselectFromAlbum();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that RequestThrottle reports as too soon, with 300 passed as the interval, are
        // dropped, so rapid repeated taps do not send twice.
        if (!RequestThrottle.isTooSoon(300)) {
            switch (view.getId()) {
                case 2131887235:
                    handleBack();
                    return;
                case 2131887238:
                    sendResult();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130968848);
        StatusBarUtils.setTranslucent(getWindow());
        // Both extras come from FeedbackPictureSelectActivity.sendPhoto; initViews needs photoFrom
        // to set the title, and the task starts after the views exist because its result updates
        // them.
        this.oriPath = getIntent().getStringExtra("ori_path");
        this.photoFrom = getIntent().getStringExtra("photo_from");
        initViews();
        CompressTask task = new CompressTask();
        String[] param = new String[]{this.oriPath};
        task.execute(param);
    }

    @Override
    protected void onDestroy() {
        // Removes only the temporary resized copy; see needDeleteOriginal.
        if (this.needDeleteOriginal) {
            DirectoryUtils.deleteFile(this.oriPath);
            this.needDeleteOriginal = false;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Key code 4 is routed to handleBack like the title click and consumed.
            case 4:
                handleBack();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs the resize off the main thread. Its constructor shows a progress dialog, so the task
     * must be built on the main thread, and onPostExecute dismisses the dialog.
     */
    private class CompressTask extends AsyncTask<String, Integer, Boolean> {
        ProgressDialogFragment progressDialog;
        String sourcePath;

        CompressTask() {
            this.progressDialog = ProgressDialogFragment.newInstance(FeedbackPictureSendActivity.this.getString(2131427901));
            this.progressDialog.show(FeedbackPictureSendActivity.this.getSupportFragmentManager(), "CommonProgressDialogFragment");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            this.sourcePath = params[0];
            FileOutputStream fos;
            // Oversize originals are first re-encoded within 2500x2500; decodeFileByArea may still
            // leave a side above 2500, so scaleBitmapToFit trims it.
            if (FeedbackPictureSendActivity.this.isOversize(this.sourcePath)) {
                Bitmap bitmap = BitmapUtil.decodeFileByArea(this.sourcePath, 2500, 2500);
                if (!BitmapUtil.isBitmapValid(bitmap)) {
                    return false;
                }
                if (bitmap.getWidth() > 2500 || bitmap.getHeight() > 2500) {
                    Bitmap orginalBitmap = BitmapUtil.scaleBitmapToFit(bitmap, 2500.0f, 2500.0f, true, true);
                    if (!BitmapUtil.isBitmapValid(orginalBitmap)) {
                        return false;
                    }
                    bitmap = orginalBitmap;
                }
                try {
                    File tmpDir = new File(FeedbackPictureSendActivity.FEEDBACK_DIR);
                    if (!tmpDir.exists()) {
                        tmpDir.mkdirs();
                    }
                    // From here on oriPath names the resized copy, so the send-original option and
                    // the size label use it instead of the picked file.
                    FeedbackPictureSendActivity.this.oriPath = FeedbackPictureSendActivity.FEEDBACK_DIR + "/ORG_2500X_" + System.currentTimeMillis() + ".feedback";
                    File file = new File(FeedbackPictureSendActivity.this.oriPath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    this.sourcePath = FeedbackPictureSendActivity.this.oriPath;
                    FeedbackPictureSendActivity.this.needDeleteOriginal = true;
                    BitmapUtil.recycleBitmap(bitmap);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // The preview and the non-original send option both use this file, decoded from the
            // possibly resized source within 1280x1280 and saved at JPEG quality 70.
            Bitmap bitmap = BitmapUtil.decodeFileByArea(this.sourcePath, 1280, 1280);
            if (!BitmapUtil.isBitmapValid(bitmap)) {
                return false;
            }
            try {
                fos = new FileOutputStream(new File(FeedbackPictureSendActivity.this.compressedPath));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
                fos.close();
                BitmapUtil.recycleBitmap(bitmap);
            } catch (FileNotFoundException e12) {
                Debug.logException(e12);
                return false;
            } catch (IOException e2) {
                Debug.logException(e2);
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                // An exception from dismissing is logged so the result is still handled.
                this.progressDialog.dismiss();
            } catch (Exception e) {
                Debug.logException(e);
            }
            // On failure the user sees an error toast and the screen closes without a result.
            if (result.booleanValue()) {
                FeedbackPictureSendActivity.this.showPreview(FeedbackPictureSendActivity.this.compressedPath);
                return;
            }
            ToastUtil.show(FeedbackPictureSendActivity.this, FeedbackPictureSendActivity.this.getString(2131427905));
            FeedbackPictureSendActivity.this.finish();
        }
    }
}
