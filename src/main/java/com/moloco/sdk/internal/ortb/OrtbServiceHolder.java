/*
 * Holds one lazily created bid requester for the process. The first getRequester call runs
 * createRequester, which builds a CompletionCallback from ListFragment2.get(). Later calls return
 * that same instance cast to OrtbBidRequester.
 */
package com.moloco.sdk.internal.ortb;

import com.moloco.sdk.internal.ListFragment2;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.NotNull;

public final class OrtbServiceHolder {
    @NotNull
    public static final Lazy requesterLazy = LazyKt.lazy(OrtbServiceHolder::createRequester);

    @NotNull
    public static final OrtbBidRequester getRequester() {
        return requireRequester();
    }

    public static final CompletionCallback createRequester() {
        return new CompletionCallback(ListFragment2.get());
    }

    public static final OrtbBidRequester requireRequester() {
        return (OrtbBidRequester) requesterLazy.getValue();
    }
}
