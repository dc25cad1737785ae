/*
 * Packages the arguments for WebViewSetup.setUp into a Function1 that can be invoked later with a
 * Context. The constructor stores eight values. invoke passes them, plus the Context argument, to
 * setUp in the same order as the constructor parameters, and returns setUp's result.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview;

import android.content.Context;
import android.webkit.WebView;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.FavouriteApiClient;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function10;

import kotlinx.coroutines.flow.t_2;

public final class WebViewInitializer implements Function1 {
    public final Function10 contentHandler;
    public final FavouriteApiClient options;
    public final Function1 onResult;
    public final Function0 onStart;
    public final Function0 onReady;
    public final t_2 stateFlow;
    public final WebView webView;
    public final int requestCode;

    public WebViewInitializer(Function10 contentHandler, WebView webView, int requestCode, t_2 stateFlow, Function1 onResult, Function0 onStart, FavouriteApiClient options, Function0 onReady) {
        this.contentHandler = contentHandler;
        this.webView = webView;
        this.requestCode = requestCode;
        this.stateFlow = stateFlow;
        this.onResult = onResult;
        this.onStart = onStart;
        this.options = options;
        this.onReady = onReady;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object object) {
        // The argument is cast to Context, so invoking with any other type throws
        // ClassCastException.
        return WebViewSetup.setUp(this.contentHandler, this.webView, this.requestCode, this.stateFlow, this.onResult, this.onStart, this.options, this.onReady, (Context) object);
    }
}
