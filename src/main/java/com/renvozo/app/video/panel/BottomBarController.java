/*
 * Builds the bottom action bar of a video confirm screen inside a wrapped parent view, themes its
 * buttons and labels for a light or dark look, and forwards taps to a BottomBarListener. The
 * constructor wraps the parent, then setupButtons inflates one of two button layouts and registers
 * this class as click listener; a SaveButtonView built on the rl_save view carries the saved
 * state. Callers invoke refreshState with a video path so the save button reflects whether an
 * export is still needed, while onClick relays publish, save and share taps.
 */
package com.renvozo.app.video.panel;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.renvozo.app.meitucamera.CameraResources.DrawableIds;
import com.renvozo.app.meitucamera.CameraResources.IdIds;
import com.renvozo.app.meitucamera.controller.postprocess.picture.SaveButtonView;
import com.renvozo.app.video.export.VideoExportHelper;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.meitupic.framework.camera.MTMVPlayerModel;

public class BottomBarController extends SubViewContainer implements View.OnClickListener {
    /**
     * Label color for primary actions on the dark theme; the light theme uses white for the same
     * labels instead.
     */
    private static final int ACCENT_COLOR = Color.parseColor("#FF4965");
    /**
     * Label color for the discard text, used only on the dark theme.
     */
    private static final int GRAY_COLOR = Color.parseColor("#7f868e");

    /**
     * Holds the save button's saved flag; refreshState sets the flag and then calls updateText.
     */
    private SaveButtonView toastHelper;
    private BottomBarListener listener;
    /**
     * Decides whether a video path still needs exporting; while it is null, refreshState returns
     * at once.
     */
    private VideoExportHelper validator;
    protected MTMVPlayerModel player;
    private boolean lightTheme;
    private boolean isMeipaiMode;

    /**
     * Flags and collaborators are stored before any view work because setupButtons reads
     * lightTheme and isMeipaiMode. setupButtons runs after wrapUi since all its lookups go through
     * findViewById on the wrapped view.
     */
    public BottomBarController(Activity activity,
                               View parent,
                               boolean isMeipaiMode,
                               boolean lightTheme,
                               MTMVPlayerModel player,
                               VideoExportHelper validator,
                               BottomBarListener listener) {
        this.isMeipaiMode = isMeipaiMode;
        this.lightTheme = lightTheme;
        this.player = player;
        this.validator = validator;
        this.listener = listener;

        wrapUi(0, parent, true);
        setupButtons();
        // The save state helper gets its own SubViewContainer wrapped around the rl_save view
        // found in this bar.
        toastHelper = new SaveButtonView(activity, new SubViewContainer("VideoConfirmActivity")
                .wrapUi(findViewById(IdIds.rl_save), true));
    }

    /**
     * Exactly one of two stubs is inflated, picked by isMeipaiMode: the tool layout with a share
     * button, or the community layout with a publish button. Views of the other layout never
     * exist, hence the null checks. A ViewStub can be inflated only once, so this method must run
     * a single time.
     */
    private void setupButtons() {

        // The white background view is made visible only for the light theme; on the dark theme it
        // keeps the visibility the layout gives it.
        View whiteBgDefender = findViewById(IdIds.white_bg_defender);
        if (lightTheme) {
            whiteBgDefender.setVisibility(View.VISIBLE);
        }
        if (isMeipaiMode) {
            ViewStub toolStub = (ViewStub) findViewById(IdIds.stub_layout_tool_bottom);
            toolStub.inflate();

            View btnShareToMeipai = findViewById(IdIds.btn_share_to_meipai);
            if (btnShareToMeipai != null) {
                btnShareToMeipai.setOnClickListener(this);
                btnShareToMeipai.setBackgroundResource(lightTheme ?
                        DrawableIds.meitu_camera__video_share_to_meipai_light
                        : DrawableIds.meitu_camera__video_share_to_meipai_dark);
            }

            TextView tvMeipai = (TextView) findViewById(IdIds.tv_share_to_meipai);
            if (tvMeipai != null) {
                tvMeipai.setOnClickListener(this);
                tvMeipai.setTextColor(lightTheme ? Color.WHITE : ACCENT_COLOR);
            }
        } else {
            ViewStub communityStub = (ViewStub) findViewById(IdIds.stub_layout_community_bottom);
            communityStub.inflate();

            View btnPublish = findViewById(IdIds.btn_publish);
            if (btnPublish != null) {
                btnPublish.setBackgroundResource(lightTheme ?
                        DrawableIds.meitu_camera__picture_publish_light
                        : DrawableIds.meitu_camera__picture_publish_dark);
                btnPublish.setOnClickListener(this);
            }

            TextView tvPublish = (TextView) findViewById(IdIds.tv_publish);
            if (tvPublish != null) {
                tvPublish.setTextColor(lightTheme ? Color.WHITE : ACCENT_COLOR);
            }
        }

        // btn_save is looked up without a null check, so both layouts depend on it being present;
        // its label follows the same white or accent rule as the other primary labels.
        findViewById(IdIds.btn_save).setOnClickListener(this);
        TextView tvSave = (TextView) findViewById(IdIds.tv_save);
        if (tvSave != null) {
            tvSave.setTextColor(lightTheme ? Color.WHITE : ACCENT_COLOR);
        }

        // The discard button only gets a themed background here, and its label turns gray on the
        // dark theme.
        View btnDiscard = findViewById(IdIds.btn_discard);
        if (btnDiscard != null) {
            btnDiscard.setBackgroundResource(lightTheme ?
                    DrawableIds.meitu_camera__picture_cancel_light
                    : DrawableIds.meitu_camera__picture_cancel_dark);
        }

        TextView tvGiveUp = (TextView) findViewById(IdIds.tv_return);
        if (tvGiveUp != null) {
            tvGiveUp.setTextColor(lightTheme ? Color.WHITE : GRAY_COLOR);
        }

    }

    /**
     * refresh save button state
     */
    public void refreshState(String videoPath) {
        if (validator == null) {
            return;
        }

        // Saved means no export is needed for this path; for example, if isExportNeeded returns
        // false, setSaved(true) is passed. The flag is set before updateText so the update sees
        // the new value.
        boolean isSaved = !validator.isExportNeeded(videoPath);
        toastHelper.setSaved(isSaved);
        toastHelper.updateText();
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickThrottle reports as too quick are dropped before any dispatch, so a
        // double tap does not fire a callback twice.
        if (ClickThrottle.isFastClick()) {
            return;
        }

        // Each button id maps to one listener callback; with a null listener the tap does nothing.
        int i = v.getId();
        if (i == IdIds.btn_publish) {
            if (listener != null) {
                listener.onPublishClicked();
            }
        } else if (i == IdIds.btn_save) {
            if (listener != null) {
                listener.onSaveClicked();
            }
        } else if (i == IdIds.btn_share_to_meipai) {
            if (listener != null) {
                listener.onShareClicked();
            }
        }
    }

    /**
     * Receives the bar's actions; the host decides what saving, publishing or sharing does.
     */
    public interface BottomBarListener {
        void onSaveClicked();

        void onPublishClicked();

        void onShareClicked();
    }
}
