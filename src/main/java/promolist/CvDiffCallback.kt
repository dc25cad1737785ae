/*
 * Tells DiffUtil how two article lists differ: items count as the same when their runtime classes
 * match, and their contents count as unchanged when their hash codes match.
 */
package promolist

import androidx.recyclerview.widget.DiffUtil
import app.model.Article as ArticleModel

class CvDiffCallback(
    private val oldList: ArrayList<ArticleModel>,
    private val newList: ArrayList<ArticleModel>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Any two items of the same class match here, whatever their data.
        return oldList[oldItemPosition]::class.java == newList[newItemPosition]::class.java
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].hashCode() == newList[newItemPosition].hashCode()
    }

}
