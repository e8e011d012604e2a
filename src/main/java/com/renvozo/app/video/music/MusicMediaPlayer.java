/*
 * Plays one looping audio source through an MTMediaPlayer and reports its progress to a
 * PlaybackCallback. play first stops and hands off any earlier player. It then builds a new player
 * with auto-play and looping, wires one PlayerListener to all of its events and prepares it
 * asynchronously. The listener updates playState and buffering and posts every callback call
 * through the handler. Errors from the player and errors injected by reportError both post a stop,
 * an optional toast and onPlayError. stop gives the old player to MainThreadExecutor for release
 * instead of releasing it inline.
 */
package com.renvozo.app.video.music;

import android.os.Handler;
import android.os.Message;

import com.renvozo.app.meitucamera.R;
import com.renvozo.app.video.editor.MainThreadExecutor;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.ui.toast.ToastUtil;
import com.renvozo.mtplayer.IMediaPlayer;
import com.renvozo.mtplayer.MTMediaPlayer;

import java.lang.ref.WeakReference;

/**
 * 音乐播放
 *
 */
public class MusicMediaPlayer {

    private static final String TAG = MusicMediaPlayer.class.getSimpleName();

    /**
     * 播放状态枚举
     */
    public enum MediaPlayState {
        /**
         * NONE is the idle state, set at the start of play, by stop and by errors.
         */
        NONE,
        /** 正在准备 */
        PREPARE,
        /** 正在播放 */
        PLAY,
        /** 暂停状态 */
        PAUSE,
        /** 正在加载 */
        LOADING
    }

    /**
     * 播放状态回调
     */
    public interface PlaybackCallback {

        /** Called at the beginning when the player is being prepared */
        void onPlayPrepared();

        /** Called when the player is ready to play */
        void onPlayReady();

        /** Called when buffering starts */
        void onBufferingStart();

        /** Called when buffering ends */
        void onBufferingEnd();

        /** Called when the player encounters an error */
        void onPlayError();

        /** Called at the end when the player completes */
        void onPlayCompleted();
    }

    /**
     * Keeps the player only through a weak reference, so queued messages do nothing once the
     * player has been collected.
     */
    static final class PlayerHandler extends Handler {

        private final WeakReference<MusicMediaPlayer> playerRef;

        public PlayerHandler(MusicMediaPlayer player) {
            super();
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MusicMediaPlayer player = playerRef.get();
            if (player == null) {
                return;
            }

            // Only codes 0 and 5 are mapped, to synthetic errors with what 400 and 888400, which
            // onError matches to show the network toast; other codes are ignored.
            switch (msg.what) {
                case ERROR_NETWORK_UNAVAILABLE:
                    player.reportError(400);
                    break;
                case ERROR_NETWORK_FATAL:
                    player.reportError(888400);
                    break;
            }
        }
    }

    /**
     * Captures the player when stop is called, so the later release is not affected by mediaPlayer
     * being set to null or replaced.
     */
    private class ReleaseTask {
        private MTMediaPlayer player;

        ReleaseTask(MTMediaPlayer player) {
            this.player = player;
        }

