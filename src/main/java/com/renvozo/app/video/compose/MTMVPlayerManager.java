/*
 * Wraps one video player, registers all its listeners at construction and turns player events into
 * PlayerCallback calls for the UI layer. A timer polls every 100 ms and reports position and
 * duration while playing. Preview goes through prepareTimeLineAt, which stops the player,
 * optionally allocates a first-frame buffer and prepares asynchronously. exportVideo prepares the
 * same player in save mode, and the save listener starts it. Frame capture and first-frame saving
 * share frameBuffer, which the player fills with 4-byte pixels and createBitmapFromBuffer turns
 * into a Bitmap and then drops. release stops the timer and clears player under the lock the timer
 * task also takes.
 */
package com.renvozo.app.video.compose;

import android.graphics.Bitmap;
import android.util.Log;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.util.StorageUtils;
import com.renvozo.library.uxkit.util.bitmapUtil.bitmapfun.util.AsyncTask;
import com.renvozo.library.uxkit.util.storage.FileUtils;
import com.renvozo.media.tools.utils.system.SystemUtils;
import com.renvozo.meitupic.materialcenter.core.utils.FeatureSwitches;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.mtmvcore.application.MTMVPlayer;
import com.renvozo.mtmvcore.application.media.MTMVTimeLine;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 处理 MTMVPlayer 框架层面通用的功能
 */
public class MTMVPlayerManager {

    /**
     * Set to null by release while holding lock.
     */
    private MTMVPlayer player;
    //事件监听，上层UI逻辑
    private PlayerCallback callback;

    private Timer progressTimer;
    private TimerTask progressTask;

    /**
     * Read when rendering starts (info code 3) to decide whether to start playback automatically.
     */
    private boolean playOnPrepare; //是否在prepare结束之后start播放
    /**
     * Guards player between the timer thread and release, so a tick cannot read player after
     * release has cleared it.
     */
    private final Object lock = new Object();
    /**
     * Direct buffer of frameWidth*frameHeight*4 bytes. It is filled either as the first-frame
     * target or by getCurrentFrame, and set back to null by createBitmapFromBuffer, so each
     * allocation yields at most one bitmap.
     */
    private ByteBuffer frameBuffer = null;

    /**
     * Set by configureFrameBuffer; these must match the frame size the player writes, or
     * copyPixelsFromBuffer fails and the bitmap becomes null.
     */
    private int frameWidth;
    private int frameHeight;  //用于第一帧保存
    private boolean saveFirstFrame = false;  //是否保存第一帧
    public final static String TAG = MTMVPlayerManager.class.getSimpleName();

