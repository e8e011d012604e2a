/*
 * Runs one bright-eyes step in a blocking dialog: the manual procedure gets the stored bitmap and
 * is appended to the activity's procedure, and on success the activity's current bitmap and
 * pipeline tag are updated. The view is redrawn on the UI thread, and manual mode flags a progress
 * reset.
 */
package com.renvozo.meitupic.modularbeautify;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import com.renvozo.library.uxkit.widget.BaseDialog;

class BrightEyesApplyDialog extends BaseDialog {

    final Bitmap bitmap;
    final BrightEyesActivity activity;

    BrightEyesApplyDialog(BrightEyesActivity activity, Context context, boolean isIndeterminate, Bitmap bitmap) {
        super(context, isIndeterminate);
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void execute2() {
        try {
            if (activity.procedure != null && activity.procedure.appendProcess(activity.manualProcedure.setBitmap(bitmap))) {
                activity.currentBitmap = activity.procedure.mProcessPipeline.processed().getImage();
                activity.procedure.mProcessPipeline.setPiplineTag();
            }
            activity.runOnUiThread(() -> activity.brightEyesView.invalidate());

            // Only manual mode asks for a progress reset.
            if (activity.operateMode == OperateMode.MANUAL) {
                activity.needResetProgress = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In the finally block, so message 1 is sent and processTask is dismissed and cleared
            // even when appending the step throws.
            Message message = new Message();
            message.what = 1;
            activity.uiHandler.sendMessage(message);
            activity.processTask.dismiss();
            activity.processTask = null;
        }
    }

}
