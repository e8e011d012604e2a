/*
 * Builds typed image requests on top of Glide's RequestBuilder so that chained calls keep
 * returning GlideRequest2. Each apply... method installs one option into requestOptions, turning
 * the stored options into a GlideRequest when they are not one yet, and returns this builder. The
 * load, thumbnail, transition, listener and apply overrides, plus clone, forward to typed methods
 * that call the super version and cast its result back to GlideRequest2. The typed methods must
 * call super rather than the public overrides, since the overrides route straight back to them.
 * Instances come from GlideRequests.asCustomType, which supplies the Glide instance, the manager,
 * the transcode class and the context.
 */
package com.renvozo.library.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequest2<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    GlideRequest2(@NonNull Glide glide, @NonNull RequestManager requestManager,
                  @NonNull Class<TranscodeType> transcodeClass,
                  @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyPlaceholderRes(@DrawableRes int res) {
        // When the current options are already a GlideRequest they are changed in place; otherwise
        // they are first copied into a new GlideRequest so the typed setter exists. Either way the
        // result is stored back into requestOptions, so this builder always keeps the latest options.
        if (getMutableOptions() instanceof GlideRequest) {
            // The cast relies on the instanceof check above. The setter's return value is what
            // gets assigned, so requestOptions ends up holding whatever object the setter hands
            // back.
            requestOptions = ((GlideRequest) getMutableOptions()).placeholderRes(res);
        } else {
            // The fresh GlideRequest receives the current requestOptions through applyOptions
            // before the placeholder is set, so the replacement is built from the existing options
            // rather than from nothing.
            requestOptions = new GlideRequest().applyOptions(requestOptions).placeholderRes(res);
        }
        // Returning this rather than a copy means each apply... call changes the builder it is
        // called on. A builder shared by two callers therefore sees the options that both callers
        // set.
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyPlaceholder(@Nullable Drawable drawable) {
        if (getMutableOptions() instanceof GlideRequest) {
            // Same replace-or-wrap step as applyPlaceholderRes. A null drawable is passed to the
            // setter unchanged.
            requestOptions = ((GlideRequest) getMutableOptions()).placeholder(drawable);
        } else {
            requestOptions = new GlideRequest().applyOptions(requestOptions).placeholder(drawable);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyErrorRes(@DrawableRes int res) {
        if (getMutableOptions() instanceof GlideRequest) {
            requestOptions = ((GlideRequest) getMutableOptions()).fallbackRes(res);
        } else {
            requestOptions = new GlideRequest().applyOptions(requestOptions).fallbackRes(res);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyError(@Nullable Drawable drawable) {
        if (getMutableOptions() instanceof GlideRequest) {
            requestOptions = ((GlideRequest) getMutableOptions()).fallback(drawable);
        } else {
            requestOptions = new GlideRequest().applyOptions(requestOptions).fallback(drawable);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        if (getMutableOptions() instanceof GlideRequest) {
            requestOptions = ((GlideRequest) getMutableOptions()).onlyRetrieveFromCache(onlyRetrieveFromCache);
        } else {
            requestOptions = new GlideRequest().applyOptions(requestOptions).onlyRetrieveFromCache(onlyRetrieveFromCache);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyOverrideSize(int width, int height) {
        if (getMutableOptions() instanceof GlideRequest) {
            // Width and height go to overrideSize as given, with no checking here. For example,
            // applyOverrideSize(200, 100) stores options whose override is 200 by 100.
            requestOptions = ((GlideRequest) getMutableOptions()).overrideSize(width, height);
        } else {
            requestOptions = new GlideRequest().applyOptions(requestOptions).overrideSize(width, height);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applySkipMemoryCache(boolean skip) {
        if (getMutableOptions() instanceof GlideRequest) {
            requestOptions = ((GlideRequest) getMutableOptions()).skipMemoryCache(skip);
        } else {
            requestOptions = new GlideRequest().applyOptions(requestOptions).skipMemoryCache(skip);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyDontAnimate() {
        if (getMutableOptions() instanceof GlideRequest) {
            requestOptions = ((GlideRequest) getMutableOptions()).dontAnimate();
        } else {
            requestOptions = new GlideRequest().applyOptions(requestOptions).dontAnimate();
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyOption(@NonNull com.bumptech.glide.load.Key key) {
        if (getMutableOptions() instanceof GlideRequest) {
            // The key is installed through signature(key). Nothing here checks it beyond the
            // @NonNull annotation.
            requestOptions = ((GlideRequest) getMutableOptions()).signature(key);
        } else {
            requestOptions = new GlideRequest().applyOptions(requestOptions).signature(key);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyDiskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        if (getMutableOptions() instanceof GlideRequest) {
            requestOptions = ((GlideRequest) getMutableOptions()).diskCacheStrategy(diskCacheStrategy);
        } else {
            requestOptions = new GlideRequest().applyOptions(requestOptions).diskCacheStrategy(diskCacheStrategy);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyCenterCrop() {
        if (getMutableOptions() instanceof GlideRequest) {
            requestOptions = ((GlideRequest) getMutableOptions()).centerCrop();
        } else {
            requestOptions = new GlideRequest().applyOptions(requestOptions).centerCrop();
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyTransformation(@NonNull Transformation<Bitmap> transformation) {
        if (getMutableOptions() instanceof GlideRequest) {
            // The transformation works on Bitmap resources, as the Transformation<Bitmap>
            // parameter type fixes, whatever TranscodeType this builder has.
            requestOptions = ((GlideRequest) getMutableOptions()).transformation(transformation);
        } else {
            requestOptions = new GlideRequest().applyOptions(requestOptions).transformation(transformation);
        }
        return this;
    }

    /**
     * Each override forwards to a typed method that calls the super method directly; calling the
     * override again from those methods would recurse without end.
     */
    @Override
    @NonNull
    @CheckResult
    public RequestBuilder load(@Nullable Bitmap o) {
        return loadBitmap(o);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder load(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder thumbnail(@Nullable RequestBuilder<TranscodeType> requestBuilder) {
        return loadRequestBuilder(requestBuilder);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return loadTransitionOptions(transitionOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder listener(@Nullable RequestListener<TranscodeType> thumbnail) {
        // loadThumbnail takes the listener and passes it to super.listener unchanged.
        return loadThumbnail(thumbnail);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder apply(@NonNull RequestOptions o) {
        // Options given here go through super.apply, not through the replace-or-wrap step of the
        // apply... methods. They are therefore not converted into a GlideRequest at this point.
        return loadRequestOptions(o);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder load(@Nullable File o) {
        return loadFile(o);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder load(@DrawableRes @Nullable @RawRes Integer o) {
        // The Integer may be null. It reaches super.load as is, through loadResourceId.
        return loadResourceId(o);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder load(@Nullable Object o) {
        return loadObject(o);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder load(@Nullable String o) {
        return loadString(o);
    }


    /**
     * Delegates to copy(), which calls super.clone(); copy() must not call clone() on this object
     * or the two would call each other forever.
     */
    @Override
    @CheckResult
    public RequestBuilder clone() {
        return copy();
    }

    /**
     * The cast assumes the super method returns this builder or a copy of it, which keeps the
     * GlideRequest2 type.
     */
    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadBitmap(@Nullable Bitmap bitmap) {
        return (GlideRequest2<TranscodeType>) super.load(bitmap);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadUri(@Nullable Uri uri) {
        return (GlideRequest2<TranscodeType>) super.load(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadRequestBuilder(@Nullable RequestBuilder<TranscodeType> requestBuilder) {
        // The parameter is typed to this builder's TranscodeType, so a thumbnail request must
        // transcode to the same class as the main request.
        return (GlideRequest2<TranscodeType>) super.thumbnail(requestBuilder);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadTransitionOptions(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // The ? super TranscodeType bound lets a transition written for a supertype of the
        // transcode class be passed in.
        return (GlideRequest2<TranscodeType>) super.transition(transitionOptions);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadThumbnail(@Nullable RequestListener<TranscodeType> thumbnail) {
        return (GlideRequest2<TranscodeType>) super.listener(thumbnail);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadRequestOptions(@NonNull RequestOptions o) {
        return (GlideRequest2<TranscodeType>) super.apply(o);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadFile(@Nullable File o) {
        return (GlideRequest2<TranscodeType>) super.load(o);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadResourceId(@DrawableRes @Nullable @RawRes Integer o) {
        return (GlideRequest2<TranscodeType>) super.load(o);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadObject(@Nullable Object o) {
        return (GlideRequest2<TranscodeType>) super.load(o);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadString(@Nullable String o) {
        return (GlideRequest2<TranscodeType>) super.load(o);
    }

    @CheckResult
    public GlideRequest2<TranscodeType> copy() {
        // When super.clone() is built on Object.clone, the copy has this object's runtime class,
        // GlideRequest2, and the cast depends on that. Both clone() and any code that copies
        // through copy() rely on this cast.
        return (GlideRequest2) super.clone();
    }

}
