package com.moloco.sdk.acm.http;

import io.ktor.http.URLBuilder;
import io.ktor.http.Url;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Calls complete through the continuation, so the returned Object may be the coroutine suspension
 * marker rather than the result.
 */
public interface HttpRequestExecutor {
    /**
     * Executes a request with the given configuration block.
     * @param block block that configures the request.
     * @return the response string in a [Result] wrapper.
     */
    @Nullable
    public abstract Object execute(@NotNull Url url, @NotNull Function1<? super URLBuilder, Unit> block, @NotNull Continuation<? super Result<String>> $completion);
}
