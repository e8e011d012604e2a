/*
 * Records video in segments around an MTVideoRecorder built in the constructor with mode 1 and
 * setEnabled(false). Each startRecording appends a temp file path with a flag bit and a sequence
 * id, and removeLastSegment pops both again; the two flag checks scan those paths. Recorder
 * callbacks are relayed to recordListener on the UI thread, while onRecordFinish also calls the
 * settings fragment directly. Filter and sticker are only stored and returned.
 */
package com.renvozo.app.meitucamera.controller.video;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.app.meitucamera.ActivityCamera;
import com.renvozo.app.meitucamera.CameraSettings;
import com.renvozo.app.meitucamera.controller.BaseCameraController;
import com.renvozo.app.meitucamera.widget.CameraActionButton;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.library.uxkit.util.codingUtil.KeyValue;
import com.renvozo.meitupic.materialcenter.core.entities.CameraFilter;
import com.renvozo.meitupic.materialcenter.core.entities.CameraSticker;
import com.renvozo.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频录制封装
 *
 */
public class VideoRecordController extends BaseCameraController {
    private static final String TAG = VideoRecordController.class.getSimpleName();
    /** 视频拍摄滤镜 */
    private CameraFilter filter;
    /** 视频拍摄特效 */
    private CameraSticker sticker;
    private MTVideoRecorder recorder;
    /** 录制临时文件 k = 文件路径 v = ({@link CameraSettings#getFlags()} & 4) != 0 */
    private ArrayList<KeyValue<Boolean>> tempFiles = new ArrayList<>();
    /**
     * Parallel to tempFiles: each startRecording appends one entry to both, and removeLastSegment
     * removes one from both.
     */
    private ArrayList<Integer> sequenceIds = new ArrayList<>();
    /**
     * Read when each relayed callback runs, so a listener set later still receives pending events;
     * while null, events are dropped.
     */
    private MTVideoRecorder.RecordListener recordListener;

    public VideoRecordController(@NonNull Activity activity, @NonNull CameraSettings fragment) {
        super(activity, null, fragment);
        recorder = new MTVideoRecorder.Builder()
                .setMode(1)
                .setEnabled(false)
                .setListener(new MTVideoRecorder.RecordListener() {
                    @Override
                    public void onRecordStart() {
                       // Each recorder callback is posted to the UI thread before reaching
                       // recordListener.
                       securelyRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (recordListener != null) {
                                    recordListener.onRecordStart();
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(final long progress) {
                        securelyRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (recordListener != null) {
                                    recordListener.onProgress(progress);
                                }
                            }
                        });
                    }

                    @Override
                    public void onRecordError(final MTVideoRecorder.ErrorCode error) {
                        securelyRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (recordListener != null) {
                                    recordListener.onRecordError(error);
                                }
                            }
                        });
                    }

                    @Override
                    public void onRecordFinish(final String path, final boolean complete) {
                        securelyRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (recordListener != null) {
                                    recordListener.onRecordFinish(path, complete);
                                }
                            }
                        });
                        // Runs on the recorder's callback thread, not inside the UI runnable, and
                        // can run before the listener is notified.
                        CameraSettings fragment = (CameraSettings) getFragment();
                        if (fragment != null) {
                            fragment.onVideoRecorded(path);
                        }
                    }
                })
                .build();
    }

    /**
     * UI层重置快门按钮
     */
    private void resetActionButton() {
        // Releases the shutter button as if lifted, only when the activity and button both exist.
        ActivityCamera activity = (ActivityCamera) getSecureContextForUI();
        if (null == activity) {
            return;
        }

        CameraActionButton button = activity.getActionButton();
        if (null == button) {
            return;
        }
        button.performActionUp();
    }

    /**
     * 开启视频拍摄
     */
    public void startRecording(int sequenceId, long maxDuration, MTCameraPreviewManager.FrameProcessor... processors) {
        CameraSettings cameraSettings = (CameraSettings) getFragment();
        // Does nothing without a settings fragment or while a recording is running.
        if (null == cameraSettings || isRecording()) {
            return;
        }
        String fileName = StorageUtils.generateFileName();
        // 视频保存地址
        String outputPath = StorageUtils.rootPath + File.separator + "temp" + File.separator;
        // 拼接视频路径
        String tempPath = outputPath + fileName;
        // The flag is bit 4 of the settings flags: flags 6 gives 6 & 4 = 4, so true; flags 3 gives
        // 0, so false. The entry is stored before the camera check, so a null camera still leaves
        // one in each list.
        tempFiles.add(KeyValue.of(tempPath, ((cameraSettings.getFlags() & 4) != 0)));

        sequenceIds.add(sequenceId);
        if (cameraSettings.getCamera() != null) {
            // 开始拍摄
            recorder.newRecordParams(outputPath).setSequenceId(sequenceId).setFileName(fileName)
                    .setFrameProcessors(processors).setMaxDuration(maxDuration).start();
        }
    }

    public void setRecordListener(MTVideoRecorder.RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * 设置视频拍摄滤镜
     *
     * @param filter {@link CameraFilter}
     */
    public void setFilter(@Nullable CameraFilter filter) {
        this.filter = filter;
    }

    /**
     * 设置视频拍摄特效
     *
     * @param sticker {@link CameraSticker}
     */
    public void setSticker(@Nullable CameraSticker sticker) {
        this.sticker = sticker;
    }

    /**
     * 如果队列中包含任意符合条件的item，返回true
     *
     * @param filter 目标。匹配条件
     * @return 如果队列中包含任意符合条件的item，返回true
     */
    public boolean hasFlaggedMatch(List<String> filter) {
        // True when any stored path listed in filter carries a true flag; empty or null lists give
        // false.
        if (tempFiles == null || tempFiles.size() == 0 || filter == null || filter.size() == 0) {
            return false;
        }
        for (KeyValue kv : tempFiles) {
            if ((boolean) kv.value && filter.contains(kv.key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取视频拍摄特效
     *
     * @return 视频拍摄特效
     */
    @Nullable
    public CameraSticker getSticker() {
        return sticker;
    }

    /**
     * 如果匹配的item都带标记，返回true
     *
     * @param filter 目标。匹配条件
     * @return 如果匹配的item都带标记，返回true；队列或条件为空时返回false
     */
    public boolean hasNoFlaggedMatch(List<String> filter) {

        // True when every stored path listed in filter is flagged, including when none is listed:
        // with (a, true) and (b, false), filter [a] or [c] gives true, [b] gives false. Empty or
        // null lists give false.
        if (tempFiles == null || tempFiles.size() == 0 || filter == null || filter.size() == 0) {
            return false;
        }

        for (KeyValue kv : tempFiles) {
            if (!(boolean) kv.value && filter.contains(kv.key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取视频拍摄滤镜
     *
     * @return 视频拍摄滤镜
     */
    @Nullable
    public CameraFilter getFilter() {
        return filter;
    }

    public MTVideoRecorder getRecorder() {
        return recorder;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public void stopRecording() {
        recorder.stopRecord();
    }

    public void stopAndReset() {
        // Stops the recorder and then releases the shutter button in the UI.
        stopRecording();
        resetActionButton();
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    public String removeLastSegment() {
        String path = null;
        // Pops the newest path and sequence id together; returns null and changes nothing when no
        // segment is stored. The file itself is not deleted here.
        if (tempFiles != null && !tempFiles.isEmpty()) {
            sequenceIds.remove(sequenceIds.size() - 1);
            KeyValue<Boolean> remove = tempFiles.remove(tempFiles.size() - 1);
            path = remove.key;
        }
        return path;
    }

}
