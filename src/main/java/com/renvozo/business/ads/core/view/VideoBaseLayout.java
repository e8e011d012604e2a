/*
 * Root layout for video ads. It draws a shared background bitmap, stores the countdown and
 * skip-done callbacks, and holds an optional player view that its pause, resume, release and
 * listener methods forward to. The stored countdown callback reaches the window presenter only
 * inside setWindowAttachPresenter. The skip-done callback is read back by a CountDownView whose
 * parent is this layout.
 */
package com.renvozo.business.ads.core.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;

import com.renvozo.business.ads.core.callback.DoneCallback;
import com.renvozo.business.ads.core.utils.BitmapUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.mtplayer.widget.MTVideoView;

/**
 * 视频广告框架根布局
 */
public class VideoBaseLayout extends MtbBaseLayout {

    private static final boolean DEBUG = LogUtils.DEBUG ;
    /** 跳过结束回调*/
    private DoneCallback skipFinishCallback;

    private CountDownCallback countDownCallback;
    private PlayerBaseView mtbPlayerView;

    public VideoBaseLayout(Context context) {
        super(context);
        initBackground(context);
    }

    public VideoBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground(context);
    }

    public VideoBaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground(context);
    }

    private void initBackground(Context context) {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapUtils.getBackgroundBitmap());
        // setBackground exists from API 16; older versions set the same drawable through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(bitmapDrawable);
        } else {
            setBackgroundDrawable(bitmapDrawable);
        }
    }

    @Override
    public void setWindowAttachPresenter(WindowAttachPresenter windowAttachPresenter) {
        super.setWindowAttachPresenter(windowAttachPresenter);
        if (DEBUG) {
            LogUtils.d("MtbVideoBaseLayout", "[PlayerTest][nextRoundTest] windowAttachPresenter is null ? " + (windowAttachPresenter == null));
        }
        // The callback is handed over at this moment, so setCountDownCallback must be called
        // first. A callback set later never reaches a presenter already set, and an unset one is
        // passed as null.
        if (windowAttachPresenter != null) {
            windowAttachPresenter.setCountDownCallback(countDownCallback);
        }
    }

    public void setCountDownCallback(CountDownCallback callback) {
        this.countDownCallback = callback;
    }

    public PlayerBaseView getMtbPlayerView() {
        return mtbPlayerView;
    }

    public DoneCallback getSkipFinishCallback() {
        return skipFinishCallback;
    }

    /**
     * Reports start, release and size changes of the underlying video view;
     * setMediaPlayerLifeListener hands it to the player view.
     */
    public interface MediaPlayerLifeListener {
        void onPlayerStart(MTVideoView mtVideoView);

        void onPlayerRelease(MTVideoView mtVideoView);

        void onVideoSizeChanged(MTVideoView mtVideoView, int what, int extra);
    }

    public void pausePlayer() {
        if (DEBUG) {
            LogUtils.d("MtbVideoBaseLayout", "pausePlayer");
        }
        // Each player method does nothing until setMtbPlayerView has supplied a player view.
        if (mtbPlayerView != null) {
            mtbPlayerView.pausePlayer();
        }
    }

    public void releasePlayer() {
        if (DEBUG) {
            LogUtils.d("MtbVideoBaseLayout", "releasePlayer");
        }
        if (mtbPlayerView != null)
            mtbPlayerView.releasePlayer();
    }

    public void releasePlayerView() {
        if (DEBUG) {
            LogUtils.d("MtbVideoBaseLayout", "releasePlayerView");
        }
        if (mtbPlayerView != null) {
            mtbPlayerView.releasePlayerView();
        }
    }

    public void resumePlayer() {
        if (mtbPlayerView != null) {
            mtbPlayerView.resumePlayer();
        }
    }

    public void setMediaPlayerLifeListener(MediaPlayerLifeListener mediaPlayerLifeListener) {
        // A listener given before the player view is set is dropped, not kept for later.
        if (mtbPlayerView != null) {
            mtbPlayerView.setMediaPlayerLifeListener(mediaPlayerLifeListener);
        }
    }

    public void setMtbPlayerView(PlayerBaseView mtPlayerView) {
        this.mtbPlayerView = mtPlayerView;
    }

    /**
     * CountDownView.performClick reads this when its parent is this layout, after the tap has
     * marked the button finished.
     */
    public void setSkipFinishCallback(DoneCallback skipFinishCallback) {
        this.skipFinishCallback = skipFinishCallback;
    }
}
