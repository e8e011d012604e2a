package com.renvozo.mtmvcore.application;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.mtmvcore.application.media.MTMVTimeLine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Stand-in for the MV engine's player (native renderer and encoder, absent). It renders nothing:
 * preparing reports prepared and "rendering started" (info 3) on the main thread; start, pause,
 * seek and stop only change its state; frames stay as the caller's buffer holds them. A save
 * (save mode) reports began, writes the timeline's source video to the save path unchanged (no
 * effect, music or watermark is rendered in) and reports ended, or canceled when that copy
 * fails. It never reports completion.
 */
public class MTMVPlayer {
    public static final int STATE_STOPPED = 8;

    public interface OnPreparedListener {
        void onPrepared(MTMVPlayer player);
    }

    public interface OnCompletionListener {
        void onCompletion(MTMVPlayer player);
    }

    public interface OnInfoListener {
        boolean onInfo(MTMVPlayer player, int what, int extra);
    }

    public interface OnErrorListener {
        boolean onError(MTMVPlayer player, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MTMVPlayer player);
    }

    public interface OnSaveInfoListener {
        void onSaveBegan(MTMVPlayer player);

        void onSaveCanceled(MTMVPlayer player);

        void onSaveEnded(MTMVPlayer player);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnSaveInfoListener onSaveInfoListener;
    private MTMVTimeLine timeLine;
    private boolean saveMode;
    private boolean playing;
    private int state = STATE_STOPPED;
    private long position;
    private String videoSavePath;

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnSaveInfoListener(OnSaveInfoListener listener) {
        onSaveInfoListener = listener;
    }

    public void setHardwareMode(boolean hardware) {
    }

    public void setIFrameInterval(int seconds) {
    }

    public void setLooping(boolean looping) {
    }

    public void setVideoOutputBitrate(long bitrate) {
    }

    public void setFirstFrameSaveBuffer(ByteBuffer buffer) {
    }

    public void getCurrentFrame(ByteBuffer buffer) {
    }

    public void setTimeLine(MTMVTimeLine timeLine) {
        this.timeLine = timeLine;
    }

    public void setSaveMode(boolean saveMode) {
        this.saveMode = saveMode;
    }

    public boolean getSaveMode() {
        return saveMode;
    }

    public void setVideSavePath(String path) {
        videoSavePath = path;
    }

    public String getVideoSavePath() {
        return videoSavePath;
    }

    public void prepareAsync() {
        prepareAsync(0);
    }

    public void prepareAsync(final long seekMs) {
        state = 1;
        position = seekMs;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (saveMode) {
                    if (onSaveInfoListener != null) {
                        onSaveInfoListener.onSaveBegan(MTMVPlayer.this);
                    }
                    boolean saved = copySource();
                    stop();
                    if (onSaveInfoListener != null) {
                        if (saved) {
                            onSaveInfoListener.onSaveEnded(MTMVPlayer.this);
                        } else {
                            onSaveInfoListener.onSaveCanceled(MTMVPlayer.this);
                        }
                    }
                    return;
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(MTMVPlayer.this);
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(MTMVPlayer.this, 3, 0);
                }
            }
        });
    }

    private boolean copySource() {
        String source = timeLine == null ? null : timeLine.getSourcePath();
        if (source == null || videoSavePath == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(videoSavePath)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void start() {
        playing = state != STATE_STOPPED;
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        playing = false;
        state = STATE_STOPPED;
    }

    public int getState() {
        return state;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long positionMs, boolean accurate) {
        position = positionMs;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(MTMVPlayer.this);
                }
            }
        });
    }

    public long getCurrentPosition() {
        return position;
    }

    public long getDuration() {
        return 0;
    }
}
