/*
 * Static video helpers exported to other modules cover logger setup, frame extraction, a save icon
 * refresh and burning a username watermark into a copy of a video. The watermark path opens the
 * source in an MTMVVideoEditor, builds a watermark bitmap sized from the video width, describes
 * the output in an MTMVMediaParam and runs cutVideo. Along the way it forwards the editor's
 * progress events to an optional MemberCallback.
 */
package com.renvozo.app.meitucamera.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.app.meitucamera.utils.UserNameWatermarkGenerator;
import com.renvozo.app.video.VideoConfirmActivity;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.media.log.EditorLog;
import com.renvozo.library.optimus.log.DefaultLogger;
import com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.media.tools.editor.MTMVMediaParam;
import com.renvozo.media.tools.editor.MTMVVideoEditor;
import com.renvozo.media.tools.editor.VideoEditorFactory;
import com.renvozo.meitupic.camera.MemberCallback;
import com.renvozo.meitupic.framework.media.VideoFrameExtractor;
import com.renvozo.meitupic.routingannotation.ExportedMethod;

public class CameraVideoApi {

    @ExportedMethod
    public static void initDoggy() {
        // Routes DefaultLogger output to the logger that EditorLog supplies.
        DefaultLogger.init(EditorLog.getLogger());
    }

    @ExportedMethod
    public static Bitmap getVideoFrame(String videoPath, float time) {
        // time is passed through as seconds to VideoFrameExtractor.extractFrameAtSeconds.
        return VideoFrameExtractor.extractFrameAtSeconds(videoPath, time);
    }

    /**
     * @return 是否正在显示Text Editor Fragment
     */
    @ExportedMethod
    public static int isFragmentTextEditorShowing(Activity activity){
        return 0;
    }

    @ExportedMethod
    public static boolean hideTextEditorFragment(Activity activity, final boolean restoreText){
        return false;
    }

    @ExportedMethod
    public static void showTextEditorFragment(Activity activity
            ,final int alignType, final String text, final String hintText, final String confirmBtnDrawableId){
        // No-op.
    }

    /**
     * 刷新“保存”图标
     */
    @ExportedMethod
    public static void refreshSaveIcon(Activity activity) {
        // Any activity other than VideoConfirmActivity is ignored.
        if (activity instanceof VideoConfirmActivity) {
            ((VideoConfirmActivity) activity).refreshSaveIcon();
        }
    }

    /**
     * 视频添加用户名水印
     * @param userName 用户名
     * @param source 原始视频地址
     * @param target 目标视频地址
     */
    @ExportedMethod
    public static void addUsernameWatermarkToVideo(@NonNull final String userName, @NonNull final String source, @NonNull final String target, @Nullable final MemberCallback memberCallback) {
        final MTMVVideoEditor editor = VideoEditorFactory.obtainVideoEditor(BaseApplication.getApplication());
        MTMVMediaParam clip = new MTMVMediaParam();
        // If the source cannot be opened, nothing is written and the callback receives no event.
        if (editor.open(source)) {
            // The watermark is built for the decoded video width; if the bitmap is not valid, no
            // output is produced and no callback fires.
            Bitmap bmp = UserNameWatermarkGenerator.createWatermark(BaseApplication.getApplication(), userName, editor.getVideoWidth());
            if (BitmapHelper.isValid(bmp)) {
                // Each editor event is logged and then forwarded to memberCallback when it is not
                // null.
                editor.setListener(new MTMVVideoEditor.MTMVVideoEditorListener() {
                    @Override
                    public void videoEditorProgressBegan(MTMVVideoEditor mtmvVideoEditor) {
                        Debug.log("CameraVideoApi", "videoEditorProgressBegan");
                        if (memberCallback != null) {
                            memberCallback.onStart();
                        }
                    }

                    @Override
                    public void videoEditorProgressChanged(MTMVVideoEditor mtmvVideoEditor, double progress, double total) {
                        Debug.log("CameraVideoApi", "videoEditorProgressChanged: progress" + progress + " ,total: " + total);
                        if (memberCallback != null) {
                            memberCallback.onProgress(progress, total);
                        }
                    }

                    @Override
                    public void videoEditorProgressCanceled(MTMVVideoEditor mtmvVideoEditor) {
                        Debug.log("CameraVideoApi", "videoEditorProgressCanceled");
                        if (memberCallback != null) {
                            memberCallback.onCancel();
                        }
                    }

                    @Override
                    public void videoEditorProgressEnded(MTMVVideoEditor mtmvVideoEditor) {
                        Debug.log("CameraVideoApi", "videoEditorProgressEnded");
                        if (memberCallback != null) {
                            memberCallback.onComplete();
                        }
                    }
                });
                // The output keeps the editor's show width and height, so the target frame size
                // matches the displayed source.
                clip.setOutputfile(target, editor.getShowWidth(), editor.getShowHeight());
                // Offsets are defined on a 750-unit-wide reference, so they scale with the show
                // width. For a width of 375, scale is 2, giving x = 40 / 2 = 20 and y = 44 / 2 =
                // 22; for 1500, scale is 0.5, giving x = 10 / 2 = 5 and y = 11 / 2 = 5.
                float scale = 750f / (float) editor.getShowWidth();

               // The bitmap is placed at its own pixel size and spans from time 0 to the full
               // video duration.
               clip.addWatermark(bmp,
                        (int) (20f * scale) / 2,
                        (int) (22f * scale) / 2,
                        bmp.getWidth(),
                        bmp.getHeight(),
                        0f,
                        editor.getVideoDuration());
                // The clip region covers the full show frame from time 0 to the video duration.
                clip.setClipRegion(0, 0, editor.getShowWidth(), editor.getShowHeight(), 0, editor.getVideoDuration());
                // cutVideo's return value is only logged, not passed back to the caller.
                boolean result = editor.cutVideo(clip);
                Debug.log("CameraVideoApi", "result  " + result);
                editor.close();
                editor.release();
            }
        }
    }



}
