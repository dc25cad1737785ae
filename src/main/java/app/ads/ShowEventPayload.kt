/*
 * Holds a show event's auction, impression ids and optional error details, and flattens the error
 * details into string parameters.
 */
package app.ads

import app.mediation.AdConfig

internal data class ShowEventPayload(
    val auctionId: String,
    val impressionIds: List<String>,
    val errorString: String? = null,
    val errorCode: String? = null,
    val errorCauseDescription: String? = null,
    val errorConstant: String? = null,
    override val mediation: AdConfig?
) : BaseEvent(), MediatedPayload {

    override fun toMap(): Map<String, String> {
        // Null error code and constant become empty strings. Mediation entries are added last, so
        // they replace any CB_ key they repeat.
        return mapOf(
            "CB_ERROR" to PayloadUtils.buildErrorMessage(errorString, errorCauseDescription),
            "CB_ERROR_CODE" to errorCode.orEmpty(),
            "CB_ERROR_CONSTANT" to errorConstant.orEmpty()
        ) + PayloadUtils.mediationParams(this)
    }
}
