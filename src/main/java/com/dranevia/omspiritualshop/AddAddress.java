/*
 * Activity screen where the user enters or edits a delivery address and saves it. onCreate fills
 * the contact fields from stored user info and, when the launching intent carries extras, from the
 * address being edited. The verify button posts the pincode to validatePincode.php; an available
 * pincode sets pincodeVerified and fills city and state, and PincodeWatcher clears the flag on any
 * later edit. Submit checks the fields in order, posts them to addAddress.php, and on success
 * returns the saved address with RESULT_OK. Failed or unparsable replies open a retry dialog that
 * repeats the failed request.
 */
package com.dranevia.omspiritualshop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.omspiritualshop.shoputils.OssBaseActivity;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.google.gson.Gson;

import dialog.ConfirmDialogBuilder;
import dialog.DialogButtonListener;
import utils.ShopUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddress extends OssBaseActivity {

    /**
     * Static, so one list is shared by all instances; onCreate replaces it with a new empty list
     * each time, and serializing that list gives addressListJson the JSON text [].
     */
    static ArrayList addressList;

    String userPhone, userEmail;
    String nameValue, emailValue, phoneNumber, addressLine1Value, addressLine2Value, pincodeValue, cityValue, stateValue;
    String editAddressId;
    /**
     * Starts empty, so a new address is submitted with an empty addressId. With intent extras it
     * takes the extras' addressId, which is null when that key is absent.
     */
    String addressId = "";
    String addressListJson;
    /**
     * Gate for submitting: set by an available pincode reply or by the edit prefill, and cleared
     * by every change to the pincode text.
     */
    boolean pincodeVerified = false;
    EditText nameInput, emailInput, phoneInput, addressLine1Input, addressLine2Input;
    private EditText pincodeView;
    private TextView stateView, cityView, messageView;
    private String status, availability;
    Button verifyButton, submitButton;
    /**
     * Only one retry dialog is kept; showDialog does nothing while this one is showing.
     */
    private Dialog verifyDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        setupToolbar();

        nameInput = findViewById(R.id.name_edit_text);
        emailInput = findViewById(R.id.email_edit_text);
        phoneInput = findViewById(R.id.phone_edit_text);
        addressLine1Input = findViewById(R.id.address_line_1_edit_text);
        addressLine2Input = findViewById(R.id.address_line_2_edit_text);
        cityView = findViewById(R.id.select_city_text);
        stateView = findViewById(R.id.select_state_text);
        pincodeView = findViewById(R.id.edit_pincode);
        pincodeView.addTextChangedListener(new PincodeWatcher(pincodeView));
        verifyButton = findViewById(R.id.verify_button);
        submitButton = findViewById(R.id.submit_button);
        messageView = findViewById(R.id.pincode_message_view);
        addressList = new ArrayList();
        Gson gson = new Gson();
        addressListJson = gson.toJson(addressList);


        UserInfoProvider uInfoProvider = new UserInfoProvider(AddAddress.this);
        try {
            JSONObject userObject = new JSONObject(uInfoProvider.getUserInfoJson());
            userEmail = userObject.getString("email");
            userPhone = userObject.getString("phone");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the stored user info does not parse or lacks a key, the catch leaves these values
        // null, and setText(null) shows an empty field.
        emailInput.setText(userEmail);
        phoneInput.setText(userPhone);

        //Setting the data coming for Update address
        Bundle bundle = getIntent().getExtras();
        // Any extras at all put the form in edit mode, and the email and phone from the extras
        // replace the stored user values set just above.
        if (bundle != null) {
            try {
                addressId = bundle.getString("addressId");
                nameInput.setText(bundle.getString("name"));
                emailInput.setText(bundle.getString("email"));
                phoneInput.setText(bundle.getString("phone"));
                addressLine1Input.setText(bundle.getString("address_line_1"));
                addressLine2Input.setText(bundle.getString("address_line_2"));
                pincodeView.setText(bundle.getString("pincode"));
                cityView.setText(bundle.getString("city"));
                stateView.setText(bundle.getString("state"));
                // Must follow the pincode setText above. That setText fires PincodeWatcher, which
                // clears the flag, so setting it to true first would be undone.
                pincodeVerified = true;
                submitButton.setText(R.string.submit_button_text);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        verifyButton.setOnClickListener(view -> onVerifyPincodeClick(view));
        setupSubmitButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleyManager volleyManager = VolleyManager.getInstance(AddAddress.this);
        RequestQueue requestQueue = volleyManager.getRequestQueue();
        // Cancels pending save requests, which are tagged OM_SHOP_ADDRESS, so Volley delivers no
        // response to this destroyed activity.
        requestQueue.cancelAll("OM_SHOP_ADDRESS");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar's up arrow acts as back, and the item is still passed to the
                // superclass afterwards.
                super.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class PincodeWatcher implements TextWatcher {

        private final View view;

        private PincodeWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Any edit invalidates a previous pincode verification.
        @Override
        public void afterTextChanged(Editable editable) {
            // Also fires when code sets the text, as the edit prefill in onCreate does.
            pincodeVerified = false;
        }
    }

    private void setupSubmitButton() {
        submitButton.setOnClickListener(view -> onSubmitClick(view));
    }


    private void onVerifyPincodeClick(View v) {
        messageView.setVisibility(View.VISIBLE);
        verifyPincode();
    }

    private void onSubmitClick(View v) {
        // The values go into fields, not locals, because the retry dialog resends exactly these
        // values from the last submit click.
        editAddressId = addressId;
        nameValue = nameInput.getText().toString();
        emailValue = emailInput.getText().toString();
        phoneNumber = phoneInput.getText().toString();
        addressLine1Value = addressLine1Input.getText().toString();
        addressLine2Value = addressLine2Input.getText().toString();
        pincodeValue = pincodeView.getText().toString();
        cityValue = cityView.getText().toString();
        stateValue = stateView.getText().toString();

        // Checks run top to bottom. The first failing field gets an error and focus, and
        // submission stops; the request is sent only when every check passes.
        if (TextUtils.isEmpty(nameValue)) {
            nameInput.setError(getString(R.string.enter_name));
            focusView(nameInput);
            return;
        }
        if (TextUtils.isEmpty(emailValue) || !ShopUtils.isValidEmail(emailValue)) {
            emailInput.setError(getString(R.string.enter_email));
            focusView(emailInput);
            return;
        }
        // The phone must have exactly 10 characters, so a 9- or 11-character entry fails; the
        // characters are not checked to be digits.
        if (TextUtils.isEmpty(phoneNumber) || !(phoneNumber.length() == 10)) {
            phoneInput.setError(getString(R.string.enter_phone));
            focusView(phoneInput);
            return;
        }
        if (TextUtils.isEmpty(addressLine1Value)) {
            addressLine1Input.setError(getString(R.string.enter_valid_address));
            focusView(addressLine1Input);
            return;
        }
        if (TextUtils.isEmpty(addressLine2Value)) {
            addressLine2Input.setError(getString(R.string.enter_valid_address));
            focusView(addressLine2Input);
            return;
        }
        // An empty or an unverified pincode stops here. The message asks the user to verify
        // whenever the flag is false, and asks for a valid pincode only when the flag is true but
        // the text is empty, as with an edit whose extras had no pincode.
        if (TextUtils.isEmpty(pincodeValue) || pincodeVerified != true) {
            pincodeView.setError(pincodeVerified != true ? "Verify Pincode" : getString(R.string.enter_valid_pincode));
            messageView.setText(pincodeVerified != true ? "Please Verify Pincode" : "Please Enter Valid Pincode");
            messageView.setTextColor(getResources().getColor(R.color.red_dark));
            messageView.setVisibility(View.VISIBLE);
            focusView(pincodeView);
            return;
        }
        // Pincode verification fills city and state, so these fields get an error but no focus
        // call.
        if (TextUtils.isEmpty(cityValue)) {
            cityView.setError(getString(R.string.enter_valid_city));
            return;
        }
        if (TextUtils.isEmpty(stateValue)) {
            stateView.setError(getString(R.string.enter_valid_state));
            return;
        }
        submitAddress(editAddressId, nameValue, emailValue, phoneNumber, addressLine1Value, addressLine2Value, pincodeValue, cityValue, stateValue);
    }


    private void focusView(View view) {
        // The soft keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(R.string.add_address_title);
            ShopUtils.styleToolbar(this);
        }
    }


    private void verifyPincode() {
        showProgress();
        UrlProvider urlProvider = new UrlProvider(com.dranevia.omspiritualshop.AddAddress.this);
        String URL_OM_SHOP = urlProvider.resolveUrl("URL_SHOP");

        String url = URL_OM_SHOP + "/omspritualshop/apps/api/validatePincode.php";
        // Captured before sending, so the reply can be matched to the text it was asked about.
        final String requestedPincode = pincodeView.getText().toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                response -> {
                    // A reply is used only if the pincode text still equals the one sent. If
                    // 110001 was sent and the user has since typed 110002, the reply is dropped,
                    // progress is hidden, and the flag stays false because the edit cleared it.
                    if (requestedPincode.equals(pincodeView.getText().toString()))
                        handleVerifyResponse(response);
                    else
                        hideProgress();
                },
                error -> onVerifyPincodeError(error)) {
            // Volley calls this when it builds the request body. It sends the pincode read when
            // verify was clicked, the one the response is checked against.
            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider uInfoProvider = new UserInfoProvider(com.dranevia.omspiritualshop.AddAddress.this);
                Map<String, String> params = new HashMap<>();
                // If reading app or user info throws, the catch returns the map with whatever was
                // put before the failure, so the pincode is still sent.
                try {
                    params.put("pincode", requestedPincode);
                    params.put("appDetails", uInfoProvider.getAppInfoJson());
                    params.put("userDetails", uInfoProvider.getUserInfoJson());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // Tagged separately from the save request, so the OM_SHOP_ADDRESS cancel in onDestroy does
        // not match it.
        VolleyManager.getInstance(com.dranevia.omspiritualshop.AddAddress.this).addRequestWithTag(stringRequest, "OM_SHOP_VERIFY_PINCODE");
    }

    /**
     * Progress is hidden first on every path. Only status S counts as an answer; any other status,
     * an empty or null body, or a JSON error such as a missing key goes to the retry dialog with
     * action PINCODE.
     */
    private void handleVerifyResponse(String JsonString) {
        hideProgress();
        if (JsonString != null && !JsonString.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(JsonString);
                if (jsonObject.getString("status").equalsIgnoreCase("S")) {
                    availability = jsonObject.getString("available");
                    // available Y accepts the pincode and copies city and state from the reply.
                    // Any other value, for example N, rejects it, shows msg in red and clears city
                    // and state, so the city check in submit then fails.
                    if (jsonObject.getString("available").equalsIgnoreCase("Y")) {
                        pincodeVerified = true;
                        messageView.setText(jsonObject.getString("msg"));
                        messageView.setTextColor(getResources().getColor(R.color.green));
                        cityView.setText(jsonObject.getString("city"));
                        stateView.setText(jsonObject.getString("state"));
                        // Clears the error an earlier failed submit may have set on the pincode
                        // field.
                        pincodeView.setError(null);
                    } else {
                        pincodeVerified = false;
                        messageView.setText(jsonObject.getString("msg"));
                        messageView.setTextColor(getResources().getColor(R.color.red_dark));
                        cityView.setText(null);
                        stateView.setText(null);
                    }
                } else {
                    showRetryDialog("PINCODE");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showRetryDialog("PINCODE");
            }
        } else {
            showRetryDialog("PINCODE");
        }
    }


    private void onVerifyPincodeError(VolleyError error) {
        hideProgress();
        showRetryDialog("PINCODE");
    }


    private void submitAddress(String eAddressId, String eName, String eEmailId, String ePhone, String eAddLine1, String eAddLine2, String ePincode, String eCity, String eState) {
        // Stays disabled until the reply or error callback re-enables it, so repeated taps do not
        // send duplicate saves.
        submitButton.setEnabled(false);

        UrlProvider urlProvider = new UrlProvider(com.dranevia.omspiritualshop.AddAddress.this);
        String URL_OM_SHOP = urlProvider.resolveUrl("URL_SHOP");

        String url = URL_OM_SHOP + "/omspritualshop/apps/api/addAddress.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                response -> handleAddResponse(eName, eEmailId, ePhone, eAddLine1, eAddLine2, ePincode, eCity, eState, response),
                error -> onAddAddressError(error)) {
            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider uInfoProvider = new UserInfoProvider(com.dranevia.omspiritualshop.AddAddress.this);
                Map<String, String> params = new HashMap<>();
                // Values go out under the server's key names, which differ from the extras keys:
                // mobile for phone, address_1 and address_2 for the two lines, and State with a
                // capital S.
                params.put("appDetails", uInfoProvider.getAppInfoJson());
                params.put("userDetails", uInfoProvider.getUserInfoJson());
                params.put("lType", "ADD");
                params.put("addressId", eAddressId);
                params.put("name", eName);
                params.put("email", eEmailId);
                params.put("mobile", ePhone);
                params.put("address_1", eAddLine1);
                params.put("address_2", eAddLine2);
                params.put("pincode", ePincode);
                params.put("city", eCity);
                params.put("State", eState);
                params.put("uaid", uInfoProvider.getUaid());
                return params;
            }
        };
        VolleyManager.getInstance(com.dranevia.omspiritualshop.AddAddress.this).addRequestWithTag(stringRequest, "OM_SHOP_ADDRESS");
    }

    private void handleAddResponse(String eName, String eEmailId, String ePhone, String eAddLine1, String eAddLine2, String ePincode, String eCity, String eState, String JsonString) {
        // Re-enabled first, so the button works again whether the reply succeeds or leads to the
        // retry dialog.
        submitButton.setEnabled(true);
        if (JsonString != null && !JsonString.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(JsonString);
                if (jsonObject.getString("status").equalsIgnoreCase("S")) {
                    status = jsonObject.getString("status");
                    //Prepare intent which is passed back to the activity on finish
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();

                    // The id comes from the server's reply and goes under the key id; the other
                    // fields echo the submitted values rather than anything the server returned.
                    bundle.putString("id", jsonObject.getString("addressId"));
                    bundle.putString("name", eName);
                    bundle.putString("email", eEmailId);
                    bundle.putString("phone", ePhone);
                    bundle.putString("address_line_1", eAddLine1);
                    bundle.putString("address_line_2", eAddLine2);
                    bundle.putString("pincode", ePincode);
                    bundle.putString("city", eCity);
                    bundle.putString("state", eState);

                    // The caller reads the address from the Bundle stored under addressBundle in
                    // the result intent.
                    intent.putExtra("addressBundle", bundle);
                    // set intent result to RESULT_OK
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    showRetryDialog("ADD_ADDRESS");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showRetryDialog("ADD_ADDRESS");
            }
        } else {
            showRetryDialog("ADD_ADDRESS");
        }
    }

    private void onAddAddressError(VolleyError error) {
        submitButton.setEnabled(true);
        showRetryDialog("ADD_ADDRESS");
    }

    private void showRetryDialog(String action) {
        // No dialog is shown once the activity is finishing, for example after a successful save
        // has called finish.
        if (!AddAddress.this.isFinishing()) {
            // With network status ONLINE the server-down message is shown; any other status shows
            // the no-network message.
            if (NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE"))
                showDialog(R.string.server_down_message, action);
            else showDialog(R.string.noNetwork, action);
        }
    }

    public void showDialog(int stringRes, final String action) {

        // If a retry dialog is already up, this call returns without showing another, so the later
        // failure's action is not offered.
        if (verifyDialog != null && verifyDialog.isShowing()) {
            return;
        }
        verifyDialog = new ConfirmDialogBuilder(this)
                .create(-1, stringRes, R.string.btn_negative, R.string.btn_positive,
                        R.drawable.ic_confirm_dialog_alert, new DialogButtonListener() {
                            @Override
                            public void onPositive(Dialog dialog) {
                                dialog.dismiss();
                                // Positive repeats the failed action. PINCODE verifies again with
                                // the current pincode text; any other action resubmits the field
                                // values stored at the last submit click without checking them
                                // again.
                                if (action.equalsIgnoreCase("PINCODE"))
                                    verifyPincode();
                                else
                                    submitAddress(editAddressId, nameValue, emailValue, phoneNumber, addressLine1Value, addressLine2Value, pincodeValue, cityValue, stateValue);
                            }

                            @Override
                            public void onNegative(Dialog dialog) {
                                // Negative only dismisses the dialog; the submit button was
                                // already re-enabled by the failure handler.
                                dialog.dismiss();
                            }
                        });
        verifyDialog.show();
    }

}
