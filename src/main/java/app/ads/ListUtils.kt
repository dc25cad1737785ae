package app.ads

import com.google.common.collect.ImmutableList

/**
 * Builds the result with Guava's ImmutableList.copyOf; it is exposed only as a read-only List.
 */
fun <T> List<T>.toImmutableList(): List<T> = ImmutableList.copyOf(this)
