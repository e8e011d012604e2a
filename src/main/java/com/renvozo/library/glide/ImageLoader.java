/*
 * Gives a fluent entry point to Glide: with wraps Glide's request manager for a context, and load
 * starts a drawable request for a URL.
 */
package com.renvozo.library.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Loads images through Glide: {@code ImageLoader.with(context).load(url)} gives an {@link ImageRequest}.
 */
public class ImageLoader {
    private final RequestManager requests;

    private ImageLoader(RequestManager requests) {
        this.requests = requests;
    }

    public static ImageLoader with(Context context) {
        // Glide.with ties the requests to the lifecycle of the given context.
        return new ImageLoader(Glide.with(context));
    }

    public ImageRequest load(String url) {
        return new ImageRequest(requests.load(url));
    }
}
