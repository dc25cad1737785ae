/*
 * Holds one payment request's fields as strings, and is Serializable so it can be put in a Bundle.
 */
package app.payment

import java.io.Serializable

data class Payment(
    val currency: String,
    val vpa: String,
    val name: String,
    val payeeMerchantCode: String,
    val txnId: String,
    val txnRefId: String,
    val description: String,
    val amount: String,
    val defaultPackage: String?
) : Serializable
