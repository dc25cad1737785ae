package com.moloco.sdk.internal.services.init;

import androidx.annotation.VisibleForTesting;

import com.moloco.sdk.Init;
import com.moloco.sdk.internal.ApiResult;
import com.moloco.sdk.publisher.MediationInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Initialization Service
 */
public interface SdkInitService {
    /**
     * Get the current initialization response point in time
     */
    @Nullable
    public abstract Init.SDKInitResponse getInitResponse();

    /**
     * Initialize the SDK
     * @param appKey App Key
     * @param mediationInfo Mediator info
     * @return Init result
     */
    @Nullable
    public abstract Object initialize(@NotNull String appKey, @NotNull MediationInfo mediationInfo, @NotNull Continuation<? super ApiResult<Init.SDKInitResponse, CardFragment>> $completion);

    /**
     * Only for testing.
     */
    @VisibleForTesting(otherwise = 5)
    @Nullable
    public abstract Object reset(@NotNull Continuation<? super Unit> $completion);
}
