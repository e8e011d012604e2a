/*
 * Drives preview playback of a clip range on an MTVideoView and builds the load and export records
 * for that range. A ProgressTimer ticks along with playback. When it reaches the range end it
 * calls onFinished on the timer's thread, which seeks back to startPosition, and onSeekComplete
 * then restarts the timer and the video, so the range loops. User seeks go through onSeekStart,
 * seekTo and onSeekEnd, and playback resumes only after the drag has ended and the player's seek
 * has also completed. seekMode tells onSeekComplete which kind of seek just finished.
 */
package com.renvozo.app.mediaImport.controller;

import android.view.View;

import com.renvozo.album2.provider.ImageInfo;
import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.mediaImport.util.ProgressTimer;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.util.codingUtil.DisplayUtil;
import com.renvozo.library.video.tool.model.LoadRecord;
import com.renvozo.library.video.tool.model.PageRecord;
import com.renvozo.mtplayer.IMediaPlayer;
import com.renvozo.mtplayer.widget.MTVideoView;
import com.renvozo.app.mediaImport.widget.VideoSeekView;
import com.renvozo.mtxx.AppConstants;

import java.io.File;

/**
 * 视频编辑(长度规整)、导出（尺寸规整）
 * 1、视频裁剪后的尺寸，最大支持1280 * 720；裁剪后保持宽高比不变
 */
public class VideoEditController implements ProgressTimer.ProgressListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener {

    private MTVideoView videoView;
    private CountingListener listener;
    /**
     * Clip range used by the timer, the loop seek and createClip. endPosition starts at the length
     * capped at 15000, and setRange replaces both values.
     */
    private long startPosition = 0;
    private long endPosition = 0;
    private ProgressTimer timer = new ProgressTimer();
    public static final String outputDir = AppConstants.VIDEO_DIR + File.separator;
    /**
     * True until the first resume() call, so that call does not start playback; onPrepared does
     * that.
     */
    private boolean pendingStart = true;
    /**
     * Set by suspend and cleared by unsuspend; while it is set, resume() leaves playback stopped.
     */
    private volatile boolean paused = false;
    /**
     * Set when the user's drag ends and cleared once playback restarts; seeking is true from
     * seekTo until the player reports completion.
     */
    private volatile boolean resumeAfterSeek = false;
    private volatile boolean seeking = false;
    /**
     * 0 marks a user seek and 1 marks the automatic seek back to startPosition after the range
     * ends; the initial value is 1.
     */
    private int seekMode = 1;
    /**
     * Preview size from adjustSize: fitted to the screen bounds, with odd values rounded up to
     * even.
     */
    private int width;
    private int height;
    private static final int maxWidth = DisplayUtil.getInstance().getWidth();
    private static final int maxHeight = DisplayUtil.getInstance().getHeight();

    /**
     * The seek bar follows playback through the progress timer.
     */
    public void setSeekView(VideoSeekView seekView) {
        timer.addListener(seekView);
    }

