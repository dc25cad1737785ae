// Stand-in for the Moloco SDK's ApiResult (SDK not served): type only, no member is called.
package com.moloco.sdk.internal;

public abstract class ApiResult<T, E> {
}
