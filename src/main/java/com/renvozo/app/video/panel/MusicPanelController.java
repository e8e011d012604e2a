/*
 * Controls the music side panel of a video confirm screen: it themes the right-hand menu, hosts a
 * music selector fragment that slides over the video, and owns a LensSettingPopup whose choices
 * are forwarded as volume and offset changes. The constructor themes the views, then attaches the
 * selector hidden and seeds it from the player's current music. Tapping the music entry pauses
 * playback and shows the selector behind a fading mask. Back presses hide it again, or switch off
 * an active CameraStateListener controller. Callers read the chosen music, volume and offset back
 * through getters that go to the selector fragment.
 */
package com.renvozo.app.video.panel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.FragmentMusicSelector;
import com.renvozo.app.meitucamera.FontPickerFragment;
import com.renvozo.app.meitucamera.CameraResources.AnimationRes;
import com.renvozo.app.meitucamera.CameraResources.ColorResources;
import com.renvozo.app.meitucamera.CameraResources.DrawableIds;
import com.renvozo.app.meitucamera.CameraResources.IdIds;
import com.renvozo.app.meitucamera.stats.CameraStatsEvents;
import com.renvozo.app.meitucamera.event.MusicAppliedEvent;
import com.renvozo.app.meitucamera.widget.LensSettingPopup;
import com.renvozo.app.meitucamera.controller.focus.CameraStateListener;
import com.renvozo.app.video.VideoConfirmActivity;
import com.renvozo.app.video.compose.MTMVPlayerManager;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.uxkit.util.ui.BaseActivityView;
import com.renvozo.library.uxkit.util.ui.OverlayConfig;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;

public class MusicPanelController extends BaseActivityView  implements View.OnClickListener{

    private ImageView musicButton;
    private LensSettingPopup musicDrawer;
    private FragmentMusicSelector musicSelector;
    private boolean enabled;
    private boolean darkTheme;
    private MusicPanelListener listener;
    protected MTMVPlayerModel mediaPlayer;
    /**
     * Music last applied to the video. It starts with no path and a fixed id, is replaced from the
     * player when a new selector is created, and can be overwritten by setAppliedMusic.
     */
    private MusicAppliedEvent appliedMusic = new MusicAppliedEvent(null, 20039000L);

    public MusicPanelController(FragmentActivity container, boolean enabled, MTMVPlayerModel mediaPlayer, MusicPanelListener listener, boolean dark) {
        // The activity doubles as the OverlayConfig, so it must implement that interface or the
        // cast fails.
        super(container, (OverlayConfig) container);
        this.enabled = enabled;
        this.mediaPlayer = mediaPlayer;
        this.listener = listener;
        this.darkTheme = dark;
        // mediaPlayer is stored before these calls because setupMusicSelector reads its music,
        // mute, transition and zoom state.
        initViews();
        setupMusicSelector();

    }

    /**
     * Shows the fragment only when no other panel is open. On a VideoConfirmActivity it refuses
     * while the player is in save mode; otherwise it turns off play-on-prepare and pauses the
     * video before the fragment appears.
     */
    private void showFragment(Fragment fragment) {
        if (!canShowFragment(fragment)) {
            return;
        }
        // When no usable activity is returned, nothing is committed and the listener is not told.
        FragmentActivity filterActivity = (FragmentActivity) getSecureContextForUI();
        if (filterActivity == null) {
            return;
        }
        if (filterActivity instanceof VideoConfirmActivity) {
            MTMVPlayerManager playerManager = ((VideoConfirmActivity) filterActivity).getPlayerManager();
            if (playerManager.getPlayer() != null && playerManager.getPlayer().getSaveMode())
                return;
            playerManager.setPlayOnPrepare(false);
            playerManager.pauseVideo();
        }
        FragmentTransaction trans = filterActivity.getSupportFragmentManager().beginTransaction();
        // The selector slides with the top_up/top_down pair and a font picker fades; any other
        // fragment is shown without custom animations.
        if (fragment instanceof FragmentMusicSelector) {
            trans.setCustomAnimations(AnimationRes.top_up_slow, AnimationRes.top_down_slow, AnimationRes.top_up_slow, AnimationRes.top_down_slow);
        } else if (fragment instanceof FontPickerFragment) {
            trans.setCustomAnimations(AnimationRes.fade_in, AnimationRes.fade_out, AnimationRes.fade_in, AnimationRes.fade_out);
        }
        trans.show(fragment);
        // commitAllowingStateLoss lets the transaction run even after the activity saved its
        // state, at the price of the change being lost if that state is restored.
        trans.commitAllowingStateLoss();
        // The dark mask (isMusic false) fades in behind the panel.
        showMask(true,false);

        if (listener != null) {
            listener.onMusicPanelShown();
        }
    }


