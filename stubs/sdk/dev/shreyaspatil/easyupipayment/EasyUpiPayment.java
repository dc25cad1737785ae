// Stand-in for EasyUpiPayment's dev.shreyaspatil.easyupipayment.EasyUpiPayment (no registry serves EasyUpiPayment here): no UPI app is installed, so no payment is made and the listener hears that none answered.
package dev.shreyaspatil.easyupipayment;

import android.app.Activity;

import app.payment.UpiApp;
import upicallback.ComponentDelegate;

public class EasyUpiPayment {
    private final Activity activity;
    private ComponentDelegate listener;

    private EasyUpiPayment(Activity activity) {
        this.activity = activity;
    }

    public void setPaymentStatusListener(ComponentDelegate listener) {
        this.listener = listener;
    }

    /** No UPI app can take the payment on this host: the result is reported as unavailable, on the UI thread. */
    public void startPayment() {
        if (listener != null) activity.runOnUiThread(listener::onTransactionUnavailable);
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder with(UpiApp app) { return this; }

        public Builder setPayeeVpa(String vpa) { return this; }

        public Builder setPayeeName(String name) { return this; }

        public Builder setTransactionId(String id) { return this; }

        public Builder setTransactionRefId(String refId) { return this; }

        public Builder setPayeeMerchantCode(String code) { return this; }

        public Builder setDescription(String description) { return this; }

        public Builder setAmount(String amount) { return this; }

        public EasyUpiPayment build() {
            return new EasyUpiPayment(activity);
        }
    }
}
