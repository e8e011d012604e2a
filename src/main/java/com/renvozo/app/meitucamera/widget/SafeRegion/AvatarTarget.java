/*
 * Glide target that puts a loaded drawable into the avatar image of the indicator's bottom panel;
 * indicator must be set before loading finishes, or onResourceReady throws NullPointerException.
 */
package com.renvozo.app.meitucamera.widget.SafeRegion;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 底部提示条头像的加载目标
 */
class AvatarTarget extends SimpleTarget<Drawable> {
    SafeRegionIndicator indicator;

    @Override
    public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
        indicator.avatarView.setImageDrawable(resource);
    }
}
