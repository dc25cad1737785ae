/*
 * A mutable 2D float vector whose add methods change it in place.
 */
package confetti

data class Vector(
    var x: Float = 0f,
    var y: Float = 0f
) {
    fun add(v: Vector) { x += v.x; y += v.y }
    fun addScaled(v: Vector, f: Float) { x += v.x*f; y += v.y*f }
}
