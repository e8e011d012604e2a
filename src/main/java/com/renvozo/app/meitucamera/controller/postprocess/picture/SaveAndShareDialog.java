/*
 * BaseDialog whose execute2 prepares an image for sharing. When the setting is on, it first saves
 * an album copy. It then saves a temporary copy, whose statistics are recorded, and requests a
 * publish copy at the publish path. Finally it sends message 117 with this dialog to the
 * controller's uiHandler at once, without dismissing itself.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.content.Context;

import com.renvozo.app.meitucamera.BaseActivity;
import com.renvozo.library.uxkit.widget.BaseDialog;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.meitupic.camera.settings.PictureSizeHelper;
import com.renvozo.meitupic.framework.media.BitmapUtils;
import com.renvozo.util.StorageUtils;

/**
 * 保存并分享 dialog
 */
class SaveAndShareDialog extends BaseDialog {

    final PictureSaveController controller;

    SaveAndShareDialog(PictureSaveController controller, Context context, boolean cancelable) {
        super(context, cancelable);
        this.controller = controller;
    }

    @Override
    public void execute2() {
        // The album copy is saved only when this setting is true. Its result goes to NoOpCallback,
        // so only the temporary save below reports statistics.
        if (CameraSettings.saveDeployedVideoAndPictures.getBooleanValue()) {
            controller.savedPath = controller.saveProcessedImage(PictureSizeHelper.getCameraSavePath() + BitmapUtils.generateJpgFileName(), true,
                    !controller.intentExtra.isExternalCall, true, NoOpCallback.getInstance());
        }

        controller.tempPath = controller.saveProcessedImage(StorageUtils.getTempImagePath(),
                false, !controller.intentExtra.isExternalCall, SaveAndShareTaskCallback.create(this));
        controller.publishPath = StorageUtils.getPublishImagePath();
        // publishPath is set before the save is requested; it is reset to null below when
        // imageLoaded is false, so later readers find no publish path.
        controller.saveImageWhenReady(controller.publishPath, false);
        if (!controller.imageLoaded) {
            controller.publishPath = null;
        }
        BaseActivity.isRepeatCall(500L);
        // The dialog itself travels as the message obj.
        controller.uiHandler.obtainMessage(117, this).sendToTarget();

    }
}
