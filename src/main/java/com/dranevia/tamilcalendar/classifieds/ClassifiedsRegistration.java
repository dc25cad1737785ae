/*
 * Collects a classifieds registration (name, phone, email, company, address and at least one
 * profession) and posts it to the classifieds server. onCreate builds one checkbox per entry of
 * the category list held by CalendarApp, and each toggle adds or removes that entry's code in
 * categories. submitForm checks the fields and marks failing ones with an error icon. When all
 * checks pass and the device is online, submitForm runs RegistrationTask, which sends the text
 * snapshots it stored. onSaveInstanceState and onCreate carry the base URL and category list
 * through activity recreation.
 */
package com.dranevia.tamilcalendar.classifieds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TamilDailyCalendar;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.NetworkUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifiedsRegistration extends BaseActivity {

    /**
     * Found at the end of onCreate; setupErrorClearing and submitForm both need them set.
     */
    EditText name, phone, email, address, company;
    /**
     * Snapshots taken by submitForm for RegistrationTask to send; phone and email are trimmed, and
     * the other three are not.
     */
    String nameText,phoneText,emailText,addressText,companyText;
    CheckBox[] cats;
    ProgressDialog pdialog;
    /**
     * Codes of the checked professions, in the order they were checked.
     */
    ArrayList categories;
    String blank = "";
    AnalyticsTracker tracker;


    public static boolean isValidEmail(String aEmail) {

        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(aEmail);
        return matcher.matches();
    }

    public void finishDialog(View view) {

        finish();
    }

    /**
     * The tag is the category CODE set in onCreate. Checking appends it and unchecking removes one
     * equal entry, so categories mirrors the checked boxes.
     */
    private void onCategoryToggled(View view) {

        boolean checked = ((CheckBox) view).isChecked();
        if (checked)
            categories.add(view.getTag().toString());
        else
            categories.remove(view.getTag().toString());
    }

    /**
     * Removes the error icon that submitForm puts on a field as soon as that field's text changes.
     * Company gets no watcher because submitForm never marks it.
     */
    public void setupErrorClearing() {

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        });

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phone.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                email.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        address.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                address.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Does nothing; the CLOSE action only leads to the dismissal Snackbar performs after any
     * action click.
     */
    private static void onSnackbarAction(View view) {

    }

    @Override
    public void onBackPressed() {

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_classifieds_registration);

        tracker = new AnalyticsTracker(this);

        // When offline, this brings the main calendar screen forward with CLEAR_TOP, and the rest
        // of onCreate still runs.
        if(!NetworkUtils.getNetworkStatus(getApplicationContext()).equals("ONLINE"))
        {
            Intent i  = new Intent(getApplicationContext(),TamilDailyCalendar.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }


        LinearLayout linearLayout = findViewById(R.id.placeholderalignment);

        // Puts the values saved in onSaveInstanceState back into CalendarApp before the list is
        // read, so a recreated activity builds the same checkboxes.
        if (savedInstanceState != null) {
            CalendarApp.setClassifiedsBaseUrl(savedInstanceState.getString("clBaseUrl"));
            CalendarApp.setClassifiedsCategoryList((ArrayList) savedInstanceState.getSerializable("clCategoryList"));
        }

        ArrayList<HashMap<String, String>> cat = CalendarApp.getClassifiedsCategoryList();

        // With no categories no profession can be checked, and submitForm requires one, so the
        // activity finishes.
        if (cat == null || cat.isEmpty())
            finish();
        else {
            final int lsize = cat.size();
            cats = new CheckBox[lsize];
            categories = new ArrayList();
            float scale = getResources().getDisplayMetrics().density;

            for (int i = 0; i < lsize; i++) {
                cats[i] = new CheckBox(this);
                cats[i].setTag(cat.get(i).get("CODE"));
                cats[i].setText(cat.get(i).get("NAME"));
                cats[i].setBackgroundColor(Color.WHITE);
                cats[i].setTextColor(Color.BLACK);

                // Each box gets its existing left padding plus 10dp, rounded into pixels. Example:
                // density 2.0 gives (int) 20.5 = 20 px, and density 1.5 gives (int) 15.5 = 15 px.
                // The DET entry gets 10 px top and bottom instead of 5.
                if (cat.get(i).get("CODE").equals("DET")) {
                    cats[i].setPadding(cats[i].getPaddingLeft()
                            + (int) (10.0f * scale + 0.5f), 10, 5, 10);
                } else {
                    cats[i].setPadding(cats[i].getPaddingLeft()
                            + (int) (10.0f * scale + 0.5f), 5, 5, 5);

                }
                LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lparam.bottomMargin = 4;
                // Boxes are added in list order, each with a 4 px gap below it.
                cats[i].setOnClickListener(this::onCategoryToggled);
                linearLayout.addView(cats[i], lparam);
            }
        }

        name = findViewById(R.id.txtname);
        phone = findViewById(R.id.txtphone);
        email = findViewById(R.id.txtemail);
        company = findViewById(R.id.txtcompany);
        address = findViewById(R.id.textAddress);
        setupErrorClearing();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored so onCreate can restore both values when the activity is recreated from this
        // bundle.
        outState.putString("clBaseUrl", CalendarApp.getClassifiedsBaseUrl());
        outState.putSerializable("clCategoryList", CalendarApp.getClassifiedsCategoryList());
    }

    public void submitForm(View view) {

        // Reads all five fields into the snapshot fields before checking them, so the task later
        // sends exactly what was checked here.
        nameText = name.getText().toString();
        phoneText = phone.getText().toString().trim();
        emailText = email.getText().toString().trim();
        companyText = company.getText().toString();
        addressText = address.getText().toString();
        // Any failure among name, phone and email stops here with markings and a toast;
        // professions and the network are checked only once these pass.
        if (!isValidEmail(emailText) || phoneText.isEmpty() || emailText.isEmpty() || nameText.isEmpty()) {
            InputMethodManager imm;
            String focuschk = "N";
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // Mark every invalid field, but move focus only to the first one
            if (nameText.isEmpty()) {
                focuschk = "Y";
                name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_error_outline_black_24dp), null);
                name.requestFocus();
                imm.showSoftInput(name, InputMethodManager.SHOW_IMPLICIT);

            }
            if (phoneText.isEmpty()) {
                phone.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_error_outline_black_24dp), null);
                // focuschk records whether focus has already moved. Example: with a valid name, an
                // empty phone and "x@y" as email, both phone and email are marked, and focus and
                // the keyboard go to phone.
                if (focuschk.equals("N")) {
                    focuschk = "Y";
                    phone.requestFocus();
                    imm.showSoftInput(phone, InputMethodManager.SHOW_IMPLICIT);

                }

            }

            if (!isValidEmail(emailText) || emailText.isEmpty()) {
                email.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_error_outline_black_24dp), null);
                if (focuschk.equals("N")) {
                    focuschk = "Y";
                    email.requestFocus();
                    imm.showSoftInput(email, InputMethodManager.SHOW_IMPLICIT);
                }

            }

            Toast.makeText(getApplicationContext(), "Please Enter Correct Details", Toast.LENGTH_LONG).show();

        } else {
            // With no profession checked, the profession heading gets the error icon and nothing
            // is sent; no watcher clears that icon.
            if (categories.isEmpty()) {
                View cbhead = findViewById(R.id.textProfessionalRequired);
                ((TextView) cbhead).setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_error_outline_black_24dp), null);
                Toast.makeText(getApplicationContext(), "Please select atleast one professional", Toast.LENGTH_LONG).show();
            } else {
                // Connectivity is checked again at submit time. When offline, a short Snackbar
                // replaces the request, and any exception while showing it is only printed.
                if (NetworkUtils.getNetworkStatus(getApplicationContext()).equals("ONLINE"))
                    new RegistrationTask().execute();
                else {
                    try {
                        Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.no_network), Snackbar.LENGTH_SHORT)
                                .setAction("CLOSE", ClassifiedsRegistration::onSnackbarAction)
                                .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                                .show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }
    }

    public void closeActivity() {

        finish();
    }

    /**
     * Sends the values submitForm stored in nameText, phoneText, emailText, companyText and
     * addressText, and the categories list. They must be set before execute().
     */
    public class RegistrationTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the background work starts; onPostExecute dismisses
            // it.
            pdialog = new ProgressDialog(ClassifiedsRegistration.this, 3);
            pdialog.setMessage("Please wait...");
            pdialog.setCancelable(true);
            pdialog.show();
        }


        @Override
        protected Boolean doInBackground(Void... params) {

            HttpRequester request = new HttpRequester();
            JSONObject jsonObj = new JSONObject();

            // If a put fails, the keys added before it stay and the partial object is still sent.
            try {

                jsonObj.put("name", nameText);
                jsonObj.put("email", emailText);
                jsonObj.put("phone", phoneText);
                jsonObj.put("company", companyText);
                jsonObj.put("address", addressText);
                // "profession" carries the categories list of checked codes.
                jsonObj.put("profession", categories);

            } catch (JSONException e) {

                e.printStackTrace();
            }

            List<NameValuePair> nameValuePairs = new ArrayList<>();

            String formJson = jsonObj.toString();
            // The whole form travels as a single POST parameter, "classifiedsregistration",
            // holding the JSON text.
            nameValuePairs.add(new BasicNameValuePair("classifiedsregistration", formJson));

            // Only a reply with status "S" counts as accepted; a failed request, an error
            // status or an unreadable reply does not.
            String response = request.executeRequest(CalendarApp.getClassifiedsBaseUrl() + "/api/user_registration.php", "POST", nameValuePairs);
            try {
                return response != null && new JSONObject(response).optString("status").equalsIgnoreCase("S");
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean accepted) {

            super.onPostExecute(accepted);

            // Logs the submit and dismisses the progress dialog; when the server accepted the form,
            // shows the thank-you toast and closes the form, else says so and keeps the form.
            tracker.logCustomEvent("OM_CLASSIFIEDS","omc_action","CL_REGISTRATION_SUBMIT",0);
            try {
                // dismiss can throw IllegalArgumentException when the dialog's window is no longer
                // attached, for example after the activity was replaced during the request.
                // Catching it lets the result toast still show.
                pdialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Unboxing is safe because doInBackground returns only true or false, never null.
            if (!accepted) {
                Toast.makeText(getApplicationContext(), "Error in Network Connection. Please try again.", Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "Thanks for your submission, we will contact you soon for confirmation.", Toast.LENGTH_LONG).show();
            // Only an accepted submission closes the form; a rejected one leaves the entered
            // values in place for another try.
            closeActivity();
        }
    }

}
