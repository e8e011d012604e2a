/*
 * Saves a bitmap as a JPEG at the given path and passes that path to ImageUtil.flushPhoto. It then
 * releases the view's drawing cache and recycles the bitmap. A SavePictureResult is posted on the
 * default EventBus in every case, with isSuccess false when the bitmap is invalid or the path is
 * empty.
 */
package com.renvozo.ibon;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.ibon.utils.ImageUtil;
import com.renvozo.library.util.bitmap.BitmapUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

class SavePictureAndFlushMediaDataRunnable implements Runnable {
    private Bitmap mBitmap;
    private String mSavePath;
    private View mView;

    public SavePictureAndFlushMediaDataRunnable(View view, Bitmap bitmap, String savePath) {
        this.mView = view;
        this.mBitmap = bitmap;
        this.mSavePath = savePath;
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean isFileExisted;
        SavePictureResult savePictureResult = new SavePictureResult();
        if (BitmapUtil.isBitmapValid(this.mBitmap) && !TextUtils.isEmpty(this.mSavePath)) {
            // Existence is read before the save, so flushPhoto learns whether the path already
            // held a file.
            isFileExisted = new File(this.mSavePath).exists();
            savePictureResult.isSuccess = BitmapUtil.saveBitmap(this.mBitmap, this.mSavePath, Bitmap.CompressFormat.JPEG);
            ImageUtil.flushPhoto(this.mSavePath, MYConfig.getApplication(), isFileExisted);
            // Cleanup runs whether or not the save succeeded, and the bitmap is recycled only
            // after it has been written.
            this.mView.destroyDrawingCache();
            this.mView.setDrawingCacheEnabled(false);
            BitmapUtil.recycleBitmap(this.mBitmap);
        } else {
            savePictureResult.isSuccess = false;
        }
        EventBus.getDefault().post(savePictureResult);
    }
}
