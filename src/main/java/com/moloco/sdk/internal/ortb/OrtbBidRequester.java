package com.moloco.sdk.internal.ortb;

import com.moloco.sdk.internal.ortb.model.BidResponse;
import com.moloco.sdk.internal.ApiResult;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Produces OpenRTB bid responses.
 */
public interface OrtbBidRequester {
    /**
     * @return ApiResult containing a BidResponse or error details.
     */
    @Nullable
    public abstract Object requestBid(@NotNull String ortbEndpoint, @NotNull Continuation<? super ApiResult<BidResponse, EventSelectionListener>> $completion);
}
