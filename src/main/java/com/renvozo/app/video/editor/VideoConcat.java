/*
 * Static helpers around an FFmpeg video editor. concatVideos puts the input paths and an output
 * path into a media parameter object, runs the concat, logs the segment durations and releases the
 * editor, all in one call. getConcatOutputPath gives a fixed file path in a temp directory under
 * the storage root and creates the directory if it is missing. scanMedia registers an existing
 * file with the media scanner. isVideoPlayable opens a file to test it, and hasEnoughStorage
 * compares the free space against a threshold.
 */
package com.renvozo.app.video.editor;

import android.media.MediaScannerConnection;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.optimus.log.DefaultLogger;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.util.StorageUtils;
import com.renvozo.media.tools.editor.MTMVMediaParam;
import com.renvozo.media.tools.editor.MTMVVideoEditor;
import com.renvozo.media.tools.editor.VideoEditorFactory;

import java.io.File;

public class VideoConcat {

    public static final String tag = VideoConcat.class.getSimpleName();

    /**
     * 使用FFMPEG合并视频
     *
     * @param inputs     待合并文件路径
     * @param outputPath 合并文件输出路径
     */
    public static void concatVideos(final String[] inputs, final String outputPath) {

        // A new editor is obtained on every call and released at the end, so no editor state
        // carries over between calls.
        final MTMVVideoEditor mTMVVideoEditor = VideoEditorFactory.obtainFFmpegVideoEditor(BaseApplication.getApplication());
        MTMVMediaParam mediaParam = new MTMVMediaParam();

        // The listener only logs the progress events, and callers receive no progress
        // notification.
        mTMVVideoEditor.setListener(new MTMVVideoEditor.MTMVVideoEditorListener() {
            @Override
            public void videoEditorProgressBegan(MTMVVideoEditor mtmvVideoEditor) {
                DefaultLogger.log(tag, "videoEditorProgressBegan: ");
            }

            @Override
            public void videoEditorProgressChanged(MTMVVideoEditor mtmvVideoEditor, double v, double v1) {
                DefaultLogger.log(tag, "videoEditorProgressChanged: " + v);
            }

            @Override
            public void videoEditorProgressEnded(MTMVVideoEditor mtmvVideoEditor) {
                DefaultLogger.log(tag, "videoEditorProgressEnded: ");
            }

            @Override
            public void videoEditorProgressCanceled(MTMVVideoEditor mtmvVideoEditor) {
                DefaultLogger.log(tag, "videoEditorProgressCanceled: ");
            }
        });

        // Inputs are added in array order.
        for (String input : inputs) {
            mediaParam.addConcatVideo(input);
        }
        mediaParam.setOutputfile(outputPath);
        mTMVVideoEditor.concatVideo(mediaParam);
        // The segment durations are read after concatVideo returns and are only logged, one entry
        // per segment.
        float[] segmentDuration = mTMVVideoEditor.getConcatSegmentDuration();
        for (float f : segmentDuration) {
            DefaultLogger.log(tag, "contactVideo: " + f);
        }
        mTMVVideoEditor.release();
    }

    /**
     * 通知媒体库扫描该文件
     */
    public static void scanMedia(String outputPath) {
        // Scanning is skipped when no file exists at the path.
        if (DirectoryUtils.isFileExist(outputPath)) {
            MediaScannerConnection.scanFile(BaseApplication.getApplication(),
                    new String[] { outputPath }, null, null);
        }
    }

    /**
     * 判断存储空间剩余是否足够
     */
    public static boolean hasEnoughStorage() {
        // The threshold is compared directly with the value StorageUtils.getAvailableSize()
        // returns, in whatever unit that call uses.
        return StorageUtils.getAvailableSize() >= 76800;
    }

    /**
     * 生成合并后的视频文件路径
     */
    public static String getConcatOutputPath() {
        // Every call returns the same path, so each concat writes to ConcatVideoTemp.mp4 in the
        // ConcatVideoTemp directory and replaces the previous output.
        String dir = ensureTempDir("ConcatVideoTemp");
        return dir + File.separator + "ConcatVideoTemp.mp4";
    }

    /**
     * 判断该视频是否可以打开
     */
    public static boolean isVideoPlayable(String path) {
        // The result stays false when open fails or anything is thrown; the catch takes Errors as
        // well as exceptions.
        boolean playable = false;
        try {
            final MTMVVideoEditor editor = VideoEditorFactory.obtainFFmpegVideoEditor(BaseApplication.getApplication());
            if (editor.open(path)) {
                playable = editor.isAvailable();
                editor.close();
                editor.release();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return playable;
    }

    /**
     * The path is returned whether or not mkdirs succeeds, because its result is ignored.
     */
    private static String ensureTempDir(String dirName) {
        String rootPath = StorageUtils.getRootPath(BaseApplication.getApplication());
        String cacheDir = rootPath + File.separator + dirName;
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return cacheDir;
    }
}
