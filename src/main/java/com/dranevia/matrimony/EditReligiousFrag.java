/*
 * Lets a user edit religious profile details (religion, caste, sub caste, gothra, star, rasi and
 * an other-community flag) and passes the result to the host activity as JSON. Each text field
 * opens a side drawer that lists choices. Star and rasi choices come from a bundled asset and a
 * string array, the rest are posted for to the server with Volley, and a search box filters
 * whichever list is loaded. A selection is stored as the field's text (name) and tag (id), and
 * picking a parent clears its dependants: religion clears caste and sub caste, caste clears sub
 * caste, and rasi clears star. onAttach must run before onCreateView, which prefills the form from
 * the cached profile argument; the save button validates and then calls the host's submitEdit.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.dranevia.utils.OpenAssetFile;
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

/**
 * Fragment that is also the click listener for all six selection fields, so every tap on them goes
 * through onClick.
 */
public class EditReligiousFrag extends Fragment implements View.OnClickListener {

    OmmNavDrawerAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Each entry is a JSON string with name and id keys, parsed when the rasi drawer opens; an
     * entry that fails to parse is skipped.
     */
    String[] rasiNames;
    CheckBox otherCommunityCheckBox;
    ProgressBar progressBar;
    /**
     * items holds the full list for the open drawer; filteredItems is rebuilt from it on every
     * search text change and is what the adapter shows after any typing.
     */
    ArrayList<ListItem> items, filteredItems;
    RelativeLayout drawerContainer;
    EditText searchEditText;
    UserInfoProvider deviceInfo;
    View rootView;
    EditText religionField;
    EditText casteField;
    EditText subCasteField;
    EditText gothraField;
    EditText starField;
    EditText rasiField;
    /**
     * Host that receives the built JSON. It is set in onAttach and stays null when the activity
     * does not implement EditFamilyHost, and the save button calls it without a check.
     */
    EditFamilyHost listener;
    DrawerLayout drawerLayout;
    /**
     * Which field the drawer is selecting for. applySelection switches on it, so it must be set
     * before openFilterDrawer and its values must match the switch cases exactly.
     */
    String filterType = "";
    /**
     * The three edited flags start empty and become Y after the first tap on religion, caste or
     * sub caste. Only then does a tap open the drawer, so each first tap shows the verification
     * notice instead. They live on the instance, so a new fragment starts over.
     */
    String subCasteEdited = "";
    String casteEdited = "";
    String religionEdited = "";
    private Activity activity;
    private JSONObject starJson; // star data from json
    /**
     * Kept so the positive button's listener can dismiss the dialog it belongs to.
     */
    private AlertDialog dialog;

    private void showValidationMessage(String message) {
        showSnackbar(message, Gravity.CENTER);
    }

    /**
     * Checks every required field without stopping at the first failure, so all missing fields get
     * an error at once. A false result from validateRequiredView hides that field's spinner icon,
     * and applySelection shows it again on a new pick.
     */
    private boolean validateForm() {
        boolean result = true;
        if (!InputValidator.validateRequiredView(religionField.getText().toString().trim(), religionField, activity.getString(R.string.omm_validation_religion))) {
            rootView.findViewById(R.id.omm_religion_spinner).setVisibility(View.INVISIBLE);
            result = false;
        } else {
            religionField.setError(null);
        }
        if (!InputValidator.validateRequiredView(casteField.getText().toString().trim(), casteField, activity.getString(R.string.omm_validation_caste))) {
            rootView.findViewById(R.id.omm_caste_spinner).setVisibility(View.INVISIBLE);
            result = false;
        } else {
            casteField.setError(null);
        }
        if (!InputValidator.validateRequiredView(subCasteField.getText().toString().trim(), subCasteField, activity.getString(R.string.omm_validation_subcaste))) {
            rootView.findViewById(R.id.omm_subcaste_spinner).setVisibility(View.INVISIBLE);
            result = false;
        } else {
            subCasteField.setError(null);
        }
        if (!InputValidator.validateRequiredView(gothraField.getText().toString().trim(), gothraField, activity.getString(R.string.omm_validation_gothra))) {
            rootView.findViewById(R.id.omm_gothra_spinner).setVisibility(View.INVISIBLE);
            result = false;
        } else {
            gothraField.setError(null);
        }
        if (!InputValidator.validateRequiredView(rasiField.getText().toString().trim(), rasiField, activity.getString(R.string.omm_validation_rasi))) {
            rootView.findViewById(R.id.omm_rasi_spinner).setVisibility(View.INVISIBLE);
            result = false;
        } else {
            rasiField.setError(null);
        }

        // Star is required only once a rasi is chosen and the rasi id is not 13. getTag is called
        // here without a null check, so the rasi text and tag are expected to be set together, as
        // fillForm and applySelection do.
        if (!rasiField.getText().toString().trim().isEmpty()) {
            if (!rasiField.getTag().toString().trim().equalsIgnoreCase("13")) {
                if (!InputValidator.validateRequiredView(starField.getText().toString().trim(), starField, activity.getString(R.string.omm_validation_star))) {
                    rootView.findViewById(R.id.omm_star_spinner).setVisibility(View.INVISIBLE);
                    result = false;
                } else {
                    starField.setError(null);
                }

            }

        }
        return result;
    }

