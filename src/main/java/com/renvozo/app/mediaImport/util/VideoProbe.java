/*
 * Reads a video's display width and height, plus the editor's video bitrate, into a VideoInfo, and
 * checks whether that size is within the supported limits.
 */
package com.renvozo.app.mediaImport.util;

import com.renvozo.app.mediaImport.model.VideoInfo;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.media.tools.editor.MTMVVideoEditor;
import com.renvozo.media.tools.editor.VideoEditorFactory;

public class VideoProbe {

    /**
     * 探测视频的宽、高和码率
     *
     * @param path 视频路径
     * @return 探测得到的VideoInfo
     */
    public static VideoInfo probe(String path) {
        MTMVVideoEditor editor = VideoEditorFactory.obtainVideoEditor(BaseApplication.getApplication());
        VideoInfo videoInfo = new VideoInfo();
        boolean isOK = editor.open(path);
        // If open fails, the VideoInfo is returned with its default zero fields.
        if (isOK) {
            int width = editor.getShowWidth();
            width = editor.getShowWidth();
            int height = editor.getShowHeight();
            long duration = editor.getVideoBitrate();
            videoInfo.setWidth(width);
            videoInfo.setHeight(height);
            videoInfo.setDuration(duration);

            editor.close();
        }
        return videoInfo;
    }

    /**
     * 判断视频的分辨率是否支持
     * 长边不超过1930且短边不超过1090时支持
     *
     * @param videoInfo 格式化的VideoInfo
     * @return true 支持, false 不支持
     */
    public static boolean isSupportedResolution(VideoInfo videoInfo) {
        int videoWidth = videoInfo.getWidth();
        int videoHeight = videoInfo.getHeight();
        // Using min and max makes the check independent of orientation: 1920x1080 and 1080x1920
        // both pass, while 2560x1440 fails. A 0x0 result from a failed probe also passes.
        int shortEdge = Math.min(videoWidth, videoHeight);
        int longEdge = Math.max(videoWidth, videoHeight);
        return longEdge <= 1930 && shortEdge <= 1090;
    }
}
