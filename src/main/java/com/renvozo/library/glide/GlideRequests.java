/*
 * Supplies image requests whose builders are GlideRequest2 and whose default options are stored as
 * a GlideRequest. setRequestOptions wraps any plain RequestOptions before storing it.
 * applyDefaultRequestOptions forwards to a typed method that calls the super version and casts
 * back. The as...(), load(...) and download overrides likewise forward to typed methods that call
 * super and cast the result, while as(Class) sends builder creation to asCustomType. The typed
 * methods must call super, because the overrides route straight back to them.
 */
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

public class GlideRequests extends RequestManager {
    public GlideRequests(
            @NonNull Glide glide,
            @NonNull Lifecycle requestTracker,
            @NonNull RequestManagerTreeNode treeNode,
            @NonNull Context context) {
        super(glide, requestTracker, treeNode, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions defaultOptions) {
        // A GlideRequest is stored as it is. Anything else, for example a plain RequestOptions
        // from a caller, is first merged into a new GlideRequest through applyOptions, so what
        // this method stores is a GlideRequest either way.
        if (defaultOptions instanceof GlideRequest) {
            super.setRequestOptions(defaultOptions);
        } else {
            super.setRequestOptions(new GlideRequest().applyOptions(defaultOptions));
        }
    }

    /**
     * Forwards to applyRequestOptions, which calls the super method directly to avoid calling this
     * override again.
     */
    @Override
    @NonNull
    public RequestManager applyDefaultRequestOptions(@NonNull RequestOptions defaultOptions) {
        return applyRequestOptions(defaultOptions);
    }

    @NonNull
    public GlideRequests applyRequestOptions(@NonNull RequestOptions defaultOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(defaultOptions);
    }

    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest2<ResourceType> asCustomType(@NonNull Class<ResourceType> transcodeClass) {
        // Passes this manager as the builder's RequestManager, so the request is tied to this
        // manager along with its glide instance and context.
        return new GlideRequest2<>(glide, this, transcodeClass, context);
    }

    /**
     * Each as...() override narrows the super version's type; the casts hold only while the
     * superclass builds requests through asCustomType.
     */
    @Override
    @CheckResult
    @NonNull
    public GlideRequest2<Bitmap> asBitmap() {
        return (GlideRequest2<Bitmap>) super.asBitmap();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest2<GifDrawable> asGif() {
        return (GlideRequest2<GifDrawable>) super.asGif();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest2<Drawable> asDrawable() {
        return (GlideRequest2<Drawable>) super.asDrawable();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequest2<File> asFile() {
        return (GlideRequest2<File>) super.asFile();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder downloadOnly() {
        // Same forwarding as the load overrides: asFileDownload calls super.downloadOnly directly,
        // so this override is not entered again.
        return asFileDownload();
    }

    @CheckResult
    @NonNull
    public GlideRequest2<File> asFileDownload() {
        return (GlideRequest2<File>) super.downloadOnly();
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
    public RequestBuilder load(@Nullable File file) {
        return loadFile(file);
    }

    @NonNull
    @CheckResult
    public RequestBuilder as(@NonNull Class resourceClass) {
        // Routes any builder made through as() to asCustomType, so the builder is a GlideRequest2.
        // The casts in the as...(), load...() and download methods hold only when the superclass
        // creates its builders by calling as().
        return asCustomType(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder load(@Nullable Integer resourceId) {
        return loadResourceId(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder load(@Nullable Object model) {
        // A null model is passed through to super.load. As with the other load methods, the result
        // is narrowed to GlideRequest2<Drawable>.
        return loadAny(model);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder load(@Nullable String string) {
        return loadString(string);
    }

    @Override
    @NonNull
    @CheckResult
    public RequestBuilder download(@Nullable Object model) {
        return downloadOnlyFrom(model);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<Drawable> loadUri(@Nullable Uri uri) {
        // The Drawable type argument is not checked at run time because of erasure. A request with
        // another transcode class would pass this cast, and the mismatch would only show where a
        // Drawable is expected.
        return (GlideRequest2<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<Drawable> loadFile(@Nullable File file) {
        return (GlideRequest2<Drawable>) super.load(file);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<Drawable> loadResourceId(@Nullable Integer resourceId) {
        return (GlideRequest2<Drawable>) super.load(resourceId);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<Drawable> loadString(@Nullable String string) {
        return (GlideRequest2<Drawable>) super.load(string);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<Drawable> loadAny(@Nullable Object model) {
        return (GlideRequest2<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    public GlideRequest2<File> downloadOnlyFrom(@Nullable Object flavorUrl) {
        // download yields a File request, so this method narrows to GlideRequest2<File> rather
        // than Drawable.
        return (GlideRequest2<File>) super.download(flavorUrl);
    }
}