    /**
     * Wraps the fields in an object under religiousDetails, pairing each display name with its id
     * from the view tag; an unset tag becomes an empty string. For example, a ticked checkbox
     * yields other_community_interest Y. On a JSONException it returns an empty string, and the
     * save button still passes that to submitEdit.
     */
    private String buildFormJson() {
        try {
            String casteId = casteField.getTag() == null ? "" : casteField.getTag().toString();
            String subCasteId = subCasteField.getTag() == null ? "" : subCasteField.getTag().toString();
            String gothraId = gothraField.getTag() == null ? "" : gothraField.getTag().toString();
            String starId = starField.getTag() == null ? "" : starField.getTag().toString();
            String rasiId = rasiField.getTag() == null ? "" : rasiField.getTag().toString();
            String religionId = religionField.getTag() == null ? "" : religionField.getTag().toString();
            String otherCI = otherCommunityCheckBox.isChecked() ? "Y" : "N";

            JSONObject mainObject = new JSONObject();
            JSONObject formObject = new JSONObject();
            formObject.put("caste", casteField.getText().toString().trim());
            formObject.put("casteId", casteId);
            formObject.put("subCaste", subCasteField.getText().toString().trim());
            formObject.put("subCasteId", subCasteId);
            formObject.put("gothra", gothraField.getText().toString().trim());
            formObject.put("gothraId", gothraId);
            formObject.put("religion", religionField.getText().toString().trim());
            formObject.put("religionId", religionId);
            formObject.put("star", starField.getText().toString().trim());
            formObject.put("starId", starId);
            formObject.put("rasi", rasiField.getText().toString().trim());
            formObject.put("rasiId", rasiId);
            formObject.put("other_community_interest", otherCI);
            mainObject.put("religiousDetails", formObject);
            return mainObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Posts the field type and its parent filter to the list endpoint and fills items from
     * listData. The request carries the tag FORM_SELECTION_DATA so openFilterDrawer can cancel one
     * still pending before it starts another, which keeps a late response for an earlier field out
     * of the current list.
     */
    private void fetchFormData(final String field, final String other) {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        final UrlProvider config = new UrlProvider(activity);
        final String BASE = config.resolveUrl("OMM");
        String url = BASE + "/ommatrimony/apps/api/omm_get_form_listData.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty or null body counts as a network problem: the snackbar is shown
                        // and the drawer is closed.
                        if (response != null && !response.isEmpty()) {
                            try {

                                recyclerView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                JSONObject object = new JSONObject(response);
                                // Any status other than S leaves items as openFilterDrawer cleared
                                // them, so the drawer stays open with an empty list.
                                if (object.getString("status").equalsIgnoreCase("S")) {

                                    JSONArray array = object.getJSONArray("listData");
                                    int size = array.length();
                                    // items is refilled in place, and the search text is applied
                                    // again so the open drawer shows the loaded list.
                                    items.clear();
                                    for (int i = 0; i < size; i++) {
                                        JSONObject jObj = array.getJSONObject(i);

                                        ListItem item = new ListItem();
                                        item.setName(jObj.getString("name"));
                                        item.setId(jObj.getString("id"));

                                        items.add(item);
                                    }

                                    // Setting the same text fires afterTextChanged, which rebuilds
                                    // filteredItems and sets a fresh adapter. The selection call
                                    // then puts the cursor back at the end.
                                    searchEditText.setText(searchEditText.getText().toString());
                                    searchEditText.setSelection(searchEditText.getText().length());

                                }
                            } catch (JSONException e) {
                                // A malformed body is handled the same way as a failed request.
                                e.printStackTrace();
                                showSnackbar(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                                drawerLayout.closeDrawer(drawerContainer);
                            }
                        } else {
                            showSnackbar(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                            drawerLayout.closeDrawer(drawerContainer);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, a timeout included, closes the drawer and shows the network
                // message.
                showSnackbar(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                drawerLayout.closeDrawer(drawerContainer);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The registered profile id comes from default shared preferences, and an empty
                // string is sent when it is absent.
                params.put("registeredPId", preferences.getString("omm_registered_pid", ""));
                params.put("fType", field);
                params.put("subFilter", other);
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());

                return params;
            }
        };
        VolleyManager.getInstance(activity).addRequestWithTag(request, "FORM_SELECTION_DATA");
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view nothing happens,
     * and any exception is only printed.
     */
    private void hideKeyboard() {
        try {
            View view = activity.getCurrentFocus();
            if (view != null)
                ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefills the form from the cached profile JSON, setting each field's name first and then its
     * id tag. getString throws if a key is missing, and the catch then leaves every later field as
     * it was.
     */
    private void fillForm(String cacheData) {
        try {
            JSONObject jObj = new JSONObject(cacheData);

            religionField.setText(jObj.getString("religion"));
            casteField.setText(jObj.getString("caste"));
            subCasteField.setText(jObj.getString("subCaste"));
            gothraField.setText(jObj.getString("gothra"));
            starField.setText(jObj.getString("star"));
            rasiField.setText(jObj.getString("rasi"));

            religionField.setTag(jObj.getString("religionId"));
            casteField.setTag(jObj.getString("casteId"));
            subCasteField.setTag(jObj.getString("subCasteId"));
            gothraField.setTag(jObj.getString("gothraId"));
            starField.setTag(jObj.getString("starId"));
            rasiField.setTag(jObj.getString("rasiId"));

            otherCommunityCheckBox.setChecked(jObj.getString("other_community_interest").equalsIgnoreCase("Y") ? true : false);
            // With no rasi the star is cleared. The check below still runs, so the final enabled
            // state of the star container is decided by rasiId alone.
            if (jObj.optString("rasi").isEmpty()) {
                starField.setText("");
                starField.setTag("");
                rootView.findViewById(R.id.omm_star_container).setEnabled(false);
            }

            // Rasi id 13 clears the star and disables its container, the same as applySelection
            // does when that rasi is picked.
            if (!jObj.optString("rasiId").equalsIgnoreCase("13"))
                rootView.findViewById(R.id.omm_star_container).setEnabled(true);
            else {
                starField.setText("");
                starField.setTag("");
                rootView.findViewById(R.id.omm_star_container).setEnabled(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * STAR and RASI lists come from local data. Every other type is fetched from the server. The
     * adapter is created right after fetchFormData returns, before the async response arrives; the
     * response refills items and reapplies the search filter.
     */
    private void openFilterDrawer(String field, String other) {
        // activity is null before onAttach, and the cancel is skipped then.
        if (activity != null) {
            VolleyManager.getInstance(activity).getRequestQueue().cancelAll("FORM_SELECTION_DATA");
        }
        String[] data = null;
        if (field.equalsIgnoreCase("STAR")) {
            // other is the rasi id as a numeric string, and parseInt throws on anything else. The
            // asset keys are one less than the rasi id: rasi id 5 gives item 4 and reads key 4.
            // Rasi 13, or a missing key, leaves data null, which sends STAR to the server fetch
            // below.
            int item = Integer.parseInt(other);
            item = item - 1;
            if (item + 1 != 13) {
                try {
                    data = toStringArray(starJson.getJSONArray(String.valueOf(item)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (field.equalsIgnoreCase("RASI"))
            data = rasiNames;

        // Cleared before either path so the drawer never shows the previous field's list.
        items.clear();
        if (data != null) {
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            for (String aData : data) {
                try {
                    JSONObject object = new JSONObject(aData);
                    ListItem item = new ListItem();
                    item.setName(object.getString("name"));
                    item.setId(object.getString("id"));
                    items.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else
            fetchFormData(field, other);
        // The adapter is built on items itself, so a server response that fills items later shows
        // up once the search text is reapplied.
        adapter = new OmmNavDrawerAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.NavigationOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ListItem item) {
                applySelection(item);
            }
        });
        drawerLayout.openDrawer(drawerContainer);
    }


    /**
     * Converts a JSON array to strings with optString, so an object element becomes its JSON text,
     * which openFilterDrawer then parses back. A null array returns null and an empty one returns
     * an empty array.
     */
    public static String[] toStringArray(JSONArray array) {
        if (array == null)
            return null;

        String[] arr = new String[array.length()];

        for (int i = 0; i < arr.length; i++)
            arr[i] = array.optString(i);

        return arr;
    }

    /**
     * Writes the picked item's name into the current field's text and its id into the tag, clears
     * the field's error and shows its spinner icon again. The item's JSON must hold name and id,
     * or the update is skipped. The drawer is closed in every case, even when filterType is empty.
     */
    private void applySelection(ListItem item) {
        hideKeyboard();
        if (!filterType.isEmpty()) {
            try {
                JSONObject object = new JSONObject(item.getJson().toString());
                String itemName = object.getString("name");
                String itemId = object.getString("id");
                switch (filterType) {
                    case "RELIGION":
                        religionField.setText(itemName);
                        religionField.setTag(itemId);
                        religionField.setError(null);
                        rootView.findViewById(R.id.omm_religion_spinner).setVisibility(View.VISIBLE);

                        // Caste and sub caste lists depend on the religion id, so both are cleared
                        // to force a new pick.
                        casteField.setText("");
                        casteField.setTag("");
                        subCasteField.setText("");
                        subCasteField.setTag("");
                        break;
                    case "CASTE":
                        casteField.setText(itemName);
                        casteField.setTag(itemId);
                        casteField.setError(null);
                        rootView.findViewById(R.id.omm_caste_spinner).setVisibility(View.VISIBLE);

                        // Sub caste lists are fetched by caste id, so an old sub caste no longer
                        // applies.
                        subCasteField.setText("");
                        subCasteField.setTag("");
                        break;
                    case "SUBCASTE":
                        subCasteField.setText(itemName);
                        subCasteField.setTag(itemId);
                        subCasteField.setError(null);
                        rootView.findViewById(R.id.omm_subcaste_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "GOTHRAM":
                        gothraField.setText(itemName);
                        gothraField.setTag(itemId);
                        gothraField.setError(null);
                        rootView.findViewById(R.id.omm_gothra_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "STAR":

                        starField.setText(itemName);
                        starField.setTag(itemId);
                        starField.setError(null);
                        rootView.findViewById(R.id.omm_star_spinner).setVisibility(View.VISIBLE);
                        break;
                    case "RASI":

                        rasiField.setText(itemName);
                        rasiField.setTag(itemId);
                        rasiField.setError(null);
                        rootView.findViewById(R.id.omm_rasi_spinner).setVisibility(View.VISIBLE);
                        // Rasi 13 disables the star container. The star is cleared for any new
                        // rasi because star lists are keyed by rasi.
                        if (itemId.equalsIgnoreCase("13"))
                            rootView.findViewById(R.id.omm_star_container).setEnabled(false);
                        else
                            rootView.findViewById(R.id.omm_star_container).setEnabled(true);
                        starField.setText("");
                        starField.setTag("");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        drawerLayout.closeDrawer(drawerContainer);
    }

    /**
     * Shows a non-cancelable notice with a single Ok button. The button is looked up only after
     * show, when AlertDialog has created it, and is then recoloured and given a listener that
     * dismisses the dialog.
     */
    public void showEditInfoDialog(String msg) {
        if (dialog != null)
            dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Edit Info");
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", null);
        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing before onCreateView has set drawerLayout, or when the drawer is already closed.
     */
    public void closeDrawerIfOpen() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer))
            drawerLayout.closeDrawer(drawerContainer);

    }

    /**
     * Reports whether the selection drawer is open; it returns false before onCreateView sets
     * drawerLayout.
     */
    public boolean isDrawerOpen() {
        if (drawerLayout != null) {
            return drawerLayout.isDrawerOpen(drawerContainer);
        } else {
            return false;
        }
    }

    /**
     * Back first closes an open drawer; otherwise it finishes the whole activity rather than only
     * leaving the fragment.
     */
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawerIfOpen();

        } else {
            activity.finish();
        }
    }

    /**
     * Shows a short snackbar on the activity's root view, and nothing before onAttach. The CLOSE
     * action's listener is empty, so tapping it only dismisses the snackbar. Exceptions are
     * printed, not thrown.
     */
    public void showSnackbar(String msg, int gravity) {
        try {
            if (activity != null) {

                try {
                    Snackbar snackbar = Snackbar.make(requireActivity().getWindow().getDecorView().getRootView(), msg, Snackbar.LENGTH_SHORT)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                    snackbar.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        // The activity is stored before the super call so every later callback can use it.
        this.activity = activity;
        super.onAttach(activity);
        try {
            // A host that is not an EditFamilyHost is accepted without notice, which leaves
            // listener null.
            listener = (EditFamilyHost) activity;
        } catch (ClassCastException exception) {

        }
    }

    @Override
    public void onClick(View v) {
        // Clears the search box before any drawer opens so the new list starts unfiltered. Nothing
        // opens while offline, and isOnline must return exactly ONLINE.
        hideKeyboard();
        searchEditText.setText("");
        if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
            switch (v.getId()) {
                case R.id.omm_religion_form_edittext:
                    // The first tap only sets the flag and shows the verification notice; a second
                    // tap opens the drawer.
                    if (religionEdited.equalsIgnoreCase("Y")) {
                        filterType = "RELIGION";
                        searchEditText.setHint("Search Religion");
                        openFilterDrawer(filterType, "");
                    } else {
                        religionEdited = "Y";
                        showEditInfoDialog("We may take 2 working days to verify your edited religious information.\n\nNote: Don’t change your religious often.");
                    }
                    break;
                case R.id.omm_caste_form_edittext:
                    if (casteEdited.equalsIgnoreCase("Y")) {
                        filterType = "CASTE";
                        searchEditText.setHint("Search Caste");
                        // The caste list is filtered by the selected religion id, so an unset
                        // religion shows a validation message instead of opening the drawer.
                        String field = religionField.getTag() == null ? "" : religionField.getTag().toString();
                        if (field != null && !field.isEmpty())
                            openFilterDrawer(filterType, field);
                        else
                            showValidationMessage(activity.getResources().getString(R.string.omm_religion_validation_message));
                    } else {
                        casteEdited = "Y";
                        showEditInfoDialog("We may take 2 working days to verify your edited caste information.\n\nNote: Don’t change your caste often.");
                    }
                    break;
                case R.id.omm_subcaste_form_edittext:
                    if (subCasteEdited.equalsIgnoreCase("Y")) {
                        filterType = "SUBCASTE";
                        searchEditText.setHint("Search Sub Caste");
                        // The sub caste list needs the caste id as its filter, so an unset caste
                        // shows a validation message.
                        String field = casteField.getTag() == null ? "" : casteField.getTag().toString();
                        if (field != null && !field.isEmpty())
                            openFilterDrawer(filterType, field);
                        else
                            showValidationMessage(activity.getResources().getString(R.string.omm_subcaste_validation_message));
                    } else {
                        subCasteEdited = "Y";
                        showEditInfoDialog("We may take 2 working days to verify your edited subcaste information.\n\nNote: Don’t change your subcaste often.");
                    }
                    break;
                case R.id.omm_gothra_form_edittext:
                    // Gothram needs no parent value and goes straight to the drawer.
                    filterType = "GOTHRAM";
                    searchEditText.setHint("Search Gothram");
                    openFilterDrawer(filterType, "");
                    break;
                case R.id.omm_star_form_edittext:
                    filterType = "STAR";
                    searchEditText.setHint("Search Star");
                    // Star needs a rasi id, which openFilterDrawer turns into an asset key.
                    String field = rasiField.getTag() == null ? "" : rasiField.getTag().toString();
                    if (field != null && !field.isEmpty())
                        openFilterDrawer(filterType, field);
                    else
                        showValidationMessage(activity.getResources().getString(R.string.omm_rasi_validation_message));
                    break;
                case R.id.omm_rasi_form_edittext:
                    filterType = "RASI";
                    searchEditText.setHint("Search Rasi");
                    openFilterDrawer(filterType, "");
                    break;
            }
        } else
            showSnackbar(getString(R.string.NOINTERNET_EN), Gravity.CENTER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Reads profile_cache_data from the arguments, so the fragment must be created with that
        // bundle. The star asset and rasi names are loaded before any drawer can open, because
        // openFilterDrawer reads them.
        rootView = inflater.inflate(R.layout.omm_edit_religion_frag, container, false);
        deviceInfo = new UserInfoProvider(activity);
        String cacheData = getArguments().getString("profile_cache_data");


        try {
            String starJsonData = OpenAssetFile.readJsonData(activity, "omm_star.json");
            starJson = new JSONObject(starJsonData);
        } catch (JSONException e) {
            // If the star asset fails to parse, starJson stays null.
            e.printStackTrace();
        }
        rasiNames = getResources().getStringArray(R.array.omm_rasi);

        items = new ArrayList<>();
        filteredItems = new ArrayList<>();
        rootView.findViewById(R.id.omm_profile_complete).setVisibility(View.INVISIBLE);
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        // Locked closed so the user cannot swipe the drawer open; openDrawer from code still opens
        // it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerContainer = rootView.findViewById(R.id.drawer_container);
        recyclerView = rootView.findViewById(R.id.omm_navigation_recylerview);
        progressBar = rootView.findViewById(R.id.drawer_progress);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        searchEditText = rootView.findViewById(R.id.omm_navigation_search);

        rootView.findViewById(R.id.edit_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Saving runs the online check, then validation, then the host. The host receives
                // the JSON string, and this fragment makes no save request itself.
                if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
                    if (validateForm()) {
                        listener.submitEdit(buildFormJson());
                    }
                } else
                    showSnackbar(getString(R.string.NOINTERNET_EN), Gravity.CENTER);


            }
        });

        religionField = rootView.findViewById(R.id.omm_religion_form_edittext);
        casteField = rootView.findViewById(R.id.omm_caste_form_edittext);
        subCasteField = rootView.findViewById(R.id.omm_subcaste_form_edittext);
        gothraField = rootView.findViewById(R.id.omm_gothra_form_edittext);
        starField = rootView.findViewById(R.id.omm_star_form_edittext);
        rasiField = rootView.findViewById(R.id.omm_rasi_form_edittext);
        otherCommunityCheckBox = rootView.findViewById(R.id.other_community_chk);

        religionField.setOnClickListener(this);
        casteField.setOnClickListener(this);
        subCasteField.setOnClickListener(this);
        gothraField.setOnClickListener(this);
        starField.setOnClickListener(this);
        rasiField.setOnClickListener(this);


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps names that contain the trimmed query, ignoring case, after first skipping
                // names shorter than the query's length. For example, the query ma keeps Rama but
                // skips the one-letter name M. A new adapter and click listener are attached on
                // every change.
                int textlength = searchEditText.getText().length();
                filteredItems.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (textlength <= items.get(i).getName().length()) {
                        //compare the String in EditText with Names in the ArrayList
                        if (items.get(i).getName().toLowerCase().trim().contains(searchEditText.getText().toString().toLowerCase().trim()))
                            filteredItems.add(items.get(i));
                    }
                }
                adapter = new OmmNavDrawerAdapter(filteredItems);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                adapter.NavigationOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(ListItem item) {
                        applySelection(item);
                    }
                });
            }
        });
        ((TextView) rootView.findViewById(R.id.omm_sec_mandatory_text)).setText(HtmlTextUtil.fromHtml("<SPAN>" + getResources().getString(R.string.omm_mandatory_name) + "</SPAN>" + " Mandatory ", activity));
        // Prefill runs last because it writes to the field views found above.
        fillForm(cacheData);
        return rootView;
    }
}
