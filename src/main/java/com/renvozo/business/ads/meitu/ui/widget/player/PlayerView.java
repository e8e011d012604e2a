/*
 * Hosts a muted video ad inside a stacked view: the video surface sits at the bottom, with a
 * texture snapshot, a placeholder, a first-frame image and a centred play button layered above it.
 * Callers set a local path with setDataSourcePath and then call start, which runs openVideo. The
 * first open wires the listeners, loads the path and starts playback. Later opens pause, show the
 * first frame, rewind to 0 and let onSeekComplete decide whether to resume or to show the play
 * button. The overlays are hidden 150 ms after the player reports info or resumes, through
 * messages on a main-looper handler. The flags sourceOpened, completed and paused, plus
 * seekPosition, tie the playback callbacks to the reporting in onCompletion and logVideoPlay.
 */
package com.renvozo.business.ads.meitu.ui.widget.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.business.ads.core.activity.AdActivity;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.asyn.AsyncPool;
import com.renvozo.business.ads.core.data.report.AdAnalytics;
import com.renvozo.business.ads.core.data.bean.AdsInfoBean;
import com.renvozo.business.ads.core.data.cache.material.MaterialCacheUtils;
import com.renvozo.business.ads.core.data.net.downloader.DownloadUrlSet;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.StringUtils;
import com.renvozo.business.ads.core.utils.PlayerFrameUtils;
import com.renvozo.business.ads.core.utils.VideoUtils;
import com.renvozo.business.ads.core.view.PlayerActivityWatchDog;
import com.renvozo.business.ads.core.view.PlayerBaseView;
import com.renvozo.business.ads.core.view.VideoBaseLayout;
import com.renvozo.business.ads.meitu.KitRequest;
import com.renvozo.business.ads.meitu.MtbResources;
import com.renvozo.business.ads.meitu.callback.PageCallback;
import com.renvozo.business.ads.meitu.report.MeituAdsLogger;
import com.renvozo.business.ads.meitu.ui.activity.NativeActivity;
import com.renvozo.mtplayer.IMediaPlayer;
import com.renvozo.mtplayer.widget.MTVideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerView extends PlayerBaseView
        implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener {
    /**
     * Static, so the constructor's reassignment applies to every instance in the process, not only
     * the one being built.
     */
    private static String logTag = "PlayerView";
    private static final boolean debugEnabled = LogUtils.isEnabled; /* 日志开关*/

    private final Context context;
    private final AdsInfoBean adsInfo;
    private final KitRequest adsRequest;
    private final PageCallback callback;
    private final AdLoadParams loadParams;
    /**
     * Remote address of the video. It is used to look up the first frame and to queue a fresh
     * download after a playback error.
     */
    private String resourceUrl;

    /**
     * Local file handed to the player. openVideo does nothing while this is empty, and onError
     * deletes the file.
     */
    private String dataSourcePath; /* 视频地址 */
    /**
     * Reusable RGB_565 buffer for texture snapshots. It is allocated once, at the first non-zero
     * size seen in onSizeChanged or captureTextureFrame, and is never resized afterwards.
     */
    private Bitmap frameBitmap;
    private MTVideoView mediaPlayer;
    private ImageView staticHolder; /* 首帧显示的占位符*/
    private ImageView firstFrame; /* 首帧图片*/
    private ImageView textureFrame; /* Texture帧图片*/
    private ImageView playButton;

    /**
     * Playback position in milliseconds, captured when resources are released. It is reset to 0 by
     * start, onCompletion and a resumed seek, so a non-zero value means an unfinished play that
     * logVideoPlay can report.
     */
    private long seekPosition;
    /**
     * Set the first time setVideoPath succeeds. From then on, openVideo takes the rewind branch,
     * and restartPlayer only acts while this is true.
     */
    private boolean sourceOpened = false; /* 是否打开资源，播放器打开，下次进入使用restart*/
    /**
     * When false, the play button never appears, clicks are ignored and completion does not
     * rewind.
     */
    private boolean playable = true;
    /**
     * Guards the completion report so it fires once per playback. openVideo, start and
     * resumePlayer clear it.
     */
    private boolean completed = false;
    private boolean paused = false;
    private VideoBaseLayout.MediaPlayerLifeListener lifeListener;
    /**
     * Runs on the main looper, so the delayed overlay hides touch the views on the UI thread.
     */
    private final PlayerHandler handler = new PlayerHandler(Looper.getMainLooper(), this);
    /**
     * Posted by onSeekComplete when playback should not resume: the play button is shown and the
     * player is left paused.
     */
    private Runnable showPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            showPlayButton();
            pausePlayer();
        }
    };

    public PlayerView(Context context, AdsInfoBean adsInfoBean, KitRequest adsRequest,
                      PageCallback callback, String resourceUrl, AdLoadParams loadParams) {
        // Convenience form in which the video can be toggled by the user.
        this(context, adsInfoBean, adsRequest, callback, resourceUrl, true, loadParams);
    }

    public PlayerView(Context context, AdsInfoBean adsInfoBean, KitRequest adsRequest,
                      PageCallback callback, String resourceUrl, boolean playable, AdLoadParams loadParams) {
        super(context);
        if (debugEnabled) {
            logTag = "PlayerView [" + ((context instanceof AdActivity) ? AdActivity.class.getSimpleName()
                    : NativeActivity.class.getSimpleName()) + "]";
        }
        this.context = context;
        this.adsInfo = adsInfoBean;
        this.adsRequest = adsRequest;
        this.callback = callback;
        this.resourceUrl = resourceUrl;
        this.playable = playable;
        this.loadParams = loadParams;
        // initView creates and adds every child view, so all fields it reads must already be
        // assigned.
        initView();
    }

    private boolean hasPlayer() {
        return mediaPlayer != null;
    }

    /**
     * Keeps the player object alive and only saves its position, drops audio focus and cancels any
     * pending show-button task. onAppBackground relies on this so that playback can later be
     * resumed.
     */
    private void releasePlayerResource() {
        if (mediaPlayer != null) {
            seekPosition = mediaPlayer.getCurrentPosition();
            if (debugEnabled) {
                LogUtils.d(logTag, "[PlayerTest] release the player resource");
            }
            abandonAudioFocus();
            removeCallbacks(showPlayerRunnable);
        }
    }

    /**
     * The listener is told before stopPlayback runs. Once the field is null, hasPlayer turns false
     * and pausePlayer, resumePlayer and isPlaying become no-ops.
     */
    private void destroyPlayer() {
        if (mediaPlayer != null) {
            if (lifeListener != null) {
                lifeListener.onPlayerRelease(mediaPlayer);
            }
            mediaPlayer.stopPlayback();
            mediaPlayer = null;
        }
    }

    /**
     * 延迟隐藏首帧
     */
    private void postHideFirstFrame() {
        // What 102 is mapped by PlayerHandler to hideFirstFrameViews. The 150 ms delay leaves the
        // still images covering the surface while the first video frame is drawn.
        Message message = Message.obtain();
        message.what = 102;
        handler.sendMessageDelayed(message, 150);
    }

    /**
     * 立刻隐藏首帧
     */
    private void hideFirstFrameViews() {
        // Only the placeholder and first-frame image are hidden; the texture snapshot has its own
        // message.
        staticHolder.setVisibility(View.INVISIBLE);
        firstFrame.setVisibility(View.INVISIBLE);
    }

    private void requestAudioFocus() {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Focus is requested and later abandoned with a null listener, so focus changes from
            // other apps are not observed here.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private void abandonAudioFocus() {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
    }

    /**
     * 初始化第一帧
     */
    private void initFirstFrame2() {
        // If a frame bitmap is available for resourceUrl it is shown directly. Otherwise the
        // placeholder is made visible only when PlayerFrameUtils holds a frame bitmap; its image
        // is not set here.
        Bitmap bitmap = VideoUtils.getFirstFrame(resourceUrl);
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerView] initFirstFrame(): bitmap is null ? " + (bitmap == null));
        }
        if (bitmap != null) {
            staticHolder.setVisibility(View.INVISIBLE);
            firstFrame.setVisibility(View.VISIBLE);
            firstFrame.setImageBitmap(bitmap);
        } else {
            firstFrame.setVisibility(View.INVISIBLE);
            if (PlayerFrameUtils.getFrameBitmap() != null) {
                if (debugEnabled) {
                    LogUtils.d(logTag, "[PlayerTest] splash first frame success!");
                }
                staticHolder.setVisibility(View.VISIBLE);
            } else {
                if (debugEnabled) {
                    LogUtils.d(logTag, "[PlayerTest] Splash first frame failure!");
                }
                staticHolder.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void openVideo() {
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] openVideo");
        }
        // Precondition: setDataSourcePath must have been called, and the player must not yet have
        // been destroyed by releasePlayer.
        if (TextUtils.isEmpty(dataSourcePath) || mediaPlayer == null) {
            if (debugEnabled) {
                LogUtils.d(logTag, "[PlayerTest] mVideoPath null");
            }
            return;
        }

        // Cleared so that the next natural end of the video is reported again.
        completed = false;
        requestAudioFocus();

        if (!sourceOpened) {
            try {
                // The listeners are attached before setVideoPath so that prepare and info
                // callbacks for this source are not missed.
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setVideoPath(dataSourcePath);
                sourceOpened = true;

                if (debugEnabled) {
                    LogUtils.d(logTag, "[PlayerTest] start to play the video.");
                }

                // The volume is set to 0 straight after start, so the ad plays muted even though
                // audio focus was requested.
                mediaPlayer.start();
                mediaPlayer.setAudioVolume(0);
                if (debugEnabled) {
                    LogUtils.d(logTag, "[PlayerTest] mMediaPlayer startPlayVideo");
                }
            } catch (Exception ex) {
                LogUtils.printStackTrace(ex);
                if (debugEnabled) {
                    LogUtils.e(logTag, "[PlayerTest] Unable to open content: " + dataSourcePath);
                }
            }
        } else {
            // Replay path: the first frame covers the surface while the player rewinds. Because
            // completed was just cleared, onSeekComplete resumes playback unless the watchdog
            // reports the player as in the background.
            if (debugEnabled) {
                LogUtils.d(logTag, "[PlayerTest] reset the player view, seek to 0");
            }
            if (mediaPlayer.isPlaying()) {
                if (debugEnabled) {
                    LogUtils.d(logTag, "[PlayerTest] startPlayVideo mtVideoView.isPlaying()");
                }
                mediaPlayer.pause();
            }
            showFirstFrame();
            resetVideoLayout();
            mediaPlayer.seekTo(0);
        }

        // Called on both paths, and also from setMediaPlayerLifeListener when a listener is
        // attached.
        if (lifeListener != null) {
            lifeListener.onPlayerStart(mediaPlayer);
        }
    }

    /**
     * 抓取Texture帧
     */
    private void captureTextureFrame() {
        // Copies the current picture of the first TextureView child into frameBitmap and puts it
        // on textureFrame. The image stays hidden until refreshPlayer shows it, and message 202
        // hides it again after a resume.
        if (mediaPlayer != null) {
            // 播放器渲染最后的一帧画面到屏幕
            for (int index = 0, childCount = mediaPlayer.getChildCount(); index < childCount; index++) {
                View child = mediaPlayer.getChildAt(index);
                if (child instanceof TextureView) {
                    // The buffer is sized from the TextureView only when onSizeChanged has not
                    // already created one.
                    if (frameBitmap == null && child.getWidth() > 0 && child.getHeight() > 0) {
                        frameBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.RGB_565);
                    }

                    Bitmap bitmap = ((TextureView) child).getBitmap(frameBitmap);
                    if (bitmap != null) {
                        textureFrame.setImageDrawable(new BitmapDrawable(bitmap));
                    } else {
                        textureFrame.setImageDrawable(null);
                    }

                    break;
                }
            }
        }
    }

    private void postHideThumbnail() {
        Message message = Message.obtain();
        message.what = 202;
        handler.sendMessageDelayed(message, 150);
    }

    private void showPlayButton() {
        // Both button helpers are gated on playable, so a non-playable view never shows the
        // button.
        if (playable) {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    private void hidePlayButton() {
        if (playable) {
            playButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 立刻显示首帧
     */
    public void showFirstFrame() {
        // Whether a first frame exists is judged by the drawable set in initFirstFrame2. Without
        // one, the placeholder covers the video instead.
        boolean hasFirstFrame = firstFrame.getDrawable() != null;
        if (debugEnabled) {
            LogUtils.d(logTag, "showFirstFrame hasFirstFrame == " + hasFirstFrame);
        }
        if (hasFirstFrame) {
            firstFrame.setVisibility(View.VISIBLE);
            staticHolder.setVisibility(View.INVISIBLE);
        } else {
            firstFrame.setVisibility(View.INVISIBLE);
            staticHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        // Playback was already started in openVideo; here the page is notified and the button is
        // hidden.
        if (callback != null) {
            callback.onPageEvent();
        }
        hidePlayButton();
    }

    @Override
    public void onSeekComplete(IMediaPlayer player, boolean result) {
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] onSeekComplete, position:" + player.getCurrentPosition());
        }
        /* 确保不会提前显示播放界面*/
        removeCallbacks(showPlayerRunnable);

        // seek操作导致暂停的情况，需要resume操作
        if (!completed && !PlayerActivityWatchDog.getInstance().getWatchDog(String.valueOf(hashCode())).isPlayerBackground()) {
            resumePlayer();

            seekPosition = 0;

            if (debugEnabled) {
                LogUtils.d(logTag, "[PlayerTest] onSeekComplete resume at position:" + player.getCurrentPosition());
            }
        } else {
            postDelayed(showPlayerRunnable, 100);

            if (debugEnabled) {
                LogUtils.d(logTag, "[PlayerTest] Show Player after 500 mills");
            }
        }
    }

    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] onError request = " + adsRequest);
        }

        if (adsRequest != null) {
            AdAnalytics.reportBrokenResource3(adsRequest.getAdType(), adsRequest.getAdNetworkId(), adsRequest.getSaleType(), adsInfo);
        }

        if (!TextUtils.isEmpty(this.dataSourcePath)) {
            File file = new File(this.dataSourcePath);
            file.delete();
        }

        // 视频播放失败后，重新下载
        if (!TextUtils.isEmpty(resourceUrl)) {
            if (debugEnabled) {
                LogUtils.d(logTag, "[PlayerTest] onError  播放失败  mResourceUrl:" + resourceUrl);
            }

            List<String> urls = new ArrayList<>();
            urls.add(resourceUrl);

            DownloadUrlSet.addUrl(resourceUrl);
            MaterialCacheUtils.downloadNativeMaterial(urls);
        }
        return false;
    }

    @Override
    public void refreshPlayer() {
        if (textureFrame != null) {
            textureFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放完毕
     */
    @Override
    public boolean onCompletion(final IMediaPlayer player) {
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] onCompletion");
        }
        seekPosition = 0;
        if (!completed) {
            completed = true;

            AsyncPool.execute(logTag, new Runnable() {
                @Override
                public void run() {
                    if (adsRequest != null && player != null) {
                        long duration = player.getDuration();
                        Map<String, String> map = new HashMap<>();
                        map.put("time", StringUtils.formatTwoDecimals(duration / 1000.0));
                        MeituAdsLogger.Reporter.logAdClickWithParams("playvideo", "2", adsInfo, adsRequest, map, adsRequest
                                .getDspExactName(), loadParams);
                    }
                }
            });
        }

        if (playable && mediaPlayer != null) {
            if (debugEnabled) {
                LogUtils.d(logTag, "[PlayerTest] Go back to start, seek 0");
            }
            // This seek leads to onSeekComplete with completed set, which shows the play button
            // instead of looping.
            mediaPlayer.seekTo(0);
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        if (lifeListener != null) {
            lifeListener.onVideoSizeChanged(mediaPlayer, what, extra);
        }
        postHideFirstFrame();
        return false;
    }

    /**
     * 公开接口能暂停视频
     */
    @Override
    public void pausePlayer() {
        if (!hasPlayer()) {
            return;
        }
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] pause");
        }
        if (isPlaying()) {
            showPlayButton();
            mediaPlayer.pause();
        }
        paused = true;
    }

    /**
     * 播放视频
     */
    @Override
    public void start() {
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] start begin");
        }
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] Normal come back from home");
        }
        seekPosition = 0;
        completed = false;
        hidePlayButton();
        openVideo();
    }

    /**
     * 公开接口能恢复视频
     */
    @Override
    public void resumePlayer() {
        if (!hasPlayer()) {
            return;
        }
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] resume");
        }
        hidePlayButton();
        postHideFirstFrame();
        postHideThumbnail();

        if (!isPlaying()) {
            completed = false;
            if (debugEnabled) {
                LogUtils.d(logTag, "[PlayerTest] not playing,start");
            }
            mediaPlayer.start();
        }
        paused = false;
    }

    /**
     * Reapplies the render type and layout mode used elsewhere in this view, and takes the current
     * size of the video view.
     */
    public void resetVideoLayout() {
        if (mediaPlayer != null && context != null) {
            mediaPlayer.setRenderType(context, 1);
            mediaPlayer.setVideoLayoutSize(mediaPlayer.getWidth(), mediaPlayer.getHeight());
            mediaPlayer.setLayoutMode(2);
        }
    }

    @Override
    public void releasePlayerView() {
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] releasePlayerView");
        }
        releasePlayer();
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] onPlayerDisappear mSeekPosition : " + seekPosition);
        }
    }

    public MTVideoView getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public void releasePlayer() {
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] release");
        }
        releasePlayerResource();
        destroyPlayer();
    }

    /**
     * seekPosition is non-zero only after a release captured it, so this reports an unfinished
     * play. For example, a release at 7450 ms with completed false sends "7.45"; a finished play
     * sends nothing.
     */
    public void logVideoPlay() {
        if (debugEnabled) {
            LogUtils.i(logTag, "[PlayerTest] logVideoPlay in mMtbAdRequest = [ " + adsRequest + "], mtVideoView = [" + mediaPlayer + "], isCompleted = [" + completed + "]");
        }
        if (adsRequest != null) {
            long lTime = seekPosition;
            final Map<String, String> map = new HashMap<>();

            if (debugEnabled) {
                LogUtils.i(logTag, "[PlayerTest] logVideoPlay in lTime = [" + lTime + "]");
            }

            // 如果本次播放未完成，则发统计日志
            if (lTime != 0 && !completed) {
                map.put("time", StringUtils.formatTwoDecimals((lTime) / 1000.0));
                AsyncPool.execute(logTag, new Runnable() {
                    @Override
                    public void run() {
                        MeituAdsLogger.Reporter.logAdClickWithParams("playvideo", "2", adsInfo, adsRequest, map, adsRequest
                                .getDspExactName(), loadParams);
                    }
                });
            }
        }
    }

    @Override
    public void onAppBackground() {
        boolean oldPausedState = paused;
        pausePlayer();
        releasePlayerResource();
        paused = oldPausedState;

        // The frame is snapshotted only when the view is not hosted in AdActivity.
        if (getContext() != null && !(getContext() instanceof AdActivity)) {
            /* 处理抓取Texture帧*/
            captureTextureFrame();
        }
    }

    @Override
    public void restartPlayer() {
        if (sourceOpened) {
            if (debugEnabled) {
                LogUtils.d(logTag, "[PlayerTest] restartPlayer restart the player");
            }
            start();
        }
    }

    public boolean isPaused() {
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest][PlayerActivityWatchDog] the player paused ? " + paused);
        }
        return paused;
    }

    /**
     * The order of addView calls sets the stacking: video at the bottom, then the texture
     * snapshot, placeholder and first frame, and the play button on top. textureFrame is inflated
     * from the same layout as firstFrame.
     */
    public void initView() {
        if (debugEnabled) {
            LogUtils.i(logTag, "[PlayerTest] initView");
        }
        LayoutInflater inflater = LayoutInflater.from(context);

        mediaPlayer = (MTVideoView) inflater.inflate(MtbResources.layout.mtb_kit_media_video, this, false);
        mediaPlayer.setLayoutMode(2);
        mediaPlayer.setKeepScreenOn(true);

        staticHolder = (ImageView) inflater.inflate(MtbResources.layout.mtb_kit_static_holder, this, false);
        firstFrame = (ImageView) inflater.inflate(MtbResources.layout.mtb_kit_first_frame, this, false);
        textureFrame = (ImageView) inflater.inflate(MtbResources.layout.mtb_kit_first_frame, this, false);
        textureFrame.setVisibility(View.INVISIBLE);

        playButton = new ImageView(context);
        playButton.setImageResource(MtbResources.drawable.mtb_play_sel);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        playButton.setVisibility(View.INVISIBLE);

        addView(mediaPlayer);
        addView(textureFrame);
        addView(staticHolder);
        addView(firstFrame);
        addView(playButton, params);
        initFirstFrame2();
        if (debugEnabled) {
            LogUtils.i(logTag, "[PlayerTest] player view setOnClickListener ");
        }
        // A tap toggles between pausePlayer and resumePlayer based on the player's live state, and
        // only when the view is playable.
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (debugEnabled) {
                    LogUtils.i(logTag, "[PlayerTest] player view on click");
                }
                if (!playable) {
                    return;
                }
                if (isPlaying()) {
                    if (debugEnabled) {
                        LogUtils.i(logTag, "[PlayerTest]   pause");
                    }
                    pausePlayer();
                } else {
                    if (debugEnabled) {
                        LogUtils.i(logTag, "[PlayerTest]   resume");
                    }
                    resumePlayer();
                }
            }
        });
    }

    public void hideThumbnail() {
        if (textureFrame != null) {
            textureFrame.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Any exception from the player is logged and treated as not playing.
     */
    public boolean isPlaying() {
        if (!hasPlayer()) {
            return false;
        }
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] isPlaying");
        }
        try {
            return mediaPlayer.isPlaying();
        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
            return false;
        }
    }

    @Override
    protected void onSizeChanged(final int width, final int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        if (mediaPlayer != null) {
            if (frameBitmap == null && width > 0 && height > 0) {
                frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }

            post(new Runnable() {
                @Override
                public void run() {
                    if (debugEnabled) {
                        LogUtils.d(logTag, "[PlayerTest] video width = " + width + ", height = " + height);
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer.setVideoLayoutSize(width, height);
                        mediaPlayer.setVideoLayoutSize(null, width, height);
                        mediaPlayer.setLayoutMode(2);
                    }
                }
            });
        }
    }

    /**
     * Takes effect only before the first open; after that, openVideo never calls setVideoPath
     * again.
     */
    public void setDataSourcePath(@NonNull String path) {
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] setDataSourcePath  path:" + path);
        }
        this.dataSourcePath = path;
    }

    /**
     * Affects only the re-download after an error, because the first frame was already looked up
     * in the constructor.
     */
    public void setDateSourceUrl(@NonNull String path) {
        if (debugEnabled) {
            LogUtils.d(logTag, "[PlayerTest] setDateSourceUrl  path:" + path);
        }
        this.resourceUrl = path;
    }

    @Override
    public void setMediaPlayerLifeListener(VideoBaseLayout.MediaPlayerLifeListener rl) {
        this.lifeListener = rl;
        if (this.lifeListener != null) {
            this.lifeListener.onPlayerStart(mediaPlayer);
        }
    }

    /**
     * Static and holding only a weak reference, so pending delayed messages do not keep the view
     * alive.
     */
    private static final class PlayerHandler extends Handler {
        private WeakReference<PlayerView> playerRef;

        PlayerHandler(Looper looper, PlayerView player) {
            super(looper);
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the view has been collected are dropped.
            if (playerRef.get() == null) {
                return;
            }
            final PlayerView player = playerRef.get();
            // 202 hides the texture snapshot; 102 hides the placeholder and the first frame.
            switch (msg.what) {
                case 202:
                    player.hideThumbnail();
                    break;
                case 102:
                    player.hideFirstFrameViews();
                    break;
                default:
                    break;
            }
        }
    }
}
