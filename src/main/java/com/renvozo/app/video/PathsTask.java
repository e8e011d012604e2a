/*
 * Joins the given video paths into one file, then queues a ShareActivityTask on the activity held
 * by the given PublishDialogCallback.
 */
package com.renvozo.app.video;

import com.renvozo.app.video.editor.VideoConcat;
import com.renvozo.library.util.file.DirectoryUtils;

final class PathsTask implements Runnable {
    private final PublishDialogCallback owner;
    private final String[] paths;

    private PathsTask(PublishDialogCallback owner, String[] paths) {
        this.owner = owner;
        this.paths = paths;
    }

    public static Runnable create(PublishDialogCallback owner, String[] paths) {
        return new PathsTask(owner, paths);
    }

    @Override
    public void run() {
        // d receives the concat output path before ab is read, so both later uses of ab see the
        // state after this call.
        VideoConfirmActivity.d(this.owner.activity, VideoConcat.getConcatOutputPath());
        DirectoryUtils.preparePath(VideoConfirmActivity.ab(this.owner.activity));
        VideoConcat.concatVideos(this.paths, VideoConfirmActivity.ab(this.owner.activity));
        // Posted only after concatVideos returns, so the share step follows the concat call.
        this.owner.activity.postRunnable(ShareActivityTask.create(this.owner.activity));
    }
}
