package com.renvozo.app.meitucamera.widget.SafeRegion;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.a.f;
import com.bumptech.glide.request.b.d;

/**
 * 底部提示条头像的加载目标
 */
class AvatarTarget extends f<Drawable> {
    /**
     * Must be set before a load completes, since the callback writes straight to its avatarView.
     */
    SafeRegionIndicator indicator;

    @Override
    public void a(final Drawable resource, d<? super Drawable> transition) {
        indicator.avatarView.setImageDrawable(resource);
    }
}
