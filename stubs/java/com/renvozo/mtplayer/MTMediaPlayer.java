package com.renvozo.mtplayer;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the in-house media player SDK (native decoder and audio output, absent). It decodes
 * and sounds nothing: preparing reads the source's length through the platform's retriever and
 * reports prepared on the main thread; start, pause, seek and stop only change its state and
 * position, and a seek reports its completion. It never reports an error or the end of playback.
 */
public class MTMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean autoPlay;
    private boolean looping;
    private boolean playing;
    private boolean prepared;
    private long duration;
    private long position;
    private float volume = 1f;
    private OnPreparedListener onPreparedListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    public void setDataSource(String path) {
        dataSource = path;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setAudioVolume(float volume) {
        this.volume = volume;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void prepareAsync() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(dataSource);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                playing = autoPlay;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(MTMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        playing = prepared;
    }

    /**
     * Also cancels the automatic start of a player still preparing.
     */
    public void pause() {
        playing = false;
        autoPlay = false;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
        prepared = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(MTMediaPlayer.this, true);
                }
            }
        });
    }

    public long getCurrentPosition() {
        return position;
    }

    @Override
    public long getDuration() {
        return duration;
    }
}
