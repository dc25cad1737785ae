/*
 * Base for screens that take a UPI payment and then confirm it with the server. When
 * onTransactionResult or onTransactionUnavailable is called, a form POST goes to the URL the
 * subclass builds. It carries the transaction fields, user info, the app version and the UPI app
 * chosen earlier in parseUpiApp. The reply's status then leads to onPaymentVerified, to a toast
 * and finish, or to onRequestFailed. Subclasses supply the layout, URL, extra form fields and
 * loader handling, and parseUpiApp must run before the result arrives for upiType to be anything
 * but an empty string.
 */
package com.dranevia.tamilcalendar;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import upicallback.ComponentDelegate;
import app.payment.TransactionDetails;
import app.payment.UpiApp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BasePaymentActivity extends AppCompatActivity implements ComponentDelegate {

    protected abstract String buildRequestUrl();

    /**
     * Form fields merged last into every status request, so a key here replaces the built-in field
     * of the same name; it must not return null, since HashMap.putAll(null) throws
     * NullPointerException.
     */
    protected abstract Map getExtraParams();

    protected abstract void hideLoader();

    protected abstract void onPaymentVerified(JSONObject jsonObject);

    protected abstract void showLoader();

    protected abstract void onRequestFailed();

    protected abstract int getLayoutId();

    /**
     * Shows the loader and queues the request; the body is built later in getParams when Volley
     * sends it, so selectedUpiType and getExtraParams are read at that moment, not when this
     * method runs.
     */
    private void requestTransactionStatus(TransactionDetails transactionDetails) {
        showLoader();

        StringRequest request = new StringRequest(Request.Method.POST, buildRequestUrl(),
                this::handleResponse,
                this::handleError
        ){
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                UserInfoProvider userInfoProvider = new UserInfoProvider(BasePaymentActivity.this);

                params.put("appVersion", String.valueOf(userInfoProvider.getAppVersionCode()));
                params.put("userDetails",userInfoProvider.getUserInfoJson());

                // A missing field is sent as an empty string, so the server always gets the same
                // six trans keys; a null transactionDetails sends all six empty.
                if(transactionDetails != null) {
                    params.put("transRefId",transactionDetails.getTransactionRefId()==null ? "" : transactionDetails.getTransactionRefId());
                    params.put("transId",transactionDetails.getTransactionId()==null ? "" : transactionDetails.getTransactionId());
                    params.put("transStatus",transactionDetails.getTransactionStatus()==null ? "" : transactionDetails.getTransactionStatus().toString());
                    params.put("transAmt",transactionDetails.getAmount()==null ? "" : transactionDetails.getAmount());
                    params.put("transResponseCode",transactionDetails.getResponseCode()==null ? "" : transactionDetails.getResponseCode());
                    params.put("transApprovalRefCode",transactionDetails.getApprovalRefNo()==null ? "" : transactionDetails.getApprovalRefNo());
                } else {
                    params.put("transRefId","");
                    params.put("transId","");
                    params.put("transStatus","");
                    params.put("transAmt","");
                    params.put("transResponseCode","");
                    params.put("transApprovalRefCode","");
                }

                params.put("upiType",selectedUpiType !=null?selectedUpiType:"");
                params.putAll(getExtraParams());

                return params;
            }
        };

        VolleyManager.getInstance(this).addRequestWithTag(request,"UPI_TRANSACTION_DETAILS");
    }

    /**
     * Last UPI app name recorded by parseUpiApp; it starts empty, and a name outside the known set
     * leaves it as UNKNOWN.
     */
    private String selectedUpiType = "";

    /**
     * A null body, text that is not JSON, or JSON without status goes to onRequestFailed; only
     * status S in any letter case hides the loader and passes the whole object on, and any other
     * status, e.g. F, shows a toast and closes the screen.
     */
    private void handleResponse(String response) {
        try {
            if(null == response) {
                onRequestFailed();
            } else {

                JSONObject jResponse = new JSONObject(response);
                String status = jResponse.getString("status");
                if(status.equalsIgnoreCase("S")) {
                    hideLoader();
                    onPaymentVerified(jResponse);
                } else {
                    Toast.makeText(this, R.string.error_db_failure, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onRequestFailed();
        }
    }

    private void handleError(VolleyError error) {
        onRequestFailed();
    }

    /**
     * Matching is exact and case-sensitive, so paytm throws while PAYTM records PAYTM and returns
     * UpiApp.PAYTM; a null name throws NullPointerException from the string switch before anything
     * is recorded.
     */
    public UpiApp parseUpiApp(String upiType) {
        switch (upiType) {
            case "PAYTM":
                selectedUpiType = "PAYTM";
                return UpiApp.PAYTM;
            case "GOOGLE_PAY":
                selectedUpiType = "GOOGLE_PAY";
                return UpiApp.GOOGLE_PAY;
            case "PHONE_PE":
                selectedUpiType = "PHONE_PE";
                return UpiApp.PHONE_PE;
            case "BHIM_UPI":
                selectedUpiType = "BHIM_UPI";
                return UpiApp.BHIM_UPI;
            case "AMAZON_PAY":
                selectedUpiType = "AMAZON_PAY";
                return UpiApp.AMAZON_PAY;
            case "ALL":
                selectedUpiType = "ALL";
                return UpiApp.ALL;
        }
        selectedUpiType = "UNKNOWN";
        throw new IllegalStateException("Unexpected value: ");
    }

    @Override
    public void onTransactionResult(TransactionDetails transactionDetails) {
        requestTransactionStatus(transactionDetails);
    }

    /**
     * With no transaction data the server is still asked, and it receives empty transaction
     * fields.
     */
    @Override
    public void onTransactionUnavailable() {
        requestTransactionStatus(null);
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font scale is applied to the current configuration before the subclass layout is
        // inflated.
        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(getResources().getConfiguration());
        setContentView(getLayoutId());
    }
}
