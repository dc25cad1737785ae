/*
 * Holds a category id and name; isSelected is typed String, not Boolean.
 */
package app.model

data class NotifyCategoryModel(
    val id: Int,
    val name: String,
    val isSelected: String
)
