/*
 * Runs a matrimony profile search form whose pick fields are filled from a side drawer list, then
 * hands the finished criteria to the host activity as a JSON string. Tapping a field sets
 * currentFilter and calls showOptions. Height, age and marital status come from local string
 * arrays, and the other fields come from a Volley POST in fetchFormData. Both paths fill
 * allOptions, which the drawer's search box filters into filteredOptions. Picking a row runs
 * onNavItemSelected, which writes the name into the field's text and the id into its tag.
 * buildSearchJson later reads both back.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each pick field keeps two values: the shown name as text and the chosen id as its view tag.
 * State, city, caste and sub-caste look up their options using the parent field's tag, and range
 * fields use the opposite end's tag as an array position.
 */
public class OmmProfileSearchFrag extends Fragment implements View.OnClickListener {
    /**
     * The host activity passed to onAttach. It supplies the Context for Volley, preferences,
     * toasts and the keyboard, and is the target of back navigation.
     */
    private Activity activity;
    DrawerLayout drawerLayout;
    RecyclerView navigationList;
    OmmNavDrawerAdapter navAdapter;
    ProgressBar progressBar;
    /**
     * Master list for the field currently being picked. It is filled from the local arrays or from
     * the server reply, and the adapter built in showOptions holds this same list, so it is
     * refilled in place.
     */
    ArrayList<ListItem> allOptions;
    /**
     * Subset of allOptions that matches the drawer search text. The TextWatcher rebuilds it and
     * binds a new adapter to it on every edit.
     */
    ArrayList<ListItem> filteredOptions;
    EditText matrimonyId;
    EditText fromAge;
    EditText toAge;
    EditText fromHeight;
    EditText toHeight;
    EditText maritalStatus;
    EditText religion;
    EditText motherTongue;
    EditText caste;
    EditText country;
    EditText state;
    EditText city;
    EditText subCaste;
    RelativeLayout drawerContainer;
    EditText navSearch;
    String[] heightOptions;
    String[] maritalStatusOptions;
    String[] ageOptions;
    UserInfoProvider userDetails;
    /**
     * Key of the field the drawer is serving, such as "CITY" or "FROM_AGE". onClick sets it and
     * onNavItemSelected reads it to decide which EditText receives the picked item; while it is
     * empty, a pick only closes the drawer.
     */
    String currentFilter = "";
    /**
     * Receiver of the search JSON when the search button passes validation.
     */
    SearchListener searchListener;

