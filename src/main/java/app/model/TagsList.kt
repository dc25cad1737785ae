/*
 * One tag, by id and name, held in an Article's tags list.
 */
package app.model

data class TagsList(
    val id: Int,
    val tagName: String
)
