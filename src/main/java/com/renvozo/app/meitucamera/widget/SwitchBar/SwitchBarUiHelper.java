/*
 * Keeps the camera mode tabs, the action button and the bottom bar in step with a SwitchBar by
 * acting as its selection listener. State codes are set from the clicked tab's id: 0 for video, 1
 * for photo and 2 for picking. When the item changes, the SwitchBar calls onStateChanged and
 * onItemClicked before its slide starts, then calls onSelectionAnimationStart and
 * onSelectionAnimationEnd around the slide. Entering or leaving state 2 drives the theme swap and
 * the ModeChangeListener calls, while moves between 0 and 1 only change the button's click mode.
 * Colors follow the photo ratio from CameraSettings, and saveState and restoreState carry both
 * states through a Bundle.
 */
package com.renvozo.app.meitucamera.widget.SwitchBar;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvozo.analytics.EventLogger;
import com.renvozo.app.meitucamera.CameraResources;
import com.renvozo.app.meitucamera.widget.CameraActionButton;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.camera.settings.CameraSettings;
import com.renvozo.mtxx.analytics.AnalyticsConfig;

/**
 * Helper that ties the mode tabs of a SwitchBar to the camera controls.
 */
public class SwitchBarUiHelper implements SwitchBar.OnItemSelectedListener {
    private SwitchBar switchBar;
    private boolean startsInVideo = false;
    private TextView[] tabViews;
    private ModeChangeListener modeListener;
    private CameraActionButton actionButton;
    private View bottomBar;
    /**
     * lastState holds the value currentState had before the latest setState, so leaving pick mode
     * shows up as lastState == 2.
     */
    private int currentState = 0;
    private int lastState = 0;

    /**
     * When true, setControlsVisible ignores requests to show the controls; only lock() sets it.
     */
    private boolean locked = false;

    public SwitchBarUiHelper(@NonNull SwitchBar switchBar, @NonNull TextView[] tabViews, @NonNull View bottomBar, @NonNull CameraActionButton actionButton, int defaultState, @NonNull ModeChangeListener modeListener, boolean startsInVideo) {
        this.startsInVideo = startsInVideo;
        this.tabViews = tabViews;
        this.modeListener = modeListener;
        this.actionButton = actionButton;
        this.bottomBar = bottomBar;
        this.switchBar = switchBar;
        this.currentState = defaultState;

        if (this.startsInVideo) {
            // The caller passes hideVideo here: with no video tab, state 1 (photo) is forced, and
            // the highlight below follows the same state.
            currentState = 1;
        }

        // tabViews is indexed by state code rather than by SwitchBar child order, so this state
        // must be a valid index into it. setDefaultState only moves the SwitchBar's current item,
        // so no selection callbacks run for the initial state.
        this.switchBar.setDefaultState(currentState);
        highlightTab(tabViews[currentState]);
        this.switchBar.setOnItemSelectedListener(this);
        updateThemeForRatio();
    }


    @Override
    public void onSelectionAnimationStart() {
        // By the time the slide starts, onItemClicked has already stored the new state, so
        // currentState is the destination and lastState is the origin. Entering pick mode forces
        // the true theme, and leaving it restores the ratio-based one. A move between codes 0 and
        // 1 leaves the colors as they are.
        if (currentState == 2) {
            applyTheme(true);
        } else if (lastState == 2) {
            final float ratio = CameraSettings.photoRatio.getValue();
            // True unless the photo ratio is exactly 1.7777778F, the same test as
            // updateThemeForRatio.
            applyTheme(!(ratio == 1.7777778F || ratio == 1.7777778F));
        }
    }

    @Override
    public void onSelectionAnimationEnd() {
        // Runs after the slide ends and reports only entering or leaving pick mode; moves between
        // codes 0 and 1 report nothing here.
        if (currentState == 2) {
            modeListener.onModeChanged(true);
        } else if (lastState == 2) {
            modeListener.onModeChanged(false);
        }
    }

    @Override
    public void onStateChanged(int pState) {
        // SwitchBar calls this only when the item changed and notify was set. Codes other than 0,
        // 1 and 2 leave strState null, so isEmpty skips logging.
        String strState = null;
        switch (pState) {
            case 1:
                strState = "相机";
                break;
            case 0:
                strState = "视频";
                break;
            case 2:
                strState = "相册";
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(strState)) {
            EventLogger.logEvent(AnalyticsConfig.CAMERA_MODE_SWITCH, "初始取景页", strState);
        }
    }

