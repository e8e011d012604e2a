/*
 * Backs the save and share buttons. The background step decides whether the video must be exported
 * and records whether a saved file is already on disk. The main-thread step then stops on low
 * storage or on a save already running, fixes the output path on the player model and posts the
 * matching follow-up task. The save flow goes on to export without reading the check's answer. The
 * share flow with no export needed goes straight to the activity's export-checked handler.
 */
package com.renvozo.app.video;

import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.video.editor.VideoConcat;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.library.uxkit.util.bitmapUtil.bitmapfun.util.AsyncTask;
import com.renvozo.util.StorageUtils;

/**
 * Works out off the main thread whether an export is needed, then starts the save or capture on
 * the main thread.
 */
class ExportCheckTask extends AsyncTask<Void, Void, Boolean> {
    final VideoConfirmActivity activity;
    /**
     * The last saved video path, possibly null; a null path makes both flows ask the export helper
     * for a new output path.
     */
    final String path;
    /**
     * True for the save button, false for share and publish; selects the branch in onPostExecute.
     */
    final boolean save;

    ExportCheckTask(VideoConfirmActivity activity, String path, boolean save) {
        super();
        this.activity = activity;
        this.path = path;
        this.save = save;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // An existing file at path sets the e flag to true; otherwise the S flag forces export and
        // sets it to false.
        if (StorageUtils.fileExists(this.path)) {
            VideoConfirmActivity.e(this.activity, true);
            return VideoConfirmActivity.n(this.activity).isExportNeeded();
        } else if (VideoConfirmActivity.S(this.activity)) {
            // Reached only when no file exists and the flag is still false, as on the very first
            // check, so export is forced. A file seen earlier and later removed leaves the flag
            // true, which sends that case to the third branch and lets the helper decide.
            VideoConfirmActivity.e(this.activity, false);
            return true;
        } else {
            return VideoConfirmActivity.n(this.activity).isExportNeeded();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Nothing happens once T is null.
        if (VideoConfirmActivity.T(this.activity) != null) {
            if (this.save) {
                // A save checks storage first; without enough space loading closes and a tip is
                // shown.
                if (!VideoConcat.hasEnoughStorage()) {
                    this.activity.dismissLoading();
                    ToastUtil.showToast(CameraResources.StringRes.meitu_video__save_sdcard_tips);
                    return;
                }

                // If the player is already in save mode, no second save is started.
                if (this.activity.getVideoController().getPlayer() != null && this.activity.getVideoController().getPlayer().getSaveMode()) {
                    return;
                }

                String savePath;
                // A null path gets a fresh output path from the export helper.
                if (this.path == null) {
                    savePath = VideoConfirmActivity.n(this.activity).buildOutputPath();
                } else {
                    savePath = this.path;
                }

                // The follow-up task is posted only after the path is stored on the model.
                VideoConfirmActivity.U(this.activity).setCurrentVideoSavePath(savePath);
                Debug.i("VideoConfirmActivity", "## 2");
                this.activity.postRunnable(SaveCompleteTask.create(this));
            } else {
                // With no export needed, loading closes and the result is passed on as false.
                if (!result) {
                    this.activity.dismissLoading();
                    // result is false here, so this call resolves to the (boolean, boolean)
                    // accessor and runs onExportChecked(false, false), which shares the existing
                    // file when a share was asked for.
                    VideoConfirmActivity.a(this.activity, result, false);
                    return;
                }

                // The share flow repeats the save flow's storage and save-mode checks, but only
                // once an export is known to be needed.
                if (!VideoConcat.hasEnoughStorage()) {
                    this.activity.dismissLoading();
                    ToastUtil.showToast(CameraResources.StringRes.meitu_video__save_sdcard_tips);
                    return;
                }

                if (this.activity.getVideoController().getPlayer() != null && this.activity.getVideoController().getPlayer().getSaveMode()) {
                    return;
                }

                String savePath;
                if (this.path == null) {
                    savePath = VideoConfirmActivity.n(this.activity).buildOutputPath();
                } else {
                    savePath = this.path;
                }

                // V and U return the same player model, so both flows write the same save path
                // field.
                VideoConfirmActivity.V(this.activity).setCurrentVideoSavePath(savePath);
                this.activity.postRunnable(SaveRetryTask.create(this));
            }
        }

    }
}
