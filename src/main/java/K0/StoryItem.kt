package K0

/**
 * One web story of the story list: its cover image, its page, its id, its type ("S" a story,
 * "ADS" a promotion whose action is in promo) and its category name.
 */
class StoryItem(
    val imgUrl: String,
    val pageUrl: String,
    val sId: String,
    val cType: String,
    val sCatName: String,
    val promo: String? = null
)
