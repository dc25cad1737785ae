package com.dranevia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class CustomRequestBuilder extends RequestBuilder implements Cloneable {
    CustomRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public CustomRequestBuilder p0(@androidx.annotation.Nullable RequestListener listener) {
        return (CustomRequestBuilder) super.p0(listener);
    }

    @Override
    public CustomRequestBuilder apply(@androidx.annotation.Nullable BaseRequestOptions options) {
        return (CustomRequestBuilder) super.apply(options);
    }

    @Override
    public CustomRequestBuilder c() {
        return (CustomRequestBuilder) super.c();
    }

    @Override
    public CustomRequestBuilder e() {
        return (CustomRequestBuilder) super.e();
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
    public CustomRequestBuilder i() {
        return (CustomRequestBuilder) super.i();
    }

    @SuppressLint("CheckResult")
    @NonNull
    @Override
    public CustomRequestBuilder downsample(@NonNull DownsampleStrategy strategy) {
        return (CustomRequestBuilder) super.downsample(strategy);
    }

    @Override
    public CustomRequestBuilder k(int value) {
        return (CustomRequestBuilder) super.k(value);
    }

    @Override
    public CustomRequestBuilder l() {
        return (CustomRequestBuilder) super.l();
    }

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
        return (CustomRequestBuilder) super.load(model);
    }

    @Override
    public CustomRequestBuilder load(@androidx.annotation.Nullable String string) {
        return (CustomRequestBuilder) super.load(string);
    }

    @Override
    public CustomRequestBuilder Q() {
        return (CustomRequestBuilder) super.Q();
    }

    @Override
    public CustomRequestBuilder R() {
        return (CustomRequestBuilder) super.R();
    }

    @Override
    public CustomRequestBuilder S() {
        return (CustomRequestBuilder) super.S();
    }

    @Override
    public CustomRequestBuilder T() {
        return (CustomRequestBuilder) super.T();
    }

    @Override
    public CustomRequestBuilder override(int width, int height) {
        return (CustomRequestBuilder) super.override(width, height);
    }

    @Override
    public CustomRequestBuilder X(int value) {
        return (CustomRequestBuilder) super.X(value);
    }

    @Override
    public CustomRequestBuilder Y(@androidx.annotation.Nullable Drawable drawable) {
        return (CustomRequestBuilder) super.Y(drawable);
    }

    @Override
    public CustomRequestBuilder priority(@NonNull Priority priority) {
        return (CustomRequestBuilder) super.priority(priority);
    }

    @Override
    public CustomRequestBuilder f0(@NonNull C.g option, @NonNull Object value) {
        return (CustomRequestBuilder) super.f0(option, value);
    }

    @Override
    public CustomRequestBuilder g0(@NonNull C.f key) {
        return (CustomRequestBuilder) super.g0(key);
    }

    @Override
    public CustomRequestBuilder h0(float value) {
        return (CustomRequestBuilder) super.h0(value);
    }

    @Override
    public CustomRequestBuilder i0(boolean value) {
        return (CustomRequestBuilder) super.i0(value);
    }

    @Override
    public CustomRequestBuilder theme(@androidx.annotation.Nullable Resources.Theme theme) {
        return (CustomRequestBuilder) super.theme(theme);
    }

    @Override
    public CustomRequestBuilder K0(float value) {
        return (CustomRequestBuilder) super.K0(value);
    }

    @Override
    public CustomRequestBuilder k0(@NonNull C.l transformation) {
        return (CustomRequestBuilder) super.k0(transformation);
    }

    @Override
    @SuppressLint("CheckResult")
    public CustomRequestBuilder o0(boolean value) {
        return (CustomRequestBuilder) super.o0(value);
    }
}
