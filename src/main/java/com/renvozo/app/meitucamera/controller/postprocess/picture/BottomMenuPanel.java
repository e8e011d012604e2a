/*
 * Slides two menus in and out with short animations. wrapUi binds the bottom menu, the right menu
 * and the filter button. toggle flips the panel state and animates both menus with the opposite
 * flag. Each menu has its own 200 ms decelerating ValueAnimator running from 0 to 1, and its
 * update listener (TranslateYListener or TranslateXListener) turns that fraction into a
 * translation. Starting a new animation on a menu cancels the one already running there. wrapUi
 * must run before any animation, or nothing moves.
 */
package com.renvozo.app.meitucamera.controller.postprocess.picture;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.renvozo.app.meitucamera.R;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.uxkit.util.ui.SubViewContainer;

public class BottomMenuPanel extends SubViewContainer {
    private static final String TAG = BottomMenuPanel.class.getSimpleName();

    /**
     * Package-private so the translate listeners can move these views. Each stays null until
     * wrapUi runs, or when its id is not found.
     */
    @Nullable
    View bottomMenu;
    @Nullable
    View rightMenu;
    @Nullable
    private ImageView filterButton;

    private boolean initialExpanded;
    private boolean expanded;
    /**
     * Chooses between the dark and the light icon pair that is set on the filter button when the
     * right menu animation ends.
     */
    private boolean darkMode;

    /**
     * Kept so that a new animation on the same menu can cancel the running one before it starts.
     */
    private ValueAnimator bottomAnimator;
    private ValueAnimator rightAnimator;

    public BottomMenuPanel(boolean expanded, boolean darkMode) {
        this.initialExpanded = expanded;
        this.darkMode = darkMode;
    }

    /**
     * The field starts false. The first toggle sets it true and calls both animations with false,
     * which moves the menus away. The second toggle calls them with true, which brings the menus
     * back.
     */
    public void toggle() {
        expanded = !expanded;
        showRightMenu(!expanded);
        animateBottomMenu(!expanded);
    }

    public void animateBottomMenu(final boolean expanded) {
        // The offset is half the screen height, e.g. 960 px on a 1920 px screen. With expanded
        // false, translationY grows from 0 to 960; with true, it shrinks from 960 to 0. After a
        // cancel, the new run starts from its own end point and not from where the old run
        // stopped.
        int offsetY = DensityUtils.getScreenHeight() / 2;
        if (bottomAnimator != null) {
            bottomAnimator.cancel();
        }
        bottomAnimator = ValueAnimator.ofFloat(0f, 1f);
        bottomAnimator.setDuration(200);
        bottomAnimator.setInterpolator(new DecelerateInterpolator());
        bottomAnimator.addUpdateListener(TranslateYListener.create(this, expanded, offsetY));
        bottomAnimator.start();
    }

    public void animateRightMenu(final boolean expanded, final boolean filterToggleChange) {

        // With no right menu bound, no animator or TranslateXListener is created, and that
        // listener does not null-check rightMenu.
        if (rightMenu == null) {
            return;
        }

        // When filterToggleChange is set, the slide distance is the menu width minus the filter
        // button width. A 200 px menu with a 60 px button moves 140 px. Before measurement, both
        // widths read 0 and the menu does not move.
        final int width = rightMenu.getMeasuredWidth();
        final int filterWidth = filterToggleChange && filterButton != null ? filterButton.getMeasuredWidth() : 0;

        if (rightAnimator != null) {
            rightAnimator.cancel();
        }

        rightAnimator = ValueAnimator.ofFloat(0f, 1f);
        rightAnimator.setDuration(200);
        rightAnimator.setInterpolator(new DecelerateInterpolator());
        rightAnimator.addUpdateListener(TranslateXListener.create(this, expanded, width - filterWidth));
        rightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so a superseded run
                // still sets the icon for its own flags. The filter icon shows when expanded is
                // true or filterToggleChange is false; otherwise the hide icon shows, in its dark
                // form when darkMode is set.
                if (BottomMenuPanel.this.filterButton != null) {
                    BottomMenuPanel.this.filterButton.setBackgroundResource(expanded || !filterToggleChange ?
                            (darkMode?R.drawable.meitu_camera__post_filter_dark:R.drawable.meitu_camera__post_filter) :
                            (darkMode?R.drawable.meitu_camera__toggle_hide_dark:R.drawable.meitu_camera__toggle_hide));
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        rightAnimator.start();
    }

    /**
     * Always passes filterToggleChange true, so the button width is left out of the slide and the
     * icon changes with the state.
     */
    public void showRightMenu(boolean expanded) {
        animateRightMenu(expanded, true);
    }

    @Override
    public SubViewContainer wrapUi(int index, View ui, boolean newInstance) {
        // The three views are looked up after super.wrapUi has run; both animations depend on
        // these fields.
        super.wrapUi(index, ui, newInstance);
        bottomMenu = findViewById(R.id.layout_bottom_menu);
        rightMenu = findViewById(R.id.ll_right_menu);
        filterButton = (ImageView) findViewById(R.id.btn_adjust_filter);
        return this;
    }
}
