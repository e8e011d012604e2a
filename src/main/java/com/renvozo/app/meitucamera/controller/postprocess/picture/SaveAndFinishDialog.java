/*
 * BaseDialog whose execute2 saves the processed image into the camera album under a generated jpg
 * name. It then sends message 116 to the controller's uiHandler after 1000 ms, with
 * finishAfterProcess in its data. After a successful save, the message carries this dialog and a
 * saved toast is run on the UI thread. After a failed save, the dialog is dismissed at once.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.camera.settings.PictureSizeHelper;
import com.renvozo.meitupic.framework.media.BitmapUtils;

/**
 * 保存并完成
 */
class SaveAndFinishDialog extends BaseDialog {
    final PictureSaveController controller;
    final boolean finishAfterProcess;
    final Activity activity;

    SaveAndFinishDialog(PictureSaveController controller, Context context, boolean cancelable, boolean finishAfterProcess, Activity activity) {
        super(context, cancelable);
        this.controller = controller;
        this.finishAfterProcess = finishAfterProcess;
        this.activity = activity;
    }

    @Override
    public void execute2() {
        // The save result is stored on the controller. An empty path counts as a failed save
        // below, and statistics arrive through SaveAndFinishTaskCallback.
        controller.savedPath = controller.saveProcessedImage(PictureSizeHelper.getCameraSavePath()
                + BitmapUtils.generateJpgFileName(), true, !controller.intentExtra.isExternalCall,
                SaveAndFinishTaskCallback.create(this));
        // obtainMessage sets obj to Boolean true; that value remains only when the save fails.
        final Message message = controller.uiHandler.obtainMessage(116, true);
        Bundle b = new Bundle();
        b.putBoolean("msg_extra_finish_activity_after_process", finishAfterProcess);
        message.setData(b);
        if (!TextUtils.isEmpty(controller.savedPath)) {
            message.obj = this;
            activity.runOnUiThread(SaveFinishRunnable.create(this));
        } else {
            dismiss();
        }
        // Sent whether or not the save succeeded.
        controller.uiHandler.sendMessageDelayed(message, 1000);
    }
}