        /**
         * 异步释放MediaPlayer
         */
        public void releaseAsync() {
            // The release runs as a task on MainThreadExecutor instead of inside stop.
            MainThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    releasePlayer(player);
                }
            });
        }
    }


    /**
     * Message codes that PlayerHandler turns into errors.
     */
    private static final int ERROR_NETWORK_UNAVAILABLE = 0;
    private static final int ERROR_NETWORK_FATAL = 5;
    private MTMediaPlayer mediaPlayer;
    private PlaybackCallback callback = null;
    private String dataSource;
    private boolean buffering = false;
    private MediaPlayState playState = MediaPlayState.NONE;
    /**
     * The same listener instance is registered on every player that play creates.
     */
    private PlayerListener listener = new PlayerListener();
    /**
     * The no-argument Handler constructor binds the handler to the Looper of the thread that
     * builds this object, and all posted callbacks run on that thread.
     */
    private final PlayerHandler handler = new PlayerHandler(this);

    /**
     * Does nothing before play or after stop, because mediaPlayer is null then.
     */
    public void setVolume(float volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setAudioVolume(volume);
        }
    }

    public void play(String url, PlaybackCallback callback) {
        try {
            // Stopping first hands any earlier player off for release before the new one takes its
            // place.
            stop();
            this.callback = callback;
            dataSource = url;
            playState = MediaPlayState.NONE;
            mediaPlayer = new MTMediaPlayer();
            mediaPlayer.setAutoPlay(true);
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.setLooping(true);
            // register listener
            mediaPlayer.setOnErrorListener(listener);
            mediaPlayer.setOnPreparedListener(listener);
            mediaPlayer.setOnCompletionListener(listener);
            mediaPlayer.setOnInfoListener(listener);
            mediaPlayer.setOnBufferingUpdateListener(listener);
            mediaPlayer.prepareAsync();
            // The state becomes PREPARE only after prepareAsync returns. If any setup step throws,
            // the state stays NONE, onPlayPrepared is not called and the exception is only
            // printed.
            playState = MediaPlayState.PREPARE;
            if (this.callback != null) {
                this.callback.onPlayPrepared();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An IllegalStateException from the player counts as not playing.
     */
    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void resume() {
        if (mediaPlayer != null) {
            // PLAY is set before start and the earlier state is restored if start throws.
            MediaPlayState original = playState;
            playState = MediaPlayState.PLAY;
            try {
                mediaPlayer.start();

            } catch (IllegalStateException e) {
                playState = original;
                e.printStackTrace();
            }
        }
    }

    public boolean pause() {
        // A pause is refused in NONE. Otherwise the method returns true, even when the player
        // rejects the pause and the earlier state is restored.
        if (mediaPlayer != null && playState != MediaPlayState.NONE) {
            MediaPlayState original = playState;
            playState = MediaPlayState.PAUSE;
            try {
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
                playState = original;
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Once mediaPlayer is null, a repeated call only resets the flags.
     */
    public void stop() {
        buffering = false;
        playState = MediaPlayState.NONE;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            new ReleaseTask(mediaPlayer).releaseAsync();
            mediaPlayer = null;
        }

    }

    private void releasePlayer(MTMediaPlayer player) {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Sends the error through the current player, which may be null here; extra is always 0.
     */
    private void reportError(int what) {
        listener.onError(mediaPlayer, what, 0);
    }

    private class PlayerListener implements IMediaPlayer.OnBufferingUpdateListener,
            IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
            IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(IMediaPlayer mp) {
            Debug.log(TAG, "onPrepared:" + mp.getDuration());
            if (mediaPlayer != null) {
                // A pause made during preparation is kept: pause sets PAUSE from PREPARE, so this
                // code then skips start.
                if (playState != MediaPlayState.PAUSE) {
                    mediaPlayer.start();
                    playState = MediaPlayState.PLAY;
                }
                // onPlayReady is posted even when start was skipped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPlayReady();
                        }
                    }
                });
            }
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Any percent from 0 to 99 posts a new onBufferingStart. Values of 100 or more, and
            // negative values, post onBufferingEnd.
            if (percent >= 0 && percent < 100) {
                buffering = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBufferingStart();
                        }
                    }
                });
            } else {
                buffering = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBufferingEnd();
                        }
                    }
                });
            }
        }

        @Override
        public boolean onError(IMediaPlayer mp, final int what, final int extra) {
            Debug.log(TAG, "onError what:" + what + " extra:" + extra);
            // The state resets at once, but stop, the toast and onPlayError run later on the
            // handler thread. That stop discards whatever player is current when it runs.
            playState = MediaPlayState.NONE;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    stop();
                    if (what == 400 || what == 888400) {
                        ToastUtil.show(R.string.feedback_error_network);
                    }
                    if (callback != null) {
                        callback.onPlayError();
                    }
                }
            });
            return false;
        }

        @Override
        public boolean onCompletion(IMediaPlayer mp) {
            Debug.log(TAG, "onCompletion ");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onPlayCompleted();
                    }
                    // The state becomes PAUSE after the completion callback has run.
                    playState = MediaPlayState.PAUSE;
                }
            });
            return true;
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            Debug.log(TAG, "onInfo what -- " + what + " ( " + extra + " )");
            return false;
        }
    }
}
