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

/**
 * Request builder whose option setters return this same instance, so calls can be chained on one
 * builder instead of on copies.
 */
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
        // result is stored back into b, so this builder always keeps the latest options.
        if (a() instanceof GlideRequest) {
            b = ((GlideRequest) a()).placeholderRes(res);
        } else {
            b = new GlideRequest().applyOptions(b).placeholderRes(res);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyPlaceholder(@Nullable Drawable drawable) {
        if (a() instanceof GlideRequest) {
            b = ((GlideRequest) a()).placeholder(drawable);
        } else {
            b = new GlideRequest().applyOptions(b).placeholder(drawable);
        }
        return this;
    }

    /**
     * Despite the name, this sets the fallback resource through fallbackRes, not an error
     * resource.
     */
    @NonNull
    public GlideRequest2<TranscodeType> applyErrorRes(@DrawableRes int res) {
        if (a() instanceof GlideRequest) {
            b = ((GlideRequest) a()).fallbackRes(res);
        } else {
            b = new GlideRequest().applyOptions(b).fallbackRes(res);
        }
        return this;
    }

    /**
     * Despite the name, this sets the fallback drawable through fallback, not an error drawable.
     */
    @NonNull
    public GlideRequest2<TranscodeType> applyError(@Nullable Drawable drawable) {
        if (a() instanceof GlideRequest) {
            b = ((GlideRequest) a()).fallback(drawable);
        } else {
            b = new GlideRequest().applyOptions(b).fallback(drawable);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyOnlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        if (a() instanceof GlideRequest) {
            b = ((GlideRequest) a()).onlyRetrieveFromCache(onlyRetrieveFromCache);
        } else {
            b = new GlideRequest().applyOptions(b).onlyRetrieveFromCache(onlyRetrieveFromCache);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyOverrideSize(int width, int height) {
        if (a() instanceof GlideRequest) {
            b = ((GlideRequest) a()).overrideSize(width, height);
        } else {
            b = new GlideRequest().applyOptions(b).overrideSize(width, height);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applySkipMemoryCache(boolean skip) {
        if (a() instanceof GlideRequest) {
            b = ((GlideRequest) a()).skipMemoryCache(skip);
        } else {
            b = new GlideRequest().applyOptions(b).skipMemoryCache(skip);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyDontAnimate() {
        if (a() instanceof GlideRequest) {
            b = ((GlideRequest) a()).dontAnimate();
        } else {
            b = new GlideRequest().applyOptions(b).dontAnimate();
        }
        return this;
    }

    /**
     * The key is passed to signature, so it changes the cache identity of the loaded resource
     * rather than adding a plain option.
     */
    @NonNull
    public GlideRequest2<TranscodeType> applyOption(@NonNull com.bumptech.glide.load.c_2 key) {
        if (a() instanceof GlideRequest) {
            b = ((GlideRequest) a()).signature(key);
        } else {
            b = new GlideRequest().applyOptions(b).signature(key);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyDiskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        if (a() instanceof GlideRequest) {
            b = ((GlideRequest) a()).diskCacheStrategy(diskCacheStrategy);
        } else {
            b = new GlideRequest().applyOptions(b).diskCacheStrategy(diskCacheStrategy);
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyCenterCrop() {
        if (a() instanceof GlideRequest) {
            b = ((GlideRequest) a()).centerCrop();
        } else {
            b = new GlideRequest().applyOptions(b).centerCrop();
        }
        return this;
    }

    @NonNull
    public GlideRequest2<TranscodeType> applyTransformation(@NonNull Transformation<Bitmap> transformation) {
        if (a() instanceof GlideRequest) {
            b = ((GlideRequest) a()).transformation(transformation);
        } else {
            b = new GlideRequest().applyOptions(b).transformation(transformation);
        }
        return this;
    }

    /**
     * Each override of a() forwards to a typed method that calls super.a() directly; calling a()
     * again from those methods would recurse without end.
     */
    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@Nullable Bitmap o) {
        return loadBitmap(o);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@Nullable Uri uri) {
        return loadUri(uri);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@Nullable RequestBuilder<TranscodeType> requestBuilder) {
        return loadRequestBuilder(requestBuilder);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return loadTransitionOptions(transitionOptions);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@Nullable RequestListener<TranscodeType> thumbnail) {
        return loadThumbnail(thumbnail);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@NonNull RequestOptions o) {
        return loadRequestOptions(o);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@Nullable File o) {
        return loadFile(o);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@DrawableRes @Nullable @RawRes Integer o) {
        return loadResourceId(o);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@Nullable Object o) {
        return loadObject(o);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@Nullable String o) {
        return loadString(o);
    }


    /**
     * Delegates to copy(), which calls super.b(); copy() must not call b() on this object or the
     * two would call each other forever.
     */
    @Override
    @CheckResult
    public RequestBuilder b() {
        return copy();
    }

    /**
     * The cast assumes super.a() returns this builder or a copy of it, which keeps the
     * GlideRequest2 type.
     */
    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadBitmap(@Nullable Bitmap bitmap) {
        return (GlideRequest2<TranscodeType>) super.a(bitmap);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadUri(@Nullable Uri uri) {
        return (GlideRequest2<TranscodeType>) super.a(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadRequestBuilder(@Nullable RequestBuilder<TranscodeType> requestBuilder) {
        return (GlideRequest2<TranscodeType>) super.a(requestBuilder);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadTransitionOptions(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest2<TranscodeType>) super.a(transitionOptions);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadThumbnail(@Nullable RequestListener<TranscodeType> thumbnail) {
        return (GlideRequest2<TranscodeType>) super.a(thumbnail);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadRequestOptions(@NonNull RequestOptions o) {
        return (GlideRequest2<TranscodeType>) super.a(o);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadFile(@Nullable File o) {
        return (GlideRequest2<TranscodeType>) super.a(o);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadResourceId(@DrawableRes @Nullable @RawRes Integer o) {
        return (GlideRequest2<TranscodeType>) super.a(o);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadObject(@Nullable Object o) {
        return (GlideRequest2<TranscodeType>) super.a(o);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<TranscodeType> loadString(@Nullable String o) {
        return (GlideRequest2<TranscodeType>) super.a(o);
    }

    /**
     * Returns a separate builder, so later changes to the copy leave this one unchanged.
     */
    @CheckResult
    public GlideRequest2<TranscodeType> copy() {
        return (GlideRequest2) super.b();
    }

    /**
     * clone goes through copy() and so through super.b(), never through Object.clone.
     */
    @Override
    @CheckResult
    public Object clone() throws CloneNotSupportedException {
        return (GlideRequest2<TranscodeType>) copy();
    }
}
