package com.dranevia.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Narrows every chainable RequestOptions method to return GlideRequestOptions, so chains need no
 * casts. Each override only delegates to super and casts the result.
 */
public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // The cast holds because the base methods return this object or a clone of it, and cloning
        // keeps the runtime class.
        return (GlideRequestOptions) super.apply(requestOptions);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.b();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions clone() {
        // Object cloning keeps the subclass, so the cast always succeeds here.
        return (GlideRequestOptions) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideRequestOptions) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequestOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions Q() {
        return (GlideRequestOptions) super.Q();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions R() {
        return (GlideRequestOptions) super.R();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions S() {
        return (GlideRequestOptions) super.S();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions T() {
        return (GlideRequestOptions) super.T();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions override(int overrideWidth, int overrideHeight) {
        // Width and height are target sizes in pixels.
        return (GlideRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions X(int value) {
        return (GlideRequestOptions) super.X(value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions Y(@Nullable Drawable errorDrawable) {
        return (GlideRequestOptions) super.Y(errorDrawable);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions priority(@NonNull Priority priority) {
        return (GlideRequestOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public <T> GlideRequestOptions f0(@NonNull C.g<T> option, @NonNull T value) {
        return (GlideRequestOptions) super.f0(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions g0(@NonNull C.f key) {
        return (GlideRequestOptions) super.g0(key);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Glide accepts only values from 0 to 1 and throws otherwise. For example, 0.5 loads at
        // half the target size.
        return (GlideRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions i0(boolean skipMemoryCache) {
        // The return value must be used, as @CheckResult marks: the result can be a different
        // object from the receiver, so ignoring it can lose the option.
        return (GlideRequestOptions) super.i0(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (GlideRequestOptions) super.downsample(downsampleStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions theme(@NonNull Resources.Theme theme) {
        return (GlideRequestOptions) super.theme(theme);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions k(int placeholderResId) {
        return (GlideRequestOptions) super.k(placeholderResId);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions k0(@NonNull C.l<Bitmap> transformation) {
        return (GlideRequestOptions) super.k0(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestOptions o0(boolean isTransformationRequired) {
        return (GlideRequestOptions) super.o0(isTransformationRequired);
    }
}
