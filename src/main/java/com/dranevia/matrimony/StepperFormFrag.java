/*
 * Runs a four-step registration form. One of four child form fragments is swapped into a
 * container, and four step indicator views are updated as the user moves forward or back. Each
 * overridden submit-style callback passes its form data to submitFormData, which is gated by the
 * canSubmit flag; when the server answers with status S, that step's data is stored in its cache
 * string and the next form is shown. onBack stores the data and moves back one step. A side drawer
 * with a search box lists choices for one field at a time. The choices come from string-array
 * resources, a star JSON asset or a server request, and the chosen item is forwarded to the
 * current form. loadFormCache fills all four caches from the server when the view is created.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.app.Dialog;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.OpenAssetFile;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StepperFormFrag extends Fragment
        implements OrderItem {

    /**
     * Search box inside the drawer. onFieldSelected sets its hint for the open field, and the
     * watcher added in onCreateView filters items into filteredItems as its text changes.
     */
    EditText searchEdit;
    OmmNavDrawerAdapter navAdapter;
    RecyclerView navRecycler;
    DrawerLayout drawerLayout;
    RelativeLayout drawerContainer;
    ProgressBar drawerProgress;
    /**
     * items holds every choice for the field whose drawer is open; filteredItems holds the ones
     * that match the search text. Both are created in onCreateView before the watcher that reads
     * them is added.
     */
    ArrayList<ListItem> items, filteredItems = null;
    /**
     * Host activity cast in onAttach. A NEXT save on the last step calls it, so the host must
     * implement SearchListener for completion to be reported.
     */
    private SearchListener listener;
    /**
     * Index into formStates, kept between 0 and 3. A successful submit raises it and onBack lowers
     * it; saveFormData uses it to choose which cache to write.
     */
    private int currentStep = 0;
    private enum State { FORM_ONE, FORM_TWO, FORM_THREE, FORM_FOUR }
    /**
     * Step order. Position i is the form shown when currentStep is i.
     */
    State[] formStates = {State.FORM_ONE, State.FORM_TWO, State.FORM_THREE, State.FORM_FOUR};
    Dialog progressDialog;
    private Activity activity;
    /**
     * Option lists loaded from resources in onCreateView. populateNavDrawer parses each entry as a
     * JSON object that has name and id keys.
     */
    String[] heightOptions, weightOptions,
            maritalStatusOptions, rasiOptions,
            incomeOptions, fvalueOptions,
            fstatusOptions, sistersOptions,
            brothersOptions, childrenOptions,
            eatingHabitOptions, bodyTypeOptions,
            complexionOptions, physicalStatusOptions,
            brothersMarriedOptions, sistersMarriedOptions;
    /**
     * Child form shown in form_container, or null before the first showFormFragment. Option data,
     * cache data and reload requests are sent to it after an instanceof check against the four
     * form types.
     */
    Fragment currentFragment;
    UserInfoProvider appUtils;
    /**
     * fieldType is the field whose drawer is open, and it is attached to the chosen option. The
     * four cache strings hold per-step form data and are handed to a form as arguments when it is
     * created. canSubmit is "N" while a submission is in flight and "Y" otherwise.
     */
    String fieldType = "", baseFormCache = "", religiousFormCache = "", educationFormCache = "",
    familyFormCache = "", canSubmit = "Y";
    /**
     * Read from preferences in onCreateView, defaulting to "". It is compared with "M" to pick the
     * height and weight scroll rows.
     */
    String  gender;
    /**
     * Star lists from an asset, keyed by number strings. It stays null when the asset does not
     * parse as JSON.
     */
    JSONObject starData;

    TextView stepOneView, stepTwoView, stepThreeView,
                stepFourView;

    @Override
    public void onAttach(Activity activity) {

        this.activity = activity;
        super.onAttach(activity);
        // If the activity does not implement SearchListener, the ClassCastException is swallowed
        // and listener stays null.
        try {
            listener = (SearchListener) activity;
        } catch (ClassCastException e) {

        }
    }


    @Override
    public void onFormContinued(String formData) {

        // onFormContinued, onSaveRequested, onNextPressed and onFormSubmitted share this gate.
        // Calls that arrive while a request is pending are dropped, not queued, so two quick taps
        // send a single request.
        if (canSubmit.equalsIgnoreCase("Y")) {
            canSubmit = "N";
            submitFormData(formData);
        }
    }

    @Override
    public void onSaveRequested(String formData) {
        if (canSubmit.equalsIgnoreCase("Y")) {
            canSubmit = "N";
            submitFormData(formData);
        }
    }

    @Override
    public void onFieldSelected(String field, String value) {

        // Stored so that onOptionSelected can tag the chosen item with its field. Clearing the
        // text fires the search watcher over the previous field's items; populateNavDrawer below
        // then replaces that adapter.
        fieldType = field;
        searchEdit.setText("");

        // A field with no case here keeps whatever hint was set last.
        switch (field) {

            case "EATINGTYPE":
                searchEdit.setHint("Search Eating Habit");
                break;

            case "COMPLEXION":
                searchEdit.setHint("Search Complexion");
                break;

            case "BODYTYPE":
                searchEdit.setHint("Search Body Type");
                break;

            case "HEIGHT":
                searchEdit.setHint("Search Height");
                // The starting row depends on gender: 16 for "M", and 14 for anything else,
                // including the default "".
                scrollToField(field, gender.equalsIgnoreCase("M")?16:14);
                break;

            case "WEIGHT":
                searchEdit.setHint("Search Weight");
                // Starting row 20 for "M" and 5 otherwise.
                scrollToField(field, gender.equalsIgnoreCase("M")?20:5);
                break;

            case "PHYSICAL_STATUS":
                searchEdit.setHint("Search Physical Status");
                break;


            case "RELIGION":
                searchEdit.setHint("Search Religion");
                break;

            case "CASTE":
                searchEdit.setHint("Search Caste");
                break;

            case "SUBCASTE":
                searchEdit.setHint("Search Sub Caste");
                break;

            case "GOTHRAM":
                searchEdit.setHint("Search Gothram");
                break;

            case "RASI":
                searchEdit.setHint("Search Rasi");
                break;

            case "STAR":
                searchEdit.setHint("Search Star");
                break;

            case "MLANGUAGE":
                searchEdit.setHint("Search Mother Tongue");
                break;

            case "MSTATUS":
                searchEdit.setHint("Search Marital Status");
                break;

            case "CHILDREN":
                searchEdit.setHint("Search No of Children");
                break;


            case "OCCUPATION":
                searchEdit.setHint("Search Occupation");
                break;

            case "EDUCATION":
                searchEdit.setHint("Search Education");
                break;

            case "EMPLOYEDIN":
                searchEdit.setHint("Search Employed In");
                break;

            case "INCOME":
                searchEdit.setHint("Search Income");
                break;

            case "COUNTRY":
                searchEdit.setHint("Search Country");
                break;

            case "STATE":
                searchEdit.setHint("Search State");
                break;

            case "CITY":
                searchEdit.setHint("Search City");
                break;

            case "FOCCUPATION":
                searchEdit.setHint("Search Father Occupation");
                break;

            case "MOCCUPATION":
                searchEdit.setHint("Search Mother Occupation");
                break;

            case "NO_OF_BRO_MARRIED":
                searchEdit.setHint("Search Brothers Married Count");
                break;

            case "NO_OF_BRO":
                searchEdit.setHint("Search No of Brothers");
                break;

            case "NO_OF_SIS":
                searchEdit.setHint("Search No of Sisters");
                break;

            case "NO_OF_SIS_MARRIED":
                searchEdit.setHint("Search Sisters Married Count");
                break;


            case "FVALUE":
                searchEdit.setHint("Search Family Value");
                break;

            case "FSTATUS":
                searchEdit.setHint("Search Family Status");
                break;
        }

        // The drawer is locked closed in onCreateView, so a swipe cannot open it; this
        // programmatic call is the only way it opens.
        drawerLayout.openDrawer(drawerContainer);
        populateNavDrawer(field, value);
    }

    @Override
    public void onNextPressed(String formData) {

        if (canSubmit.equalsIgnoreCase("Y")) {
            canSubmit = "N";
            submitFormData(formData);
        }
    }

    /**
     * Puts the current fieldType and the item's JSON into a bundle and passes it to whichever of
     * the four form types is current. If none matches, the choice is dropped, but the keyboard is
     * still hidden and the drawer still closes.
     */
    public void onOptionSelected(ListItem item) {

        Bundle bundle = new Bundle();
        bundle.putString("fieldType", fieldType);
        bundle.putString("data", item.getJson().toString());

        if (currentFragment != null && currentFragment instanceof BaseFormFrag) {
            ((BaseFormFrag) currentFragment)
                    .setOptionData(bundle);
        }else if (currentFragment != null && currentFragment instanceof ReligiousFormFrag) {
            ((ReligiousFormFrag) currentFragment)
                    .setOptionData(bundle);
        }else if (currentFragment != null && currentFragment instanceof EducationFormFrag) {
            ((EducationFormFrag) currentFragment)
                    .setOptionData(bundle);
        }else if (currentFragment != null && currentFragment instanceof FamilyFormFrag) {
            ((FamilyFormFrag) currentFragment)
                    .setOptionData(bundle);
        }
        hideKeyboard();
        drawerLayout.closeDrawer(drawerContainer);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.omm_stepper_container_layout, container, false);

        // Supplies the app and user JSON strings sent with every request this class makes.
        appUtils = new UserInfoProvider(activity);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        gender = sharedPrefs.getString("omm_profile_gender_type", "");

        List<Fragment> fragments = requireActivity().getSupportFragmentManager().getFragments();

        for(Fragment fragment:fragments){
        }

        // Load the star list data from assets
        try {
            // A JSONException leaves starData null, and the rest of the setup continues.
            String starJson = OpenAssetFile.readJsonData(activity, "omm_star.json");
            starData = new JSONObject(starJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Not cancelable, so the user cannot dismiss it while a request is running; only
        // hideProgress closes it.
        progressDialog = new Dialog(activity, R.style.omm_dialog_theme);
        progressDialog.setContentView(R.layout.omm_custom_progress_dialog);
        progressDialog.setCancelable(false);

        drawerLayout = view.findViewById(R.id.drawer_layout);
        // Locked closed so that only onFieldSelected opens the drawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerContainer = view.findViewById(R.id.drawer_container);
        navRecycler = view.findViewById(R.id.omm_navigation_recylerview);
        drawerProgress = view.findViewById(R.id.drawer_progress);
        navRecycler.setHasFixedSize(true);
        navRecycler.setLayoutManager(new LinearLayoutManager(activity));

        heightOptions  = getResources().getStringArray(R.array.omm_height);
        weightOptions = getResources().getStringArray(R.array.omm_weight);
        maritalStatusOptions = getResources().getStringArray(R.array.omm_marital_status);
        rasiOptions = getResources().getStringArray(R.array.omm_rasi);
        incomeOptions = getResources().getStringArray(R.array.omm_income);
        fvalueOptions = getResources().getStringArray(R.array.omm_fvalue);
        fstatusOptions = getResources().getStringArray(R.array.omm_fstatus);
        brothersOptions = getResources().getStringArray(R.array.omm_no_of_bro);
        sistersOptions = getResources().getStringArray(R.array.omm_no_of_sis);
        childrenOptions = getResources().getStringArray(R.array.omm_no_of_child);
        physicalStatusOptions = getResources().getStringArray(R.array.omm_psarray);
        eatingHabitOptions = getResources().getStringArray(R.array.omm_eating_habit);
        bodyTypeOptions = getResources().getStringArray(R.array.omm_bodytype);
        complexionOptions = getResources().getStringArray(R.array.omm_complexion);
        brothersMarriedOptions = getResources().getStringArray(R.array.omm_no_of_bro_married);
        sistersMarriedOptions = getResources().getStringArray(R.array.omm_no_of_sis_married);

        searchEdit = view.findViewById(R.id.omm_navigation_search);

        items = new ArrayList<>();
        filteredItems = new ArrayList<>();

        stepOneView = view.findViewById(R.id.step_one);
        stepTwoView = view.findViewById(R.id.step_two);
        stepThreeView = view.findViewById(R.id.step_three);
        stepFourView = view.findViewById(R.id.step_four);

        // Step one is highlighted before its form is shown. At this point every cache is still "",
        // so the first form starts with an empty cache argument.
        stepOneView.setBackgroundResource(R.drawable.omm_rounded_textview_selected);

        showFormFragment(State.FORM_ONE);

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable charSequence) {

                // An item is kept when its lowercased, trimmed name contains the lowercased,
                // trimmed search text. The length pre-check uses the untrimmed text, so names
                // shorter than the raw input are skipped. For example, "ab " (length 3) skips the
                // name "ab" (length 2) even though the trimmed texts match.
                int textlength = searchEdit.getText().length();
                filteredItems.clear();

                int count = items.size();

                for (int i = 0; i < count; i++) {

                    if (textlength <= items.get(i).getName().length()) {

                        if (items.get(i).getName().toLowerCase().trim().contains(searchEdit.getText().toString().toLowerCase().trim())) {
                            filteredItems.add(items.get(i));
                        }
                    }
                }

                // A new adapter and click listener are built on every text change, so choices
                // always come from the latest filtered list.
                navAdapter = new OmmNavDrawerAdapter(filteredItems);
                navRecycler.setAdapter(navAdapter);
                navAdapter.notifyDataSetChanged();
                navAdapter.NavigationOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(ListItem item) {
                        onOptionSelected(item);
                    }
                });
            }
        });

        // Called after the first form has been created, so that the response can find
        // currentFragment as a BaseFormFrag.
        loadFormCache();

        return view;
    }

    /**
     * Posts the registered profile id. On status S, the same formData JSON string is copied into
     * all four step caches. Empty responses, other statuses, parse errors and network errors only
     * hide the progress dialog.
     */
    public void loadFormCache(){

        showProgress();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        UrlProvider config = new UrlProvider(activity);
        String serverURL = config.resolveUrl("OMM");

        String requestURL = serverURL + "/ommatrimony/apps/api/omm_reg_form_cachedetails.php";

        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                requestURL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        hideProgress();

                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject serverResp = new JSONObject(response);
                                if (serverResp.getString("status").equalsIgnoreCase(
                                        "S")) {

                                    JSONObject jsonFormData =
                                            serverResp.getJSONObject("formData");

                                    String cacheData = jsonFormData.toString();

                                    baseFormCache = cacheData;
                                    religiousFormCache = cacheData;
                                    educationFormCache = cacheData;
                                    familyFormCache = cacheData;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("cacheData", baseFormCache);

                                    // Only the first form receives the cache directly. The other
                                    // steps read theirs from arguments when showFormFragment
                                    // creates them.
                                    if(currentFragment != null &&
                                            currentFragment instanceof BaseFormFrag){

                                        ((BaseFormFrag) currentFragment)
                                                .setCacheData(bundle);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgress();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // Empty string when no registered id has been stored in preferences.
                params.put("registeredPId",
                        sharedPrefs.getString("omm_registered_pid", ""));

                params.put("appDetails",
                        appUtils.getAppInfoJson());

                params.put("userDetails",
                        appUtils.getUserInfoJson());

                return params;
            }
        };

        VolleyManager.getInstance(activity)
                .addRequestWithTag(strReq,
                        "GET_REG_CACHE_DATA");
    }

    public void hideProgress(){
        // Null-guarded because the dialog is only created in onCreateView, and onDestroyView also
        // calls this.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    public void showProgress(){
        if(progressDialog != null) {
            progressDialog.show();

        }
    }

    /**
     * Called after a failed submit so the shown form reloads its data. Does nothing when no form
     * is current.
     */
    public void refreshCurrentForm() {

        if (currentFragment != null &&
                currentFragment instanceof BaseFormFrag) {

            ((BaseFormFrag) currentFragment)
                    .reloadFormData();

        } else if (currentFragment != null &&
                currentFragment instanceof ReligiousFormFrag) {

            ((ReligiousFormFrag) currentFragment)
                    .reloadFormData();

        } else if (currentFragment != null &&
                currentFragment instanceof EducationFormFrag) {

            ((EducationFormFrag) currentFragment)
                    .reloadFormData();

        } else if (currentFragment != null &&
                currentFragment instanceof FamilyFormFrag) {

            ((FamilyFormFrag) currentFragment)
                    .reloadFormData();
        }
    }

    /**
     * Only the newest submission can be answered, because any earlier request with the same tag is
     * cancelled first. On status S, the data is stored for the current step and the next form is
     * shown. Network errors, empty replies and bad JSON show a message and reload the form. Each
     * path that ends by reaching the reset lines reopens the canSubmit gate.
     */
    public void submitFormData(String params){

        VolleyManager.getInstance(
                activity).getRequestQueue().cancelAll("SUBMIT_FORM_DATA");

        showProgress();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        UrlProvider config = new UrlProvider(activity);
        String serverURL = config.resolveUrl("OMM");

        String requestURL = serverURL + "/ommatrimony/apps/api/omm_reg_form_details.php";

        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                requestURL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (response != null && !response.isEmpty()) {
                            try {
                                JSONObject serverResp = new JSONObject(response);

                                if (serverResp.getString("status")
                                        .equalsIgnoreCase("S")) {

                                    // Runs before currentStep changes, so the data lands in the
                                    // cache of the step that was just submitted. On the last step,
                                    // the NEXT status makes saveFormData notify the listener.
                                    saveFormData(params, "NEXT");

                                    // On the last step (index 3 of 4) this return skips the lines
                                    // that reset canSubmit and hide the dialog. Afterwards the
                                    // gate stays "N" and the dialog stays shown.
                                    if (currentStep == formStates.length - 1) {

                                        return;
                                    }

                                    // For example, success on index 0 sets currentStep to 1, shows
                                    // ReligiousFormFrag, and markStepCompleted(FORM_TWO) marks
                                    // step one completed and step two selected.
                                    currentStep++;
                                    showFormFragment(formStates[currentStep]);
                                    markStepCompleted(formStates[currentStep]);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showSnackbar(activity.getResources().
                                        getString(R.string.network_problem_en),
                                        Gravity.CENTER);
                                refreshCurrentForm();
                            }

                        }else{
                            showSnackbar(activity.getResources().
                                    getString(R.string.network_problem_en),
                                    Gravity.CENTER);
                            refreshCurrentForm();
                        }

                        // Also reached when the status is not S. In that case no message is shown
                        // and the current form stays as it is.
                        canSubmit = "Y";
                        hideProgress();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        hideProgress();
                        showSnackbar(activity.getResources().
                                        getString(R.string.network_problem_en),
                                Gravity.CENTER);
                        canSubmit = "Y";
                        refreshCurrentForm();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params_1 = new HashMap<>();
                params_1.put("registeredPId",
                        sharedPrefs.getString("omm_registered_pid", ""));

                // The form's data string is sent unchanged, under the key formData.
                params_1.put("formData", params);

                params_1.put("appDetails",
                        appUtils.getAppInfoJson());

                params_1.put("userDetails",
                        appUtils.getUserInfoJson());

                return params_1;
            }
        };

        VolleyManager.getInstance(activity)
                .addRequestWithTag(strReq,
                        "SUBMIT_FORM_DATA");
    }

    /**
     * Creates a new form instance on every call and passes it the matching cache under a key
     * specific to that step. The fourth form also receives the education cache. The step's
     * indicator is highlighted, and the child fragment manager places the form in form_container.
     * currentFragment is set right away, even though the commit is applied asynchronously.
     */
    private void showFormFragment(State step) {

        FragmentTransaction transaction =
                getChildFragmentManager().beginTransaction();

        currentFragment = null;

        Bundle bundle = new Bundle();

        if (step.name().equalsIgnoreCase(State.FORM_ONE.name())) {

            currentFragment = new BaseFormFrag();

            bundle.putString("baseFormCacheData",
                    baseFormCache);

            currentFragment.setArguments(bundle);
            stepOneView.setBackgroundResource(R.drawable.omm_rounded_textview_selected);

        } else if (step.name().equalsIgnoreCase(State.FORM_TWO.name())) {

            currentFragment = new ReligiousFormFrag();

            bundle.putString("ReligiousFormCacheData",
                    religiousFormCache);

            currentFragment.setArguments(bundle);
            stepTwoView.setBackgroundResource(R.drawable.omm_rounded_textview_selected);

        } else if (step.name().equalsIgnoreCase(State.FORM_THREE.name())) {

            currentFragment = new EducationFormFrag();

            bundle.putString("EducationFormCacheData",
                    educationFormCache);

            currentFragment.setArguments(bundle);
            stepThreeView.setBackgroundResource(R.drawable.omm_rounded_textview_selected);

        } else if (step.name().equalsIgnoreCase(State.FORM_FOUR.name())) {

            currentFragment = new FamilyFormFrag();

            bundle.putString("FamilyFormCacheData",
                    familyFormCache);

            bundle.putString("EducationFormCacheData",
                    educationFormCache);

            currentFragment.setArguments(bundle);
            stepFourView.setBackgroundResource(R.drawable.omm_rounded_textview_selected);
        }

        if (currentFragment == null) return;

        transaction.replace(R.id.form_container, currentFragment);
        transaction.commit();
    }


    @Override
    public void onFormSubmitted(String params) {

        if (canSubmit.equalsIgnoreCase("Y")) {
            canSubmit = "N";
            submitFormData(params);
        }
    }

    /**
     * Called with the step that has just become current. It marks the step before it completed and
     * the new step selected; FORM_ONE only re-selects step one.
     */
    public void markStepCompleted(State step) {

        if (step.name()
                .equalsIgnoreCase(State.FORM_ONE.name())) {
            stepOneView.setBackgroundResource(R.drawable.omm_rounded_textview_selected);
        } else if (step.name().equalsIgnoreCase(State.FORM_TWO.name())) {
            stepOneView.setBackgroundResource(R.drawable.omm_rounded_textview_completed);
            stepTwoView.setBackgroundResource(R.drawable.omm_rounded_textview_selected);
        } else if (step.name()
                .equalsIgnoreCase(State.FORM_THREE.name())) {
            stepTwoView.setBackgroundResource(R.drawable.omm_rounded_textview_completed);
            stepThreeView.setBackgroundResource(R.drawable.omm_rounded_textview_selected);
        } else if (step.name().equalsIgnoreCase(State.FORM_FOUR.name())) {
            stepThreeView.setBackgroundResource(R.drawable.omm_rounded_textview_completed);
            stepFourView.setBackgroundResource(R.drawable.omm_rounded_textview_selected);
        }
    }

    /**
     * Called by onBack with the step that has just become current. It selects that step and resets
     * the following step to unselected. No FORM_FOUR branch is needed, because going back can land
     * at most on index 2.
     */
    public void markStepSelected(State step) {

        if (step.name()
                .equalsIgnoreCase(State.FORM_ONE.name())) {
            stepOneView.setBackgroundResource(R.drawable.omm_rounded_textview_selected);
            stepTwoView.setBackgroundResource(R.drawable.omm_rounded_textview_unselected);
        } else if (step.name().equalsIgnoreCase(State.FORM_TWO.name())) {
            stepTwoView.setBackgroundResource(R.drawable.omm_rounded_textview_selected);
            stepThreeView.setBackgroundResource(R.drawable.omm_rounded_textview_unselected);
        } else if (step.name().equalsIgnoreCase(State.FORM_THREE.name())) {
            stepThreeView.setBackgroundResource(R.drawable.omm_rounded_textview_selected);
            stepFourView.setBackgroundResource(R.drawable.omm_rounded_textview_unselected);
        }
    }

    @Override
    public void onBack(String params) {

        // Saved with an empty status, so leaving the last step this way never notifies the
        // listener. On step one the data is saved and nothing else happens.
        saveFormData(params, "");

        if (currentStep < 1)
            return;

        // For example, from index 2 this shows ReligiousFormFrag, selects step two and unselects
        // step three.
        currentStep -= 1;
        showFormFragment(formStates[currentStep]);
        markStepSelected(formStates[currentStep]);
    }

    public boolean isDrawerOpen(){

        // Returns false before onCreateView has set drawerLayout.
        if(drawerLayout != null){
            return drawerLayout.isDrawerOpen(drawerContainer);
        }

        return false;
    }

    public void closeDrawerIfOpen(){

        if(drawerLayout != null &&
                drawerLayout.isDrawerOpen(drawerContainer)){
            drawerLayout.closeDrawer(drawerContainer);
        }
    }

    /**
     * Writes params into the cache of the step at currentStep. The status only matters on
     * FORM_FOUR, where "NEXT" calls listener.onFormComplete.
     */
    public void saveFormData(
            String params, String status){

        if (formStates[currentStep]
                .equals(State.FORM_ONE)) {
            baseFormCache = params;
        } else if(formStates[currentStep]
                .equals(State.FORM_TWO)) {
            religiousFormCache = params;
        } else if(formStates[currentStep]
                .equals(State.FORM_THREE)) {
            educationFormCache = params;
        } else if(formStates[currentStep]
                .equals(State.FORM_FOUR)) {
            familyFormCache = params;

            if(status.equalsIgnoreCase("NEXT")) {
                listener.onFormComplete();
            }
        }
    }



    /**
     * Picks a local list for the field when one exists. STAR reads from the asset, and the married
     * counts are cut down to the chosen sibling count. When no local list is found, the list is
     * fetched from the server, with option passed as the sub filter.
     */
    private void populateNavDrawer(String fieldType, String option) {
        String data[] = null;

        if (fieldType.equalsIgnoreCase("HEIGHT")) {

            data = heightOptions;

        } else if (fieldType.equalsIgnoreCase("WEIGHT")) {

            data = weightOptions;

        }else if (fieldType.equalsIgnoreCase("MSTATUS")) {

            data = maritalStatusOptions;

        }else if (fieldType.equalsIgnoreCase("CHILDREN")) {

            data = childrenOptions;

        }else if (fieldType.equalsIgnoreCase("PHYSICAL_STATUS")) {

            data = physicalStatusOptions;

        }else if (fieldType.equalsIgnoreCase("BODYTYPE")) {

            data = bodyTypeOptions;

        }else if (fieldType.equalsIgnoreCase("COMPLEXION")) {

            data = complexionOptions;

        }else if (fieldType.equalsIgnoreCase("EATINGTYPE")) {

            data = eatingHabitOptions;

        }else if (fieldType.equalsIgnoreCase("STAR")) {

            // option must be a decimal number, or parseInt throws NumberFormatException. For
            // example, option "3" gives key 2 and reads starData["2"]. Option "14" gives key 13,
            // which skips the asset, so the list is fetched from the server. A missing key also
            // leaves data null and leads to a fetch.
            int key = Integer.parseInt(option) - 1;

            if (key != 13) {
                try {
                    JSONArray array = starData.getJSONArray(String.valueOf(key));
                    data = jsonArrayToStrings(array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }else if (fieldType.equalsIgnoreCase("RASI")) {

            data = rasiOptions;

        }else if (fieldType.equalsIgnoreCase("INCOME")) {

            data = incomeOptions;

        }else if (fieldType.equalsIgnoreCase("FVALUE")) {

            data = fvalueOptions;
        } else if (fieldType.equalsIgnoreCase("FSTATUS")) {

            data = fstatusOptions;

        } else if (fieldType.equalsIgnoreCase("NO_OF_BRO")) {

            data = brothersOptions;
        } else if (fieldType.equalsIgnoreCase("NO_OF_BRO_MARRIED")) {

            // The length of the slice is the chosen number of brothers. For example, option "2"
            // keeps the first two entries. "0" gives an empty array rather than null, so the list
            // is empty and no fetch happens.
            data = Arrays.copyOfRange(brothersMarriedOptions, 0, Integer.parseInt(option));

        }else if (fieldType.equalsIgnoreCase("NO_OF_SIS")) {

            data = sistersOptions;
        }else if (fieldType.equalsIgnoreCase("NO_OF_SIS_MARRIED")) {

            // Same slicing as above, using the chosen number of sisters.
            data = Arrays.copyOfRange(sistersMarriedOptions, 0, Integer.parseInt(option));
        }

        eatingHabitOptions = getResources().getStringArray(R.array.omm_eating_habit);
        bodyTypeOptions = getResources().getStringArray(R.array.omm_bodytype);
        complexionOptions = getResources().getStringArray(R.array.omm_complexion);

        // Cleared on both paths, so while a fetch is pending the drawer's list is empty until the
        // response refills it.
        items.clear();

        if (data != null) {

            // A pending list request for an earlier field is cancelled, so its late response
            // cannot overwrite this local list.
            if(activity != null) {
                VolleyManager.getInstance(
                        activity).getRequestQueue().cancelAll("FORM_SELECTION_DATA");
            }
            navRecycler.setVisibility(View.VISIBLE);
            drawerProgress.setVisibility(View.GONE);

            // Entries that do not parse or that lack name or id are skipped after their stack
            // trace is printed.
            for (String l : data) {
                JSONObject jLangObj = null;
                try {
                    jLangObj = new JSONObject(l);

                    ListItem item = new ListItem();
                    item.setName(jLangObj.getString("name"));
                    item.setId(jLangObj.getString("id"));
                    items.add(item);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // No local list for this field: load it from the server
            fetchFormListData(fieldType, option);
        }

        // The adapter is built over the shared items list even when a fetch is pending; the fetch
        // callback refills items and reapplies the search filter.
        navAdapter = new OmmNavDrawerAdapter(items);
        navRecycler.setAdapter(navAdapter);
        navAdapter.NavigationOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ListItem item) {
                onOptionSelected(item);
            }
        });
    }

    /**
     * Returns null for a null array. Otherwise each element is converted with optString, keeping
     * the array's order and length.
     */
    public static String[] jsonArrayToStrings(JSONArray array) {
        if (array == null) return null;

        String[] result = new String[array.length()];

        for (int i = 0; i < array.length(); i++) {
            result[i] = array.optString(i);
        }

        return result;
    }

    /**
     * While the request runs, the list is hidden and the progress bar is shown. The list is shown
     * again when a non-empty response arrives or a field with a local list is opened.
     */
    public void fetchFormListData(String fieldType, String subFilter) {

        // An earlier selection request is cancelled before this one is queued, so only the newest
        // field's response fills items.
        if(activity != null) {
            VolleyManager.getInstance(
                    activity).getRequestQueue().cancelAll("FORM_SELECTION_DATA");
        }

        navRecycler.setVisibility(View.GONE);
        drawerProgress.setVisibility(View.VISIBLE);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        UrlProvider config = new UrlProvider(activity);
        String serverURL = config.resolveUrl("OMM");

        String requestURL = serverURL + "/ommatrimony/apps/api/omm_get_form_listData.php";

        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                requestURL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        if (response != null && !response.isEmpty()) {
                            try {

                                navRecycler.setVisibility(View.VISIBLE);
                                drawerProgress.setVisibility(View.GONE);
                                JSONObject serverResp = new JSONObject(response);

                                // Any other status leaves items empty; the list is made visible
                                // again but shows nothing.
                                if (serverResp.getString("status").equalsIgnoreCase("S")) {

                                    JSONArray jsonFormData = serverResp.getJSONArray("listData");
                                    int count = jsonFormData.length();

                                    items.clear();

                                    for (int i = 0; i < count; i++) {
                                        JSONObject entry = jsonFormData.getJSONObject(i);

                                        ListItem item = new ListItem();
                                        item.setName(entry.getString("name"));
                                        item.setId(entry.getString("id"));
                                        items.add(item);
                                    }

                                    // Reapplies the current search text so the shown adapter is
                                    // rebuilt from the loaded list.
                                    searchEdit.setText(searchEdit.getText().toString());
                                    searchEdit.setSelection(searchEdit.getText().length());

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                showSnackbar(activity.getResources().
                                                getString(R.string.network_problem_en),
                                        Gravity.CENTER);
                            }

                        }else{

                            showSnackbar(activity.getResources().
                                            getString(R.string.network_problem_en),
                                    Gravity.CENTER);
                        }


                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showSnackbar(activity.getResources().
                                        getString(R.string.network_problem_en),
                                Gravity.CENTER);

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {

                // subFilter carries the option value that populateNavDrawer received, so the
                // server can narrow the list for the field.
                Map<String, String> params = new HashMap<>();
                params.put("registeredPId",
                        sharedPrefs.getString("omm_registered_pid", ""));

                params.put("fType", fieldType);
                params.put("subFilter", subFilter);
                params.put("appDetails", appUtils.getAppInfoJson());
                params.put("userDetails", appUtils.getUserInfoJson());

                return params;
            }
        };

        VolleyManager.getInstance(activity)
                .addRequestWithTag(strReq, "FORM_SELECTION_DATA");
    }

    /**
     * Uses the focused view's window token and does nothing when nothing has focus. Any exception,
     * such as one caused by a null activity, is printed and ignored.
     */
    public void hideKeyboard() {
        try {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only HEIGHT and WEIGHT scroll; any other field is ignored.
     */
    private void scrollToField(String fieldType, int position){

        switch (fieldType)
        {
            case "HEIGHT":
                navRecycler.scrollToPosition(position);
                break;
            case "WEIGHT":
                navRecycler.scrollToPosition(position);
                break;
        }
    }

    /**
     * The snackbar is attached to the window's root view. Its CLOSE action has an empty handler,
     * so tapping it just dismisses the bar. requireActivity throws when the fragment is detached;
     * the inner catch absorbs that.
     */
    public void showSnackbar(final String message, int messageGravity) {

        try {

            if(activity != null) {

                try {

                    Snackbar snackbar =
                            Snackbar.make(requireActivity().getWindow()
                                            .getDecorView().getRootView(),
                                    message, Snackbar.LENGTH_SHORT)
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Pending selection and submit requests are cancelled so that their callbacks do not touch
        // this fragment's views after teardown.
        if(activity != null){

            VolleyManager.getInstance(
                    activity).getRequestQueue().cancelAll("FORM_SELECTION_DATA");
            VolleyManager.getInstance(
                    activity).getRequestQueue().cancelAll("SUBMIT_FORM_DATA");
        }

        hideProgress();
    }



}