    /**
     * Stores the activity before calling super, then tries to cast it to SearchListener; if the
     * cast throws, searchListener stays as it was.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);

        try {
            searchListener = (SearchListener) activity;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.omm_search_layout, container, false);
        // The reset control clears both the text and the tag of all thirteen fields. Tags are set
        // to "" rather than null, and onClick and showOptions treat both as having no selection.
        TextView reseetBtn=rootView.findViewById(R.id.reset_btn);

        reseetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matrimonyId.setText("");
                fromAge.setText("");
                toAge.setText("");
                fromHeight.setText("");
                toHeight.setText("");
                maritalStatus.setText("");
                religion.setText("");
                motherTongue.setText("");
                caste.setText("");
                country.setText("");
                state.setText("");
                city.setText("");
                subCaste.setText("");

                // Clearing the tags matters as much as clearing the text: state, city, caste and
                // sub-caste lookups, and the age and height ranges, all read the tags.
                matrimonyId.setTag("");
                fromAge.setTag("");
                toAge.setTag("");
                fromHeight.setTag("");
                toHeight.setTag("");
                maritalStatus.setTag("");
                religion.setTag("");
                motherTongue.setTag("");
                caste.setTag("");
                country.setTag("");
                state.setTag("");
                city.setTag("");
                subCaste.setTag("");
            }
        });

        // Provides the app and user info JSON that fetchFormData sends with each list request.
        userDetails = new UserInfoProvider(activity);
        // These three arrays hold one JSON object string per entry with "name" and "id" keys.
        // showOptions parses them instead of asking the server.
        heightOptions = getResources().getStringArray(R.array.omm_height);
        maritalStatusOptions = getResources().getStringArray(R.array.omm_marital_status_search);
        ageOptions = getResources().getStringArray(R.array.omm_age_array);

        allOptions = new ArrayList<ListItem>();
        filteredOptions = new ArrayList<ListItem>();

        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        // Locked closed so the drawer opens only from code, in showOptions, and cannot be swiped
        // open without a filter chosen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerContainer = rootView.findViewById(R.id.drawer_container);
        navigationList = rootView.findViewById(R.id.omm_navigation_recylerview);
        progressBar = rootView.findViewById(R.id.drawer_progress);
        navigationList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        navigationList.setLayoutManager(layoutManager);

        navSearch = rootView.findViewById(R.id.omm_navigation_search);

        TextView sectionTitle = rootView.findViewById(R.id.section_title);
        sectionTitle.setText(R.string.omm_search_title);

        ImageView close = rootView.findViewById(R.id.close);
        close.setImageResource(R.drawable.back);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the activity rather than handled by the fragment itself.
                activity.onBackPressed();
            }
        });

        matrimonyId = rootView.findViewById(R.id.omm_id_edittext);
        fromAge = rootView.findViewById(R.id.omm_from_age);
        toAge = rootView.findViewById(R.id.omm_to_age);
        fromHeight = rootView.findViewById(R.id.omm_from_height);
        toHeight = rootView.findViewById(R.id.omm_to_height);
        maritalStatus = rootView.findViewById(R.id.omm_maritalstatus_edittext);
        religion = rootView.findViewById(R.id.omm_religious_edittext);
        motherTongue = rootView.findViewById(R.id.omm_mothertongue_edittext);
        caste = rootView.findViewById(R.id.omm_caste_edittext);
        country = rootView.findViewById(R.id.omm_country_edittext);
        state = rootView.findViewById(R.id.omm_state_edittext);
        city = rootView.findViewById(R.id.omm_city_edittext);
        subCaste = rootView.findViewById(R.id.omm_subcaste_edittext);

        // Only the pick fields route to this fragment's onClick; matrimonyId is left as a normal
        // typed field.
        fromAge.setOnClickListener(this);
        toAge.setOnClickListener(this);
        fromHeight.setOnClickListener(this);
        toHeight.setOnClickListener(this);
        maritalStatus.setOnClickListener(this);
        religion.setOnClickListener(this);
        motherTongue.setOnClickListener(this);
        caste.setOnClickListener(this);
        country.setOnClickListener(this);
        state.setOnClickListener(this);
        city.setOnClickListener(this);
        subCaste.setOnClickListener(this);

        rootView.findViewById(R.id.search_btn_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // With no matrimony id, the form must be non-empty and religion must be chosen.
                // With an id, the trimmed id must be longer than 8 characters: 9 characters
                // passes, 8 shows "Invalid matrimony id". A valid id already makes isSearchEmpty
                // false, so the inner check there always passes.
                if (matrimonyId.getText().toString().trim().isEmpty()) {
                    // validate rest of the fields
                    if (!isSearchEmpty()) {
                        if (!religion.getText().toString().trim().isEmpty()) {
                            searchListener.onSearch(buildSearchJson());
                        } else {
                            Toast.makeText(activity, "Please select religious details to search", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "Please enter any details to search", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (matrimonyId.getText().toString().trim().length() > 8) {
                        if (!isSearchEmpty()) {
                            searchListener.onSearch(buildSearchJson());
                        } else {
                            Toast.makeText(activity, "Please enter any details to search", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "Invalid matrimony id", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // Live filter for the drawer list, run on every change to navSearch. This includes the
        // programmatic setText calls in onClick and in the fetch reply.
        navSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A row is kept when its lowercased, trimmed name contains the lowercased, trimmed
                // search text. Names shorter than the untrimmed text length are skipped before
                // comparing. For example, with "tam" typed, a three-letter name "Tam" still passes
                // the length check and matches.
                int textlength = navSearch.getText().length();
                filteredOptions.clear();
                int len = allOptions.size();
                for (int i = 0; i < len; i++) {

                    if (textlength <= allOptions.get(i).getName().length()) {
                        if (allOptions.get(i).getName().toLowerCase().trim().contains(navSearch.getText().toString().toLowerCase()
                                .trim())) {
                            filteredOptions.add(allOptions.get(i));
                        }
                    }
                }

                // A fresh adapter and click listener are attached on each keystroke, so the list
                // always shows filteredOptions and picks still reach onNavItemSelected.
                navAdapter = new OmmNavDrawerAdapter(filteredOptions);
                navigationList.setAdapter(navAdapter);
                navAdapter.notifyDataSetChanged();


                navAdapter.NavigationOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(ListItem item) {
                        onNavItemSelected(item);
                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Handles taps on the twelve pick fields. It records which one is active, sets the drawer
     * search hint and opens the option list. Fields whose options depend on a parent choice open
     * only when that parent has a tag.
     */
    @Override
    public void onClick(View v) {

        String id = "";
        // Clearing the search box first fires the TextWatcher against the old allOptions.
        // showOptions then replaces the list, so the new field's options start unfiltered.
        navSearch.setText("");

        switch (v.getId()) {

            case R.id.omm_to_height:
                currentFilter = "TO_HEIGHT";
                navSearch.setHint("Search Height");
                showOptions(currentFilter, id);
                break;
            case R.id.omm_from_height:
                currentFilter = "FROM_HEIGHT";
                navSearch.setHint("Search Height");
                showOptions(currentFilter, id);
                break;
            case R.id.omm_to_age:
                currentFilter = "TO_AGE";
                navSearch.setHint("Search Age");
                showOptions(currentFilter, id);
                break;
            case R.id.omm_from_age:
                currentFilter = "FROM_AGE";
                navSearch.setHint("Search Age");
                showOptions(currentFilter, id);
                break;
            case R.id.omm_maritalstatus_edittext:
                currentFilter = "MSTATUS";
                navSearch.setHint("Search Martial Status");
                showOptions(currentFilter, id);
                break;
            case R.id.omm_mothertongue_edittext:
                currentFilter = "MLANGUAGE";
                navSearch.setHint("Search Language");
                showOptions(currentFilter, id);
                break;
            case R.id.omm_religious_edittext:
                currentFilter = "RELIGION";
                navSearch.setHint("Search Religion");
                showOptions(currentFilter, id);
                break;
            case R.id.omm_country_edittext:
                currentFilter = "COUNTRY";
                navSearch.setHint("Search Country");
                showOptions(currentFilter, id);
                break;
            case R.id.omm_state_edittext:
                currentFilter = "STATE";

                navSearch.setHint("Search State");
                // STATE needs the country id stored in the country tag. A missing or empty tag
                // shows a toast and leaves the drawer closed. CITY, CASTE and SUBCASTE below
                // follow the same rule with the state, religion and caste tags.
                if (country.getTag() != null) {
                    id = country.getTag().toString();
                }

                if (id != null && !id.isEmpty()) {
                    showOptions(currentFilter, id);
                } else {
                    showToast(activity.getResources().getString(R.string.omm_country_validation_message));
                }

                break;

            case R.id.omm_city_edittext:
                currentFilter = "CITY";
                navSearch.setHint("Search City");
                if (state.getTag() != null) {
                    id = state.getTag().toString();
                }

                if (id != null && !id.isEmpty()) {
                    showOptions(currentFilter, id);
                } else {
                    showToast(activity.getResources().getString(R.string.omm_state_validation_message));
                }
                break;

            case R.id.omm_caste_edittext:
                currentFilter = "CASTE";
                navSearch.setHint("Search Caste");
                if (religion.getTag() != null) {
                    id = religion.getTag().toString();
                }

                if (id != null && !id.isEmpty()) {
                    showOptions(currentFilter, id);
                } else {
                    showToast(activity.getResources().getString(R.string.omm_religion_validation_message));
                }
                break;

            case R.id.omm_subcaste_edittext:
                currentFilter = "SUBCASTE";
                navSearch.setHint("Search SubCaste");
                if (caste.getTag() != null) {
                    id = caste.getTag().toString();
                }

                if (id != null && !id.isEmpty()) {
                    showOptions(currentFilter, id);
                } else {
                    showToast(activity.getResources().getString(R.string.omm_validation_caste));
                }
                break;
            default:
                break;
        }

    }

