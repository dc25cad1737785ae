/*
 * Holds mutable confetti settings; every field has a default, so callers can set only some of them
 * by name.
 */
package confetti

data class ConfettiConfig(
    var fadeOut: Boolean = false,
    var timeToLive: Long = 2000L,
    var rotate: Boolean = true,
    var accelerate: Boolean = true,
    var delay: Long = 0L,
    var speedDensityIndependent: Boolean = true
)
