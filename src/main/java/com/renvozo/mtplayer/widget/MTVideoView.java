/*
 * Wraps one MTMediaPlayer and the path to play. setVideoPath reads the frame size at once and
 * marks the file as unopened. The next start() sets the data source and prepares asynchronously,
 * and every later start() only resumes playback. Setters and listeners pass straight to the
 * player, so they apply whenever they are called. stopPlayback stops and releases the player and
 * clears the opened flag.
 */
package com.renvozo.mtplayer.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.renvozo.mtplayer.IMediaPlayer;
import com.renvozo.mtplayer.MTMediaPlayer;

/**
 * 视频播放视图。
 * Plays one video file through an MTMediaPlayer; the first start() opens it.
 */
public class MTVideoView extends FrameLayout {
    /**
     * Created with the view and never replaced here, so every call goes to this single instance.
     */
    private final MTMediaPlayer player = new MTMediaPlayer();
    private String videoPath;
    /**
     * True once start() has handed videoPath to the player. setVideoPath and stopPlayback reset
     * it, so the next start() opens the source again.
     */
    private boolean opened;
    private int layoutMode;
    private int layoutWidth;
    private int layoutHeight;
    private TextureView renderView;
    private int videoWidth;
    private int videoHeight;

    public MTVideoView(Context context) {
        super(context);
    }

    public MTVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    /**
     * Type 1 draws the video into a TextureView child, made once.
     */
    public void setRenderType(Context context, int type) {
        if (type == 1 && renderView == null) {
            renderView = new TextureView(context);
            // Index 0 puts the texture under any other children, and the null check keeps a second
            // call from adding another one.
            addView(renderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The area the layout mode fits the video into.
     */
    public void setVideoLayoutSize(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
    }

    /**
     * The same for a render surface; null stands for the current one.
     */
    public void setVideoLayoutSize(SurfaceTexture surface, int width, int height) {
        setVideoLayoutSize(width, height);
    }

    public void setVideoPath(String path) {
        videoPath = path;
        opened = false;
        // Metadata is read synchronously on the calling thread, so getVideoWith and getVideoHeight
        // answer right after this call returns.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // Any runtime failure, including a non-numeric value from parse, zeroes both sizes,
            // even one that was already read.
            videoWidth = videoHeight = 0;
        } finally {
            try {
                // Wrapped on its own so that cleanup can never throw out of setVideoPath.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        // A missing key gives 0 and "1920" gives 1920. A non-numeric text throws
        // NumberFormatException, which the caller catches.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setAutoPlay(boolean autoPlay) {
        player.setAutoPlay(autoPlay);
    }

    public void setAudioVolume(float volume) {
        player.setAudioVolume(volume);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        player.setOnErrorListener(listener);
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        player.setOnInfoListener(listener);
    }

    public void start() {
        // Without a path, even the first call goes straight to player.start().
        if (!opened && videoPath != null) {
            opened = true;
            player.setDataSource(videoPath);
            player.prepareAsync();
        } else {
            player.start();
        }
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    /**
     * The flag asks for a fast (key frame) seek; this player seeks the same way either way.
     */
    public void seekTo(long positionMs, boolean fast) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getVideoWith() {
        // Zero when the metadata was missing or unreadable, or before any path was set.
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void stopPlayback() {
        player.stop();
        player.release();
        // Clearing the flag makes the next start() set the data source again on this same player
        // instance.
        opened = false;
    }
}
