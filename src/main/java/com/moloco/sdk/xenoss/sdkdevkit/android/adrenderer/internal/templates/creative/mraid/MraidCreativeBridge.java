package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.creative.mraid;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.MraidButton;

import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

/**
 * Interface that defines methods that must be implemented by the creative in order to offer bi-directional
 * communication.
 */
public interface MraidCreativeBridge {
    /**
     * Notify the js layer that the host has loaded.
     */
    void onReady();

    /**
     * Request the js layer to show or hide the given option.
     */
    void setVisible(boolean visible, @NotNull MraidButton option);

    /**
     * State of the ad.
     */
    @NotNull
    StateFlow getStateFlow();

    /**
     * Notify the js layer that the current ad is shown.
     */
    void onShow();

    /**
     * Notify the js layer that the current ad is hidden.
     */
    void onHide();

    /**
     * Notify the js layer that the user clicked on the close button.
     */
    void onClose();

    /**
     * Turn off the MRAID engine.
     */
    void remove();

    /**
     * Send a JSON string to the js layer.
     */
    void sendMessage(@NotNull String jsonString) throws JSONException;
}