    /**
     * Fills allOptions for a filter and opens the drawer. Range and marital filters are cut from
     * local arrays; any other filter gets items == null and falls through to a server fetch, with
     * the id passed as subFilter.
     */
    private void showOptions(String filter, String id) {


        String[] items = null;

        // FROM_HEIGHT limits choices to positions before the chosen "to" height. The to-height tag
        // is parsed as an int, decremented, and used as the exclusive end. For example, a tag of
        // "10" shows positions 0 to 8. With no tag, the end is length minus 1, so the last entry
        // is left out.
        if (filter.equalsIgnoreCase("FROM_HEIGHT")) {
            int index = heightOptions.length;
            String toHeightTag = "";
            if (toHeight.getTag() != null) {
                toHeightTag = toHeight.getTag().toString();
            }
            if (!toHeightTag.isEmpty()) {
                index = Integer.parseInt(toHeightTag);
            }
            items = heightOptions;
            // copyOfRange throws if the computed end is below 0 or past the array length. That
            // depends on the tag values stored from the array's own "id" fields.
            items = Arrays.copyOfRange(items, 0, --index);

        } else if (filter.equalsIgnoreCase("TO_HEIGHT")) {
            // TO_HEIGHT starts at the chosen "from" height's tag used as an inclusive start
            // position. A tag of "5" shows positions 5 to the end. With no tag, the start is 1, so
            // position 0 is left out.
            int index = 1;
            String fromHeightTag = "";
            if (fromHeight.getTag() != null) {
                fromHeightTag = fromHeight.getTag().toString();
            }
            if (!fromHeightTag.isEmpty()) {
                index = Integer.parseInt(fromHeightTag);
            }
            items = heightOptions;
            items = Arrays.copyOfRange(items, index, heightOptions.length);

        } else if (filter.equalsIgnoreCase("MSTATUS")) {

            items = maritalStatusOptions;
        } else if (filter.equalsIgnoreCase("FROM_AGE")) {
            // The age limits mirror the height limits: FROM_AGE ends one before the "to" tag's
            // position, and TO_AGE starts at the "from" tag's position.
            int index = ageOptions.length;
            String toAgeTag = "";
            if (toAge.getTag() != null) {
                toAgeTag = toAge.getTag().toString();
            }
            if (!toAgeTag.isEmpty()) {
                index = Integer.parseInt(toAgeTag);
            }

            items = ageOptions;
            items = Arrays.copyOfRange(items, 0, --index);
        } else if (filter.equalsIgnoreCase("TO_AGE")) {
            int index = 1;
            String fromAgeTag = "";
            if (fromAge.getTag() != null) {
                fromAgeTag = fromAge.getTag().toString();
            }
            if (!fromAgeTag.isEmpty()) {
                index = Integer.parseInt(fromAgeTag);
            }
            items = ageOptions;
            items = Arrays.copyOfRange(items, index, ageOptions.length);
        }

        // Cleared before either path, so a fetch starts with an empty list until its reply refills
        // it.
        allOptions.clear();
        if (items != null) {
            // Cancelling any pending server list request keeps a late reply from overwriting these
            // local options in allOptions.
            VolleyManager.getInstance(activity).getRequestQueue().cancelAll("FORM_SELECTION_DATA");
            navigationList.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            for (String item : items) {
                try {

                    // Entries that fail to parse or lack "name" or "id" are logged and skipped, so
                    // the list can be shorter than the array.
                    JSONObject itemObj = new JSONObject(item);

                    ListItem listItem = new ListItem();
                    listItem.setName(itemObj.getString("name"));
                    listItem.setId(itemObj.getString("id"));
                    allOptions.add(listItem);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

        } else {

            // The drawer opens now with an empty list behind the progress bar, and the reply fills
            // allOptions later.
            fetchFormData(filter, id);
        }

        // The adapter wraps allOptions itself. The fetch reply refills that list and then triggers
        // the TextWatcher, which swaps in a filtered adapter.
        navAdapter = new OmmNavDrawerAdapter(allOptions);
        navigationList.setAdapter(navAdapter);

        navAdapter.NavigationOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ListItem item) {
                onNavItemSelected(item);
            }
        });
        // The drawer opens for both local and fetched lists.
        drawerLayout.openDrawer(drawerContainer);
    }

    /**
     * POSTs fType and subFilter to the form list endpoint and loads the returned "listData" array
     * into allOptions. Requests carry the "FORM_SELECTION_DATA" tag, so starting a new fetch, or
     * showing a local list, cancels the one in flight.
     */
    public void fetchFormData(String fType, String subFilter) {
        if (activity != null) {

            // Cancelled before sending, so switching quickly between fields leaves only the latest
            // request able to reply.
            VolleyManager.getInstance(activity).getRequestQueue()
                    .cancelAll("FORM_SELECTION_DATA");
        }

        // The list stays hidden behind the progress bar until a reply or an error arrives.
        navigationList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        final String pfType = fType;
        final String psubFilter = subFilter;

        // Read inside getParams, which Volley calls when it builds the request body, not at this
        // point.
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);

        // The base address comes from UrlProvider under the "OMM" key; only the path is fixed
        // here.
        String url = new UrlProvider(activity).resolveUrl("OMM") + "/ommatrimony/apps/api/omm_get_form_listData.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // An empty or null body counts as a network problem, restores the list and
                        // shows the snackbar. A body that is not valid JSON goes to the catch with
                        // the same message.
                        if (response != null && !response.isEmpty()) {
                            try {
                                navigationList.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                JSONObject resObj = new JSONObject(response);
                                // Only status "S" loads items. Any other status restores the list
                                // without a message, and allOptions stays as showOptions left it,
                                // which is empty.
                                if (resObj.getString("status").equalsIgnoreCase("S")) {
                                    JSONArray listData = resObj.getJSONArray("listData");
                                    int loop = listData.length();
                                    // allOptions is refilled in place rather than replaced, and
                                    // the search text is applied again so the shown list matches
                                    // it. Only a status of "S" replaces the contents.
                                    allOptions.clear();
                                    JSONObject listItemObj = null;
                                    for (int i = 0; i < loop; i++) {

                                        listItemObj = listData.getJSONObject(i);

                                        ListItem listItem = new ListItem();
                                        listItem.setName(listItemObj.getString("name"));
                                        listItem.setId(listItemObj.getString("id"));
                                        allOptions.add(listItem);
                                    }
                                    // Setting the search text to itself fires the TextWatcher.
                                    // That filters the fresh allOptions by whatever the user typed
                                    // while waiting and binds the result.
                                    navSearch.setText(navSearch.getText().toString());
                                    // setText puts the cursor at the start, so it is moved back to
                                    // the end for further typing.
                                    navSearch.setSelection(navSearch.getText().length());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showSnackbar(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                            }
                        } else {
                            navigationList.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            showSnackbar(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a Volley error the list is shown again, holding whatever allOptions has,
                // which after showOptions is empty.
                navigationList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                showSnackbar(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The registered profile id comes from default shared preferences and is sent as
                // "" when none is stored.
                params.put("registeredPId", prefs.getString("omm_registered_pid", ""));
                params.put("fType", pfType);
                params.put("subFilter", psubFilter);
                params.put("appDetails", userDetails.getAppInfoJson());
                params.put("userDetails", userDetails.getUserInfoJson());

                // Sent on every list request from this screen.
                params.put("isFromSearch", "Y");

                return params;
            }
        };
        VolleyManager.getInstance(activity).addRequestWithTag(request,"FORM_SELECTION_DATA");
    }

    /**
     * True only when all eleven listed fields have empty untrimmed text. Caste and sub-caste are
     * not among them, and a field holding only spaces counts as filled.
     */
    public boolean isSearchEmpty() {

        if ((matrimonyId.getText().toString().isEmpty()) &&
                (fromAge.getText().toString().isEmpty()) &&
                (toAge.getText().toString().isEmpty()) &&
                (fromHeight.getText().toString().isEmpty()) &&
                (toHeight.getText().toString().isEmpty()) &&
                (maritalStatus.getText().toString().isEmpty()) &&
                (religion.getText().toString().isEmpty()) &&
                (motherTongue.getText().toString().isEmpty()) &&
                (country.getText().toString().isEmpty()) &&
                (state.getText().toString().isEmpty()) &&
                (city.getText().toString().isEmpty())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies a picked drawer row to the field named by currentFilter: text gets the name and the
     * tag gets the id. Then it closes the drawer.
     */
    public void onNavItemSelected(ListItem item) {
        hideKeyboard();
        if (!currentFilter.isEmpty()) {
            try {
                // The item's JSON form is parsed for "name" and "id". If either key is missing,
                // the exception is logged and no field changes, but the drawer still closes.
                JSONObject itemObj = new JSONObject(item.getJson().toString());
                String name = itemObj.getString("name");
                String tag = itemObj.getString("id");
                switch (currentFilter) {
                    case "TO_HEIGHT":
                        toHeight.setText(name);
                        toHeight.setTag(tag);
                        break;
                    case "FROM_HEIGHT":
                        fromHeight.setText(name);
                        fromHeight.setTag(tag);
                        break;
                    case "TO_AGE":
                        toAge.setText(name);
                        toAge.setTag(tag);
                        break;
                    case "FROM_AGE":
                        fromAge.setText(name);
                        fromAge.setTag(tag);
                        break;
                    case "MSTATUS":
                        maritalStatus.setText(name);
                        maritalStatus.setTag(tag);
                        break;
                    case "MLANGUAGE":
                        motherTongue.setText(name);
                        motherTongue.setTag(tag);
                        break;
                    // A new country clears state and city, both text and tag. That keeps a city
                    // from staying attached to a different country, and onClick then asks for a
                    // state before a city.
                    case "COUNTRY":
                        country.setText(name);
                        country.setTag(tag);
                        state.setText("");
                        city.setText("");
                        state.setTag(null);
                        city.setTag(null);
                        break;
                    case "STATE":
                        state.setText(name);
                        state.setTag(tag);
                        break;
                    case "CITY":
                        city.setText(name);
                        city.setTag(tag);
                        break;
                    // A new religion clears caste and sub-caste, and a new caste clears sub-caste.
                    // That keeps the religion to caste to sub-caste chain consistent.
                    case "RELIGION":
                        religion.setText(name);
                        religion.setTag(tag);
                        caste.setText("");
                        subCaste.setText("");
                        caste.setTag(null);
                        subCaste.setTag(null);
                        break;
                    case "CASTE":
                        caste.setText(name);
                        caste.setTag(tag);
                        subCaste.setText("");
                        subCaste.setTag(null);
                        break;
                    case "SUBCASTE":
                        subCaste.setText(name);
                        subCaste.setTag(tag);
                        break;
                    default:
                        break;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

        }
        // Runs even when currentFilter is empty or parsing failed, so a tap always closes the
        // drawer.
        drawerLayout.closeDrawer(drawerContainer);
    }

    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * Serializes all thirteen fields into one JSON string for SearchListener.onSearch. Each pick
     * field gives its display text under one key and its tag under a matching "_id" key;
     * matrimonyId gives text only.
     */
    public String buildSearchJson() {

        try {
            JSONObject searchObj = new JSONObject();

            String pMatrimonyId = matrimonyId.getText().toString();
            String pFromAge = fromAge.getText().toString();
            String pToAge = toAge.getText().toString();
            String pFromHeight = fromHeight.getText().toString();
            String pToHeight = toHeight.getText().toString();
            String pMaritalStatus = maritalStatus.getText().toString();
            String pReligion = religion.getText().toString();
            String pMotherTongue = motherTongue.getText().toString();
            String pCaste = caste.getText().toString();
            String pCountry = country.getText().toString();
            String pState = state.getText().toString();
            String pCity = city.getText().toString();
            String pSubCaste = subCaste.getText().toString();

            // Names are taken untrimmed from the EditTexts, so the values match what the user
            // sees.
            searchObj.put("omm_id", pMatrimonyId);
            searchObj.put("from_age", pFromAge);
            searchObj.put("to_age", pToAge);
            searchObj.put("from_height", pFromHeight);
            searchObj.put("to_height", pToHeight);
            searchObj.put("mStatus", pMaritalStatus);
            searchObj.put("religion", pReligion);
            searchObj.put("mlanguage", pMotherTongue);
            searchObj.put("caste", pCaste);
            searchObj.put("country", pCountry);
            searchObj.put("state", pState);
            searchObj.put("city", pCity);
            searchObj.put("subCaste",pSubCaste);

            // An id is read from the tag only when the field has text. Empty text sends "" without
            // touching the tag. Text with a null tag throws, and the catch then makes the method
            // return "".
            if(pSubCaste.isEmpty()){
                searchObj.put("subCasteId","");
            }else{
                searchObj.put("subCasteId",subCaste.getTag().toString());
            }

            if (pFromAge.isEmpty()) {
                searchObj.put("from_age_id", "");
            } else {
                searchObj.put("from_age_id", fromAge.getTag().toString());
            }

            if (pToAge.isEmpty()) {
                searchObj.put("to_age_id", "");
            } else {
                searchObj.put("to_age_id", toAge.getTag().toString());
            }

            if (pFromHeight.isEmpty()) {
                searchObj.put("from_height_id", "");
            } else {
                searchObj.put("from_height_id", fromHeight.getTag().toString());
            }

            if (pToHeight.isEmpty()) {
                searchObj.put("to_height_id", "");
            } else {
                searchObj.put("to_height_id", toHeight.getTag().toString());
            }
            if (pMaritalStatus.isEmpty()) {
                searchObj.put("mStatus_id", "");
            } else {
                searchObj.put("mStatus_id", maritalStatus.getTag().toString());
            }

            if (pReligion.isEmpty()) {
                searchObj.put("religion_id", "");
            } else {
                searchObj.put("religion_id", religion.getTag().toString());
            }

            if (pMotherTongue.isEmpty()) {
                searchObj.put("mlanguage_id", "");
            } else {
                searchObj.put("mlanguage_id", motherTongue.getTag().toString());
            }

            if (pCaste.isEmpty()) {
                searchObj.put("caste_id", "");
            } else {
                searchObj.put("caste_id", caste.getTag().toString());
            }

            if (pCountry.isEmpty()) {
                searchObj.put("country_id", "");
            } else {
                searchObj.put("country_id", country.getTag().toString());
            }
            if (pState.isEmpty()) {
                searchObj.put("state_id", "");
            } else {
                searchObj.put("state_id", state.getTag().toString());
            }

            if (pCity.isEmpty()) {
                searchObj.put("city_id", "");
            } else {
                searchObj.put("city_id", city.getTag().toString());
            }

            // On success the whole object is returned as a compact JSON string.
            return searchObj.toString();
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        // Reached only after an exception, so callers get an empty string instead of JSON.
        return "";
    }

    /**
     * Closes the drawer only if it is open. Before the layout is inflated, drawerLayout is null
     * and nothing happens.
     */
    public void closeDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer)) {
            drawerLayout.closeDrawer(drawerContainer);
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token. Exceptions are logged rather
     * than thrown, so callers can run it at any time.
     */
    public void hideKeyboard() {

        try {

            // Hide the keyboard only when some view has focus
            View view = activity.getCurrentFocus();

            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the option drawer is showing, and returns false before onCreateView has set
     * drawerLayout.
     */
    public boolean isDrawerOpen() {
        if (drawerLayout != null) {
            return drawerLayout.isDrawerOpen(drawerContainer);
        }
        return false;
    }

    /**
     * Shows a short snackbar on the activity's root view with a red CLOSE action. Tapping the
     * action dismisses the snackbar even though its handler is empty.
     */
    public void showSnackbar(String message, int gravity) {
        try {
            if (activity != null) {
                try {
                    // requireActivity throws if the fragment is detached, and the inner catch logs
                    // that instead of crashing the reply callback.
                    Snackbar snackbar = Snackbar.make(requireActivity().getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_SHORT)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {


                                }
                            })
                            .setActionTextColor(getResources().getColor(android.R.color.holo_red_light));

                    snackbar.show();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
