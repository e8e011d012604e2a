package com.renvozo.library.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Request manager that hands out GlideRequest2 builders and keeps its default options as
 * GlideRequest.
 */
public class GlideRequests extends RequestManager {
    public GlideRequests(
            @NonNull Glide glide,
            @NonNull Lifecycle requestTracker,
            @NonNull RequestManagerTreeNode treeNode,
            @NonNull Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    @Override
    protected void a(@NonNull RequestOptions defaultOptions) {
        // Options that are not already a GlideRequest are wrapped into one first, so the stored
        // defaults always have the GlideRequest setters.
        if (defaultOptions instanceof GlideRequest) {
            super.a(defaultOptions);
        } else {
            super.a(new GlideRequest().applyOptions(defaultOptions));
        }
    }

    /**
     * Forwards to applyRequestOptions, which calls super.b() directly to avoid calling this
     * override again.
     */
    @Override
    @NonNull
    public RequestManager b(@NonNull RequestOptions defaultOptions) {
        return applyRequestOptions(defaultOptions);
    }

    @NonNull
    public GlideRequests applyRequestOptions(@NonNull RequestOptions defaultOptions) {
        return (GlideRequests) super.b(defaultOptions);
    }

    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest2<ResourceType> asCustomType(@NonNull Class<ResourceType> transcodeClass) {
        // a and b are the fields passed on to the builder constructor as its Glide and Context
        // arguments.
        return new GlideRequest2<>(a, this, transcodeClass, b);
    }

    /**
     * Each as...() override forwards to a typed method that calls the super version; the casts
     * hold only while the superclass builds requests through asCustomType.
     */
    @Override
    @NonNull
    @CheckResult
    public RequestBuilder i() {
        return asBitmap();
    }

    @CheckResult
    @NonNull
    public GlideRequest2<Bitmap> asBitmap() {
        return (GlideRequest2<Bitmap>) super.i();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder j() {
        return asGif();
    }

    @CheckResult
    @NonNull
    public GlideRequest2<GifDrawable> asGif() {
        return (GlideRequest2<GifDrawable>) super.j();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder k() {
        return asDrawable();
    }

    @CheckResult
    @NonNull
    public GlideRequest2<Drawable> asDrawable() {
        return (GlideRequest2<Drawable>) super.k();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder l() {
        return asFile();
    }

    @CheckResult
    @NonNull
    public GlideRequest2<File> asFile() {
        return (GlideRequest2<File>) super.l();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder m() {
        return asFileDownload();
    }

    @CheckResult
    @NonNull
    public GlideRequest2<File> asFileDownload() {
        return (GlideRequest2<File>) super.m();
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
    public RequestBuilder a(@Nullable File file) {
        return loadFile(file);
    }

    /**
     * Not marked as an override, but it routes the class-based factory to asCustomType so every
     * builder made here is a GlideRequest2.
     */
    @NonNull
    @CheckResult
    public RequestBuilder a(@NonNull Class resourceClass) {
        return asCustomType(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@Nullable Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@Nullable Object model) {
        return loadAny(model);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder a(@Nullable String string) {
        return loadString(string);
    }

    /**
     * Forwards to downloadOnlyFrom, whose result is typed as a File request.
     */
    @Override
    @NonNull
    @CheckResult
    public RequestBuilder b(@Nullable Object model) {
        return downloadOnlyFrom(model);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<Drawable> loadUri(@Nullable Uri uri) {
        return (GlideRequest2<Drawable>) super.a(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<Drawable> loadFile(@Nullable File file) {
        return (GlideRequest2<Drawable>) super.a(file);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<Drawable> loadResourceId(@Nullable Integer resourceId) {
        return (GlideRequest2<Drawable>) super.a(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<Drawable> loadString(@Nullable String string) {
        return (GlideRequest2<Drawable>) super.a(string);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<Drawable> loadAny(@Nullable Object model) {
        return (GlideRequest2<Drawable>) super.a(model);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<File> downloadOnlyFrom(@Nullable Object flavorUrl) {
        return (GlideRequest2<File>) super.b(flavorUrl);
    }
}
