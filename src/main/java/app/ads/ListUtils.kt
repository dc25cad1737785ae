package app.ads

/**
 * Builds the result through ImmutableListFactory; it is exposed only as a read-only List.
 */
fun <T> List<T>.toImmutableList(): List<T> = ImmutableListFactory.create(this)
