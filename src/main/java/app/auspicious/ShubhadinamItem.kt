/*
 * Holds one dated entry's text fields; only title is required, and the others default to null.
 */
package app.auspicious

data class ShubhadinamItem(
    val title: String,
    val name: String?=null,
    val eventDate: String?=null,
    val auspTime: String?=null,
    val cardInfo: String?=null,
    val formatedDate: String?=null
){
    /**
     * The printed labels differ from the property names: title prints as isTitle and name as
     * mName.
     */
    override fun toString(): String {
        return "ShubhadinamItem(isTitle=$title, mName=$name, eventDate=$eventDate, auspTime=$auspTime, cardInfo=$cardInfo, formatedDate=$formatedDate)"
    }
}
