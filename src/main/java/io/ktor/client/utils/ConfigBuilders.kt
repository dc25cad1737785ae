package io.ktor.client.utils

import io.ktor.http.G_2
import io.ktor.http.H_2

/**
 * Applies block to a new H_2 and returns what its build() produces.
 */
public fun build(block: H_2.() -> Unit): G_2 = H_2().apply(block).build()
