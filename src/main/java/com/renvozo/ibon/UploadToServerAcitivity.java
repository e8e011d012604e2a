/*
 * Loads the picture named by the "imagePath" extra for display, stores its original size in MyData
 * and takes the pickup code that IbonPullAgent pulled earlier. Confirm disables the button and
 * starts a NetRunnable on a new thread with the path and that code. The outcome arrives as an
 * UpLoadFileAndGetQRcode event on the main thread, and its code replaces the kept one. On success
 * the code goes to UploadPictureSuccessActivity and this screen closes; on failure a message is
 * shown and the button is enabled again for another try.
 */
package com.renvozo.ibon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renvozo.ibon.bean.ServerDataPinCode;
import com.renvozo.ibon.utils.BitmapUtil;
import com.renvozo.ibon.utils.IbonPullAgent;
import com.renvozo.ibon.utils.MyData;
import com.renvozo.ibon.utils.PictureBaseView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the picture given as the "imagePath" extra and, on confirm, uploads it to the print
 * server; a successful upload opens the pickup code screen.
 */
public class UploadToServerAcitivity extends Activity {

    private String picturePath;
    /** The last pickup code, reused by the next upload while it is still valid. */
    private ServerDataPinCode serverDataPinCode;
    private View uploadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_image_to_ibon_activity);
        picturePath = getIntent().getStringExtra("imagePath");
        // With no path or no valid bitmap the screen closes at once, and the return skips the
        // listeners and the EventBus registration.
        Bitmap bitmap = picturePath == null ? null : BitmapUtil.loadFromPath(picturePath, 1280, 1280);
        if (!BitmapUtil.isValid(bitmap)) {
            Toast.makeText(this, R.string.seven_eleven_picture_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        PointF size = BitmapUtil.getPictureOriginalSize(picturePath);
        MyData.mOrgbmpSize = new int[]{(int) size.x, (int) size.y};
        ((PictureBaseView) findViewById(R.id.civ_picture_content)).setBitmap(bitmap, true);
        // Null when the pull has not finished, has failed or was never started; an upload is still
        // started with it.
        serverDataPinCode = IbonPullAgent.getPinCode();
        findViewById(R.id.btn_ibon_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        uploadButton = findViewById(R.id.btn_upload_confirm);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until onUploadFinished, so a second tap cannot start a
                // parallel upload.
                uploadButton.setEnabled(false);
                Toast.makeText(UploadToServerAcitivity.this, R.string.seven_eleven_is_uploading, Toast.LENGTH_SHORT).show();
                new Thread(new NetRunnable(UploadToServerAcitivity.this, picturePath, serverDataPinCode)).start();
            }
        });
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadFinished(UpLoadFileAndGetQRcode result) {
        // Taken even on failure, so the next try sends whatever code this result carried.
        serverDataPinCode = result.mServerDataPinCode;
        uploadButton.setEnabled(true);
        if (result.isSuccess) {
            Intent intent = new Intent(this, UploadPictureSuccessActivity.class);
            intent.putExtra("pincode", serverDataPinCode.getPincode());
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, R.string.seven_eleven_upload_failed_net_problem, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
