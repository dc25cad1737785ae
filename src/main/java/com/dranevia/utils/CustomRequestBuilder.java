/*
 * Lets callers chain Glide's RequestBuilder methods and keep the CustomRequestBuilder type without
 * casting. Each override forwards to the same RequestBuilder method and casts what it returns. The
 * cast works only because the parent returns either this builder or a clone of it, and
 * Object.clone keeps the runtime class. Instances come from CustomRequestManager.as, the only
 * creator shown. Raw types are used throughout, so the compiler checks neither the resource class
 * nor option values.
 */
package com.dranevia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Methods of RequestBuilder not overridden here still return plain RequestBuilder, so a chain
 * loses this type after calling one of them.
 */
public class CustomRequestBuilder extends RequestBuilder implements Cloneable {
    /**
     * Package-private, so only code in com.dranevia.utils, such as CustomRequestManager.as, can
     * create a builder.
     */
    CustomRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public CustomRequestBuilder addListener(@androidx.annotation.Nullable RequestListener listener) {
        return (CustomRequestBuilder) super.addListener(listener);
    }

    @Override
    public CustomRequestBuilder apply(@androidx.annotation.Nullable BaseRequestOptions options) {
        return (CustomRequestBuilder) super.apply(options);
    }

    @Override
    public CustomRequestBuilder centerCrop() {
        return (CustomRequestBuilder) super.centerCrop();
    }

    @Override
    public CustomRequestBuilder circleCrop() {
        return (CustomRequestBuilder) super.circleCrop();
    }

    @NonNull
    @Override
    public CustomRequestBuilder clone() {
        return (CustomRequestBuilder) super.clone();
    }

    @NonNull
    @Override
    public CustomRequestBuilder decode(@NonNull Class resourceClass) {
        return (CustomRequestBuilder) super.decode(resourceClass);
    }

    @NonNull
    @Override
    public CustomRequestBuilder diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (CustomRequestBuilder) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    public CustomRequestBuilder dontAnimate() {
        return (CustomRequestBuilder) super.dontAnimate();
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    public CustomRequestBuilder downsample(@NonNull DownsampleStrategy strategy) {
        return (CustomRequestBuilder) super.downsample(strategy);
    }

    /**
     * value is a drawable resource id, shown when the load fails.
     */
    @Override
    public CustomRequestBuilder error(int value) {
        return (CustomRequestBuilder) super.error(value);
    }

    @Override
    public CustomRequestBuilder fitCenter() {
        return (CustomRequestBuilder) super.fitCenter();
    }

    /**
     * A bare null argument does not compile here, because the Uri, Integer and String overloads
     * are equally specific; callers must pass a typed reference.
     */
    @Override
    public CustomRequestBuilder load(@androidx.annotation.Nullable Uri uri) {
        return (CustomRequestBuilder) super.load(uri);
    }

    @Override
    public CustomRequestBuilder load(@androidx.annotation.Nullable Integer resourceId) {
        return (CustomRequestBuilder) super.load(resourceId);
    }

    @Override
    public CustomRequestBuilder load(@androidx.annotation.Nullable Object model) {
        // The argument's static type picks the overload at compile time; a type matching a more
        // specific parent overload not overridden here binds to that overload and returns plain
        // RequestBuilder.
        return (CustomRequestBuilder) super.load(model);
    }

    @Override
    public CustomRequestBuilder load(@androidx.annotation.Nullable String string) {
        return (CustomRequestBuilder) super.load(string);
    }

    @Override
    public CustomRequestBuilder optionalCenterCrop() {
        return (CustomRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public CustomRequestBuilder optionalCenterInside() {
        return (CustomRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public CustomRequestBuilder optionalCircleCrop() {
        return (CustomRequestBuilder) super.optionalCircleCrop();
    }

    @Override
    public CustomRequestBuilder optionalFitCenter() {
        return (CustomRequestBuilder) super.optionalFitCenter();
    }

    /**
     * Width and height are in pixels and replace the size measured from the target.
     */
    @Override
    public CustomRequestBuilder override(int width, int height) {
        return (CustomRequestBuilder) super.override(width, height);
    }

    @Override
    public CustomRequestBuilder placeholder(int value) {
        return (CustomRequestBuilder) super.placeholder(value);
    }

    @Override
    public CustomRequestBuilder placeholder(@androidx.annotation.Nullable Drawable drawable) {
        return (CustomRequestBuilder) super.placeholder(drawable);
    }

    @Override
    public CustomRequestBuilder priority(@NonNull Priority priority) {
        return (CustomRequestBuilder) super.priority(priority);
    }

    /**
     * Because the types are raw, nothing checks that value has the type the option expects until a
     * component reads it.
     */
    @Override
    public CustomRequestBuilder set(@NonNull Option option, @NonNull Object value) {
        return (CustomRequestBuilder) super.set(option, value);
    }

    /**
     * The key becomes part of the cache key, so changing it makes the same model load again
     * instead of reusing a cached result.
     */
    @Override
    public CustomRequestBuilder signature(@NonNull Key key) {
        return (CustomRequestBuilder) super.signature(key);
    }

    /**
     * Scales the target size; for example, 0.5 on a 200x100 target requests 100x50.
     */
    @Override
    public CustomRequestBuilder sizeMultiplier(float value) {
        return (CustomRequestBuilder) super.sizeMultiplier(value);
    }

    @Override
    public CustomRequestBuilder skipMemoryCache(boolean value) {
        return (CustomRequestBuilder) super.skipMemoryCache(value);
    }

    @Override
    public CustomRequestBuilder theme(@androidx.annotation.Nullable Resources.Theme theme) {
        return (CustomRequestBuilder) super.theme(theme);
    }

    /**
     * Loads the same model at this fraction of the size as a preview; for example, 0.25 with a
     * 400x400 target gives a 100x100 thumbnail.
     */
    @Override
    public CustomRequestBuilder thumbnail(float value) {
        return (CustomRequestBuilder) super.thumbnail(value);
    }

    @Override
    public CustomRequestBuilder transform(@NonNull Transformation transformation) {
        return (CustomRequestBuilder) super.transform(transformation);
    }

    @Override
    @SuppressLint("CheckResult")
    public CustomRequestBuilder useAnimationPool(boolean value) {
        return (CustomRequestBuilder) super.useAnimationPool(value);
    }
}
