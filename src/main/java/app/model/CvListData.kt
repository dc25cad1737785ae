/*
 * One content item in an Article's cvList, with image and button fields.
 */
package app.model

data class CvListData(
    val id: Int,
    val img: String,
    val isAnimate: String,
    val cvDesc: String,
    val canShowBtn: String,
    val btnText: String,
    val promoAction: String
)
