/*
 * Subclasses Glide's RequestOptions so that chained option calls keep the GlideRequest type. Most
 * superclass option methods are overridden to delegate to a final typed twin, which calls the
 * superclass version and casts its result back to GlideRequest; a few overrides narrow their
 * return type directly. The path from override to twin must end in a super call: a twin calling
 * the overridable method on this would recurse without end. Every cast holds only while the
 * superclass returns this object or a copy of the same runtime class.
 */
package com.renvozo.library.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestOptions} whose option methods return {@link GlideRequest}.
 */
public final class GlideRequest extends RequestOptions implements Cloneable {

    /**
     * Copies through the superclass clone, which keeps the runtime class, so the cast yields a
     * GlideRequest; clone() below routes here.
     */
    @CheckResult
    public final GlideRequest typedC() {
        return (GlideRequest) super.clone();
    }

    /**
     * Each twin from here to typedM pairs one superclass transformation shortcut with the override
     * of the same name further down.
     */
    @CheckResult
    @NonNull
    public final GlideRequest typedF() {
        return (GlideRequest) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    public final GlideRequest typedG() {
        return (GlideRequest) super.centerCrop();
    }

    @CheckResult
    @NonNull
    public final GlideRequest typedH() {
        return (GlideRequest) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    public final GlideRequest typedI() {
        return (GlideRequest) super.fitCenter();
    }

    @CheckResult
    @NonNull
    public final GlideRequest typedJ() {
        return (GlideRequest) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    public final GlideRequest typedK() {
        return (GlideRequest) super.centerInside();
    }

    @CheckResult
    @NonNull
    public final GlideRequest typedL() {
        return (GlideRequest) super.optionalCircleCrop();
    }

    @CheckResult
    @NonNull
    public final GlideRequest typedM() {
        return (GlideRequest) super.circleCrop();
    }

    /**
     * Unlike the twins above, these two carry no CheckResult annotation.
     */
    @NonNull
    public final GlideRequest typedN() {
        return (GlideRequest) super.dontTransform();
    }

    @NonNull
    public final GlideRequest typedO() {
        return (GlideRequest) super.dontAnimate();
    }

    /**
     * This and the other overrides below pass the call through to their typed twin; cloning keeps
     * the GlideRequest type.
     */
    @Override
    @CheckResult
    public RequestOptions clone() {
        return typedC();
    }

    /**
     * value must lie between 0 and 1 per the range annotation; the typed twin passes it unchanged
     * to the superclass.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        return typedSizeMultiplier(value);
    }

    @CheckResult
    @NonNull
    public final GlideRequest typedSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float value) {
        return (GlideRequest) super.sizeMultiplier(value);
    }

    /**
     * Delegates to overrideSize, whose name differs from the superclass method, so the call cannot
     * loop back into this override.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions override(int width, int height) {
        return overrideSize(width, height);
    }

    @CheckResult
    @NonNull
    public final GlideRequest overrideSize(int width, int height) {
        return (GlideRequest) super.override(width, height);
    }

    /**
     * The Drawable placeholder, Drawable fallback and timeout overrides narrow the return type in
     * place instead of using a twin, and are final.
     */
    @Override
    @CheckResult
    @NonNull
    public final GlideRequest placeholder(@Nullable Drawable drawable) {
        return (GlideRequest) super.placeholder(drawable);
    }

    /**
     * The resource-id overloads of placeholder and fallback route through placeholderRes and
     * fallbackRes.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions placeholder(@DrawableRes int value) {
        return placeholderRes(value);
    }

    @CheckResult
    @NonNull
    public final GlideRequest placeholderRes(@DrawableRes int value) {
        return (GlideRequest) super.placeholder(value);
    }

    @Override
    @CheckResult
    @NonNull
    public final GlideRequest fallback(@Nullable Drawable drawable) {
        return (GlideRequest) super.fallback(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions fallback(@DrawableRes int value) {
        return fallbackRes(value);
    }

    @CheckResult
    @NonNull
    public final GlideRequest fallbackRes(@DrawableRes int value) {
        return (GlideRequest) super.fallback(value);
    }

    /**
     * value must be zero or more per the range annotation.
     */
    @Override
    @CheckResult
    @NonNull
    public final GlideRequest timeout(@IntRange(from = 0L) int value) {
        return (GlideRequest) super.timeout(value);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions priority(@NonNull Priority priority) {
        return typedPriority(priority);
    }

    /**
     * typedPriority and typedSignature follow the same pattern for the priority and the cache
     * signature key.
     */
    @CheckResult
    @NonNull
    public final GlideRequest typedPriority(@NonNull Priority priority) {
        return (GlideRequest) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions signature(@NonNull Key key) {
        return typedSignature(key);
    }

    @CheckResult
    @NonNull
    public final GlideRequest typedSignature(@NonNull Key signature) {
        return (GlideRequest) super.signature(signature);
    }

    /**
     * The raw Option and Object reach the generic setOption through an unchecked conversion, so
     * agreement between the option's type and the value is not checked here.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions set(@NonNull Option option, @NonNull Object value) {
        return setOption(option, value);
    }

    /**
     * The type parameter ties the value to the option's type for callers using this twin directly.
     */
    @CheckResult
    @NonNull
    public final <Y> GlideRequest setOption(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequest) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions format(@NonNull DecodeFormat format) {
        return decodeFormat(format);
    }

    /**
     * decodeFormat is the twin of format; the differing name keeps the format override from
     * calling itself.
     */
    @CheckResult
    @NonNull
    public final GlideRequest decodeFormat(@NonNull DecodeFormat format) {
        return (GlideRequest) super.format(format);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return typedDownsample(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequest typedDownsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequest) super.downsample(downsampleStrategy);
    }

    /**
     * A raw Transformation is passed to transformation, which is typed for Bitmap; the conversion
     * is unchecked.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions transform(@NonNull Transformation transformation) {
        return transformation(transformation);
    }

    @CheckResult
    @NonNull
    public final GlideRequest transformation(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest) super.transform(transformation);
    }

    /**
     * Merges the given options through the superclass apply and returns the result as a
     * GlideRequest.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions apply(@NonNull RequestOptions options) {
        return applyOptions(options);
    }

    @CheckResult
    @NonNull
    public final GlideRequest applyOptions(@NonNull RequestOptions options) {
        return (GlideRequest) super.apply(options);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return typedDiskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public final GlideRequest typedDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequest) super.diskCacheStrategy(strategy);
    }

    /**
     * decode and its twin resourceClass set the resource class through the superclass decode.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions decode(@NonNull Class clazz) {
        return resourceClass(clazz);
    }

    @CheckResult
    @NonNull
    public final GlideRequest resourceClass(@NonNull Class<?> clazz) {
        return (GlideRequest) super.decode(clazz);
    }

    /**
     * The three boolean options, useAnimationPool, onlyRetrieveFromCache and skipMemoryCache,
     * delegate to flagE, flagF and flagG respectively.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions useAnimationPool(boolean flag) {
        return flagE(flag);
    }

    /**
     * The parameter shares the method's name; inside, flagE refers to the boolean.
     */
    @CheckResult
    @NonNull
    public final GlideRequest flagE(boolean flagE) {
        return (GlideRequest) super.useAnimationPool(flagE);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions onlyRetrieveFromCache(boolean flag) {
        return flagF(flag);
    }

    @CheckResult
    @NonNull
    public final GlideRequest flagF(boolean flagF) {
        return (GlideRequest) super.onlyRetrieveFromCache(flagF);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions skipMemoryCache(boolean flag) {
        return flagG(flag);
    }

    @CheckResult
    @NonNull
    public final GlideRequest flagG(boolean flagG) {
        return (GlideRequest) super.skipMemoryCache(flagG);
    }

    /**
     * These overrides route each transformation shortcut to its twin declared near the top, typedF
     * through typedM in the same order.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterCrop() {
        return typedF();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions centerCrop() {
        return typedG();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalFitCenter() {
        return typedH();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions fitCenter() {
        return typedI();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterInside() {
        return typedJ();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions centerInside() {
        return typedK();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCircleCrop() {
        return typedL();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions circleCrop() {
        return typedM();
    }

    /**
     * dontTransform and dontAnimate route to typedN and typedO.
     */
    @Override
    @NonNull
    public RequestOptions dontTransform() {
        return typedN();
    }

    @Override
    @NonNull
    public RequestOptions dontAnimate() {
        return typedO();
    }

}
