package upicallback;

import app.payment.TransactionDetails;

/** Receives the result of a UPI payment: the app's transaction details, or none when no UPI app answered. */
public interface ComponentDelegate {

    void onTransactionResult(TransactionDetails transactionDetails);

    void onTransactionUnavailable();
}