    public VideoEditController(View container, ImageInfo imageInfo, CountingListener listener) {
        // 对视频尺寸进行调整
        adjustSize(imageInfo);

        // 若视频长度超过限制(15s)，则截取15s，否则以原视频长度为准
        endPosition = imageInfo.getSize() > 15000L ?
                15000L : imageInfo.getSize();
        this.listener = listener;
        timer.addListener(this);
        videoView = (MTVideoView) container.findViewById(CameraResources.IdIds.sv_import_container);
        // set layout mode
        videoView.setLayoutMode(1);
        videoView.setVideoPath(imageInfo.getImagePath());
        videoView.setLooping(false);
        videoView.setAutoPlay(false);
        videoView.setOnPreparedListener(this);
        videoView.setOnSeekCompleteListener(this);
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Debug.d("VideoEditController", "onError what-->" + what + " extra-->" + extra);
                return false;
            }
        });
        videoView.start();
    }

    /**
     * A non-zero remainder also catches negative odd numbers, whose remainder is -1.
     */
    private boolean isOdd(int num) {
        if (num % 2 != 0) {
            return true;
        }
        return false;
    }

    private void adjustSize(ImageInfo imageInfo) {
        // 容错处理,若裁剪浏览的宽高为0，则进行最大宽高处理
        int w = ((imageInfo.getWidth() == 0) ? maxWidth : imageInfo.getWidth());
        int h = ((imageInfo.getHeight() == 0) ? maxHeight : imageInfo.getHeight());
        // Dividing by the larger ratio fits the frame inside the screen bounds and keeps its
        // aspect ratio; smaller frames are scaled up. Example: a 1920x1080 frame on a 1080x1920
        // screen gives max(1.78, 0.56) = 1.78, so the width is about 1080 and the height is 607,
        // and rounding up to even gives 1080x608.
        float scaleFactor = Math.max((float) w / maxWidth, (float) h / maxHeight);
        width = (int) (w / scaleFactor);
        height = (int) (h / scaleFactor);

        // 处理策略：强制调整为偶数
        if (isOdd(width)) {
            width += 1;
        }
        if (isOdd(height)) {
            height += 1;
        }
    }

    /**
     * Both conditions are needed because the drag end and the player's seek completion can arrive
     * in either order, and whichever comes second restarts playback.
     */
    private void resumePlayback() {
        if (resumeAfterSeek && !seeking) {
            startPlayback();
            resumeAfterSeek = false;
        }
    }

    /**
     * Each call restarts the timer's ticks from startPosition to endPosition before starting the
     * video. It is used after prepare, after the loop seek and after a user seek.
     */
    private void startPlayback() {
        timer.start(startPosition, endPosition);
        videoView.start();
    }

    /**
     * 根据当前的起止位置构建视频剪辑对象
     *
     * @param imageInfo 视频信息
     * @return 视频剪辑对象
     */
    public LoadRecord createClip(ImageInfo imageInfo) {
        LoadRecord loadRecord = new LoadRecord(imageInfo.getImagePath());
        loadRecord.setStartTime(startPosition);
        loadRecord.setEndTime(endPosition);
        return loadRecord;
    }

    /**
     * The first call only clears pendingStart. Later calls continue the timer from the position
     * saved by pause and restart the video, unless suspend is in effect.
     */
    public void resume() {
        if (!pendingStart && !paused) {
            timer.resume();
            videoView.start();
        }
        pendingStart = false;
    }

    public void seekTo(long position) {
        // seekMode 0 sends the completion to resumePlayback, so playback waits for onSeekEnd
        // instead of restarting at once.
        seekMode = 0;
        seeking = true;
        videoView.seekTo(position);
    }

    public void setRange(long start, long end) {
        startPosition = start;
        endPosition = end;
    }

    public void addProgressListener(ProgressTimer.ProgressListener listener) {
        timer.addListener(listener);
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // release sets listener to null, so a prepare that arrives after release notifies nobody.
        if (listener != null) {
            listener.onCountingFinished();
        }
        Debug.d("VideoEditController", "prepare完成开始播放");
        startPlayback();
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp, boolean success) {
        seeking = false;
        if (seekMode == 0) {
            resumePlayback();
        } else if (seekMode == 1) {
            Debug.d("VideoEditController", "自动seek完成");
            startPlayback();
        }
    }

    /**
     * 导出配置信息构建
     *
     * @param imageInfo 视频信息
     * @return 导出配置
     */
    public PageRecord createExportConfig(ImageInfo imageInfo) {
        int resWidth = imageInfo.getWidth();
        int resHeight = imageInfo.getHeight();
        PageRecord pageRecord = new PageRecord(VideoEditController.outputDir + "temp.mp4");
        pageRecord.setIndex(2 * 1024 * 1024);

        boolean isLandscape = resWidth > resHeight;
        int shortEdge = isLandscape ? resHeight : resWidth;
        int longEdge = isLandscape ? resWidth : resHeight;
        int exportWidth;
        int exportHeight;
        // 大于该尺寸则缩放，否则不处理
        int maxShortEdge = 720;
        int maxLongEdge = 1280;

        // Scaling happens only when an edge exceeds its limit. It uses the larger ratio so both
        // edges fit and the aspect ratio holds. Example: 1080x2340 portrait gives max(1.5, 1.83) =
        // 1.83, so 590x1280; 1920x1080 gives 1280x720; 640x480 is left unchanged.
        if (longEdge > maxLongEdge || shortEdge > maxShortEdge) {
            float scaleFactor = Math.max(
                    (float) shortEdge / maxShortEdge,
                    (float) longEdge / maxLongEdge
            );
            int outputShortEdge = (int) (shortEdge / scaleFactor);
            int outputLongEdge = (int) (longEdge / scaleFactor);
            exportWidth = isLandscape ? outputLongEdge : outputShortEdge;
            exportHeight = isLandscape ? outputShortEdge : outputLongEdge;
        } else {
            exportWidth = resWidth;
            exportHeight = resHeight;
        }
        // The export width goes to setTotal and the height to setLimit.
        pageRecord.setTotal(exportWidth);
        pageRecord.setLimit(exportHeight);
        return pageRecord;
    }

    public void pause() {
        // The video and the timer pause together, so the timer's saved position matches where the
        // video stopped; nothing happens if the view is not playing.
        if (videoView.isPlaying()) {
            videoView.pause();
            timer.pause();
        }
    }

    public void suspend() {
        // The flag is set before pausing, so a resume() that arrives later does not restart
        // playback.
        paused = true;
        pause();
    }

    public void unsuspend() {
        paused = false;
    }

    public void release() {
        listener = null;
        videoView.stopPlayback();
        // After this the timer's executor is shut down, so the timer cannot tick again.
        timer.release();
    }

    public void onSeekStart() {
        Debug.d("VideoEditController", "seekBefore");
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // Unlike pause, cancel saves no resume position; playback later restarts from
        // startPosition through startPlayback.
        timer.cancel();
    }

    public void onSeekEnd() {
        Debug.d("VideoEditController", "seekEnd");
        resumeAfterSeek = true;
        resumePlayback();
    }

    /**
     * Left empty because the controller acts only on onFinished; progress is for other listeners
     * such as the seek view.
     */
    @Override
    public void onProgress(float progress) {

    }

    @Override
    public void onFinished() {
        // Runs on the timer's thread when the range ends. seekMode 1 makes onSeekComplete restart
        // playback from startPosition, which loops the range.
        seekMode = 1;
        Debug.d("VideoEditController", "onCountingFinish");
        videoView.seekTo(startPosition);
    }
}
