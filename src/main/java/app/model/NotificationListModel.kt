/*
 * Pairs a list of articles with a loadMore value typed as String.
 */
package app.model

data class NotificationListModel (
    val articleList :  ArrayList<Article>,
    val loadMore : String
)
