/*
 * Handles the publish dialog's three outcomes against its activity. Cancel re-enables the publish
 * trigger, and entered text is stored before the share flow starts. Confirm shares at once when
 * one video file is ready, or joins several source parts first.
 */
package com.renvozo.app.video;

import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.mtcommunity.PublishCallback;

/**
 * Publish dialog callbacks: cancel, text entry and confirm.
 */
class PublishDialogCallback implements PublishCallback {
    final VideoConfirmActivity activity;

    PublishDialogCallback(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    public void onCancel() {
        // Cancel turns the trigger back on before the dialog is dismissed.
        VideoConfirmActivity.Z(this.activity).setEnabled(true);
        VideoConfirmActivity.aa(this.activity).dismiss();
    }

    public void onTextEntered(String first, String second) {
        VideoConfirmActivity.b(this.activity, first);
        VideoConfirmActivity.c(this.activity, second);
        // Y runs onPublishClicked, which starts the share-mode export check, so the title and text
        // must be stored before this call.
        VideoConfirmActivity.Y(this.activity);
    }

    public void onConfirm() {
        // A ready concat output is shared at once; otherwise the source paths decide.
        if (VideoConfirmActivity.ab(this.activity) != null) {
            VideoConfirmActivity.ac(this.activity);
        } else {
            String[] paths = VideoConfirmActivity.ad(this.activity);
            // A null path list does nothing; one path is used directly.
            if (paths != null) {
                if (paths.length == 1) {
                    // With a single source, that file itself becomes the concat output, so
                    // startShare shares it and later confirms take the first branch.
                    VideoConfirmActivity.d(this.activity, paths[0]);
                    VideoConfirmActivity.ac(this.activity);
                } else {
                    // several parts are joined off the main thread first
                    TaskExecutor.getInstance().execute(PathsTask.create(this, paths));
                }
            }
        }

    }
}
