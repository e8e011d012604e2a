/*
 * Shows a sound on/off icon that mutes or unmutes an MTVideoView. The view starts GONE with a
 * fixed id. setVideoView attaches the player and reapplies the current voiceClosed state.
 * setIsVoiceClose then sets the player to volume 0 or 0.5 and swaps the icon, but does nothing
 * until both a context and a video view are present. releaseVideoView drops the player reference,
 * so later setIsVoiceClose calls do nothing.
 */
package com.renvozo.business.ads.meitu.ui.widget.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvozo.business.ads.core.StartupAdClient;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.utils.ScreenUtils;
import com.renvozo.business.ads.meitu.MtbResources;
import com.renvozo.mtplayer.widget.MTVideoView;

public final class PlayerVoiceView extends ImageView {
    private static final boolean DEBUG = LogUtils.isEnabled;
    /**
     * Starts muted; the two-argument constructor also passes true. It is updated by closeVolume2
     * and resumeVolume and reread by setVideoView.
     */
    public boolean voiceClosed = true;
    private final Context context;
    private int savedVolume;
    MTVideoView videoView;

    public PlayerVoiceView(Context context) {
        this(context, null);
    }

    public PlayerVoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, true);
    }

    /**
     * voiceClosed is stored here, before any video view exists, so it takes effect only when
     * setVideoView is called.
     */
    public PlayerVoiceView(Context context, AttributeSet attrs, int defStyleAttr, boolean voiceClosed) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.voiceClosed = voiceClosed;
        // Hidden until the caller makes it visible.
        setVisibility(GONE);
        setId(MtbResources.id.mtb_player_voice_view);
    }

    /**
     * Builds FrameLayout params, so the view is meant for a FrameLayout parent; root only supplies
     * the context for the dp conversion. The icon sits at the end edge, and also at the top when
     * the startup type id is 1, with 16dp bottom, right and top margins.
     */
    public static ViewGroup.LayoutParams createLayoutParams(ViewGroup root) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        if (StartupAdClient.getInstance().getStartupTypeId() == 1){
            params.gravity |= Gravity.TOP;
        }
        int p = ScreenUtils.dpToPx(root.getContext(), 16.0f);
        params.bottomMargin = p;
        params.rightMargin = p;
        params.topMargin = p;
        return params;
    }

    public void releaseVideoView() {
        videoView = null;
    }

    /**
     * A null argument keeps any earlier video view but still reapplies the stored mute state.
     */
    public void setVideoView(MTVideoView videoView1) {
        if (videoView1 != null) {
            this.videoView = videoView1;
        }
        setIsVoiceClose(voiceClosed);
    }

    /**
     * Records the music stream volume into savedVolume, and reads the system and max volumes for
     * debug logging. AudioManager exceptions are only logged, and muting the player still goes
     * ahead.
     */
    public void closeVolume2() {
        if (DEBUG) {
            LogUtils.logDebug("PlayerVideoVoiceView", "[closeVolume] 关闭音量 close volume.");
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int currentSystemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (DEBUG) {
                    LogUtils.logDebug("PlayerVideoVoiceView", "[closeVolume] 关闭音量 mCurrentMusicVolume : " + savedVolume);
                }
                if (DEBUG) {
                    LogUtils.logDebug("PlayerVideoVoiceView", "[closeVolume] 关闭音量 currentSystemVolume : " + currentSystemVolume);
                }
                if (DEBUG) {
                    LogUtils.logDebug("PlayerVideoVoiceView", "[closeVolume] 关闭音量 maxVolume : " + maxVolume);
                }
            } catch (Exception e) {
                if (DEBUG) {
                    LogUtils.logError("PlayerVideoVoiceView", ("closeVolume() called has exception = [" + e.getMessage() + "]"));
                }
                if (DEBUG) {
                    LogUtils.printStackTrace(e);
                }
            }
        }
        // Mutes only the player's own audio; the system stream volumes are read above but never
        // changed.
        videoView.setAudioVolume(0.0f);
        voiceClosed = true;
    }

    public void resumeVolume() {
        if (DEBUG) {
            LogUtils.logDebug("PlayerVideoVoiceView", "[resumeVolume] 恢复音量 : " + savedVolume);
        }
        // Sets a fixed half volume on the player; savedVolume appears here only in the log.
        videoView.setAudioVolume(0.5f);
        voiceClosed = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 是否关闭声音
     */
    public void setIsVoiceClose(boolean isCloseVoice) {
        if (DEBUG) {
            LogUtils.logDebug("PlayerVideoVoiceView", "[setIsVoiceClose] isCloseVoice:" + isCloseVoice);
        }
        // Without a video view nothing changes, neither the volume nor the icon, so the first real
        // call is the one from setVideoView.
        if (context != null && videoView != null) {
            if (DEBUG) {
                LogUtils.logDebug("PlayerVideoVoiceView", "[setIsVoiceClose] \n" +
                        "mContext : " + context + "\n" +
                        "mMediaPlayer : " + videoView);
            }
            // 如果设置成关闭则关闭
            if (isCloseVoice) {
                if (DEBUG) {
                    LogUtils.logDebug("PlayerVideoVoiceView", "[setIsVoiceClose] 关闭声音");
                }
                closeVolume2();
            } else {
                resumeVolume();
            }
            if (DEBUG) {
                LogUtils.logDebug("PlayerVideoVoiceView", "[setIsVoiceClose] isClose : " + isCloseVoice);
            }
            // CENTER draws the icon at its own size instead of stretching it to the view bounds.
            setScaleType(ScaleType.CENTER);
            setImageResource(isCloseVoice ? MtbResources.drawable.mtb_icon_sound_off2x : MtbResources
                    .drawable.mtb_icon_sound_on2x);
        }
    }
}
