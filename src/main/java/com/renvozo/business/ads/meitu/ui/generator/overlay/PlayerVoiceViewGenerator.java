/*
 * Builds the mute/unmute control shown over a video ad and keeps it tied to the ad's media player.
 * A lifecycle listener on the VideoBaseLayout gives the control the player when it starts, decides
 * its visibility from the player's size-change events, and releases the player when it is
 * released. A click listener toggles the control's voice-closed state. One entry point attaches
 * the control directly to a container. The other wraps it in a horizontal row, which may also take
 * the countdown view, and attaches that row to a container that must itself be the
 * VideoBaseLayout.
 */
package com.renvozo.business.ads.meitu.ui.generator.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.agent.AdLoadParams;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.view.VideoBaseLayout;
import com.renvozo.business.ads.meitu.ui.widget.AdCountDownView;
import com.renvozo.business.ads.meitu.ui.widget.player.PlayerVoiceView;
import com.renvozo.business.ads.meitu.ui.widget.player.PlayerView;
import com.renvozo.mtplayer.widget.MTVideoView;

/**
 * 播放视频的声音控制类
 */
public final class PlayerVoiceViewGenerator {
    private static final boolean DEBUG = LogUtils.DEBUG;

    public PlayerVoiceViewGenerator(AdLoadParams loadParams) {
    }

    /*
     * 为视频添加播放器生命周期监听
     */
    private void bindPlayerLifeListener(final VideoBaseLayout videoBaseLayout, final PlayerVoiceView playerVoiceView) {
        videoBaseLayout.setMediaPlayerLifeListener(new VideoBaseLayout.MediaPlayerLifeListener() {
            // Per-listener flag. Once visibility has been decided by the first event with what
            // equal to 5, later events no longer change it.
            private boolean visibilityApplied = false;

            @Override
            public void onPlayerStart(MTVideoView mediaPlayer) {
                // A start event without a player is ignored, so the control keeps any player it
                // was given earlier.
                if (mediaPlayer == null) {
                    return;
                }
                if (DEBUG) {
                    LogUtils.debug("AdPlayerVoiceViewSingleGenerator", "[PlayerTest] mediaPlayer is created");
                }
                playerVoiceView.setVideoView(mediaPlayer);
            }

            @Override
            public void onVideoSizeChanged(MTVideoView mediaPlayer, int what, int extra) {
                if (DEBUG) {
                    LogUtils.debug("AdPlayerVoiceViewSingleGenerator", "[PlayerTest] mediaPlayer is info");
                }

                if (DEBUG) {
                    LogUtils.info("AdPlayerVoiceViewSingleGenerator", "[PlayerTest] " + "what = " + what + ", " + "extra = " + extra);
                }

                // The first event with what equal to 5 settles visibility: extra 1 shows the
                // control and any other extra hides it. Any earlier event shows it. For example, a
                // sequence of what 3, then what 5 with extra 0, then what 5 with extra 1 ends
                // hidden, because the first what-5 event locks the result.
                if (5 == what && !visibilityApplied) {
                    if (DEBUG) {
                        LogUtils.debug("AdPlayerVoiceViewSingleGenerator", "[PlayerTest] extra == 1 : " + (1 == extra));
                    }
                    playerVoiceView.setVisibility(1 == extra ? View.VISIBLE : View.GONE);
                    visibilityApplied = true;
                } else {  //尚未设置可见性时强制显示
                    if (!visibilityApplied) {
                        playerVoiceView.setVisibility(View.VISIBLE);
                    }
                }
                if (DEBUG) {
                    LogUtils.info("AdPlayerVoiceViewSingleGenerator", "[PlayerTest] playervoiceview.getVisible = " + (playerVoiceView.getVisibility() == View.VISIBLE));
                }
            }

            @Override
            public void onPlayerRelease(MTVideoView mediaPlayer) {
                if (DEBUG) {
                    LogUtils.debug("AdPlayerVoiceViewSingleGenerator", "[PlayerTest] mediaPlayer is destroyed");
                }

                // Lets the control drop its reference when the player is released; onPlayerStart
                // supplies the next one.
                playerVoiceView.releaseVideoView();
            }
        });
    }

