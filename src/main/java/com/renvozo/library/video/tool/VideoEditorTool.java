/*
 * Extracts a scaled thumbnail at a given time from a video file, and cuts a time range of a video
 * into a new file with a chosen size and bitrate. Both calls block and are marked for worker
 * threads. Thumbnail extraction is serialized on a shared static lock around a
 * MediaMetadataRetriever, while each cut obtains its own editor from VideoEditorFactory, fills an
 * MTMVMediaParam, runs the cut, then closes and releases the editor. Failures are logged and
 * reported as a null bitmap or false rather than thrown.
 */
package com.renvozo.library.video.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.library.media.log.EditorLog;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.video.tool.model.LoadRecord;
import com.renvozo.library.video.tool.model.PageRecord;
import com.renvozo.media.tools.editor.MTMVMediaParam;
import com.renvozo.media.tools.editor.MTMVVideoEditor;
import com.renvozo.media.tools.editor.VideoEditorFactory;

import java.io.File;

public class VideoEditorTool {

    /**
     * Shared by all getFrameThumb calls so only one retriever works at a time; cutVideo does not
     * take it.
     */
    private static final Object editLock = new Object();

    /**
     * Get the thumbnail at the specified time
     *
     * @param videoPath video path
     * @param timeAtMs  thumbnail of the moment
     * @param dstWidth  bitMap width
     * @param dstHeight bitMap height
     * @return BitMap
     */
    @WorkerThread
    public static Bitmap getFrameThumb(String videoPath, long timeAtMs, float dstWidth, float dstHeight,
                                       boolean cropThumb) {
        EditorLog.logInfo("MVEditorTool", "getFrameThumbAtPos:" + videoPath
                + " timeAt:" + timeAtMs
                + " dstWidth:" + dstWidth
                + " dstHeight:" + dstHeight);

        // An empty path or a missing file returns null before any decoder is created.
        if (!isVideoPathValid(videoPath)) {
            EditorLog.logWarn("MVEditorTool", "getBitmapFrameAtTimeFromVideo videoPath is null or file not exist!");
            return null;
        }

        Bitmap bitmap = null;
        synchronized (editLock) {
            EditorLog.logInfo("MVEditorTool", "getFrameThumbAtPos Get sGetFrameThumbLockObject lock");
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Any exception from setting the source or grabbing the frame is logged and leaves
                // bitmap null. The time is converted from ms to µs because getFrameAtTime takes
                // microseconds, e.g. 2500 ms becomes 2,500,000; the closest-sync option returns
                // the nearest key frame, so it may differ from the exact moment.
                retriever.setDataSource(videoPath);

                // 获取指定时间的帧，并缩放至指定大小
                Bitmap temp = retriever.getFrameAtTime(timeAtMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                EditorLog.logInfo("MVEditorTool", "getFrameThumbAtPos temp:" + temp);
                bitmap = BitmapUtil.scaleBitmapToFit(temp, dstWidth, dstHeight, cropThumb, true);
            } catch (Exception e) {
                EditorLog.logError("MVEditorTool", e);
            } finally {
                // Release runs whether or not the grab succeeded and still inside the lock, so the
                // next caller starts only after these resources are freed.
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    EditorLog.logError("MVEditorTool", e);
                }
            }
        }
        EditorLog.logInfo("MVEditorTool", "getFrameThumbAtPos result bitmap:" + bitmap);
        return bitmap;
    }

    /**
     * Clip video according to start time, end time, scale and bitrate
     *
     * @param context       context
     * @param load          input video settings
     * @param page          output video settings
     * @param defaultEditor true for the default editor, false for the FFmpeg editor
     * @param listener      editor listener
     * @return whether the cut succeeded
     */
    @WorkerThread
    public static boolean cutVideo(@NonNull Context context, @NonNull LoadRecord load, @NonNull PageRecord page, boolean defaultEditor, @NonNull MTMVVideoEditor.MTMVVideoEditorListener listener) {
        EditorLog.logInfo("MVEditorTool", "cutVideo:" + defaultEditor);

        boolean isCutSuccess = false;

        // Declared outside the try so the finally block can close and release whichever editor was
        // obtained, even after an exception.
        MTMVVideoEditor mEditor = null;

        try {
            if (defaultEditor) {
                mEditor = VideoEditorFactory.obtainVideoEditor(context);
            } else {
                mEditor = VideoEditorFactory.obtainFFmpegVideoEditor(context);
            }

            String inputPath = load.getKey();
            EditorLog.logInfo("MVEditorTool", "inputPath:" + inputPath);
            // If the input cannot be opened, nothing is cut and the method returns false.
            if (mEditor.open(inputPath)) {
                // 设置裁剪参数
                MTMVMediaParam backUpParams = new MTMVMediaParam();
                long inputStartTimeMs = load.getStartTime(); // 视频开始时间(毫秒)
                long inputEndTimeMs = load.getEndTime(); // 视频结束时间(毫秒)
                // Read only after open succeeds; the clip region below spans the full frame, from
                // 0,0 to these sizes.
                int inputShowWidth = mEditor.getShowWidth(); // 输入视频的宽度
                int inputShowHeight = mEditor.getShowHeight(); // 输入视频的高度

                EditorLog.logInfo("MVEditorTool", "inputStartTimeMs:" + inputStartTimeMs);
                EditorLog.logInfo("MVEditorTool", "inputEndTimeMs:" + inputEndTimeMs);
                EditorLog.logInfo("MVEditorTool", "inputShowWidth:" + inputShowWidth);
                EditorLog.logInfo("MVEditorTool", "inputShowHeight:" + inputShowHeight);

                if (inputStartTimeMs < 0) {
                    inputStartTimeMs = 0;
                    EditorLog.logInfo("MVEditorTool", "inputStartTimeMs  is less than zero, set to zero");
                }

                // Dividing by 1000f gives seconds for the clip region, e.g. 1500 ms becomes 1.5;
                // an end of zero or below means cut to the end, using the editor's duration.
                double inputStartTimeSec = inputStartTimeMs / 1000f;
                double inputEndTimeSec = inputEndTimeMs / 1000f;
                if (inputEndTimeMs <= 0) {
                    inputEndTimeSec = mEditor.getVideoDuration();
                    EditorLog.logInfo("MVEditorTool", "inputEndTimeSec  is less than zero, set to video value:" + inputEndTimeSec);
                }

                // 设置剪切区域
                backUpParams.setClipRegion(0, 0, inputShowWidth, inputShowHeight, inputStartTimeSec, inputEndTimeSec);

                // 设置转码或裁剪监听器
                mEditor.setListener(listener);

                // Output settings are read from the PageRecord as its fields stand: getTotal as
                // width, getLimit as height, getIndex as bitrate.
                String outputPath = page.getKey();// 输出文件名
                int outputShowWidth = page.getTotal(); // 输出文件宽度
                int outputShowHeight = page.getLimit(); // 输出文件高度
                long outputBitrate = page.getIndex(); // 输出视频比特率

                EditorLog.logInfo("MVEditorTool", "outputPath:" + outputPath);
                EditorLog.logInfo("MVEditorTool", "outputShowWidth:" + outputShowWidth);
                EditorLog.logInfo("MVEditorTool", "outputShowHeight:" + outputShowHeight);
                EditorLog.logInfo("MVEditorTool", "outputBitrate:" + outputBitrate);

                // A zero or negative output width, height or bitrate falls back to the source
                // value, e.g. a total of 0 with a 1280-wide input yields 1280.
                if (outputShowWidth <= 0) {
                    EditorLog.logInfo("MVEditorTool", "outputShowWidth  is less than zero, set to the source video value:" + inputShowWidth);
                    outputShowWidth = inputShowWidth;
                }

                if (outputShowHeight <= 0) {
                    EditorLog.logInfo("MVEditorTool", "outputShowHeight is less than zero, set to the source video value:" + inputShowHeight);
                    outputShowHeight = inputShowHeight;
                }

                if (outputBitrate <= 0) {
                    outputBitrate = mEditor.getVideoOutputBitrate();
                    EditorLog.logInfo("MVEditorTool", "outputBitrate is the default value, set to the source video value:" + outputBitrate);
                }

                // 设置文件输出路径及最后视频规格
                backUpParams.setOutputfile(outputPath, outputShowWidth, outputShowHeight);
                // 设置比特率
                backUpParams.setVideoOutputBitrate(outputBitrate);

                // 调用转码接口，开启转码
                // 注意：转码是耗时操作，需要开启线程来执行。
                isCutSuccess = mEditor.cutVideo(backUpParams);
                EditorLog.logInfo("MVEditorTool", "isCutSuccess:" + isCutSuccess);
            }

        } catch (Exception e) {
            // Any exception during setup or cutting reports failure instead of propagating.
            isCutSuccess = false;
            EditorLog.logError("MVEditorTool", e);
        } finally {
            try {
                // Close runs before release; an error here is only logged and does not change the
                // returned result.
                if (mEditor != null) {
                    mEditor.close();
                    mEditor.release();
                }
            } catch (Exception e) {
                EditorLog.logError("MVEditorTool", e);
            }
        }
        return isCutSuccess;
    }

    // 检查视频文件
    private static boolean isVideoPathValid(String videoPath) {
        EditorLog.logInfo("MVEditorTool", "checkVideoPathValid:" + videoPath);
        // Only existence is checked, not that the path is a readable video file.
        if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            return false;
        }
        return true;
    }
}