    @Override
    public void onItemClicked(View item, boolean animated) {
        // Update views.
        highlightTab(item);

        // Update the state and notify listeners.
        if (item.getId() == CameraResources.IdIds.tv_take_photo) {
            // The item id decides the new state: the photo tab gives 1, the video tab 0 and the
            // pick tab 2. An item with any other id is still highlighted, but no state, button
            // mode or listener change happens.
            setState(1);
            actionButton.setVideoClickMode(false);
            // Called after setState, so notifyModeChanged compares the new currentState with the
            // previous one.
            notifyModeChanged(animated);
        } else if (item.getId() == CameraResources.IdIds.tv_take_video) {
            setState(0);
            actionButton.setVideoClickMode(true);
            notifyModeChanged(animated);
        } else if (item.getId() == CameraResources.IdIds.tv_pick_photo) {
            setState(2);
            // The action button's click mode is left as it was when entering pick mode.
            notifyModeChanged(animated);
        }
    }


    public void setControlsVisible(boolean visible) {
        // Once locked, show requests return early while hide requests still apply.
        if (visible && locked) {
            return;
        }

        if (switchBar != null) {
            // INVISIBLE rather than GONE keeps the views' space in the layout.
            switchBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setState(int state) {
        // Example: going from photo to pick, setState(2) leaves lastState 1 and currentState 2; a
        // second setState(2) makes lastState 2 as well.
        lastState = currentState;
        currentState = state;
    }

    /**
     * Sets the active highlighted tab, and adjusts other tab views accordingly
     */
    private void highlightTab(View view) {
        // Dims every tab to 0.8 alpha, then raises only the given view to full alpha.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setAlpha(0.8f);
        }
        view.setAlpha(1.0f);
    }

    /**
     * Applies the light or dark colors to the tabs, the switch bar and the bottom bar
     */
    private void applyTheme(boolean bRatio169) {
        int colorId;
        int count = tabViews.length;
        TextView view;
        for (int i = 0; i < count; i++) {
            view = tabViews[i];
            // True picks black text, white95 for the SwitchBar and c_fd4965 for the bottom bar;
            // false picks white, transet and white.
            colorId = bRatio169 ? CameraResources.ColorResources.black : CameraResources.ColorResources.white;
            view.setTextColor(BaseApplication.getApplication().getResources().getColor(colorId));
        }

        colorId = bRatio169 ? CameraResources.ColorResources.white95 : CameraResources.ColorResources.transet;
        switchBar.setBackgroundColor(BaseApplication.getApplication().getResources().getColor(colorId));
        colorId = bRatio169 ? CameraResources.ColorResources.c_fd4965 : CameraResources.ColorResources.white;
        bottomBar.setBackgroundColor(BaseApplication.getApplication().getResources().getColor(colorId));

    }

    /**
     * Notifies any listeners that the mode has changed, if a listener is present.
     */
    private void notifyModeChanged(boolean animated) {
        if (modeListener == null) {
            return;
        }

        // toPick is false when leaving state 2 and true whenever the new state is 2; changes
        // between 0 and 1 produce no call.
        if (lastState == 2 && currentState != 2) {
            modeListener.onModeChangedAnimated(false, animated);
        } else if (currentState == 2) {
            modeListener.onModeChangedAnimated(true, animated);
        }
    }

    /**
     * Saves the state of the switch bar
     *
     * @param outState the bundle to save to, null value will be ignored
     */
    public void saveState(Bundle outState) {
        if (outState == null) {
            return;
        }

        // SwitchBar writes its own SwitchBar_-prefixed keys into the same bundle, so they do not
        // collide with the keys below.
        if (switchBar != null) {
            switchBar.saveState(outState);
        }

        outState.putInt("SwitchBarUIHelper_mCurrentState", currentState);
        outState.putInt("SwitchBarUIHelper_mLastState", lastState);

        if (actionButton != null) {
            actionButton.saveState(outState);
        }
    }

    /**
     * Restores the state of the switch bar
     *
     * @param outState the bundle to restore from, null is valid and will be ignored
     */
    public void restoreState(Bundle outState) {
        if (outState == null) {
            return;
        }

        if (switchBar != null) {
            switchBar.restoreState(outState);
        }

        // Bundle.getInt returns 0 for a missing key, so a bundle without these entries resets both
        // states to 0. Only fields change here; tabs and colors are not redrawn by this method.
        currentState = outState.getInt("SwitchBarUIHelper_mCurrentState");
        lastState = outState.getInt("SwitchBarUIHelper_mLastState");

        if (actionButton != null) {
            actionButton.restoreState(outState);
        }
    }

    public void release() {
        // After release, setControlsVisible, saveState and restoreState still run because of their
        // null checks.
        tabViews = null;
        bottomBar = null;
        switchBar = null;
        actionButton = null;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void lock() {
        locked = true;
    }

    /**
     * Called at the end of the constructor; it reads the current photoRatio each time, so the
     * colors reflect the latest setting.
     */
    public void updateThemeForRatio() {
        float ratio = CameraSettings.photoRatio.getValue();
        applyTheme(!(ratio == 1.7777778F || ratio == 1.7777778F));
    }
}
