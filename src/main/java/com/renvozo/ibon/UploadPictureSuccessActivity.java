/*
 * Displays the pickup code from the "pincode" extra as a row of digit images, beside the QR image
 * that SevenElevenOperationUtils cached for that code, and saves the visible layout to the public
 * Pictures folder on request. The save runs on a new thread through
 * SavePictureAndFlushMediaDataRunnable. Its outcome is shown when a SavePictureResult event
 * reaches onPictureSaved on the main thread. The activity listens on the default EventBus only
 * from the end of onCreate until onDestroy.
 */
package com.renvozo.ibon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.renvozo.ibon.utils.SevenElevenOperationUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * Shows the pickup code of an uploaded picture, digit by digit, with its QR image, and can save
 * the screen to the gallery.
 */
public class UploadPictureSuccessActivity extends Activity {

    /**
     * Slot i of DIGIT_VIEWS shows character i of the code, while DIGITS is indexed by digit value,
     * so the two arrays are read with different indexes.
     */
    private static final int[] DIGIT_VIEWS = {R.id.img_no_0, R.id.img_no_1, R.id.img_no_2, R.id.img_no_3,
            R.id.img_no_4, R.id.img_no_5, R.id.img_no_6, R.id.img_no_7, R.id.img_no_8, R.id.img_no_9};
    private static final int[] DIGITS = {R.drawable.ibon_img_no_0, R.drawable.ibon_img_no_1, R.drawable.ibon_img_no_2,
            R.drawable.ibon_img_no_3, R.drawable.ibon_img_no_4, R.drawable.ibon_img_no_5, R.drawable.ibon_img_no_6,
            R.drawable.ibon_img_no_7, R.drawable.ibon_img_no_8, R.drawable.ibon_img_no_9};

    private String pincode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seven_eleven_upload_success_activity);
        pincode = getIntent().getStringExtra("pincode");
        for (int i = 0; i < DIGIT_VIEWS.length; i++) {
            ImageView digit = (ImageView) findViewById(DIGIT_VIEWS[i]);
            // For "5203", slots 0 to 3 show the drawables for 5, 2, 0 and 3, and slots 4 to 9 are
            // hidden.
            if (i < pincode.length()) {
                digit.setImageResource(DIGITS[pincode.charAt(i) - '0']);
            } else {
                digit.setVisibility(View.GONE);
            }
        }
        // A missing or unreadable file decodes to null, and the QR view is then left as the layout
        // set it.
        Bitmap qrCode = BitmapFactory.decodeFile(SevenElevenOperationUtils.getQRCodeFile(pincode).getPath());
        if (qrCode != null) {
            ((ImageView) findViewById(R.id.upload_success_qrcode_iv)).setImageBitmap(qrCode);
        }
        findViewById(R.id.upload_success_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.upload_success_screenshot_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View screen = findViewById(R.id.top_layout);
                // With the cache enabled, getDrawingCache returns a bitmap of the layout on the
                // main thread, and that bitmap is handed to the worker thread.
                screen.setDrawingCacheEnabled(true);
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                dir.mkdirs();
                // The name comes from the code, so saving twice for code 5203 targets
                // ibon_5203.jpg both times.
                String savePath = new File(dir, "ibon_" + pincode + ".jpg").getPath();
                new Thread(new SavePictureAndFlushMediaDataRunnable(screen, screen.getDrawingCache(), savePath)).start();
            }
        });
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPictureSaved(SavePictureResult result) {
        Toast.makeText(this, result.isSuccess ? R.string.seven_eleven_upload_success_save_success
                : R.string.seven_eleven_upload_success_save_failure, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
