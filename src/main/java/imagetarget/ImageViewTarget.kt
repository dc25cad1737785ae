package imagetarget

import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * The drawable is read and written directly on the wrapped ImageView.
 */
open class ImageViewTarget(private val imageView: ImageView) : Target() {
    override fun getDrawable(): Drawable? {
        return getView().drawable
    }

    override fun setDrawable(drawable: Drawable?) {
        getView().setImageDrawable(drawable)
    }

    override fun getView(): ImageView {
        return imageView
    }

    /**
     * Targets are equal when they wrap the same ImageView, which keeps this consistent with
     * hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return other is ImageViewTarget && getView() == other.getView()
    }

    override fun hashCode(): Int {
        return getView().hashCode()
    }
}
