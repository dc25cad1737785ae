/*
 * Holds one article, with its content items as CvListData in cvList and its labels as TagsList in
 * tags.
 */
package app.model

/**
 * Values named like flags, such as isAd and canShowShare, are typed String, not Boolean.
 */
data class Article(
    val id: Int,
    val itemType: String,
    val img: String,
    val isAnimate: String,
    val vCode: Int,
    val title: String,
    val desc: String,
    val date: String,
    val canShowShare: String,
    val shareTxt: String,
    val isAd: String,
    val canShowBtn: String,
    val btnText: String,
    val cvList: ArrayList<CvListData>,
    val promoAction: String,
    val tags: ArrayList<TagsList>,
    val cNavType: String,
    val isPremiumContent: String
)
