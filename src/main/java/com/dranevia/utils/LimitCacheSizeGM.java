/*
 * Registers a Glide app module that limits the in-memory bitmap cache.
 */
package com.dranevia.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class LimitCacheSizeGM extends AppGlideModule {
    @Override
    public void applyOptions(@NonNull Context context, GlideBuilder builder) {
        // 1024 × 1024 × 50 = 52,428,800 bytes, that is 50 MiB, held in an LRU cache.
        int cachedSize = 1024 * 1024 * 50;
        builder.setMemoryCache(new LruResourceCache(cachedSize));
    }
}
