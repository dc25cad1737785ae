/*
 * Lets Coil load images into an ImageView: the target's drawable is read from and written to the
 * view's image, and two targets count as equal when they wrap the same view.
 */
package imagetarget

import android.graphics.drawable.Drawable
import android.widget.ImageView
import coil.target.GenericViewTarget

open class ImageViewTarget(private val imageView: ImageView) : GenericViewTarget<ImageView>() {
    override var drawable: Drawable?
        get() {
            return view.drawable
        }
        set(drawable) {
            view.setImageDrawable(drawable)
        }

    override val view: ImageView get() {
        return imageView
    }

    /**
     * Equality and hashCode both depend only on the wrapped view, so they stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        return other is ImageViewTarget && view == other.view
    }

    override fun hashCode(): Int {
        return view.hashCode()
    }
}
