/*
 * Shows a form for editing basic profile details and passes the result to the host activity as
 * JSON. onCreateView loads the form from a cached profile JSON string in the fragment arguments.
 * Tapping a field stores that field's type in selectionType and opens a side drawer of choices.
 * The choices come from bundled JSON string arrays or, for a field with no local array, from a
 * server request. onItemSelected writes the chosen name into the field's text and its id into the
 * field's tag; the save button then runs validateForm, buildProfileJson and the host's submitEdit
 * in that order.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.InputValidator;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every selectable form field. One drawer, one items list and one
 * adapter are shared by all fields, so selectionType is what tells a drawer selection which field
 * to fill.
 */
public class EditBasicDetailsFrag extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout root, kept so later methods can reach spinner icons and the children
     * container by id.
     */
    View rootView;

    // Drawer
    DrawerLayout drawerLayout;
    RelativeLayout drawerContainer;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Backing list for the drawer. showOptions and the fetch response both refill it, and the
     * search watcher reads it to build filteredItems.
     */
    ArrayList<ListItem> items;
    /**
     * Subset of items that matches the search text. The search watcher rebuilds the adapter on
     * this list after every text change.
     */
    ArrayList<ListItem> filteredItems;
    OmmNavDrawerAdapter adapter;
    EditText searchField;
    /**
     * Field type of the open drawer, such as "HEIGHT" or "MSTATUS". It is empty until the first
     * field tap, and onItemSelected ignores any selection while it is empty.
     */
    String selectionType = "";

    /**
     * Raw entries from string-array resources, each a JSON object string with "name" and "id".
     * They are parsed on every showOptions call.
     */
    String[] heightOptions, weightOptions, maritalStatusOptions;
    String[] childrenOptions, physicalStatusOptions, eatingHabitOptions;
    String[] bodyTypeOptions, complexionOptions;

    /**
     * Supplies the app and user info JSON strings sent with each list-data request.
     */
    UserInfoProvider appSession;

    /**
     * Host that receives the built profile JSON on save. It stays null if the attached activity
     * does not implement the interface.
     */
    EditFamilyHost callback;

    /**
     * Gender code read from default shared preferences. onClick compares it with "M" to choose a
     * scroll position for the height and weight lists.
     */
    String gender;

    // Fields
    EditText heightField, weightField, maritalStatusField,
            motherTongueField, physicalStatusField, dobField,
            nameField, bodyTypeField, complexionField, eatingHabitField;

    /**
     * Reused for each edit-info notice so its positive button can dismiss it.
     */
    private AlertDialog infoDialog;

    // Edit & Admin Verification Fields
    String dobEdited = "N";
    /**
     * Same two-step gate as dobEdited, for the marital status field.
     */
    String maritalStatusEdited = "N";

    /**
     * Activity captured in onAttach, before onCreateView runs. Dialogs, resources, preferences and
     * Volley all use it.
     */
    private Activity mActivity;
    EditText childrenField;

    // Show Date Picker
    private void showDatePicker() {

        // Falls back to today when the field is empty or its text does not parse.
        Calendar c = Calendar.getInstance();

        if (!dobField.getText().toString().isEmpty()) {
            // convertDateFormat turns displayed text into dd-MM-yyyy so it can be split into
            // numbers. For example, "05-Mar-1990" becomes "05-03-1990", which yields day 5, month
            // index 2 and year 1990.
            String dob = convertDateFormat(dobField.getText().toString());
            if (!dob.isEmpty()) {
                String[] dateParts = dob.split("-");
                c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[0]));
                // Calendar months are zero-based, so the parsed month number 3 becomes index 2.
                c.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
                c.set(Calendar.YEAR, Integer.parseInt(dateParts[2]));
            }
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dpd = new DatePickerDialog(mActivity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar c = Calendar.getInstance();
                        c.set(Calendar.DAY_OF_MONTH, day);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.YEAR, year);

                        // Uses the same display pattern that convertDateFormat parses, so
                        // reopening the picker lands on the saved date. Month names follow the
                        // device's default locale.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                        String convertedDate = sdf.format(c.getTime());

                        dobField.setText(convertedDate);
                        // Clears any earlier required-field error left by validateForm.
                        dobField.setError(null);
                    }
                }, year, month, day);

        // Maximum DOB = Today - 18 years
        Calendar maxDate = Calendar.getInstance();
        // Today minus 18 years: anyone born after this date cannot be picked.
        maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) - 18);
        maxDate.set(Calendar.DAY_OF_MONTH, maxDate.get(Calendar.DAY_OF_MONTH));
        maxDate.set(Calendar.MONTH, maxDate.get(Calendar.MONTH));

        dpd.getDatePicker().setMaxDate(maxDate.getTimeInMillis());

        // Minimum DOB = Today - 58 years
        Calendar minDateCal = Calendar.getInstance();
        // Moves the year back 58 years from today. The time in millis of this calendar becomes the
        // earliest selectable date.
        minDateCal.set(Calendar.YEAR, minDateCal.get(Calendar.YEAR) - 58);
        maxDate.set(Calendar.DAY_OF_MONTH, minDateCal.get(Calendar.DAY_OF_MONTH));
        maxDate.set(Calendar.MONTH, minDateCal.get(Calendar.MONTH));

        dpd.getDatePicker().setMinDate(minDateCal.getTimeInMillis());


        // Programmatically clicks a touchable child of the picker: the second one on API 21–22 and
        // the first one on API 23 and above. If the lookup fails, for example from an index out of
        // range, the exception is only logged and the dialog still opens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
               dpd.getDatePicker().getTouchables().get(1).performClick();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                dpd.getDatePicker().getTouchables().get(0).performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dpd.show();
    }

    /**
     * Scrolls only the HEIGHT and WEIGHT lists. The position is an index into the adapter's
     * current list, so it has no effect when that list is empty.
     */
    private void scrollToSelection(String selectionType, int position) {
        switch (selectionType) {
            case "HEIGHT":
                recyclerView.scrollToPosition(position);
                break;
            case "WEIGHT":
                recyclerView.scrollToPosition(position);
                break;
            default:

                break;
        }
    }
    /**
     * Fills the shared items list for one field type and opens the drawer. Field types with a
     * bundled array are filled at once. Any other type, such as "MLANGUAGE", falls through to
     * fetchFormData with options still null.
     */
    private void showOptions(String fType, String fSubFilter) {

        // Cancels any list request still in flight, so a late response for a previously tapped
        // field cannot refill items while this field's list is shown.
        if(mActivity != null) {
            VolleyManager.getInstance(mActivity).getRequestQueue().
                    cancelAll("FORM_SELECTION_DATA");
        }

        String[] options = null;
        if(fType.equalsIgnoreCase("HEIGHT"))
            options = heightOptions;
        else if(fType.equalsIgnoreCase("MSTATUS"))
            options = maritalStatusOptions;
        else if(fType.equalsIgnoreCase("WEIGHT"))
            options = weightOptions;
        else if(fType.equalsIgnoreCase("CHILDREN"))
            options = childrenOptions;
        else if(fType.equalsIgnoreCase("PHYSICAL_STATUS"))
            options = physicalStatusOptions;
        else if(fType.equalsIgnoreCase("BODYTYPE"))
            options = bodyTypeOptions;
        else if(fType.equalsIgnoreCase("COMPLEXION"))
            options = complexionOptions;
        else if(fType.equalsIgnoreCase("EATINGTYPE"))
            options = eatingHabitOptions;


        // Empties the list before refilling it, so entries from the previous field never mix with
        // this one.
        items.clear();
        if(options != null) {
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            for(String heightOption : options) {
                try {
                    // An entry that is not valid JSON, or lacks "name" or "id", is logged and
                    // skipped; the rest of the list is still built.
                    JSONObject heightObj = new JSONObject(heightOption);
                    ListItem item = new ListItem();
                    item.setName(heightObj.getString("name"));
                    item.setId(heightObj.getString("id"));
                    items.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            fetchFormData(fType, fSubFilter);
        }

        // The adapter is built after fetchFormData only queues its request, so when the response
        // arrives later it refills this same items list and reapplies the search filter.
        adapter = new OmmNavDrawerAdapter(items);
        recyclerView.setAdapter(adapter);
        // Clicks on an item are routed to onItemSelected, which uses selectionType to decide which
        // field to fill.
        adapter.NavigationOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(ListItem item) {
                onItemSelected(item);
            }
        });

        // The drawer is locked closed in onCreateView, so this call is the only way it opens.
        drawerLayout.openDrawer(drawerContainer);
    }

    /**
     * Checks every required field without stopping at the first failure, so all errors appear at
     * once. It returns true only if each check passes. A failing field gets its error from
     * InputValidator and has its spinner icon hidden; onItemSelected shows the icon again.
     */
    public boolean validateForm() {

        boolean leave = true;

        String height = heightField.getText().toString().trim();
        if (!InputValidator.validateRequiredView(height,
                heightField, mActivity.getString(R.string.omm_validation_height))) {
            leave = false;
            rootView.findViewById(R.id.omm_basic_detail_height_spinner).setVisibility(View.INVISIBLE);
        } else
            heightField.setError(null);

        String weight = weightField.getText().toString().trim();
        if (!InputValidator.validateRequiredView(weight,
                weightField, mActivity.getString(R.string.omm_validation_weight))) {
            leave = false;
            rootView.findViewById(R.id.omm_basic_detail_weight_spinner).setVisibility(View.INVISIBLE);
        } else {
            weightField.setError(null);
        }

        String mstatus = maritalStatusField.getText().toString().trim();
        if (!InputValidator.validateRequiredView(mstatus, maritalStatusField,
                mActivity.getString(R.string.omm_validation_mstatus))) {
            rootView.findViewById(R.id.omm_basic_detail_maritalstatust_spinner).setVisibility(View.INVISIBLE);
            leave = false;
        } else {
            maritalStatusField.setError(null);
        }

        // The children count is required only when a marital status is present and its id tag is
        // not "1". This matches the cases where the children container is shown.
        if(!maritalStatusField.getText().toString().trim().isEmpty()) {
            if (!maritalStatusField.getTag().toString().equalsIgnoreCase("1")) {
                String children = childrenField.getText().toString().trim();
                if (!InputValidator.validateRequiredView(children, childrenField,
                        mActivity.getString(R.string.omm_validation_children))) {
                    rootView.findViewById(R.id.omm_basic_detail_children_spinner).setVisibility(View.INVISIBLE);
                    leave = false;
                } else {
                    childrenField.setError(null);
                }
            }
        }

        String mlanguage = motherTongueField.getText().toString().trim();
        if(!InputValidator.validateRequiredView(mlanguage, motherTongueField,
                mActivity.getString(R.string.omm_validation_mlanguage))) {
            rootView.findViewById(R.id.omm_basic_detail_mothertongue_spinner).setVisibility(View.INVISIBLE);
            leave = false;
        } else
            motherTongueField.setError(null);

        String phyStatus = physicalStatusField.getText().toString().trim();
        if(!InputValidator.validateRequiredView(phyStatus,
                physicalStatusField, mActivity.getString(R.string.omm_validation_pstatus))) {
            rootView.findViewById(R.id.omm_basic_detail_physicalstatus_spinner).setVisibility(View.INVISIBLE);
            leave = false;
        } else
            physicalStatusField.setError(null);

        String bodyType = bodyTypeField.getText().toString().trim();
        if(!InputValidator.validateRequiredView(bodyType,
                bodyTypeField, mActivity.getString(R.string.omm_validation_bodytype))) {
            rootView.findViewById(R.id.omm_basic_detail_bodytype_spinner).setVisibility(View.INVISIBLE);
            leave = false;
        } else
            bodyTypeField.setError(null);

        String complexion = complexionField.getText().toString().trim();
        if(!InputValidator.validateRequiredView(complexion,
                complexionField, mActivity.getString(R.string.omm_validation_complexion))) {
            rootView.findViewById(R.id.omm_basic_detail_complexion_spinner).setVisibility(View.INVISIBLE);
            leave = false;
        } else
            complexionField.setError(null);

        String eating = eatingHabitField.getText().toString().trim();
        if(!InputValidator.validateRequiredView(eating,
                eatingHabitField, mActivity.getString(R.string.omm_validation_eatingtype))) {
            rootView.findViewById(R.id.omm_basic_detail_eatingtype_spinner).setVisibility(View.INVISIBLE);
            leave = false;
        } else
            eatingHabitField.setError(null);

        // Name and date of birth have no spinner icon, so a failure only marks the field.
        String name = nameField.getText().toString().trim();
        if (!InputValidator.validateRequiredView(name,
                nameField, mActivity.getString(R.string.omm_validation_name)))
            leave = false;
        else
            nameField.setError(null);

        String dob = dobField.getText().toString().trim();
        if (!InputValidator.validateRequiredView(dob,
                dobField, mActivity.getString(R.string.omm_validation_dob)))
            leave = false;
        else
            dobField.setError(null);

        return leave;
    }

    /**
     * Builds a fresh non-cancelable notice dialog on each call. Its accent-colored OK button
     * dismisses it, so the user must press OK to close it.
     */
    public void showEditInfoDialog(String message) {

        if (infoDialog != null)
            infoDialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Edit Info");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", null);
        builder.setCancelable(false);
        infoDialog = builder.create();
        infoDialog.show();

        // getButton returns the button only after show(), which is why the styling comes after the
        // dialog is shown.
        Button positiveButton = infoDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(mActivity, R.color.colorAccent));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
    }

    /**
     * Produces {"basicDetails":{...}}. For each choice field, the display text and the id from its
     * tag are written as a pair, for example "height" and "heightId". A field whose tag is null is
     * sent with an empty id. If the JSON build fails, an empty string is returned.
     */
    public String buildProfileJson() {
        try {
            String height = heightField.getTag() == null ? "" : heightField.getTag().toString();
            String weight = weightField.getTag() == null ? "" : weightField.getTag().toString();
            String mstatus = maritalStatusField.getTag() == null ? "" : maritalStatusField.getTag().toString();
            String children = childrenField.getTag() == null ? "" : childrenField.getTag().toString();
            String mlanguage = motherTongueField.getTag() == null ? "" : motherTongueField.getTag().toString();
            String physicalStatus = physicalStatusField.getTag() == null ? "" : physicalStatusField.getTag().toString();
            String bodyType = bodyTypeField.getTag() == null ? "" : bodyTypeField.getTag().toString();
            String complexion = complexionField.getTag() == null ? "" : complexionField.getTag().toString();
            String eatingHabit = eatingHabitField.getTag() == null ? "" : eatingHabitField.getTag().toString();


            // Name and dob are free values with no id, so only their trimmed text is sent.
            JSONObject basicDetails = new JSONObject();
            basicDetails.put("name", nameField.getText().toString().trim());
            basicDetails.put("dob", dobField.getText().toString().trim());
            basicDetails.put("height", heightField.getText().toString().trim());
            basicDetails.put("heightId", height);
            basicDetails.put("weight", weightField.getText().toString().trim());
            basicDetails.put("weightId", weight);
            basicDetails.put("mstatus", maritalStatusField.getText().toString().trim());
            basicDetails.put("mstatusId", mstatus);
            basicDetails.put("children", childrenField.getText().toString().trim());
            basicDetails.put("childrenId", children);
            basicDetails.put("mlanguage", motherTongueField.getText().toString().trim());
            basicDetails.put("mlanguageId", mlanguage);
            basicDetails.put("physicalStatus", physicalStatusField.getText().toString().trim());
            basicDetails.put("physicalStatusId", physicalStatus);
            basicDetails.put("bodyType", bodyTypeField.getText().toString().trim());
            basicDetails.put("bodyTypeId", bodyType);
            basicDetails.put("complexion", complexionField.getText().toString().trim());
            basicDetails.put("complexionId", complexion);
            basicDetails.put("eatingHabit", eatingHabitField.getText().toString().trim());
            basicDetails.put("eatingHabitId", eatingHabit);

            JSONObject profile = new JSONObject();
            profile.put("basicDetails", basicDetails);

            return profile.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Safe to call before onCreateView because it checks drawerLayout for null first.
     */
    public void closeDrawerIfOpen() {
        if(drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(drawerContainer)) {
                drawerLayout.closeDrawer(drawerContainer);
            }
        }
    }
    /**
     * Converts dd-MMM-yyyy text, such as "12-Jan-2001", to dd-MM-yyyy, here "12-01-2001". Null,
     * empty or unparseable input returns "", and showDatePicker treats that as "use today".
     */
    public String convertDateFormat(String date) {

        // Parse the input date
        if (date != null && !date.isEmpty()) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("dd-MMM-yyyy");
            Date parsedDate;
            try {
                parsedDate = inputFormat.parse(date);

                // Format the date to the desired output format
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");
                return outputFormat.format(parsedDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    /**
     * Hides the list and shows the progress bar until a response arrives; a non-empty, parseable
     * response or a field with a local list restores the list.
     */
    public void fetchFormData(final String fType, final String fSubFilter) {

        // The list stays hidden behind the progress bar until onResponse runs.
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        final SharedPreferences mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        UrlProvider mServerConfig = new UrlProvider(mActivity);
        // The endpoint is built from the base URL that UrlProvider resolves for the "OMM" key,
        // followed by a fixed path.
        final String mUrl = mServerConfig.resolveUrl("OMM") + "/ommatrimony/apps/api/" +
                "omm_get_form_listData.php";
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, mUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Expects {"status":...,"listData":[{"name":...,"id":...},...]}. For any
                        // status other than "S", the list is shown as it stands, which is empty
                        // after the clear in showOptions.
                        if (response != null && !response.isEmpty()) {
                            try {
                                recyclerView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                JSONObject mJsonObject = new JSONObject(response);
                                String status = mJsonObject.getString("status");

                                if (status.equalsIgnoreCase("S")) {
                                    JSONArray listData = mJsonObject.getJSONArray("listData");
                                    int length = listData.length();

                                    // Cleared again so the response replaces the list and is not
                                    // appended to it.
                                    items.clear();

                                    for (int i = 0; i < length; i++) {
                                        JSONObject entry = listData.getJSONObject(i);
                                        ListItem item = new ListItem();
                                        item.setName(entry.getString("name"));
                                        item.setId(entry.getString("id"));
                                        items.add(item);
                                    }

                                    // Reapplies the current search text so the shown adapter is
                                    // rebuilt from the loaded list.
                                    searchField.setText(searchField.getText().toString());
                                    searchField.setSelection(searchField.getText().length());

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showSnackbar(mActivity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                                drawerLayout.closeDrawer(drawerContainer);
                            }
                        } else {
                            showSnackbar(mActivity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                            drawerLayout.closeDrawer(drawerContainer);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showSnackbar(mActivity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                        drawerLayout.closeDrawer(drawerContainer);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> postParams = new HashMap<String, String>();
                postParams.put("fType", fType);
                postParams.put("subFilter", fSubFilter);
                // Falls back to an empty string when no registered id has been stored.
                postParams.put("registeredPId", mSharedPrefs.getString("omm_registered_pid", ""));
                postParams.put("appDetails", appSession.getAppInfoJson());
                postParams.put("userDetails", appSession.getUserInfoJson());
                return postParams;
            }
        };

        // The tag lets showOptions cancel this request if another field is tapped first.
        VolleyManager.getInstance(mActivity).addRequestWithTag(mStringRequest, "FORM_SELECTION_DATA");

    }

    /**
     * Hides the soft keyboard for whichever view currently has focus. If nothing has focus, it
     * does nothing, and any error is only logged.
     */
    public void hideKeyboard() {
        try {
            View view = mActivity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) mActivity.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false before onCreateView has set drawerLayout.
     */
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
    }

    /**
     * Back closes an open drawer first; only a second back press, with the drawer closed, finishes
     * the host activity.
     */
    public void handleBackPress() {
        if (isDrawerOpen()) {
            closeDrawerIfOpen();
        } else {
            mActivity.finish();
        }
    }

    /**
     * Loads a flat JSON object with the same keys that buildProfileJson writes inside
     * "basicDetails". Text goes into each field and the id into its tag. The required keys are
     * read with getString, so a missing key stops loading at that point and leaves the later
     * fields unfilled.
     */
    public void populateForm(String profileData) {
        try {
            JSONObject basicDetails = new JSONObject(profileData);
            heightField.setText(basicDetails.getString("height"));
            heightField.setTag(basicDetails.getString("heightId"));
            weightField.setText(basicDetails.getString("weight"));
            weightField.setTag(basicDetails.getString("weightId"));
            maritalStatusField.setText(basicDetails.getString("mstatus"));
            maritalStatusField.setTag(basicDetails.getString("mstatusId"));
            // The children keys are read with optString, so a missing key gives an empty text and
            // tag rather than stopping the load.
            childrenField.setText(basicDetails.optString("children"));
            childrenField.setTag(basicDetails.optString("childrenId"));

            if(basicDetails.optString("mstatus").isEmpty()) {
                childrenField.setText("");
                childrenField.setTag("");
                rootView.findViewById(R.id.children_container).setVisibility(View.GONE);
            }

            // This check runs last and decides the final visibility: any marital-status id other
            // than "1", including an empty one, shows the children container. An id of "1" clears
            // and hides it.
            if(!basicDetails.optString("mstatusId").equalsIgnoreCase("1"))
                rootView.findViewById(R.id.children_container).setVisibility(View.VISIBLE);
            else {
                childrenField.setText("");
                childrenField.setTag("");
                rootView.findViewById(R.id.children_container).setVisibility(View.GONE);
            }

            motherTongueField.setText(basicDetails.getString("mlanguage"));
            motherTongueField.setTag(basicDetails.getString("mlanguageId"));
            physicalStatusField.setText(basicDetails.getString("physicalStatus"));
            physicalStatusField.setTag(basicDetails.getString("physicalStatusId"));
            // Date of birth and name carry no id tag.
            dobField.setText(basicDetails.getString("dob"));
            nameField.setText(basicDetails.getString("name"));
            bodyTypeField.setText(basicDetails.getString("bodyType"));
            bodyTypeField.setTag(basicDetails.getString("bodyTypeId"));
            complexionField.setText(basicDetails.getString("complexion"));
            complexionField.setTag(basicDetails.getString("complexionId"));
            eatingHabitField.setText(basicDetails.getString("eatingHabit"));
            eatingHabitField.setTag(basicDetails.getString("eatingHabitId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Shows a short snackbar on the activity's decor view. Its "CLOSE" action has an empty
     * listener, so tapping it only dismisses the bar. The gravity argument is not applied. Nothing
     * is shown when the fragment has no activity, and any failure is only logged.
     */
    public void showSnackbar(String statusMsg, int messageGravity) {
        try {
            if (mActivity != null) {
                try {
                    Snackbar snackbar = Snackbar.make(requireActivity().getWindow().getDecorView().getRootView(),
                            statusMsg, Snackbar.LENGTH_SHORT).setAction("CLOSE",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                    snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                    snackbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the activity before anything else so onCreateView can use it. If the host does not
     * implement EditFamilyHost, the ClassCastException is swallowed and callback stays null.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
        try {
            callback = (EditFamilyHost) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onClick(View view) {

        hideKeyboard();
        searchField.setHint("");

        if(NetworkUtils2.isOnline(mActivity).equals("ONLINE")) {
            switch (view.getId()) {
                case R.id.omm_height_edittext:
                    selectionType = "HEIGHT";
                    searchField.setHint("Search Height");
                    showOptions(selectionType, "");
                    // The start position depends on the stored gender code: 16 or 14 for height,
                    // and 20 or 5 for weight below.
                    scrollToSelection(selectionType, gender.equalsIgnoreCase("M") ? 16 : 14);
                    break;
                case R.id.omm_weight_edittext:
                    selectionType = "WEIGHT";
                    searchField.setHint("Search Weight");
                    showOptions(selectionType, "");
                    scrollToSelection(selectionType, gender.equalsIgnoreCase("M") ? 20 : 5);
                    break;
                case R.id.omm_maritalstatus_edittext:

                    // The first tap only shows the verification notice and sets the flag; the
                    // choice drawer opens from the second tap on.
                    if(maritalStatusEdited.equalsIgnoreCase("Y")) {
                        selectionType = "MSTATUS";
                        searchField.setHint("Search Marital Status");
                        showOptions(selectionType, "");
                    } else {
                        maritalStatusEdited = "Y";
                        showEditInfoDialog("We may take 2 working days to verify your edited marital status.\n" +
                                "\nNote: Don’t change your marital status often.");
                    }

                    break;
                case R.id.omm_children_edittext:
                    selectionType = "CHILDREN";
                    searchField.setHint("Search No of Children");
                    showOptions(selectionType, "");
                    break;
                case R.id.omm_mothertongue_edittext:
                    // No local array exists for this type, so showOptions requests the list from
                    // the server.
                    selectionType = "MLANGUAGE";
                    searchField.setHint("Search Mother Tongue");
                    showOptions(selectionType, "");
                    break;
                case R.id.omm_physicalstatus_edittext:
                    selectionType = "PHYSICAL_STATUS";
                    searchField.setHint("Search Physical Status");
                    showOptions(selectionType, "");
                    break;
                case R.id.omm_dob_edittext:

                    if(dobEdited.equalsIgnoreCase("Y")) {
                        // onItemSelected has no case for "DATE"; the picker writes the field
                        // itself.
                        selectionType = "DATE";
                        showDatePicker();
                    } else {
                        dobEdited = "Y";
                        showEditInfoDialog("We may take 2 working days to verify your edited date of birth.\n\n" +
                                "Note: Don’t change your date of birth often.");
                    }

                    break;
                case R.id.omm_bodytype_edittext:
                    selectionType = "BODYTYPE";
                    searchField.setHint("Search Body Type");
                    showOptions(selectionType, "");
                    break;
                case R.id.omm_complexion_edittext:
                    selectionType = "COMPLEXION";
                    searchField.setHint("Search Complexion");
                    showOptions(selectionType, "");
                    break;
                case R.id.omm_eatingtype_edittext:
                    selectionType = "EATINGTYPE";
                    searchField.setHint("Search Eating Habit");
                    showOptions(selectionType, "");
                    break;
                default:
                    break;
            }
        } else {
            showSnackbar(getString(R.string.NOINTERNET_EN), Gravity.CENTER);
        }
    }

    /**
     * Requires fragment arguments with a "profile_cache_data" string, since populateForm runs on
     * it at the end. Also loads the bundled choice arrays and binds each field to onClick.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.omm_edit_basic_frag, container, false);

        appSession = new UserInfoProvider(mActivity);

        SharedPreferences mSharePrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Empty when no gender is stored. onClick then uses the non-"M" scroll positions.
        gender = mSharePrefs.getString("omm_profile_gender_type", "");

        Bundle bundle = getArguments();
        String profileData = bundle.getString("profile_cache_data");

        heightOptions = getResources().getStringArray(R.array.omm_height);
        weightOptions = getResources().getStringArray(R.array.omm_weight);
        maritalStatusOptions = getResources().getStringArray(R.array.omm_marital_status);
        physicalStatusOptions = getResources().getStringArray(R.array.omm_psarray);
        childrenOptions = getResources().getStringArray(R.array.omm_no_of_child);
        eatingHabitOptions = getResources().getStringArray(R.array.omm_eating_habit);
        bodyTypeOptions = getResources().getStringArray(R.array.omm_bodytype);
        complexionOptions = getResources().getStringArray(R.array.omm_complexion);

        items = new ArrayList<>();
        filteredItems = new ArrayList<>();

        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        // Locked closed so a swipe cannot open an empty drawer; only showOptions opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerContainer = rootView.findViewById(R.id.drawer_container);
        recyclerView = rootView.findViewById(R.id.omm_navigation_recylerview);
        progressBar = rootView.findViewById(R.id.drawer_progress);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        searchField = rootView.findViewById(R.id.omm_navigation_search);
        heightField = rootView.findViewById(R.id.omm_height_edittext);
        weightField = rootView.findViewById(R.id.omm_weight_edittext);
        maritalStatusField = rootView.findViewById(R.id.omm_maritalstatus_edittext);
        motherTongueField = rootView.findViewById(R.id.omm_mothertongue_edittext);
        physicalStatusField = rootView.findViewById(R.id.omm_physicalstatus_edittext);
        childrenField = rootView.findViewById(R.id.omm_children_edittext);
        bodyTypeField = rootView.findViewById(R.id.omm_bodytype_edittext);
        complexionField = rootView.findViewById(R.id.omm_complexion_edittext);
        eatingHabitField = rootView.findViewById(R.id.omm_eatingtype_edittext);
        dobField = rootView.findViewById(R.id.omm_dob_edittext);
        nameField = rootView.findViewById(R.id.omm_name_edittext);
        heightField.setOnClickListener(this);
        weightField.setOnClickListener(this);
        maritalStatusField.setOnClickListener(this);
        motherTongueField.setOnClickListener(this);
        physicalStatusField.setOnClickListener(this);
        dobField.setOnClickListener(this);
        bodyTypeField.setOnClickListener(this);
        complexionField.setOnClickListener(this);
        eatingHabitField.setOnClickListener(this);
        childrenField.setOnClickListener(this);

        final View saveBtn = rootView.findViewById(R.id.edit_save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Saving needs the device online, then validateForm must pass. Only then is the
                // JSON handed to the host through submitEdit.
                if(NetworkUtils2.isOnline(mActivity).equals("ONLINE")) {
                    if (validateForm()) {
                        callback.submitEdit(buildProfileJson());
                    }
                } else {
                    showSnackbar(getString(R.string.NOINTERNET_EN), Gravity.CENTER);
                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            // Rebuilds filteredItems from items on every edit. A match is a case-insensitive,
            // trimmed substring test; for example, "ft" matches "5 ft 4 in". An item whose name is
            // shorter than the raw search text is skipped before the test. fetchFormData calls
            // this by re-setting the search text.
            public void afterTextChanged(Editable edt) {
                // Abstract Method of TextWatcher Interface.
                int textlength = searchField.getText().length();
                filteredItems.clear();

                for (int i = 0; i < items.size(); i++) {

                    if (textlength <= items.get(i).getName().length()) {

                        if (items.get(i).getName().toLowerCase().trim().contains(
                                searchField.getText().toString().toLowerCase().trim())) {
                            filteredItems.add(items.get(i));
                        }
                    }
                }
                // A new adapter is created on each change and given the same click routing as in
                // showOptions, so selection still reaches onItemSelected.
                adapter = new OmmNavDrawerAdapter(filteredItems);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.NavigationOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(ListItem item) {
                        onItemSelected(item);
                    }
                });
            }

            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                // Abstract Method of TextWatcher Interface.
            }

            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Abstract Method of TextWatcher Interface.
            }
        });

        TextView mandatoryText = rootView.findViewById(R.id.omm_basic_detail_mandatory_text);
        // Builds the mandatory-fields label from a span that wraps the resource string, followed
        // by the word "Mandatory".
        mandatoryText.setText(HtmlTextUtil.fromHtml("<SPAN>" +
                getResources().getString(R.string.omm_mandatory_name) + "</SPAN> Mandatory ", mActivity));

        // Runs last, after all field references are bound, because it writes into them.
        populateForm(profileData);

        return rootView;
    }

    /**
     * Writes the picked item into the field named by selectionType: name as text, id as tag. It
     * also clears that field's error and shows its spinner icon again. The drawer closes in every
     * case, even when selectionType is empty, no case matches or the item JSON fails to parse.
     */
    public void onItemSelected(ListItem data) {

        hideKeyboard();
        if(!selectionType.isEmpty()) {

            try {
                // The item's name and id are taken from its getJson() string, not read directly
                // from the ListItem.
                JSONObject objectData = new JSONObject(data.getJson().toString());
                String name = objectData.getString("name");
                String id = objectData.getString("id");

                switch (selectionType) {

                    case "HEIGHT":
                        heightField.setText(name);
                        heightField.setTag(id);
                        heightField.setError(null);
                        rootView.findViewById(R.id.omm_basic_detail_height_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "WEIGHT":
                        weightField.setText(name);
                        weightField.setTag(id);
                        weightField.setError(null);
                        rootView.findViewById(R.id.omm_basic_detail_weight_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "MSTATUS":
                        maritalStatusField.setText(name);
                        maritalStatusField.setTag(id);
                        maritalStatusField.setError(null);
                        rootView.findViewById(R.id.omm_basic_detail_maritalstatust_spinner).setVisibility(View.VISIBLE);

                        // Any marital-status id other than "1" shows the children container; "1"
                        // hides it. Either way the children value is cleared below, so a new
                        // status never keeps an old count.
                        if(!id.equalsIgnoreCase("1"))
                            rootView.findViewById(R.id.children_container).setVisibility(View.VISIBLE);
                        else
                            rootView.findViewById(R.id.children_container).setVisibility(View.GONE);

                        childrenField.setText("");
                        childrenField.setTag("");
                        break;
                    case "CHILDREN":
                        childrenField.setText(name);
                        childrenField.setTag(id);
                        childrenField.setError(null);
                        rootView.findViewById(R.id.omm_basic_detail_children_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "MLANGUAGE":
                        motherTongueField.setText(name);
                        motherTongueField.setTag(id);
                        motherTongueField.setError(null);
                        rootView.findViewById(R.id.omm_basic_detail_mothertongue_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "PHYSICAL_STATUS":
                        physicalStatusField.setText(name);
                        physicalStatusField.setTag(id);
                        physicalStatusField.setError(null);
                        rootView.findViewById(R.id.omm_basic_detail_physicalstatus_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "BODYTYPE":
                        bodyTypeField.setText(name);
                        bodyTypeField.setTag(id);
                        bodyTypeField.setError(null);
                        rootView.findViewById(R.id.omm_basic_detail_bodytype_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "COMPLEXION":
                        complexionField.setText(name);
                        complexionField.setTag(id);
                        complexionField.setError(null);
                        rootView.findViewById(R.id.omm_basic_detail_complexion_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "EATINGTYPE":
                        eatingHabitField.setText(name);
                        eatingHabitField.setTag(id);
                        eatingHabitField.setError(null);
                        rootView.findViewById(R.id.omm_basic_detail_eatingtype_spinner).setVisibility(View.VISIBLE);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after the switch, so every selection path ends with the drawer closed.
        drawerLayout.closeDrawer(drawerContainer);
    }

}
