/*
 * Reads an element's type attribute and optional UniversalAdId child into AdIdInfo; an absent
 * child yields null.
 */
package app.ads

import org.w3c.dom.Element

object AdIdParser {

    fun parseAdId(element: Element): AdIdInfo {
        val type = XmlHelper.getAttribute(element, "type")
        val universalAdId = XmlHelper.findElement(element, "UniversalAdId")
            ?.let { UniversalAdIdParser.parse(it) }
        return AdIdInfo(type, universalAdId)
    }
}
