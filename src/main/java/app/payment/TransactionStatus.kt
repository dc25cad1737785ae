package app.payment

/** The outcome a UPI app reports for a transaction. */
enum class TransactionStatus {
    FAILURE, SUCCESS, SUBMITTED
}
