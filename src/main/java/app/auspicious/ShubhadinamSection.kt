/*
 * Holds one section row; every field is optional, and title carries the "N" or "Y" flag the
 * adapter reads.
 */
package app.auspicious

data class ShubhadinamSection(
    val code: String?=null,
    val categoryId: String?=null,
    val sectionName: String?=null,
    val image: String?=null,
    val title: String?=null,
    val description: String?=null
){
    /**
     * Prints under the name ShubhadinamSections, with shortened field labels.
     */
    override fun toString(): String  = "ShubhadinamSections(sCode=$code, catId=$categoryId, sName=$sectionName, tImg=$image, isTitle=$title, eventDesc=$description)"

}
