/*
 * FrameLayout subclass with no extra behaviour that can only be built with an AttributeSet, as it
 * is during layout inflation.
 */
package com.renvozo.library.media.player;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 播放View
 */

public class MVPlayerView extends FrameLayout {

    public MVPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MVPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
