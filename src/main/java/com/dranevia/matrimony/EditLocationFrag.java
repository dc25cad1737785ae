/*
 * Lets the user edit a profile location as a country, state and city chain, each picked from a
 * server-supplied list in a side drawer. Tapping a field sets selectionType and opens the drawer.
 * The drawer cancels any earlier list request, fetches the list for that type filtered by the
 * parent field's id, and shows it under a search box that filters it by name. A pick writes the
 * name into the field's text and its id into the field's tag, clearing the fields below it. Save
 * checks that all three texts are filled and hands the location JSON to the host activity through
 * EditFamilyHost.submitEdit.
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

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.InputValidator;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditLocationFrag extends Fragment implements View.OnClickListener {
    /**
     * Full list from the latest response for the open drawer; openSearchDrawer clears it and the
     * response refills this same list in place.
     */
    ArrayList<ListItem> locations;
    /**
     * Entries of locations whose names contain the search text, rebuilt on every search text
     * change and shown by the adapter that change creates.
     */
    ArrayList<ListItem> filteredLocations;
    OmmNavDrawerAdapter adapter;
    RecyclerView recyclerView;
    ProgressBar progressBar;

    EditText searchEditText, countryEditText, stateEditText, cityEditText;

    /**
     * COUNTRY, STATE or CITY, set by onClick before the drawer opens and read by selectLocation to
     * choose the field a pick goes to; while it is empty a pick is ignored.
     */
    String selectionType = "";
    DrawerLayout drawerLayout;
    RelativeLayout drawerContainer;
    com.dranevia.utils.UserInfoProvider appDetails;
    View rootView;

    /**
     * Host activity cast in onAttach; it stays null when the activity is not an EditFamilyHost.
     */
    EditFamilyHost listener;
    /**
     * Set in onAttach and used as the context for requests, resources, snackbars and the keyboard.
     */
    private Activity activity;

    // ===== Snackbar helpers =====
    private void showError(String message) {
        showSnackbar(message, Gravity.CENTER);
    }

    // ===== Validation =====
    private boolean validateLocation() {
        // Every field is checked even after one fails, so each empty field shows its error at
        // once. A failing field also hides its spinner view, which selectLocation shows again when
        // that field is picked.
        boolean valid = true;
        if (!InputValidator.validateRequiredView(countryEditText.getText().toString().trim(),
                countryEditText, activity.getString(R.string.omm_validation_country))) {
            rootView.findViewById(R.id.omm_country_spinner).setVisibility(View.INVISIBLE);
            valid = false;
        } else {
            countryEditText.setError(null);
        }
        if (!InputValidator.validateRequiredView(stateEditText.getText().toString().trim(),
                stateEditText, activity.getString(R.string.omm_validation_state))) {
            rootView.findViewById(R.id.omm_state_spinner).setVisibility(View.INVISIBLE);
            valid = false;
        } else {
            stateEditText.setError(null);
        }
        if (!InputValidator.validateRequiredView(cityEditText.getText().toString().trim(),
                cityEditText, activity.getString(R.string.omm_validation_city))) {
            rootView.findViewById(R.id.omm_city_spinner).setVisibility(View.INVISIBLE);
            valid = false;
        } else {
            cityEditText.setError(null);
        }

        return valid;
    }

    /**
     * Ids come from the field tags set by selectLocation or restoreLocation, and a missing tag is
     * sent as an empty string. For example, Chennai picked with id 12 gives
     * "city":"Chennai","cityId":"12" inside locationDetails. An empty string is returned if
     * building fails.
     */
    private String buildLocationJson() {
        try {
            String countryId = countryEditText.getTag() == null ? "" : countryEditText.getTag().toString();
            String stateId   = stateEditText.getTag() == null ? "" : stateEditText.getTag().toString();
            String cityId    = cityEditText.getTag() == null ? "" : cityEditText.getTag().toString();

            JSONObject details = new JSONObject();
            details.put("country",   countryEditText.getText().toString().trim());
            details.put("countryId", countryId);
            details.put("state",     stateEditText.getText().toString().trim());
            details.put("stateId",   stateId);
            details.put("city",      cityEditText.getText().toString().trim());
            details.put("cityId",    cityId);

            JSONObject json = new JSONObject();
            json.put("locationDetails", details);

            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Expects a flat object with the six keys, not the locationDetails wrapper that
     * buildLocationJson writes. getString throws on a missing key, so only the fields set before
     * that key take new values. For example, a missing cityId still fills all three texts and the
     * first two tags.
     */
    private void restoreLocation(String data) {
        try {
            JSONObject response = new JSONObject(data);
            countryEditText.setText(response.getString("country"));
            stateEditText.setText(response.getString("state"));
            cityEditText.setText(response.getString("city"));

            countryEditText.setTag(response.getString("countryId"));
            stateEditText.setTag(response.getString("stateId"));
            cityEditText.setTag(response.getString("cityId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the tagged requests first keeps a slow response for an earlier field from
     * refilling the list after this one.
     */
    private void openSearchDrawer(String selection, String filter) {
        if (activity != null) {
            VolleyManager.getInstance(activity).getRequestQueue().cancelAll("FORM_SELECTION_DATA");
        }
        locations.clear();
        // This only queues the request. The response later fills the same locations list that the
        // new adapter wraps, then reapplies the search filter to show it.
        loadFormData(selection, filter);
        adapter = new OmmNavDrawerAdapter(locations);
        recyclerView.setAdapter(adapter);

        // Each new adapter needs its click listener attached again; afterTextChanged does the same
        // for the adapters it creates.
        adapter.NavigationOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ListItem item) {
                selectLocation(item);
            }
        });

        drawerLayout.openDrawer(drawerContainer);
    }

    /**
     * Hides the soft keyboard from whichever view has focus. With no focused view nothing happens,
     * and any exception is printed and ignored.
     */
    private void hideKeyboard() {
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the picked drawer item to the field being edited and clears
     * the fields that depend on it.
     */
    private void selectLocation(ListItem item) {
        hideKeyboard();
        if (!selectionType.isEmpty()) {
            try {
                // The name and id are read back through the item's JSON form.
                JSONObject json = new JSONObject(item.getJson().toString());
                String name = json.getString("name");
                String id   = json.getString("id");

                switch (selectionType) {
                    // A new country invalidates the state and city picked under it, so both are
                    // cleared and given empty tags. onClick then refuses to open the city list
                    // until a state is picked again.
                    case "COUNTRY":
                        countryEditText.setText(name);
                        countryEditText.setTag(id);
                        countryEditText.setError(null);
                        stateEditText.setText("");
                        stateEditText.setTag("");
                        cityEditText.setText("");
                        cityEditText.setTag("");
                        // Shows the spinner view that validateLocation may have hidden.
                        rootView.findViewById(R.id.omm_country_spinner).setVisibility(View.VISIBLE);
                        break;
                    // A new state clears only the city, whose list was filtered by the old state
                    // id.
                    case "STATE":
                        stateEditText.setText(name);
                        stateEditText.setTag(id);
                        stateEditText.setError(null);
                        cityEditText.setText("");
                        cityEditText.setTag("");
                        rootView.findViewById(R.id.omm_state_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "CITY":
                        cityEditText.setText(name);
                        cityEditText.setTag(id);
                        cityEditText.setError(null);
                        rootView.findViewById(R.id.omm_city_spinner).setVisibility(View.VISIBLE);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The drawer closes after every tap, whether or not a field was set.
        drawerLayout.closeDrawer(drawerContainer);
    }

    /**
     * Shows the progress bar in place of the list and posts a request tagged FORM_SELECTION_DATA.
     * The callbacks run later and either fill locations or report a network problem and close the
     * drawer.
     */
    private void loadFormData(final String selection, final String filter) {

        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String baseUrl = new com.dranevia.utils.UrlProvider(activity).resolveUrl("OMM");
        String url = baseUrl + "/ommatrimony/apps/api/omm_get_form_listData.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body closes the drawer without swapping the progress bar back;
                        // the next call to this method sets both views again.
                        if (response == null || response.isEmpty()) {
                            showSnackbar(activity.getResources().getString(R.string.network_problem_en),
                                    Gravity.CENTER);
                            drawerLayout.closeDrawer(drawerContainer);
                            return;
                        }
                        try {
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            JSONObject object = new JSONObject(response);
                            String status = object.getString("status");

                            // Any status other than S leaves the list empty with the drawer still
                            // open.
                            if (status.equalsIgnoreCase("S")) {
                                JSONArray listData = object.getJSONArray("listData");
                                int count = listData.length();
                                // Clearing again makes the response replace the list instead of
                                // appending to whatever it holds when the response arrives.
                                locations.clear();
                                for (int i = 0; i < count; i++) {
                                    JSONObject entry = listData.getJSONObject(i);
                                    ListItem item = new ListItem();
                                    item.setName(entry.getString("name"));
                                    item.setId(entry.getString("id"));
                                    locations.add(item);
                                }
                                // Reapplies the current search text so the shown adapter is rebuilt
                                // from the loaded list.
                                searchEditText.setText(searchEditText.getText().toString());
                                // setText puts the cursor at the start, so it is moved back to the
                                // end for a user who is typing.
                                searchEditText.setSelection(searchEditText.getText().length());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showSnackbar(activity.getResources().getString(R.string.network_problem_en),
                                    Gravity.CENTER);
                            drawerLayout.closeDrawer(drawerContainer);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showSnackbar(activity.getResources().getString(R.string.network_problem_en),
                                Gravity.CENTER);
                        drawerLayout.closeDrawer(drawerContainer);
                    }
                }) {
            // Volley sends these as a form-encoded body. subFilter is the parent id: empty for
            // countries, the country id for states and the state id for cities. registeredPId is
            // empty when the preference is unset.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("registeredPId", preferences.getString("omm_registered_pid", ""));
                params.put("fType",         selection);
                params.put("subFilter",     filter);
                params.put("appDetails",    appDetails.getAppInfoJson());
                params.put("userDetails",   appDetails.getUserInfoJson());
                return params;
            }
        };

        // The tag lets openSearchDrawer cancel this request if another field is tapped before the
        // response arrives.
        VolleyManager.getInstance(activity).addRequestWithTag(request, "FORM_SELECTION_DATA");
    }

    /**
     * Does nothing before the view exists or when the drawer is already closed.
     */
    public void closeDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer)) {
            drawerLayout.closeDrawer(drawerContainer);
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
    }

    /**
     * Back first closes an open drawer and only otherwise finishes the host activity.
     */
    public void handleBack() {
        if (isDrawerOpen()) closeDrawer();
        else activity.finish();
    }

    /**
     * Anchors a short snackbar on the window's root view. The CLOSE action's empty listener still
     * dismisses the snackbar when tapped. Exceptions, such as requireActivity() throwing once the
     * fragment is detached, are caught so a late response does not crash.
     */
    public void showSnackbar(String msg, int gravity) {
        if (activity == null) return;
        try {
            Snackbar.make(requireActivity().getWindow().getDecorView().getRootView(), msg, Snackbar.LENGTH_SHORT)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity is stored before anything else so every later callback has a context; a host
     * that is not an EditFamilyHost is accepted with a null listener.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
        try {
            listener = (EditFamilyHost) activity;
        } catch (ClassCastException e) {

        }
    }

    /**
     * Clearing the search text reruns the filter over the previous list before a new one loads. A
     * state list needs the country id in the country field's tag, and a city list needs the state
     * id. For example, after picking a country with id 101, tapping state fetches with subFilter
     * 101, while tapping city shows the state message because the state tag is empty.
     */
    @Override
    public void onClick(View view) {
        hideKeyboard();
        searchEditText.setText("");
        // Only the exact string ONLINE counts as connected; any other value shows the no-internet
        // snackbar.
        if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
            int id = view.getId();
            if (id == R.id.omm_country_edittext) {
                selectionType = "COUNTRY";
                searchEditText.setHint("Search Country");
                openSearchDrawer(selectionType, "");
            } else if (id == R.id.omm_state_edittext) {
                selectionType = "STATE";
                searchEditText.setHint("Search State");
                String countryFilter = countryEditText.getTag() != null
                        ? countryEditText.getTag().toString() : "";
                if (countryFilter == null || countryFilter.isEmpty()) {
                    showError(activity.getResources().getString(R.string.omm_country_validation_message));
                } else {
                    openSearchDrawer(selectionType, countryFilter);
                }
            } else if (id == R.id.omm_city_edittext) {
                selectionType = "CITY";
                searchEditText.setHint("Search City");
                String stateFilter = stateEditText.getTag() != null
                        ? stateEditText.getTag().toString() : "";
                if (stateFilter == null || stateFilter.isEmpty()) {
                    showError(activity.getResources().getString(R.string.omm_state_validation_message));
                } else {
                    openSearchDrawer(selectionType, stateFilter);
                }
            }
        } else {
            showSnackbar(getString(R.string.NOINTERNET_EN), Gravity.CENTER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires arguments holding profile_cache_data. The lists are created before the search
        // watcher is added, because the watcher iterates them.
        rootView    = inflater.inflate(R.layout.omm_edit_location_edit, container, false);
        appDetails  = new com.dranevia.utils.UserInfoProvider(activity);
        String restoreData = getArguments().getString("profile_cache_data");

        locations         = new ArrayList<>();
        filteredLocations = new ArrayList<>();

        drawerLayout    = rootView.findViewById(R.id.drawer_layout);
        // Locked closed so the drawer cannot be swiped open; openSearchDrawer still opens it from
        // code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerContainer = rootView.findViewById(R.id.drawer_container);
        recyclerView    = rootView.findViewById(R.id.omm_navigation_recylerview);
        progressBar     = rootView.findViewById(R.id.drawer_progress);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        searchEditText = rootView.findViewById(R.id.omm_navigation_search);

        View saveBtn = rootView.findViewById(R.id.edit_save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save proceeds only when online and only when all three fields pass validation.
                if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
                    if (validateLocation()) {
                        listener.submitEdit(buildLocationJson());
                    }
                } else {
                    showSnackbar(getString(R.string.NOINTERNET_EN), Gravity.CENTER);
                }
            }
        });

        countryEditText = rootView.findViewById(R.id.omm_country_edittext);
        stateEditText   = rootView.findViewById(R.id.omm_state_edittext);
        cityEditText    = rootView.findViewById(R.id.omm_city_edittext);

        // All three fields share onClick, which tells them apart by view id.
        countryEditText.setOnClickListener(this);
        stateEditText.setOnClickListener(this);
        cityEditText.setOnClickListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // The length check uses the untrimmed query while the match uses the trimmed one.
                // For example, the query che keeps Chennai, because its 7 characters are at least
                // 3 and chennai contains che.
                int textLength = searchEditText.getText().length();
                filteredLocations.clear();

                for (int i = 0, total = locations.size(); i < total; i++) {
                    String name = locations.get(i).getName();
                    if (textLength <= name.length()) {
                        if (name.toLowerCase().trim().contains(
                                searchEditText.getText().toString().toLowerCase().trim())) {
                            filteredLocations.add(locations.get(i));
                        }
                    }
                }

                // A new adapter is made on every change, replacing the one set by
                // openSearchDrawer.
                adapter = new OmmNavDrawerAdapter(filteredLocations);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                adapter.NavigationOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(ListItem item) {
                        selectLocation(item);
                    }
                });
            }
        });

        TextView mandatoryText = rootView.findViewById(R.id.omm_location_mandatory_text);
        mandatoryText.setText(HtmlTextUtil.fromHtml("<SPAN>"
                + getResources().getString(R.string.omm_mandatory_name) + "</SPAN> Mandatory ", activity));

        // Runs after the three fields are found, because it writes to them.
        restoreLocation(restoreData);

        return rootView;
    }
}
