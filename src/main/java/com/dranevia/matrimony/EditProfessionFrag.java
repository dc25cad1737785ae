/*
 * Edits a profile's four profession fields: education, employed in, occupation and annual income.
 * Tapping a field opens a side drawer listing choices. Income choices are parsed from a
 * string-array resource; the other lists come from a POST request, and a search box filters
 * whichever list is loaded. Choosing an entry writes its name as the field's text and its id as
 * the field's tag. Save validates all four fields, builds one JSON string from texts and tags, and
 * passes it to the host activity through submitEdit. onAttach must run before onCreateView,
 * because onCreateView and the request code use the stored activity.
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
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.InputValidator;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfessionFrag extends Fragment implements View.OnClickListener {
    View rootView;
    private Activity activity;
    EditText educationEditText, employedInEditText, occupationEditText, annualIncomeEditText;
    UserInfoProvider sessionInfo;
    RecyclerView recyclerView;
    /**
     * Set by onClick before the drawer opens and read by onItemSelected to pick which field
     * receives the chosen entry; while it is still empty, a selection only closes the drawer.
     */
    String selectedType = "";
    /**
     * items holds the full list for the open drawer; filteredItems is the subset matching the
     * search text and is rebuilt on every search change.
     */
    ArrayList<ListItem> items, filteredItems;
    /**
     * Replaced each time the drawer opens and on every search change, so it always wraps either
     * items or filteredItems.
     */
    OmmNavDrawerAdapter adapter;
    ProgressBar progressBar;
    /**
     * Each entry is parsed as a JSON object with "name" and "id" when the income drawer opens.
     */
    String[] incomeOptions;
    DrawerLayout drawerLayout;
    RelativeLayout drawerContainer;
    /**
     * Set in onAttach only when the host activity implements EditFamilyHost; it receives the JSON
     * built on save.
     */
    EditFamilyHost listener;
    EditText searchEditText;

    /**
     * Checks all four fields without stopping at the first failure, so every missing field is
     * flagged at once. Returns true only when all four pass.
     */
    private boolean validateFields() {
        boolean valid = true;

        if (!InputValidator.validateRequiredView(educationEditText.getText().toString().trim(), educationEditText, activity.getString(R.string.omm_validation_education)))
        {
            // Hides the field's dropdown indicator while it is invalid; onItemSelected makes it
            // visible again once a value is picked.
            rootView.findViewById(R.id.omm_education_spinner).setVisibility(View.INVISIBLE);
            valid = false;
        } else {
            educationEditText.setError(null);
        }

        if (!InputValidator.validateRequiredView(employedInEditText.getText().toString().trim(), employedInEditText, activity.getString(R.string.omm_validation_employedin)))
        {
            rootView.findViewById(R.id.omm_employedin_spinner).setVisibility(View.INVISIBLE);
            valid = false;
        } else {
            employedInEditText.setError(null);
        }

        if (!InputValidator.validateRequiredView(occupationEditText.getText().toString().trim(), occupationEditText, activity.getString(R.string.omm_validation_occupation)))
        {
            rootView.findViewById(R.id.omm_occupation_spinner).setVisibility(View.INVISIBLE);
            valid = false;
        } else {
            occupationEditText.setError(null);
        }

        if (!InputValidator.validateRequiredView(annualIncomeEditText.getText().toString().trim(), annualIncomeEditText, activity.getString(R.string.omm_validation_annualincome)))
        {
            rootView.findViewById(R.id.omm_annual_income_spinner).setVisibility(View.INVISIBLE);
            valid = false;
        } else {
            annualIncomeEditText.setError(null);
        }

        return valid;
    }

    /**
     * Ids come from the field tags, which onItemSelected or populateFields set; an untagged field
     * sends an empty id. The result nests all eight values under "professionDetails", e.g.
     * {"professionDetails":{"education":"B.E","educationId":"12",...}}. On a JSONException the
     * method returns an empty string.
     */
    private String buildProfessionJson() {
        try {
            String eduId = (educationEditText.getTag() == null) ? "" : educationEditText.getTag().toString();
            String empId = (employedInEditText.getTag() == null) ? "" : employedInEditText.getTag().toString();
            String occId = (occupationEditText.getTag() == null) ? "" : occupationEditText.getTag().toString();
            String incId = (annualIncomeEditText.getTag() == null) ? "" : annualIncomeEditText.getTag().toString();

            JSONObject root = new JSONObject();
            JSONObject professionDetails = new JSONObject();
            professionDetails.put("education", educationEditText.getText().toString().trim());
            professionDetails.put("educationId", eduId);
            professionDetails.put("employedIn", employedInEditText.getText().toString().trim());
            professionDetails.put("employedInId", empId);
            professionDetails.put("occupation", occupationEditText.getText().toString().trim());
            professionDetails.put("occupationId", occId);
            professionDetails.put("annualIncome", annualIncomeEditText.getText().toString().trim());
            professionDetails.put("annualIncomeId", incId);
            root.put("professionDetails", professionDetails);
            return root.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shows the progress bar in place of the list until a response arrives. The request tag lets
     * showSelectionDrawer cancel a fetch that is still pending. On an empty body, a parse error or
     * a network error, it shows a snackbar and closes the drawer.
     */
    private void fetchFormData(final String fType, final String subKey) {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Read later inside getParams to send the registered profile id, with an empty string when
        // none is stored.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        final UrlProvider serverConfig = new UrlProvider(activity);
        String url = serverConfig.resolveUrl("OMM") + "/ommatrimony/apps/api/omm_get_form_listData.php";

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        recyclerView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Only status "S" (any case) replaces the list. Any other status shows the
                        // list unchanged, which is empty because showSelectionDrawer already
                        // cleared it.
                        if (status.equalsIgnoreCase("S")) {
                            JSONArray jList = jsonObject.getJSONArray("listData");
                            int count = jList.length();
                            // Clears again so only this response's entries remain, even if the
                            // list was refilled while the request was pending.
                            items.clear();
                            for (int i = 0; i < count; i++) {
                                JSONObject entry = jList.getJSONObject(i);
                                ListItem item = new ListItem();
                                item.setName(entry.getString("name"));
                                item.setId(entry.getString("id"));
                                items.add(item);
                            }
                            // Reapplies the current search text so the shown adapter is rebuilt
                            // from the loaded list.
                            searchEditText.setText(searchEditText.getText().toString());
                            searchEditText.setSelection(searchEditText.getText().length());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showSnackbar(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                        drawerLayout.closeDrawer(drawerContainer);
                    }
                } else {
                    showSnackbar(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                    drawerLayout.closeDrawer(drawerContainer);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showSnackbar(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                drawerLayout.closeDrawer(drawerContainer);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("registeredPId", sp.getString("omm_registered_pid", ""));
                params.put("fType", fType);
                params.put("subFilter", subKey);
                params.put("appDetails", sessionInfo.getAppInfoJson());
                params.put("userDetails", sessionInfo.getUserInfoJson());
                return params;
            }
        };
        // This tag must match the one cancelled in showSelectionDrawer.
        VolleyManager.getInstance(activity).addRequestWithTag(jsonObjReq, "FORM_SELECTION_DATA");
    }

    /**
     * Hides the soft keyboard using the window token of the currently focused view; if nothing has
     * focus, it does nothing.
     */
    private void hideKeyboard() {
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a flat JSON object with the four texts and four ids. getString throws on a missing
     * key, and the fields are set in order, so values before the missing key stay set and later
     * ones are skipped. If "occupationId" is missing, all texts are filled but the occupation and
     * income tags stay null, and buildProfessionJson then sends empty ids for them.
     */
    private void populateFields(String profileCacheDataStr) {
        try {
            JSONObject cachedDetails = new JSONObject(profileCacheDataStr);
            educationEditText.setText(cachedDetails.getString("education"));
            employedInEditText.setText(cachedDetails.getString("employedIn"));
            occupationEditText.setText(cachedDetails.getString("occupation"));
            annualIncomeEditText.setText(cachedDetails.getString("annualIncome"));
            educationEditText.setTag(cachedDetails.getString("educationId"));
            employedInEditText.setTag(cachedDetails.getString("employedInId"));
            occupationEditText.setTag(cachedDetails.getString("occupationId"));
            annualIncomeEditText.setTag(cachedDetails.getString("annualIncomeId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the drawer for one list type, filling items from the income resource or from a server
     * fetch.
     */
    private void showSelectionDrawer(String type, String subKey) {
        String[] vals = null;
        if (activity != null) {
            // Cancels any pending fetch so a late response for the previously opened type cannot
            // fill this list.
            VolleyManager.getInstance(activity).getRequestQueue().cancelAll("FORM_SELECTION_DATA");
        }
        // Income options come from a local resource; all other lists are fetched from the server
        if (type.equalsIgnoreCase("INCOME")) {
            vals = incomeOptions;
        }

        // Cleared before either path so entries from the previous type never show.
        items.clear();
        if (vals != null) {
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            for (String val : vals) {
                try {
                    // A malformed resource entry is skipped rather than aborting the whole list.
                    JSONObject entry = new JSONObject(val);
                    ListItem item = new ListItem();
                    item.setName(entry.getString("name"));
                    item.setId(entry.getString("id"));
                    items.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            fetchFormData(type, subKey);
        }

        // The adapter is created over items before a fetch fills it; the fetch then reapplies
        // the search filter, which shows the loaded entries.
        adapter = new OmmNavDrawerAdapter(items);
        recyclerView.setAdapter(adapter);
        // Clicks are routed to onItemSelected, which reads selectedType to decide which field to
        // fill.
        adapter.NavigationOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ListItem model) {
                onItemSelected(model);
            }
        });
        // The lock set in onCreateView only blocks swipe gestures; this call still opens the
        // drawer.
        drawerLayout.openDrawer(drawerContainer);
    }

    /**
     * Reads name and id back from the item's JSON form and writes them into the field chosen by
     * selectedType, also clearing its error and restoring its indicator. The drawer closes in
     * every case, including an empty type or a parse failure.
     */
    private void onItemSelected(ListItem listItem) {
        hideKeyboard();
        if (!selectedType.isEmpty()) {
            try {
                JSONObject object = new JSONObject(listItem.getJson().toString());
                String name = object.getString("name");
                String id = object.getString("id");

                switch (selectedType) {
                    case "EDUCATION":
                        educationEditText.setText(name);
                        educationEditText.setTag(id);
                        educationEditText.setError(null);
                        rootView.findViewById(R.id.omm_education_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "EMPLOYEDIN":
                        employedInEditText.setText(name);
                        employedInEditText.setTag(id);
                        employedInEditText.setError(null);
                        rootView.findViewById(R.id.omm_employedin_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "OCCUPATION":
                        occupationEditText.setText(name);
                        occupationEditText.setTag(id);
                        occupationEditText.setError(null);
                        rootView.findViewById(R.id.omm_occupation_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "INCOME":
                        annualIncomeEditText.setText(name);
                        annualIncomeEditText.setTag(id);
                        annualIncomeEditText.setError(null);
                        rootView.findViewById(R.id.omm_annual_income_spinner).setVisibility(View.VISIBLE);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        drawerLayout.closeDrawer(drawerContainer);
    }

    /**
     * Closes the drawer only when it exists and is open, so calling this with the drawer already
     * closed does nothing.
     */
    public void closeDrawerIfOpen() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer)) {
            drawerLayout.closeDrawer(drawerContainer);
        }
    }

    /**
     * Returns false before onCreateView has created the drawer layout.
     */
    public boolean isDrawerOpen() {
        if (drawerLayout != null) {
            return drawerLayout.isDrawerOpen(drawerContainer);
        }
        return false;
    }

    /**
     * The first back press closes an open drawer; only a back press with the drawer closed
     * finishes the activity.
     */
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawerIfOpen();
        } else {
            activity.finish();
        }
    }

    /**
     * Shows a short snackbar anchored to the activity's root view, with a CLOSE action whose click
     * only dismisses it. Nothing is shown when the fragment is not attached, and any exception is
     * only printed.
     */
    public void showSnackbar(String msg, int align) {
        try {
            if (activity != null) {
                try {
                    Snackbar snackbar = Snackbar
                            .make(requireActivity().getWindow().getDecorView().getRootView(), msg, Snackbar.LENGTH_SHORT)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            });
                    snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                    snackbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the activity before anything else so later callbacks can use it. If the activity does
     * not implement EditFamilyHost, the cast fails silently and listener stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
        try {
            listener = (EditFamilyHost) activity;
        } catch (ClassCastException ignored) {
        }
    }

    /**
     * Handles taps on the four form fields: the field's id picks the list type and search hint,
     * then the drawer opens. When offline, only a snackbar is shown.
     */
    @Override
    public void onClick(View view) {
        hideKeyboard();
        // Clearing the search triggers the filter on the old list; showSelectionDrawer then
        // replaces that adapter with one for the new type.
        searchEditText.setText("");

        if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
            switch (view.getId()) {
                case R.id.omm_education_form_edittext:
                    selectedType = "EDUCATION";
                    searchEditText.setHint("Search Education");
                    showSelectionDrawer(selectedType, "");
                    break;
                case R.id.omm_employedin_form_edittext:
                    selectedType = "EMPLOYEDIN";
                    searchEditText.setHint("Search Employed In");
                    showSelectionDrawer(selectedType, "");
                    break;
                case R.id.omm_occupation_form_edittext:
                    selectedType = "OCCUPATION";
                    searchEditText.setHint("Search Occupation");
                    showSelectionDrawer(selectedType, "");
                    break;
                case R.id.omm_annualincome_form_edittext:
                    selectedType = "INCOME";
                    searchEditText.setHint("Search Income");
                    showSelectionDrawer(selectedType, "");
                    break;
            }
        } else {
            showSnackbar(getString(R.string.NOINTERNET_EN), Gravity.CENTER);
        }
    }

    /**
     * Requires an arguments bundle holding "profile_cache_data". Views are looked up before
     * listeners are attached and before populateFields runs, since both use the fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.omm_edit_profession_frag, container, false);
        sessionInfo = new UserInfoProvider(activity);
        String profileCacheData = getArguments().getString("profile_cache_data");

        incomeOptions = getResources().getStringArray(R.array.omm_income);
        items = new ArrayList<>();
        filteredItems = new ArrayList<>();

        rootView.findViewById(R.id.omm_profile_complete).setVisibility(View.INVISIBLE);
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        // Users cannot swipe the drawer open; it opens only through showSelectionDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerContainer = rootView.findViewById(R.id.drawer_container);
        recyclerView = rootView.findViewById(R.id.omm_navigation_recylerview);
        progressBar = rootView.findViewById(R.id.drawer_progress);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        searchEditText = rootView.findViewById(R.id.omm_navigation_search);

        // Save works only when online and all fields are valid; the built JSON goes straight to
        // the host.
        rootView.findViewById(R.id.edit_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
                    if (validateFields()) {
                        listener.submitEdit(buildProfessionJson());
                    }
                } else {
                    showSnackbar(getString(R.string.NOINTERNET_EN), Gravity.CENTER);
                }
            }
        });

        educationEditText = rootView.findViewById(R.id.omm_education_form_edittext);
        employedInEditText = rootView.findViewById(R.id.omm_employedin_form_edittext);
        occupationEditText = rootView.findViewById(R.id.omm_occupation_form_edittext);
        annualIncomeEditText = rootView.findViewById(R.id.omm_annualincome_form_edittext);

        educationEditText.setOnClickListener(this);
        employedInEditText.setOnClickListener(this);
        occupationEditText.setOnClickListener(this);
        annualIncomeEditText.setOnClickListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps items whose trimmed, lower-cased name contains the trimmed, lower-cased
                // search text. Names shorter than the typed text are skipped before matching. For
                // example, typing "eng" against "B.E Engineering" and "MBA" keeps only the first.
                // An empty search keeps every item, since every name contains the empty string.
                int textLength = searchEditText.getText().length();
                filteredItems.clear();
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    if (textLength <= items.get(i).getName().length()) {
                        if (items.get(i).getName().toLowerCase().trim().contains(searchEditText.getText().toString().toLowerCase().trim())) {
                            filteredItems.add(items.get(i));
                        }
                    }
                }
                // A new adapter is built on every change, so the click listener has to be attached
                // again each time.
                adapter = new OmmNavDrawerAdapter(filteredItems);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.NavigationOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(ListItem model) {
                        onItemSelected(model);
                    }
                });
            }
        });

        TextView thirdTxt = rootView.findViewById(R.id.omm_third_mandatory_text);
        // The mandatory-field note is built as HTML, with the marker string wrapped in a SPAN
        // ahead of the word Mandatory.
        String mandatory = "<SPAN>" + getResources().getString(R.string.omm_mandatory_name) + "</SPAN> Mandatory ";
        thirdTxt.setText(HtmlTextUtil.fromHtml(mandatory, activity));

        // Runs last so the cached values fill views that already exist.
        populateFields(profileCacheData);
        return rootView;
    }
}
