package app.payment

/** The UPI apps a payment can be sent to; ALL lets the user pick. */
enum class UpiApp {
    ALL, AMAZON_PAY, BHIM_UPI, GOOGLE_PAY, PAYTM, PHONE_PE
}
