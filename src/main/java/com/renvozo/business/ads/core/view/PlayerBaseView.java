/*
 * Abstract FrameLayout base for video ad players. Subclasses supply play, restart, resume, refresh
 * and pause control and a playing query. They release the player and its view separately, handle
 * the app going to the background, and accept a VideoBaseLayout.MediaPlayerLifeListener.
 */
package com.renvozo.business.ads.core.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 视频广告播放视图。具体播放由广告网络的实现完成，{@link PlayerViewWatchDog} 按宿主页面的
 * 生命周期调用这些方法。
 */
public abstract class PlayerBaseView extends FrameLayout {

    public PlayerBaseView(Context context) {
        super(context);
    }

    public abstract boolean isPlaying();

    /** 从头播放 */
    public abstract void start();

    public abstract void restartPlayer();

    public abstract void resumePlayer();

    public abstract void refreshPlayer();

    public abstract void pausePlayer();

    public abstract void releasePlayer();

    public abstract void releasePlayerView();

    /** 应用退到后台 */
    public abstract void onAppBackground();

    public abstract void setMediaPlayerLifeListener(VideoBaseLayout.MediaPlayerLifeListener listener);
}