    /**
     * Allows a panel only when every other panel is closed: the selector must be hidden unless it
     * is the one asked for, and the popup must not be showing unless it is the one asked for. For
     * example, asking for musicSelector while musicDrawer.isShowing() is true returns false; a
     * null argument always returns false.
     */
    private boolean canShowFragment(Object fragment) {
        return fragment != null
                && (fragment == musicSelector || musicSelector == null || musicSelector.isHidden())
                && (fragment == musicDrawer || musicDrawer == null || !musicDrawer.isShowing());

    }

    /**
     * Mirrors showFragment: the selector slides out with the same animations, the transaction is
     * committed and the mask fades away. Telling the listener is left to hideMusicSelector.
     */
    private void hideFragment(Fragment musicSelector) {
        FragmentActivity videoConfirmActivity = (FragmentActivity) getSecureContextForUI();
        if (videoConfirmActivity == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = videoConfirmActivity.getSupportFragmentManager().beginTransaction();
        if (musicSelector instanceof FragmentMusicSelector) {
            fragmentTransaction.setCustomAnimations(AnimationRes.top_up_slow, AnimationRes.top_down_slow, AnimationRes.top_up_slow, AnimationRes.top_down_slow);
        }
        fragmentTransaction.hide(musicSelector);
        fragmentTransaction.commitAllowingStateLoss();
        showMask(false, false);
    }


    /**
     * Switches the shared right menu to music mode: the filter entry is hidden, the music entry is
     * shown and routed to onClick, and the drawer, icon and label take dark or light resources.
     */
    private void initViews() {

        findViewById(IdIds.ll_right_menu).setBackgroundResource(darkTheme ? DrawableIds.meitu_camera__right_floating_drawer_grey
                : DrawableIds.meitu_camera__right_floating_drawer);

        findViewById(IdIds.rl_adjust_filter).setVisibility(View.GONE);
        View rl_adjust_music = findViewById(IdIds.rl_adjust_music);
        rl_adjust_music.setVisibility(View.VISIBLE);
        rl_adjust_music.setOnClickListener(this);
        musicButton = (ImageView) findViewById(IdIds.video_confirm_button_music);
        musicButton.setBackgroundResource(darkTheme ?
                DrawableIds.meitu_camera__post_music_dark : DrawableIds.meitu_camera__post_music);
        TextView musicTextView = (TextView) findViewById(IdIds.tv_video_confirm_button_music);
        musicTextView.setTextColor(darkTheme ? Color.parseColor("#2C2E30") : Color.WHITE);

    }


    private void setupMusicSelector() {
        FragmentActivity filterActivity = (FragmentActivity) getSecureContextForUI();
        if (filterActivity == null) {
            return;
        }
        FragmentManager fragmentManager = filterActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // An existing selector is looked up by tag first, so a fragment the FragmentManager
        // already holds is reused instead of duplicated; appliedMusic is seeded from the player
        // only when a new one is created.
        musicSelector = (FragmentMusicSelector) fragmentManager.findFragmentByTag("FragmentMusicSelector");
        boolean createNewMusicSelector = musicSelector == null;
        if (createNewMusicSelector) {
            // The player's music counts only with a non-empty path and a material id above zero;
            // for example, id 0 or an empty path keeps the default appliedMusic.
            if (!TextUtils.isEmpty(mediaPlayer.getMusicPath())
                    && mediaPlayer.getMusicMaterialId() > 0) {
                appliedMusic = new MusicAppliedEvent(
                        mediaPlayer.getMusicPath(),
                        mediaPlayer.getMusicMaterialId());
            }
            // The new selector receives an event built from appliedMusic together with the
            // player's mute flag.
            musicSelector = FragmentMusicSelector.newInstance(new MusicAppliedEvent(appliedMusic),
                    false, mediaPlayer.isMute());
        }
        transaction.setCustomAnimations(AnimationRes.top_up_slow, AnimationRes.top_down_slow, AnimationRes.top_up_slow, AnimationRes.top_down_slow);
        // replace followed by hide attaches the selector under its tag but keeps it off screen
        // until showFragment.
        transaction.replace(IdIds.fl_container_music_selector, musicSelector, "FragmentMusicSelector")
                .hide(musicSelector);
        transaction.commitAllowingStateLoss();

        musicDrawer = new LensSettingPopup(filterActivity);
        // Popup choices are relayed to the panel listener: a transition choice arrives as
        // onOffsetChanged and a zoom choice as onVolumeChanged.
        musicDrawer.setListener(new LensSettingPopup.LensSettingListener() {
            @Override
            public void onTransitionSelected(int transitionType) {
                if (listener != null) {
                    listener .onOffsetChanged(transitionType);
                }
            }

            @Override
            public void onZoomSelected(int zoomType) {
                if (listener != null) {
                    listener .onVolumeChanged(zoomType);
                }
            }

            @Override
            public void onPopupDismissed() {
            }
        });

        int currTransType = mediaPlayer.getTransitionType();
        // The player's zoom type is divided by four with integer division, so zoom type 8 selects
        // 2 and 5 selects 1. setSelection takes the zoom value first and the transition second.
        int currZoomType = mediaPlayer.getZoomType() / 4;
        musicDrawer.setSelection(currZoomType, currTransType);

    }

    /**
     * Hides the selector and tells the listener only when it is visible, so repeated calls fire
     * onMusicPanelHidden once.
     */
    public void hideMusicSelector() {
        if (!musicSelector.isHidden()) {
            hideFragment(musicSelector);
            if (listener != null) {
                listener.onMusicPanelHidden();
            }
        }
    }

    /**
     * Pushes a zoom and offset pair into the popup selection, in the same argument order as
     * setupMusicSelector; it does nothing before the popup exists.
     */
    public void  applyZoom(int musicZoom, int musicOffset) {
         if (musicDrawer !=null) {
             musicDrawer.setSelection(musicZoom,musicOffset);
         }
    }

    public void setAppliedMusic(MusicAppliedEvent music) {
        this.appliedMusic = music;
    }

    /**
     * Fades the mask to full or zero alpha over 300 ms; isMusic picks a white background,
     * otherwise the black30 color. The view becomes visible when a show starts and GONE when a
     * hide ends, so a shown mask is visible during its fade-in and a hidden one stops receiving
     * touches.
     */
    public void showMask(boolean isShow, boolean isMusic) {
        final View view = findViewById(IdIds.mask_view);
        if (isMusic) {
            view.setBackgroundColor(BaseApplication.getApplication().getResources().getColor(android.R.color.white));
        } else {
            view.setBackgroundColor(BaseApplication.getApplication().getResources()
                    .getColor(ColorResources.black30));
        }
        view.animate().alpha(isShow ? 1 : 0).setDuration(300).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isShow) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isShow) {
                    view.setVisibility(View.GONE);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdIds.rl_adjust_music) {
            // The icon tap is logged before opening the selector, even if showFragment then
            // declines to show it.
            EventLogger.logEvent(CameraStatsEvents.CAMERA_VIDEO_OK_CLICK_ALT, "icon点击", "点击音乐icon");
            showFragment(musicSelector);
        }
    }

    /**
     * Reports every key event as consumed, whatever its code.
     */
    public boolean consumeKeyEvent(KeyEvent event) {
        return true;
    }


    /**
     * Back navigation is allowed when the selector is absent or hidden, unless the
     * CameraStateListener controller registered under its class name is active; for example, a
     * hidden selector with an active controller yields false.
     */
    public boolean canNavigateBack() {
        boolean nav = false;
        boolean isMusicVisible = musicSelector == null || musicSelector.isHidden();
        if (isMusicVisible) {
            nav = true;
        }
        OverlayConfig delegate = getUIControllerManager();
        if (delegate != null) {
            CameraStateListener editHelper = (CameraStateListener) delegate.getController(CameraStateListener.class
                    .getName());
            if (editHelper != null && editHelper.isActive()) {
                nav = false;
            }
        }

        return nav;
    }

    public boolean isMusicHidden() {
        return musicSelector == null || musicSelector.isHidden();
    }

    /**
     * Back is handled in order: an open selector is hidden first, otherwise an active
     * CameraStateListener controller is switched off. Returning false leaves the press to the
     * caller.
     */
    public boolean handleBackPressed() {

        if (musicSelector != null && !musicSelector.isHidden()) {
            hideMusicSelector();
            return true;
        } else {
            OverlayConfig delegate = getUIControllerManager();
            if (delegate != null) {
                CameraStateListener editHelper = (CameraStateListener) delegate.getController(CameraStateListener.class
                        .getName());
                if (editHelper != null && editHelper.isActive()) {
                    editHelper.setActive(false);
                    return true;
                }
            }
            return false;
        }
    }

    public MusicAppliedEvent getAppliedMusic() {
        return appliedMusic;
    }

    /**
     * This getter and the two after it read from the selector, so they need setupMusicSelector to
     * have set it.
     */
    public MusicAppliedEvent getSelectedMusic() {
        return musicSelector.getSelectedMusic();
    }

    public int getMusicVolume() {
        return musicSelector.getMusicVolume();
    }

    public int getMusicOffset() {
        return musicSelector.getMusicOffset();
    }

    /**
     * Receives popup choices and panel visibility changes; offset and volume values come from the
     * popup's transition and zoom choices.
     */
    public interface MusicPanelListener {
        void onVolumeChanged(int musicVolume);

        void onOffsetChanged(int musicOffset);

        void onMusicPanelShown();

        void onMusicPanelHidden();
    }
}
