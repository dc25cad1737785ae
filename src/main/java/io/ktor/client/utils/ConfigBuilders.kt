package io.ktor.client.utils

import io.ktor.http.URLBuilder
import io.ktor.http.Url

/**
 * Applies block to a new URLBuilder and returns what its build() produces.
 */
public fun build(block: URLBuilder.() -> Unit): Url = URLBuilder().apply(block).build()
