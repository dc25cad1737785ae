/*
 * Holds possibly null HTML markup as a Resource value.
 */
package app.ads

data class HtmlResource(val html: String?) : Resource