    /**
     * Runs on the Timer thread, so onProgress is delivered off the UI thread; it reports only
     * while the player is playing.
     */
    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            synchronized (lock) {
                if (isPlaying()) {
                    if (callback != null) {
                        callback.onProgress(player.getCurrentPosition(), player.getDuration());
                    }
                }
            }
        }
    }

    /**
     * Deletes any existing file at the fixed cover path, then writes the bitmap there as JPEG.
     * Returns the path on success, and null when the bitmap is invalid or the save fails.
     */
    private String saveCover(Bitmap bitmap) {
        if (BitmapUtil.isBitmapValid(bitmap)) {
            String filename = getCoverFilePath();
            FileUtils.deleteByPath(filename);
            if (BitmapUtil.saveBitmap(bitmap, filename, Bitmap.CompressFormat.JPEG)) {
                return filename;
            }
        }
        return null;
    }

    private void notifyCaptured(Bitmap bitmap, boolean saveThumb, boolean playNow, String filename) {
        if (callback != null) {
            callback.onCaptured(bitmap, saveThumb, playNow, filename);
        }
    }

    private void notifyCompletion(MTMVPlayer mediaPlayer) {
        if (callback != null) {
            callback.onPlayCompleted(mediaPlayer);
        }
    }

    private void notifyThumbnailSaved(Bitmap bitmap) {
        if (callback != null) {
            callback.onThumbnail(bitmap);
        }
    }

    /**
     * @param isSaveCover 是否保存截图文件
     */
    private void captureThumbnailAsync(final boolean isSaveCover, final boolean playCameraClickSound, final boolean updateUI) {
        // Converts the buffer, and optionally writes the cover file, in doInBackground, then
        // reports through onCaptured in onPostExecute. filename stays null unless both isSaveCover
        // and updateUI are true.
        new AsyncTask<Void, Void, Bitmap>() {
            private String filename;
            @Override
            protected Bitmap doInBackground(Void... voids) {

                Bitmap thumbnail = null;
                thumbnail = createBitmapFromBuffer();

                if (isSaveCover && updateUI) {
                    filename = saveCover(thumbnail);
                }

                return thumbnail;
            }

            @Override
            protected void onPostExecute(Bitmap thumbnail) {
                notifyCaptured(thumbnail, isSaveCover, playCameraClickSound, filename);
            }
        }.execute();
    }

    /**
     * Hardware mode is requested only on Jelly Bean MR2 or later, as the feature switch allows.
     * The progress timer starts here, at construction, before anything plays.
     */
    private void initPlayerListeners() {

        if (SystemUtils.SDK_VERSION_JELLY_BEAN_MR2_OR_LATER) {
            // 硬编码
            if (AppSettings.isDebugMode()) {
                Log.d(TAG, "## 尝试设置硬保模式，可能会失败");
            }
            player.setHardwareMode(FeatureSwitches.getInstance().isHdImportEnabled());
        }

        startProgressTimer();

        player.setIFrameInterval(1);

        player.setOnPreparedListener(new MTMVPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MTMVPlayer mtmvPlayer) {
                Debug.d(TAG, "MTMVPlayer.onPrepared");
                notifyPrepared();
            }
        });

        player.setOnCompletionListener(new MTMVPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MTMVPlayer mtmvPlayer) {
                Debug.d(TAG, "MTMVPlayer.onCompletion");
                // In save mode completion is not forwarded; an export's end is reported through
                // onSaveEnded instead.
                if (!mtmvPlayer.getSaveMode()) {
                    notifyCompletion(mtmvPlayer);
                }
            }
        });
        player.setOnInfoListener(new MTMVPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MTMVPlayer mtmvPlayer, int i, int i2) {
                Debug.d(TAG, "MTMVPlayerManager.onInfo");
                switch (i) {
                    case 3: { // 开始渲染
                        if (!mtmvPlayer.getSaveMode()) {
                            // Auto-start happens only when playOnPrepare is set and a callback
                            // exists whose isPlayable returns false. The pending first-frame
                            // buffer is then turned into a thumbnail, and onRenderStart is sent in
                            // both modes.
                            if (playOnPrepare && callback != null && !callback.isPlayable()) {
                                mtmvPlayer.start();
                                notifyStarted();
                            }
                            saveThumbnail();
                        }
                        notifyRenderStart();
                    }
                    break;
                    case 704: // 缓冲
                        notifyBuffering();
                        break;
                }
                // Always returns false, whichever info code arrived.
                return false;
            }
        });
        player.setOnSaveInfoListener(new MTMVPlayer.OnSaveInfoListener() {
            @Override
            public void onSaveBegan(MTMVPlayer mtmvPlayer) {
                Debug.d(TAG, "MTMVPlayerManager.onSaveBegan");
                notifySaveBegan();
                // Playback is started once saving begins, after the callback has been told.
                mtmvPlayer.start();
            }

            @Override
            public void onSaveCanceled(MTMVPlayer mtmvPlayer) {
                Debug.d(TAG, "MTMVPlayerManager.onSaveCanceled");
                if (mtmvPlayer != null) {
                    // Deletes the file at the save path when an export is cancelled.
                    DirectoryUtils.deleteFile(mtmvPlayer.getVideoSavePath());
                }
            }

            @Override
            public void onSaveEnded(MTMVPlayer mtmvPlayer) {
                Debug.d(TAG, "MTMVPlayerManager.onSaveEnded");
                notifySaveEnded();
            }

        });
        player.setOnErrorListener(new MTMVPlayer.OnErrorListener() {
            @Override
            public boolean onError(MTMVPlayer mtmvPlayer, int i, int i1) {
                Debug.e(TAG, "MTMVPlayerManager.onError what:" + i);
                // Only code 65537 is handled: it switches to software mode, leaves save mode,
                // reports onPlayerError and returns true. Any other error returns false without
                // reaching the callback.
                if (i == 65537) {
                    Log.e(TAG, "## 设置软保模式");
                    mtmvPlayer.setHardwareMode(false);
                    mtmvPlayer.setSaveMode(false);
                    notifyError();
                    return true;
                }
                return false;
            }
        });
        player.setOnSeekCompleteListener(new MTMVPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MTMVPlayer mtmvPlayer) {
                notifySeekComplete();
            }
        });
    }

    /**
     * Creates a new Timer on each call, with no initial delay and a 100 ms period.
     */
    private void startProgressTimer() {
        progressTimer = new Timer();

        //取消计时任务
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        progressTask = new ProgressTask();
        progressTimer.schedule(progressTask, 0, 100);
    }

    /**
     * A second call does nothing, because both fields are set to null here.
     */
    private void stopProgressTimer() {
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Uses 4 bytes per pixel to match the ARGB_8888 bitmap built later. The buffer is handed to
     * the player only when it is non-null after allocation.
     */
    private void allocateFirstFrameBuffer() {
        try {
            int size = (frameHeight) * (frameWidth) * 4;
            frameBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (frameBuffer != null) {
            player.setFirstFrameSaveBuffer(frameBuffer);
        }
    }

    /**
     * rewind resets the position to 0 so the copy reads from the first pixel. Any exception, such
     * as a zero frame size or a buffer too small, yields null. The buffer is dropped either way,
     * so a second call returns null until a new buffer is allocated.
     */
    private Bitmap createBitmapFromBuffer() {
        if (frameBuffer != null) {
            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
                frameBuffer.rewind();
                bitmap.copyPixelsFromBuffer(frameBuffer);
                Debug.i(TAG,"saveVideoThumb success");
            } catch (Exception e) {
                bitmap = null;
                e.printStackTrace();
            }
            frameBuffer.clear();
            frameBuffer = null;
            return bitmap;
        }
        return null;
    }

    /**
     * When frame saving is off, frameBuffer is null, the task returns null and onThumbnail is not
     * called.
     */
    private void saveThumbnail() {
        Debug.d(TAG, "saveThumb");
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap firstFrameBitmap = null;
                firstFrameBitmap = createBitmapFromBuffer();
                return firstFrameBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {

                if (bitmap != null) {
                    notifyThumbnailSaved(bitmap);
                }
            }
        }.execute();
    }

    private void notifyLoading() {
        if (callback != null) {
            callback.onLoadStart();
        }
    }

    private void notifyPrepared() {
        if (callback != null) {
            callback.onPlayerPrepared();
        }
    }

    private void notifyStarted() {
        if (callback != null) {
            callback.onPlaybackStarted();
        }
    }

    private void notifyPaused() {
        if (callback != null) {
            callback.onPlaybackPaused();
        }
    }

    private void notifySaveBegan() {
        if (callback != null) {
            callback.onSaveStart();
        }
    }

    private void notifySaveEnded() {
        if (callback != null) {
            callback.onSaveEnd();
        }
    }

    private void notifyRenderStart() {
        if (callback != null) {
            callback.onRenderStart();
        }
    }

    private void notifyError() {
        if (callback != null) {
            callback.onPlayerError();
        }
    }

    private void notifySeekComplete() {
        if (callback != null) {
            callback.onSeekCompleted();
        }
    }

    private void notifyBuffering() {
        if (callback != null) {
            callback.onBuffering();
        }
    }

    public MTMVPlayer getPlayer() {
        return player;
    }

    /**
     * player must be non-null here, because initPlayerListeners dereferences it and also starts
     * the progress timer.
     */
    public MTMVPlayerManager(MTMVPlayer player) {
        this.player = player;
        initPlayerListeners();
    }

    /**
     * Builds the path as cache dir, separator, then dir, creating the directories when they are
     * missing. The path is returned whether or not mkdirs succeeds.
     */
    public String getTempCoverPath(String dir) {
        String cache = StorageUtils.getCacheDirPath(BaseApplication.getApplication());
        String path = String.format("%s" + File.separator + "%s", cache, dir);
        Debug.d(TAG, "getTempCoverPath:" + path);
        File file = new File(path);
        if (file.exists()) {
            return path;
        }
        file.mkdirs();
        return path;
    }

    public void seekTo(long d) {
        if (player != null) {
            player.seekTo(d, true);
        }
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Order matters: stop first, then allocate the first-frame buffer before the timeline is set
     * and prepare begins, so the player has its target when rendering starts. A seek of 0 or less
     * prepares from the start, and prepareTimeLine passes 0.
     */
    public void prepareTimeLineAt(MTMVTimeLine timeLine, long seek, boolean playOnPrepare) {
        if (player == null || timeLine == null) return;

        notifyLoading();

        this.playOnPrepare = playOnPrepare;

        Debug.d("State", Thread.currentThread().getName());

        player.stop();

        if (saveFirstFrame) {
            allocateFirstFrameBuffer();
        }

        player.setTimeLine(timeLine);
        player.setSaveMode(false);
        if (seek <= 0) {
            player.prepareAsync();
        } else {
            player.prepareAsync(seek);
        }
    }

    public void exportVideo(MTMVTimeLine timeLine, String path, int bitrate) {
        try {
            if (timeLine == null || player == null) return;
            Debug.d("State", Thread.currentThread().getName());
            player.stop();
            // Busy-waits on the calling thread, without sleeping, until the state reaches 8.
            // player is checked again afterwards because release may clear it meanwhile, and every
            // exception is swallowed.
            while (player != null && player.getState() != 8) { // 等待进入停止状态
                Debug.d("State", "isStop => " + (player.getState() == 8));
            }

            if (player == null) return;
            player.setSaveMode(true);
            player.setVideSavePath(path);
            player.setTimeLine(timeLine);
            player.setVideoOutputBitrate(bitrate);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void prepareTimeLine(MTMVTimeLine timeLine, boolean playOnPrepare) {
        prepareTimeLineAt(timeLine, 0, playOnPrepare);
    }

    public void setLooping(boolean loop) {
        if (player != null)
            player.setLooping(loop);
    }

    /**
     * Only stores the values; they take effect at the next prepare or capture.
     */
    public void configureFrameBuffer(boolean saveFirstFrame, int frameWidth, int frameHeigh) {

        this.frameHeight = frameHeigh;
        this.frameWidth = frameWidth;
        this.saveFirstFrame = saveFirstFrame;
    }

    /**
     * 获取当前帧并截图
     *
     * @param isSaveCover 是否保存封面
     */
    public void captureThumbnail(boolean isSaveCover, boolean playCameraClickSound, boolean updateUI) {
        // Each call allocates a new buffer and replaces any first-frame buffer not yet consumed.
        // If allocation throws while frameBuffer is null, onCaptured receives a null bitmap at
        // once.
        try {
            int size = frameHeight * frameWidth * 4;
            frameBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (frameBuffer != null) {
            player.getCurrentFrame(frameBuffer);
            captureThumbnailAsync(isSaveCover, playCameraClickSound, updateUI);
        } else {
            notifyCaptured(null, isSaveCover, playCameraClickSound, null);
        }
    }

    public void setPlayOnPrepare(boolean playOnPrepare) {
        this.playOnPrepare = playOnPrepare;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void startVideo() {
        Debug.d(TAG, "startVideo");
        if (player != null) {
            player.start();
            // onPlaybackStarted is sent whenever player is non-null, without checking that start
            // took effect.
            notifyStarted();
        }
    }

    public void pauseVideo() {
        Debug.d(TAG, "pauseVideo");
        try {
            player.pause();
            notifyPaused();
        } catch (Exception e) {
            e.printStackTrace();
            Debug.e(TAG, "stop exception");
        }
    }

    public void stopVideo() {
        Debug.d("State", Thread.currentThread().getName());
        if (player != null) {
            player.stop();
        }
    }

    /**
     * The timer stops first, then player and callback are cleared, so later ticks and listener
     * events reach no callback.
     */
    public void release() {
        stopProgressTimer();

        if (player != null) {
            synchronized (lock) {
                player = null;
            }
        }

        if (callback != null) {
            callback = null;
        }

    }

    /**
     * Always the same file, cache/publishCoverTemp/coverTemp.cover, so each saved cover overwrites
     * the previous one; its content is JPEG.
     */
    public String getCoverFilePath() {
        String dirPath = getTempCoverPath("publishCoverTemp");
        String filename = dirPath + File.separator + "coverTemp" + ".cover";
        return filename;
    }

    /**
     * onProgress comes from the timer thread. onThumbnail and onCaptured come from the tasks'
     * onPostExecute, and the rest come from the player's listeners or from the public control
     * methods. isPlayable is read when rendering starts.
     */
    public interface PlayerCallback {
        void onLoadStart();

        void onProgress(long currentPosition, long duration);

        void onThumbnail(Bitmap bitmap);

        void onCaptured(Bitmap bitmap, boolean saveCover, boolean playNow, String filename);

        void onPlayCompleted(MTMVPlayer mediaPlayer);

        void onSaveStart();

        void onPlaybackStarted();

        void onPlaybackPaused();

        void onSaveEnd();

        void onRenderStart();

        boolean isPlayable();

        void onPlayerError();

        void onSeekCompleted();

        void onPlayerPrepared();

        void onBuffering();
    }
}
