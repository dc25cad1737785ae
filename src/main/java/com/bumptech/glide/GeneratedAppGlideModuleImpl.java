/*
 * Connects Glide to the app's LimitCacheSizeGM module. Glide calls applyOptions while it builds
 * itself and registerComponents once its registry exists, and each call goes straight to the
 * wrapped module. No module class is excluded. Each RequestManager that Glide builds through the
 * factory below is a CustomRequestManager for the scope it was asked for.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.dranevia.utils.CustomRequestManager;
import com.dranevia.utils.LimitCacheSizeGM;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor writes for the app's @GlideModule LimitCacheSizeGM: Glide finds
 * it by name, applies the module's options and hands out CustomRequestManager, the request manager
 * GlideHolder returns.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final LimitCacheSizeGM appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        // One module instance serves every call below, so the options and components come from the
        // same object.
        appGlideModule = new LimitCacheSizeGM();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // When the module returns false, Glide does not look up modules declared in the manifest.
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set, so no library module is left out.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Glide asks this factory for each new RequestManager, so every one is built with that
        // scope's lifecycle and tree node.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new CustomRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
