/*
 * Extracts one frame of a video as a Bitmap through an editor obtained from VideoEditorFactory.
 * extractFrame rejects empty paths and a time of -1, and extractFrameAtMillis converts
 * milliseconds to seconds. extractFrameAtSeconds then opens the file, reads the frame, closes the
 * editor and releases it. When the open fails, null is returned.
 */
package com.renvozo.meitupic.framework.media;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.media.tools.editor.MTMVVideoEditor;
import com.renvozo.media.tools.editor.VideoEditorFactory;

public class VideoFrameExtractor {

    public static Bitmap extractFrameAtSeconds(String videoPath, float time) {
        Bitmap videoFrame = null;

        MTMVVideoEditor editor = VideoEditorFactory.obtainFFmpegVideoEditor(BaseApplication.getApplication());
        if (editor.open(videoPath)) {
            videoFrame = editor.getVideoBitmap(time);
            editor.close();
            editor.release();
        }

        return videoFrame;
    }

    /**
     * 得到视频的某一帧
     *
     * @param videoPath 视频路径
     * @param timeMs    时间
     */
    public static Bitmap extractFrame(String videoPath, long timeMs) {
        if (timeMs != -1 && !TextUtils.isEmpty(videoPath)) {
            return extractFrameAtMillis(videoPath, timeMs);
        } else {
            return null;
        }
    }

    public static Bitmap extractFrameAtMillis(String videoPath, long millis) {
        // Float division keeps fractions, so 1500 ms becomes 1.5 seconds.
        return extractFrameAtSeconds(videoPath, millis / 1000.0f);
    }

}
