package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdViewState;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.UiComponent;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastControls;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastEvents;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.CompanionAdView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * View interface of Vast decorator.
 */
public interface VastDecoratorView extends CompanionAdView, VastControls, VastEvents, UiComponent {
    /**
     * Get instance of [AdViewState] this view is showing.
     */
    @NotNull
    AdViewState getState();

    /**
     * onDismiss event
     */
    void onDismiss();

    /**
     * Click URL, or null.
     */
    @Nullable
    String getClickUrl();
}
