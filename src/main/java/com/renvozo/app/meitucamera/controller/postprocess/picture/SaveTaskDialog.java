/*
 * BaseDialog whose execute2 saves the processed image into the camera album under a generated jpg
 * name and records statistics through SaveTaskCallback. It then dismisses itself and sends message
 * 119, with Boolean true, to the controller's uiHandler at once. The message goes out whether or
 * not savedPath came back empty.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.content.Context;

import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.camera.settings.PictureSizeHelper;
import com.renvozo.meitupic.framework.media.BitmapUtils;

/**
 * 保存任务 dialog
 */
class SaveTaskDialog extends BaseDialog {
    final PictureSaveController controller;

    SaveTaskDialog(PictureSaveController controller, Context context, boolean cancelable) {
        super(context, cancelable);
        this.controller = controller;
    }

    @Override
    public void execute2() {
        controller.savedPath = controller.saveProcessedImage(PictureSizeHelper.getCameraSavePath() +
                BitmapUtils.generateJpgFileName(), true, !controller.intentExtra.isExternalCall, SaveTaskCallback.create(this));
        dismiss();
        controller.uiHandler.obtainMessage(119, true).sendToTarget();
    }
}