    /*
     * 添加点击事件，切换声音开关
     */
    private void bindClickListener(final PlayerVoiceView playerVoiceView) {
        playerVoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEBUG) {
                    LogUtils.warning("AdPlayerVoiceViewSingleGenerator", "[PlayerTest] playerVoiceView onclick listener isClose : " + playerVoiceView.voiceClosed);
                }
                // Each click flips the current voiceClosed value through setIsVoiceClose.
                if (playerVoiceView.voiceClosed) {
                    playerVoiceView.setIsVoiceClose(false);
                } else {
                    playerVoiceView.setIsVoiceClose(true);
                }
            }
        });
    }

    /**
     * 生成视频声音控制视图
     *
     * @param videoBaseLayout 视频图层
     * @param adContainer     当前展示广告的容器
     * @return 声音控制视图，容器或context为空时返回null
     */
    public PlayerVoiceView generatePlayerVoiceView(final VideoBaseLayout videoBaseLayout, ViewGroup adContainer) {
        if (DEBUG) {
            LogUtils.debug("AdPlayerVoiceViewSingleGenerator", "[generatorPlayerVoiceView] START.");
        }

        if (adContainer == null) {
            if (DEBUG) {
                LogUtils.error("AdPlayerVoiceViewSingleGenerator", "adContainer is null");
            }
            return null;
        }

        Context context = adContainer.getContext();
        if (context == null) {
            if (DEBUG) {
                LogUtils.error("AdPlayerVoiceViewSingleGenerator", "context is null");
            }
            return null;
        }

        // The control is created even when it will not be attached, so a non-null return does not
        // mean it is on screen.
        final PlayerVoiceView playerVoiceView = new PlayerVoiceView(context);
        //获取父容器的布局参数
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) PlayerVoiceView.createLayoutParams(adContainer);
        // With no video layout or no children, the control is returned without a listener, without
        // a player and without being added to the container.
        if (videoBaseLayout != null && videoBaseLayout.getChildCount() > 0) {

            MTVideoView mediaVideoView = null;
            int childCount = videoBaseLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View subView = videoBaseLayout.getChildAt(i);

                // The loop does not stop early, so if several children are PlayerView, the last
                // one's player is used.
                if (subView instanceof PlayerView) {
                    mediaVideoView = ((PlayerView) subView).getMediaPlayer();
                }
            }

            //添加播放器生命周期监听
            bindPlayerLifeListener(videoBaseLayout, playerVoiceView);

            // The listener is bound first, so a player that is not available yet can still arrive
            // later through onPlayerStart.
            if (mediaVideoView != null) {
                playerVoiceView.setVideoView(mediaVideoView);
            }
            bindClickListener(playerVoiceView);
            adContainer.addView(playerVoiceView, lp);
        }

        if (DEBUG) {
            LogUtils.debug("AdPlayerVoiceViewSingleGenerator", "[generatorPlayerVoiceView] END.");
        }

        // The caller receives the same instance that was added to the container, and can use it
        // later to change the voice state.
        return playerVoiceView;
    }

    /**
     * 同时生成视频声音控制button和倒计时
     *
     * @param adContainer 当前展示广告的容器
     */
    public void generatePlayerVoiceViewWithButton(final ViewGroup adContainer, AdCountDownView meituCountDownView) {
        if (adContainer == null) {
            if (DEBUG) {
                LogUtils.error("AdPlayerVoiceViewSingleGenerator", "adContainer is null");
            }
            return;
        }

        Context context = adContainer.getContext();
        if (context == null) {
            if (DEBUG) {
                LogUtils.error("AdPlayerVoiceViewSingleGenerator", "context is null");
            }
            return;
        }
        final LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        final PlayerVoiceView playerVoiceView = new PlayerVoiceView(context);
        //获取父容器的布局参数
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) PlayerVoiceView.createLayoutParams(adContainer);
        // The voice control is always the first child of the row. When the countdown view is moved
        // into the row, it follows the control on the horizontal axis.
        if (meituCountDownView != null) {
            //启动类型为1时，将倒计时按钮从原父容器移到声音控制按钮旁
            if (StartupAdClient.getInstance().getStartupTypeId() == 1) {
                // A View can have only one parent, so the countdown is detached first; addView
                // would throw IllegalStateException if it still had a parent.
                ViewGroup parent = (ViewGroup) meituCountDownView.getParent();
                if (parent != null) {
                    parent.removeView(meituCountDownView);
                }
                linearLayout.addView(playerVoiceView);
                meituCountDownView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.addView(meituCountDownView);
            } else {
                linearLayout.addView(playerVoiceView);
            }
        } else {
            linearLayout.addView(playerVoiceView);
        }

        //添加播放器生命周期监听
        bindPlayerLifeListener((VideoBaseLayout) adContainer, playerVoiceView);

        // adContainer must be a VideoBaseLayout, or the cast just above this line throws
        // ClassCastException. Unlike generatePlayerVoiceView, no existing player is searched for
        // here, so the control gets its player only from onPlayerStart.
        bindClickListener(playerVoiceView);
        // The position params computed for the control are given to the whole row, so the row, not
        // the control alone, takes that position.
        adContainer.addView(linearLayout, lp);
    }
}
