/*
 * Turns off change animations, so a changed item is rebound in place instead of being cross-faded
 * between old and new views.
 */
package com.renvozo.view.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Item animator of the material lists: the default add/remove/move animations, without the
 * cross-fade on change, so a row whose download progress is rebound does not flicker.
 */
public class ListItemAnimator extends DefaultItemAnimator {
    public ListItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
