/*
 * Turns VAST MediaFile XML elements into MediaFileInfo values: parseMediaFiles collects every
 * MediaFile child of a parent and parses each with parseMediaFile, dropping any element whose
 * parsing throws.
 */
package app.ads

import org.w3c.dom.Element

/**
 * Parser for VAST `<MediaFile>` elements.
 */
internal object VastMediaFileParser {
    fun parseMediaFile(element: Element): MediaFileInfo {
        val type = XmlHelper.attribute(element, "type") ?: ""

        // Missing or non-numeric width, height or bitrate become null, e.g. width="abc" gives
        // null; a missing type or text gives an empty string.
        val width = XmlHelper.attribute(element, "width")?.toIntOrNull()
        val height = XmlHelper.attribute(element, "height")?.toIntOrNull()
        val bitrate = XmlHelper.attribute(element, "bitrate")?.toIntOrNull()
        val url = element.textContent?.trim() ?: ""

        return MediaFileInfo(
            type = type,
            width = width,
            height = height,
            bitrate = bitrate,
            url = url,
        )
    }

    fun parseMediaFiles(parentElement: Element): List<MediaFileInfo> =
        XmlHelper
            .childElements(parentElement, "MediaFile")
            .mapNotNull { mediaElement ->
                try {
                    parseMediaFile(mediaElement)
                } catch (ex: Exception) {
                    Logger.i("Failed to parse MediaFile element: ${ex.message}", ex)
                    null
                }
            }.toList()
}
