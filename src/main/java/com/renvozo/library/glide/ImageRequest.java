/*
 * Wraps one Glide drawable request: each option replaces the held builder with the one Glide
 * returns, and into starts the load.
 */
package com.renvozo.library.glide;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * One drawable request made by {@link ImageLoader}.
 */
public class ImageRequest {
    /**
     * Not final, because each option stores the builder Glide returns in its place.
     */
    private RequestBuilder<Drawable> builder;

    ImageRequest(RequestBuilder<Drawable> builder) {
        this.builder = builder;
    }

    public ImageRequest circleCrop(boolean circleCrop) {
        // With false the request is left unchanged, not turned back to a plain transform.
        if (circleCrop) {
            builder = builder.apply(RequestOptions.circleCropTransform());
        }
        return this;
    }

    public ImageRequest listener(RequestListener<Drawable> listener) {
        builder = builder.listener(listener);
        return this;
    }

    public <T extends Target<Drawable>> T into(T target) {
        // The target is returned so the caller can keep it, for example to clear the request
        // later.
        return builder.into(target);
    }

    public void into(ImageView view) {
        builder.into(view);
    }
}
