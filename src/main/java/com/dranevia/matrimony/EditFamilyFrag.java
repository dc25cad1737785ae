/*
 * Edits the family section of a matrimony profile. The form is filled from JSON passed in the
 * fragment arguments, each field is picked from a side drawer list instead of typed, and Save
 * validates the fields and hands a JSON string to the hosting activity. Drawer lists come either
 * from string-array resources, where each entry is a JSON object with "name" and "id", or from a
 * server request sent through Volley. A picked field keeps its display text as the EditText text
 * and its id as the view tag, and buildFormJson reads both back. The shared items list, the
 * adapter and selectionType tie onClick, the search watcher and onItemSelected together, so
 * selectionType must be set before the drawer opens.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves all eight selection fields and tells them apart by view id; the joint/nuclear
 * buttons and Save have their own listeners.
 */
public class EditFamilyFrag extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach before any other method runs; used as the Context for preferences, Volley,
     * resources, the keyboard and snackbars.
     */
    private Activity     activity;
    /**
     * Stays null when the attached activity does not implement EditFamilyHost, because onAttach
     * ignores the failed cast.
     */
    EditFamilyHost      host;
    View                 rootView;
    /**
     * Supplies the app and user info JSON strings that loadListDatas sends with every list
     * request.
     */
    UserInfoProvider           session;

    // Navigation / search
    RecyclerView         navRecycler;
    DrawerLayout         drawerLayout;
    RelativeLayout       drawerContainer;
    ProgressBar          progressBar;
    EditText             searchInput;

    /**
     * Full option list for the field being picked. showSelectionDrawer refills it from resources,
     * or loadListDatas refills it from the server, and the search watcher filters it.
     */
    ArrayList<ListItem>  items;
    /**
     * Subset of items that matches the search text; rebuilt on every change to the search text and
     * shown in place of items.
     */
    ArrayList<ListItem>  filteredItems;
    OmmNavDrawerAdapter  adapter;

    /**
     * Each entry is a JSON object string with "name" and "id", parsed one by one in
     * showSelectionDrawer; all six arrays are loaded once in onCreateView.
     */
    String[] familyValuesOptions;
    String[] familyStatusOptions;
    String[] noOfBrothersOptions;
    String[] noOfSistersOptions;
    /**
     * Only a leading slice of these two arrays is offered, its length taken from the id of the
     * matching sibling count.
     */
    String[] noOfBrothersMarriedOptions;
    String[] noOfSistersMarriedOptions;

    // Page-specific: family type toggle
    TextView jointButton;
    TextView nuclearButton;
    EditText familyValuesInput;
    EditText familyStatusInput;
    EditText fatherOccupationInput;
    EditText motherOccupationInput;
    EditText brothersInput;
    EditText brotherMarriedInput;
    EditText sistersInput;
    EditText sisterMarriedInput;
    /**
     * Holds "J" or "N" after a toggle tap, or whatever ffamilytype held after populateForm; it is
     * empty until one of these sets it and is sent as ffamilytype on Save.
     */
    String   familyType    = "";
    /**
     * onClick sets this before it opens the drawer, and onItemSelected reads it to choose which
     * field receives the pick; while it is empty a pick only closes the drawer.
     */
    String   selectionType = "";

    // ── Nav drawer methods ───────────────────────────────────────────────────

    public void closeDrawerIfOpen() {
        // The null check covers calls made before onCreateView has bound the drawer.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer))
            drawerLayout.closeDrawer(drawerContainer);
    }

    /**
     * Posts fType and subFilter to the form list endpoint and fills items from the listData array
     * of the reply. showSelectionDrawer calls it for selection types that have no resource array,
     * which from onClick are only the father and mother occupation fields. The list stays hidden
     * and the progress bar stays shown until a non-empty reply arrives.
     */
    public void loadListDatas(String fType, String subFilter) {
        navRecycler.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // The base URL comes from UrlProvider under the key "OMM", and the fixed script path is
        // appended to it.
        String url = new UrlProvider(activity).resolveUrl("OMM") + "/ommatrimony/apps/api/omm_get_form_listData.php";

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        // A null or empty body is handled like a network failure: a message is
                        // shown and the drawer closes, and the list is never made visible again.
                        if (response == null || response.isEmpty()) {
                            showSnackbar(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                            drawerLayout.closeDrawer(drawerContainer);
                            return;
                        }
                        try {
                            navRecycler.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            JSONObject json = new JSONObject(response);
                            // When status is anything other than "S" (compared
                            // case-insensitively), items is left unchanged, although the list has
                            // already been made visible above.
                            if (json.getString("status").equalsIgnoreCase("S")) {
                                JSONArray listData = json.getJSONArray("listData");
                                // Replaces, rather than adds to, any entries already in the list,
                                // and each listData entry must have both "name" and "id".
                                items.clear();
                                for (int i = 0; i < listData.length(); i++) {
                                    JSONObject entry = listData.getJSONObject(i);
                                    ListItem item = new ListItem();
                                    item.setName(entry.getString("name"));
                                    item.setId(entry.getString("id"));
                                    items.add(item);
                                }
                                // Reapplies the current search text so the shown adapter is
                                // rebuilt from the loaded list.
                                searchInput.setText(searchInput.getText().toString());
                                // Moves the cursor to the end of the re-set text, because setText
                                // leaves it at the start.
                                searchInput.setSelection(searchInput.getText().length());
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or lacks an expected key, gets the
                            // same message and drawer close as a network error.
                            e.printStackTrace();
                            showSnackbar(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                            drawerLayout.closeDrawer(drawerContainer);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        showSnackbar(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                        drawerLayout.closeDrawer(drawerContainer);
                    }
                }) {
            // Volley calls getParams when it builds the POST body, so the registered pid is read
            // from preferences at send time and is "" when none is stored.
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("registeredPId", sp.getString("omm_registered_pid", ""));
                params.put("fType",     fType);
                params.put("subFilter", subFilter);
                params.put("appDetails",  session.getAppInfoJson());
                params.put("userDetails", session.getUserInfoJson());
                return params;
            }
        };
        // The tag lets showSelectionDrawer cancel this request when another selection opens, and
        // Volley does not deliver the reply of a cancelled request, so a late reply cannot
        // overwrite a newer list.
        VolleyManager.getInstance(activity).addRequestWithTag(req, "FORM_SELECTION_DATA");
    }

    /**
     * Hides the soft keyboard of whichever view has focus and does nothing when no view has focus;
     * any exception is only printed.
     */
    public void hideKeyboard() {
        try {
            View v = activity.getCurrentFocus();
            if (v != null) {
                InputMethodManager imm = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
    }

    /**
     * Meant for back handling: a press first closes an open drawer, and when the drawer is already
     * closed it finishes the activity.
     */
    public void handleBackPress() {
        if (isDrawerOpen()) closeDrawerIfOpen();
        else activity.finish();
    }

    /**
     * Shows the message as a short Snackbar on the activity's decor view. The CLOSE action has an
     * empty listener, so tapping it only dismisses the bar. Nothing is shown when no activity is
     * attached, and failures are printed instead of thrown.
     */
    public void showSnackbar(String message, int gravity) {
        try {
            if (activity != null) {
                try {
                    Snackbar snack = Snackbar.make(
                            requireActivity().getWindow().getDecorView().getRootView(),
                            message, Snackbar.LENGTH_SHORT)
                            .setAction("CLOSE", new View.OnClickListener() { @Override public void onClick(View v) { } })
                            .setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                    snack.show();
                } catch (Exception e) { e.printStackTrace(); }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Keeps the activity for later Context use and tries to take it as the EditFamilyHost that
     * receives the saved JSON.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
        try { host = (EditFamilyHost) activity; }
        catch (ClassCastException e) { }
    }

    // ── Form logic ────────────────────────────────────────────────────────────

    private boolean validateForm() {
        // Checks every required field instead of stopping at the first failure, so each bad field
        // shows its error at the same time, and valid ends false if any check fails. A failing
        // field's companion *_spinner view is made invisible; onItemSelected shows it again when a
        // value is picked.
        boolean valid = true;

        if (!InputValidator.validateRequiredView(familyValuesInput.getText().toString().trim(), familyValuesInput, activity.getString(R.string.omm_validation_family_values)))   { rootView.findViewById(R.id.omm_familyvalue_spinner).setVisibility(View.INVISIBLE);       valid = false; } else familyValuesInput.setError(null);
        if (!InputValidator.validateRequiredView(familyStatusInput.getText().toString().trim(), familyStatusInput, activity.getString(R.string.omm_validation_family_status)))     { rootView.findViewById(R.id.omm_familystatus_spinner).setVisibility(View.INVISIBLE);      valid = false; } else familyStatusInput.setError(null);
        if (!InputValidator.validateRequiredView(fatherOccupationInput.getText().toString().trim(),fatherOccupationInput,activity.getString(R.string.omm_validation_family_foccupation))){rootView.findViewById(R.id.omm_fatheroccupation_spinner).setVisibility(View.INVISIBLE); valid = false; } else fatherOccupationInput.setError(null);
        if (!InputValidator.validateRequiredView(motherOccupationInput.getText().toString().trim(),motherOccupationInput,activity.getString(R.string.omm_validation_family_moccupation))){ rootView.findViewById(R.id.omm_motheroccupation_spinner).setVisibility(View.INVISIBLE); valid = false; } else motherOccupationInput.setError(null);
        if (!InputValidator.validateRequiredView(brothersInput.getText().toString().trim(), brothersInput, activity.getString(R.string.omm_validation_family_brothers)))          { rootView.findViewById(R.id.omm_brothers_spinner).setVisibility(View.INVISIBLE);             valid = false; } else brothersInput.setError(null);

        // The married-brothers count is required only when the brothers text, trimmed and compared
        // case-insensitively, is not "No Brothers". This compares the display text, while
        // populateForm and onItemSelected hide the married row when the id is "1".
        if (!brothersInput.getText().toString().trim().equalsIgnoreCase("No Brothers")) {
            if (!InputValidator.validateRequiredView(brotherMarriedInput.getText().toString().trim(), brotherMarriedInput, activity.getString(R.string.omm_validation_family_noof_bro_married)))
            { rootView.findViewById(R.id.omm_brothermarriage_spinner).setVisibility(View.INVISIBLE); valid = false; }
            else brotherMarriedInput.setError(null);
        }

        if (!InputValidator.validateRequiredView(sistersInput.getText().toString().trim(), sistersInput, activity.getString(R.string.omm_validation_family_sisters))) { rootView.findViewById(R.id.omm_sisters_spinner).setVisibility(View.INVISIBLE); valid = false; } else sistersInput.setError(null);
        // Same rule for sisters: the married-sisters count is checked only when the sisters text
        // is not "No Sisters".
        if (!sistersInput.getText().toString().trim().equalsIgnoreCase("No Sisters")) {
            if (!InputValidator.validateRequiredView(sisterMarriedInput.getText().toString().trim(), sisterMarriedInput, activity.getString(R.string.omm_validation_family_of_sis_married)))
            { rootView.findViewById(R.id.omm_sistermarriage_spinner).setVisibility(View.INVISIBLE); valid = false; }
            else sisterMarriedInput.setError(null);
        }

        return valid;
    }

    /**
     * Builds {"familyDetails":{...}} with each field's trimmed text next to its tag under a
     * matching "...Id" key, plus ffamilytype. A field that was never picked and never filled by
     * populateForm has a null tag, so its id goes out as "". Returns "" if a put throws.
     */
    private String buildFormJson() {
        try {
            String fvId   = familyValuesInput.getTag()     != null ? familyValuesInput.getTag().toString()     : "";
            String fsId   = familyStatusInput.getTag()     != null ? familyStatusInput.getTag().toString()     : "";
            String foId   = fatherOccupationInput.getTag() != null ? fatherOccupationInput.getTag().toString() : "";
            String moId   = motherOccupationInput.getTag() != null ? motherOccupationInput.getTag().toString() : "";
            String bhId   = brothersInput.getTag()         != null ? brothersInput.getTag().toString()         : "";
            String bhmId  = brotherMarriedInput.getTag()   != null ? brotherMarriedInput.getTag().toString()  : "";
            String shId   = sistersInput.getTag()          != null ? sistersInput.getTag().toString()          : "";
            String shmId  = sisterMarriedInput.getTag()    != null ? sisterMarriedInput.getTag().toString()    : "";
            // familyType is "" until the profile or a toggle sets it, so ffamilytype can be sent
            // empty.
            String ft     = familyType;

            JSONObject root    = new JSONObject();
            JSONObject partner = new JSONObject();
            partner.put("fvalues",             familyValuesInput.getText().toString().trim());
            partner.put("fvaluesId",           fvId);
            partner.put("fstatus",             familyStatusInput.getText().toString().trim());
            partner.put("fstatusId",           fsId);
            partner.put("ffatherjob",          fatherOccupationInput.getText().toString().trim());
            partner.put("ffatherjobId",        foId);
            partner.put("fmotherjob",          motherOccupationInput.getText().toString().trim());
            partner.put("fmotherjobId",        moId);
            partner.put("fbrothers",           brothersInput.getText().toString().trim());
            partner.put("fbrothersId",         bhId);
            partner.put("fbrothermarriage",    brotherMarriedInput.getText().toString().trim());
            partner.put("fbrothermarriageId",  bhmId);
            partner.put("fsisters",            sistersInput.getText().toString().trim());
            partner.put("fsistersId",          shId);
            partner.put("fsistermarriage",     sisterMarriedInput.getText().toString().trim());
            partner.put("fsistermarriageId",   shmId);
            partner.put("ffamilytype",         ft.trim());
            root.put("familyDetails", partner);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads its keys from the top level of the given JSON, not from a familyDetails wrapper.
     * getString throws on a missing key, which ends the fill at that point: fields set before the
     * missing key keep their new values, while later fields, tags and the family type buttons are
     * left untouched.
     */
    private void populateForm(String json) {
        try {
            JSONObject root = new JSONObject(json);
            familyValuesInput.setText(root.getString("fvalues"));
            familyStatusInput.setText(root.getString("fstatus"));
            fatherOccupationInput.setText(root.getString("ffatherjob"));
            motherOccupationInput.setText(root.getString("fmotherjob"));
            brothersInput.setText(root.getString("fbrothers"));
            brotherMarriedInput.setText(root.getString("fbrothermarriage"));
            sistersInput.setText(root.getString("fsisters"));
            sisterMarriedInput.setText(root.getString("fsistermarriage"));

            if (root.getString("fsistersId").equalsIgnoreCase("1")) {
                rootView.findViewById(R.id.omm_sisters_married_container).setVisibility(View.GONE);
                sisterMarriedInput.setText(""); sisterMarriedInput.setTag("");
            } else {
                rootView.findViewById(R.id.omm_sisters_married_container).setVisibility(View.VISIBLE);
            }
            if (root.getString("fbrothersId").equalsIgnoreCase("1")) {
                rootView.findViewById(R.id.omm_brother_married_container).setVisibility(View.GONE);
                brotherMarriedInput.setText(""); brotherMarriedInput.setTag("");
            } else {
                rootView.findViewById(R.id.omm_brother_married_container).setVisibility(View.VISIBLE);
            }

            // Tags are set after the texts. For an id of "1" the married tags are forced to "", so
            // they match the married texts cleared above.
            familyValuesInput.setTag(root.getString("fvaluesId"));
            familyStatusInput.setTag(root.getString("fstatusId"));
            fatherOccupationInput.setTag(root.getString("ffatherjobId"));
            motherOccupationInput.setTag(root.getString("fmotherjobId"));
            brothersInput.setTag(root.getString("fbrothersId"));
            brotherMarriedInput.setTag(root.getString("fbrothersId").equalsIgnoreCase("1") ? "" : root.getString("fbrothermarriageId"));
            sistersInput.setTag(root.getString("fsistersId"));
            sisterMarriedInput.setTag(root.getString("fsistersId").equalsIgnoreCase("1") ? "" : root.getString("fsistermarriageId"));

            // Only "J", in any case, highlights Joint; any other value, including "", highlights
            // Nuclear. familyType keeps the value it read, so an empty type shows Nuclear but is
            // saved as "".
            familyType = root.getString("ffamilytype");
            if (familyType.equalsIgnoreCase("J")) {
                jointButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.omm_textview_selected));
                jointButton.setTextColor(getResources().getColor(R.color.white));
                nuclearButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.omm_textview_border_unselected));
                nuclearButton.setTextColor(getResources().getColor(R.color.black));
            } else {
                jointButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.omm_textview_border_unselected));
                jointButton.setTextColor(getResources().getColor(R.color.black));
                nuclearButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.omm_textview_selected));
                nuclearButton.setTextColor(getResources().getColor(R.color.white));
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    /**
     * Opens the drawer with the options for filterType, first cancelling any pending list request
     * so its reply cannot refill items. Types that have a resource array are filled at once. Other
     * types go to loadListDatas with fillArray as subFilter, and the drawer opens empty until that
     * reply arrives.
     */
    private void showSelectionDrawer(String filterType, String fillArray) {
        if (activity != null)
            VolleyManager.getInstance(activity).getRequestQueue().cancelAll("FORM_SELECTION_DATA");

        String[] options = null;
        if (filterType.equalsIgnoreCase("FVALUE"))              options = familyValuesOptions;
        else if (filterType.equalsIgnoreCase("FSTATUS"))        options = familyStatusOptions;
        else if (filterType.equalsIgnoreCase("NO_OF_BRO"))      options = noOfBrothersOptions;
        else if (filterType.equalsIgnoreCase("NO_OF_BRO_MARRIED"))  options = Arrays.copyOfRange(noOfBrothersMarriedOptions, 0, Integer.parseInt(fillArray));
        else if (filterType.equalsIgnoreCase("NO_OF_SIS"))      options = noOfSistersOptions;
        else if (filterType.equalsIgnoreCase("NO_OF_SIS_MARRIED"))   options = Arrays.copyOfRange(noOfSistersMarriedOptions, 0, Integer.parseInt(fillArray));

        // Cleared before either source fills it, so an empty list shows while a server request is
        // still pending.
        items.clear();
        if (options != null) {
            navRecycler.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // A malformed entry is skipped after its stack trace is printed, and the remaining
            // entries still load.
            for (String optionJson : options) {
                try {
                    JSONObject entry = new JSONObject(optionJson);
                    ListItem item = new ListItem();
                    item.setName(entry.getString("name"));
                    item.setId(entry.getString("id"));
                    items.add(item);
                } catch (JSONException e) { e.printStackTrace(); }
            }
        } else {
            loadListDatas(filterType, fillArray);
        }

        // A new adapter is built each time the drawer opens. On the server path, the setText call
        // in loadListDatas later runs the search watcher, which replaces this adapter with one
        // built from the loaded list.
        adapter = new OmmNavDrawerAdapter(items);
        navRecycler.setAdapter(adapter);
        adapter.NavigationOnItemClickListener(new ItemClickListener() {
            @Override public void onItemClick(ListItem item) { onItemSelected(item); }
        });
        drawerLayout.openDrawer(drawerContainer);
    }

    /**
     * Reads name and id back from the item's JSON and writes them as the text and tag of the field
     * named by selectionType. It then clears that field's error and shows its companion view
     * again. The drawer closes in every case, even when parsing fails or selectionType is empty.
     */
    private void onItemSelected(ListItem item) {
        hideKeyboard();
        if (!selectionType.isEmpty()) {
            try {
                JSONObject data = new JSONObject(item.getJson().toString());
                String name  = data.getString("name");
                String idVal = data.getString("id");
                switch (selectionType) {
                    case "FVALUE":
                        familyValuesInput.setText(name); familyValuesInput.setTag(idVal);
                        familyValuesInput.setError(null);
                        rootView.findViewById(R.id.omm_familyvalue_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "FSTATUS":
                        familyStatusInput.setText(name); familyStatusInput.setTag(idVal);
                        familyStatusInput.setError(null);
                        rootView.findViewById(R.id.omm_familystatus_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "FOCCUPATION":
                        fatherOccupationInput.setText(name); fatherOccupationInput.setTag(idVal);
                        fatherOccupationInput.setError(null);
                        rootView.findViewById(R.id.omm_fatheroccupation_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "MOCCUPATION":
                        motherOccupationInput.setText(name); motherOccupationInput.setTag(idVal);
                        motherOccupationInput.setError(null);
                        rootView.findViewById(R.id.omm_motheroccupation_spinner).setVisibility(View.VISIBLE);
                        break;
                    // A new brother count always clears the married-brothers text and tag, because
                    // the married options are limited by the count. An id of "1" also hides the
                    // married row, and any other id shows it.
                    case "NO_OF_BRO":
                        brothersInput.setText(name); brothersInput.setTag(idVal);
                        brothersInput.setError(null);
                        rootView.findViewById(R.id.omm_brothers_spinner).setVisibility(View.VISIBLE);
                        if (idVal.equalsIgnoreCase("1")) rootView.findViewById(R.id.omm_brother_married_container).setVisibility(View.GONE);
                        else rootView.findViewById(R.id.omm_brother_married_container).setVisibility(View.VISIBLE);
                        brotherMarriedInput.setText(""); brotherMarriedInput.setTag("");
                        break;
                    case "NO_OF_BRO_MARRIED":
                        brotherMarriedInput.setText(name); brotherMarriedInput.setTag(idVal);
                        brotherMarriedInput.setError(null);
                        rootView.findViewById(R.id.omm_brothermarriage_spinner).setVisibility(View.VISIBLE);
                        break;
                    // Same reset for sisters: the married-sisters value is cleared, and its row is
                    // hidden only for id "1".
                    case "NO_OF_SIS":
                        sistersInput.setText(name); sistersInput.setTag(idVal);
                        sistersInput.setError(null);
                        rootView.findViewById(R.id.omm_sisters_spinner).setVisibility(View.VISIBLE);
                        if (idVal.equalsIgnoreCase("1")) rootView.findViewById(R.id.omm_sisters_married_container).setVisibility(View.GONE);
                        else rootView.findViewById(R.id.omm_sisters_married_container).setVisibility(View.VISIBLE);
                        sisterMarriedInput.setText(""); sisterMarriedInput.setTag("");
                        break;
                    case "NO_OF_SIS_MARRIED":
                        sisterMarriedInput.setText(name); sisterMarriedInput.setTag(idVal);
                        sisterMarriedInput.setError(null);
                        rootView.findViewById(R.id.omm_sistermarriage_spinner).setVisibility(View.VISIBLE);
                        break;
                }
            } catch (JSONException e) { e.printStackTrace(); }
        }
        drawerLayout.closeDrawer(drawerContainer);
    }

    /**
     * Clears the search text first, which runs the watcher against the previous items. Only when
     * NetworkUtils2 reports "ONLINE" does it set selectionType and the search hint, then open the
     * drawer for the tapped field.
     */
    @Override
    public void onClick(View view) {
        hideKeyboard();
        searchInput.setText("");

        if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
            switch (view.getId()) {
                case R.id.omm_familyvalues_form_edittext:
                    selectionType = "FVALUE";
                    searchInput.setHint("Search Family Values");
                    showSelectionDrawer(selectionType, "");
                    break;
                case R.id.omm_familystatus_form_edittext:
                    selectionType = "FSTATUS";
                    searchInput.setHint("Search Family Status");
                    showSelectionDrawer(selectionType, "");
                    break;
                case R.id.omm_fatheroccupation_form_edittext:
                    selectionType = "FOCCUPATION";
                    searchInput.setHint("Search Father Occupation");
                    showSelectionDrawer(selectionType, "");
                    break;
                case R.id.omm_motheroccupation_form_edittext:
                    selectionType = "MOCCUPATION";
                    searchInput.setHint("Search Mother Occupation");
                    showSelectionDrawer(selectionType, "");
                    break;
                case R.id.omm_brothers_form_edittext:
                    selectionType = "NO_OF_BRO";
                    searchInput.setHint("Search No of Brothers");
                    showSelectionDrawer(selectionType, "");
                    break;
                // The married-count picker opens only when the sibling count has an id in its tag,
                // because that id sets how many options are shown. With no count chosen the tap
                // opens nothing, but selectionType has already changed.
                case R.id.omm_brothersmarried_form_edittext:
                    selectionType = "NO_OF_BRO_MARRIED";
                    searchInput.setHint("Search Brothers Married Count");
                    String brotherCount = brothersInput.getTag() != null ? brothersInput.getTag().toString() : "";
                    if (brotherCount != null && !brotherCount.isEmpty())
                        showSelectionDrawer(selectionType, brotherCount);
                    break;
                case R.id.omm_sisters_form_edittext:
                    selectionType = "NO_OF_SIS";
                    searchInput.setHint("Search No of Sisters");
                    showSelectionDrawer(selectionType, "");
                    break;
                case R.id.omm_sistersmarried_form_edittext:
                    selectionType = "NO_OF_SIS_MARRIED";
                    searchInput.setHint("Search Sisters Married Count");
                    String sisterCount = sistersInput.getTag() != null ? sistersInput.getTag().toString() : "";
                    if (sisterCount != null && !sisterCount.isEmpty())
                        showSelectionDrawer(selectionType, sisterCount);
                    break;
            }
        } else {
            // An offline tap opens nothing and leaves selectionType as it was.
            showSnackbar(getString(R.string.NOINTERNET_EN), Gravity.CENTER);
        }
    }

    // ── onCreateView ──────────────────────────────────────────────────────────

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view must be bound before populateForm runs at the end of this method.
        rootView     = inflater.inflate(R.layout.omm_edit_family_frag, container, false);
        session      = new UserInfoProvider(activity);
        // The fragment must be created with arguments that hold this key; populateForm parses the
        // string.
        String profileJson = getArguments().getString("profile_cache_data");


        // The profile-complete view is kept invisible on this page.
        rootView.findViewById(R.id.omm_profile_complete).setVisibility(View.INVISIBLE);

        // Selection options
        familyValuesOptions        = getResources().getStringArray(R.array.omm_fvalue);
        familyStatusOptions        = getResources().getStringArray(R.array.omm_fstatus);
        noOfBrothersOptions        = getResources().getStringArray(R.array.omm_no_of_bro);
        noOfSistersOptions         = getResources().getStringArray(R.array.omm_no_of_sis);
        noOfBrothersMarriedOptions = getResources().getStringArray(R.array.omm_no_of_bro_married);
        noOfSistersMarriedOptions  = getResources().getStringArray(R.array.omm_no_of_sis_married);

        // Nav drawer
        items         = new ArrayList<>();
        filteredItems = new ArrayList<>();
        drawerLayout  = rootView.findViewById(R.id.drawer_layout);
        // Locked closed, the drawer cannot be opened with a swipe; it opens only when
        // showSelectionDrawer calls openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerContainer = rootView.findViewById(R.id.drawer_container);
        navRecycler   = rootView.findViewById(R.id.omm_navigation_recylerview);
        progressBar   = rootView.findViewById(R.id.drawer_progress);
        // Fixed size is allowed because the RecyclerView's own bounds do not depend on the adapter
        // contents.
        navRecycler.setHasFixedSize(true);
        navRecycler.setLayoutManager(new LinearLayoutManager(activity));
        searchInput = rootView.findViewById(R.id.omm_navigation_search);

        // Family type buttons
        jointButton   = rootView.findViewById(R.id.joint);
        nuclearButton = rootView.findViewById(R.id.nuclear);

        // Form inputs
        familyValuesInput      = rootView.findViewById(R.id.omm_familyvalues_form_edittext);
        familyStatusInput      = rootView.findViewById(R.id.omm_familystatus_form_edittext);
        fatherOccupationInput  = rootView.findViewById(R.id.omm_fatheroccupation_form_edittext);
        motherOccupationInput  = rootView.findViewById(R.id.omm_motheroccupation_form_edittext);
        brothersInput          = rootView.findViewById(R.id.omm_brothers_form_edittext);
        brotherMarriedInput    = rootView.findViewById(R.id.omm_brothersmarried_form_edittext);
        sistersInput           = rootView.findViewById(R.id.omm_sisters_form_edittext);
        sisterMarriedInput     = rootView.findViewById(R.id.omm_sistersmarried_form_edittext);

        // All eight fields send their taps to onClick, so a field can only be changed through the
        // drawer.
        familyValuesInput.setOnClickListener(this);
        familyStatusInput.setOnClickListener(this);
        fatherOccupationInput.setOnClickListener(this);
        motherOccupationInput.setOnClickListener(this);
        brothersInput.setOnClickListener(this);
        brotherMarriedInput.setOnClickListener(this);
        sistersInput.setOnClickListener(this);
        sisterMarriedInput.setOnClickListener(this);

        // Joint / Nuclear toggle
        jointButton.setOnClickListener(new View.OnClickListener() {
            // A toggle tap only sets familyType and swaps the two buttons' background and text
            // colour; validateForm never checks the family type.
            @Override public void onClick(View view) {
                familyType = "J";
                jointButton.setBackgroundResource(R.drawable.omm_textview_selected);
                nuclearButton.setBackgroundResource(R.drawable.omm_textview_border_unselected);
                nuclearButton.setTextColor(getResources().getColor(R.color.black));
                jointButton.setTextColor(getResources().getColor(R.color.white));
            }
        });
        nuclearButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                familyType = "N";
                nuclearButton.setBackgroundResource(R.drawable.omm_textview_selected);
                jointButton.setBackgroundResource(R.drawable.omm_textview_border_unselected);
                nuclearButton.setTextColor(getResources().getColor(R.color.white));
                jointButton.setTextColor(getResources().getColor(R.color.black));
            }
        });

        // Save button
        rootView.findViewById(R.id.edit_save_btn).setOnClickListener(new View.OnClickListener() {
            // Saves only when the network check passes and validateForm returns true; the built
            // JSON goes to the host, which does the actual submit.
            @Override
            public void onClick(View view) {
                if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
                    if (validateForm()) {
                        host.submitEdit(buildFormJson());
                    }
                } else {
                    showSnackbar(getString(R.string.NOINTERNET_EN), Gravity.CENTER);
                }
            }
        });

        // Search filter
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds filteredItems from the items whose lowercased, trimmed name contains
                // the lowercased, trimmed search text. Names shorter than the raw text length are
                // skipped first: a search for "ma" keeps "Major" but drops "M", because 1 < 2. An
                // empty search keeps every item.
                int textLength = searchInput.getText().length();
                filteredItems.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (textLength <= items.get(i).getName().length()) {
                        if (items.get(i).getName().toLowerCase().trim()
                                .contains(searchInput.getText().toString().toLowerCase().trim()))
                            filteredItems.add(items.get(i));
                    }
                }
                // A new adapter is built on every change, and the click listener is attached again
                // because it belongs to the adapter and not to the RecyclerView.
                adapter = new OmmNavDrawerAdapter(filteredItems);
                navRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.NavigationOnItemClickListener(new ItemClickListener() {
                    @Override public void onItemClick(ListItem item) { onItemSelected(item); }
                });
            }
        });

        ((TextView) rootView.findViewById(R.id.omm_fourth_mandatory_text))
                .setText(HtmlTextUtil.fromHtml("<SPAN>" +
                        getResources().getString(R.string.omm_mandatory_name) + "</SPAN> Mandatory ", activity));

        // Runs last, so every view, tag target and button it changes is already bound.
        populateForm(profileJson);
        return rootView;
    }
}
