package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.RendererComponent;

import kotlinx.coroutines.flow.g;

import org.jetbrains.annotations.NotNull;

/**
 * Renderer of the Vast decorator.
 */
public interface VastDecoratorRenderer extends VastDecoratorView, RendererComponent {
    /**
     * Terminate Vast decorator renderer.
     */
    void terminate();

    /**
     * Events of this renderer, exposed as a Kotlin flow for callers to collect.
     */
    @NotNull
    g getEventFlow();
}
