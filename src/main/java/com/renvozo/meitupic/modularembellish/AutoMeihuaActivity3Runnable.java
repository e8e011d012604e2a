/*
 * Runs as a dialog task that applies the activity's selected filter to the preview and then
 * refreshes the activity's two image views. It reads and writes shared activity state: procedure,
 * adapter, selectedIndex, intensities, baseBitmap, shapedBitmap and busy. View changes are posted
 * through runOnUiThread. The outcome goes to the activity's uiHandler as message 0 on success or
 * -1 after an OutOfMemoryError.
 */
package com.renvozo.meitupic.modularembellish;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.widget.ImageView;

import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.uxkit.widget.BaseDialog;

class AutoMeihuaActivity3Runnable extends BaseDialog {
    final AutoMeihuaActivity activity;

    AutoMeihuaActivity3Runnable(AutoMeihuaActivity activity, Context context, boolean cancelable) {
        super(context, cancelable);
        this.activity = activity;
    }

    @Override
    public void execute2() {
        Message msg = null;
        try {
            if (this.activity.procedure != null) {
                this.activity.procedure.adjustProcessOnPreview(this.activity.procedureCallback.configure(this.activity.adapter.filters.get(this.activity.selectedIndex).filterId, 1.0f, true));
                // Index 6 builds shapedBitmap at most once per valid copy. It needs at least one
                // detected face and a valid baseBitmap, and is skipped while a valid shapedBitmap
                // already exists, so later runs reuse it.
                if (this.activity.selectedIndex == 6 && this.activity.procedure.mProcessPipeline.getFaceCount() > 0 && BitmapUtil.isBitmapValid(this.activity.baseBitmap) && !com.renvozo.util.BitmapUtil.isBitmapValid(this.activity.shapedBitmap)) {
                    // The copy is mutable so that the shaping call, whose result is not returned,
                    // can change it in place without touching baseBitmap.
                    this.activity.shapedBitmap = this.activity.baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    this.activity.onOpenMaterialCenter();
                    ImageProcessPipeline.scenarioBeautyShape(this.activity.shapedBitmap, this.activity.procedure.mProcessPipeline.getFaceData(), this.activity.procedure.mProcessPipeline.getInterPoint());
                }
                // Filter id 0 resets the processed state after the preview was adjusted with it.
                if (this.activity.adapter.filters.get(this.activity.selectedIndex).filterId == 0) {
                    this.activity.procedure.setImageProcessed(false, true);
                }
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AutoMeihuaActivity3Runnable.this.activity.procedure != null) {
                        AutoMeihuaActivity3Runnable.this.activity.overlapView.setBitmap(AutoMeihuaActivity3Runnable.this.activity.procedure.getPreviewProcessedImage().getImage());
                    }
                    // Alpha comes from the per-index intensities array, so each filter index keeps
                    // its own strength.
                    AutoMeihuaActivity3Runnable.this.activity.overlapView.setBitmapAlpha(AutoMeihuaActivity3Runnable.this.activity.intensities[AutoMeihuaActivity3Runnable.this.activity.selectedIndex]);
                    ImageView imageView = AutoMeihuaActivity3Runnable.this.activity.previewView;
                    // The shaped copy is shown only for index 6 while it is valid; any other
                    // index, or a shaping step that never ran, falls back to baseBitmap.
                    Bitmap bitmap = (AutoMeihuaActivity3Runnable.this.activity.selectedIndex == 6 && com.renvozo.util.BitmapUtil.isBitmapValid(AutoMeihuaActivity3Runnable.this.activity.shapedBitmap)) ? AutoMeihuaActivity3Runnable.this.activity.shapedBitmap : AutoMeihuaActivity3Runnable.this.activity.baseBitmap;
                    imageView.setImageBitmap(bitmap);
                }
            });
            msg = this.activity.uiHandler.obtainMessage(0);
        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError becomes message -1. Any other throwable leaves msg null and
            // propagates once the finally block has run.
            msg = this.activity.uiHandler.obtainMessage(-1);
        } finally {
            // Without a message to deliver, the busy flag is cleared here.
            if (msg != null) {
                msg.sendToTarget();
            } else {
                this.activity.busy = false;
            }
        }
    }
}
