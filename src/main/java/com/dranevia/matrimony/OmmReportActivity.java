/*
 * Shows a screen where the user reports a profile. The user picks an abuse type from a side drawer
 * and can add comments, and the report is sent as a Volley form POST. Abuse types come from a
 * string-array resource in which each entry is a JSON object. The drawer list is rebuilt each time
 * it opens and filtered by a search box. The support email and phone entries come from JSON stored
 * in the default SharedPreferences. They set which contact rows are visible and build the action
 * handed to PromoFunction when a row is tapped. reportId and registeredPId come from the launching
 * intent or saved state. submitReport and onDestroy share the pending request and the progress
 * dialog.
 */
package com.dranevia.matrimony;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity keeps its parsed lists, adapter and pending request in fields, so the listeners set
 * up in onCreate and the later helper methods all work on the same state.
 */
public class OmmReportActivity extends AppCompatActivity {

    EditText reportIdEditText;
    EditText abuseTypeEditText;
    EditText commentsEditText;

    RelativeLayout drawerContainer;
    DrawerLayout drawerLayout;
    RecyclerView navRecyclerView;
    /**
     * navItems holds every parsed abuse type and is refilled by populateNavDrawer.
     * filteredNavItems holds the subset matching the search box. Both start empty in onCreate.
     */
    ArrayList<ListItem> navItems;
    ArrayList<ListItem> filteredNavItems;
    OmmNavDrawerAdapter navAdapter;
    /**
     * Each entry must be a JSON object string with "name" and "id" keys, or populateNavDrawer
     * skips it.
     */
    String[] abuseTypes;
    EditText navSearchEditText;
    UserInfoProvider appInfo;

    /**
     * reportId pre-fills the reported id field and goes into the support email. registeredPId is
     * sent with the report and quoted in the email body.
     */
    String reportId;
    String registeredPId;

    private ProgressDialog progressDialog;
    /**
     * Only the most recent request is kept, so onDestroy can cancel it.
     */
    private StringRequest reportRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper helper = new LocaleHelper(this);
        // Runs before setContentView, so any configuration change it makes is already in place
        // when the layout is inflated.
        helper.applyLocale(getResources().getConfiguration());
        setContentView(R.layout.omm_report_abuse_layout);
        progressDialog = new ProgressDialog(this);
        // The dialog cannot be dismissed by the user. Only the response or error callback in
        // submitReport, or onDestroy, closes it.
        progressDialog.setCancelable(false);
        appInfo = new UserInfoProvider(this);
        abuseTypes = getResources().getStringArray(R.array.omm_abuse_list);
        drawerLayout = findViewById(R.id.drawer_layout);
        // Swiping cannot open the drawer. Only the abuse-type field's click handler opens it,
        // through openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerContainer = findViewById(R.id.drawer_container);
        navItems = new ArrayList<>();
        filteredNavItems = new ArrayList<>();

        TextView sectionTitle = findViewById(R.id.section_title);
        sectionTitle.setText(getResources().getString(R.string.report_profile));

        // Saved state takes priority, so values kept across recreation are not replaced by the
        // intent extras.
        if(savedInstanceState != null) {
            reportId = savedInstanceState.getString("reportId");
            registeredPId = savedInstanceState.getString("registeredPId");
        } else {
            reportId = getIntent().getStringExtra("reportId");
            registeredPId = getIntent().getStringExtra("registeredPId");
        }

        ImageView close = findViewById(R.id.close);
        close.setImageResource(R.drawable.back);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The two preference values are JSON strings. If a key is absent, parsing fails in the
        // helper methods, the exception is only logged, and nothing on screen changes.
        final String emailSupport = preferences.getString("omm_email_support", "");
        final String phoneSupport = preferences.getString("omm_phone_support", "");

        reportIdEditText = findViewById(R.id.omm_report_abuse_editText);
        abuseTypeEditText = findViewById(R.id.omm_abuse_type_edittext);
        commentsEditText = findViewById(R.id.omm_report_abuse_comments);

        // Each tap rebuilds the list from abuseTypes before opening the drawer, so the full list
        // is shown even after an earlier search.
        abuseTypeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateNavDrawer();
                drawerLayout.openDrawer(drawerContainer);
            }
        });
        final TextView phoneSupportLabel = findViewById(R.id.phone_support);
        final TextView emailSupportLabel = findViewById(R.id.email_support);
        // The field is pre-filled only when an id was actually passed in.
        if(reportId != null && !reportId.isEmpty()) {
            reportIdEditText.setText(reportId);
        }

        final RelativeLayout emailSupportContainer = findViewById(R.id.omm_report_abuse_email_container);
        final RelativeLayout phoneSupportContainer = findViewById(R.id.omm_report_abuse_call_container);
        // Each call sets the visibility of its own container. The shared contact-us label is made
        // visible if either value is non-empty.
        showSupportContact(emailSupport, emailSupportLabel, emailSupportContainer);
        showSupportContact(phoneSupport, phoneSupportLabel, phoneSupportContainer);

        phoneSupportContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoneSupport(phoneSupport);
            }
        });

        emailSupportContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the reportId field, not the field's current text, so an id typed in by
                // hand does not reach the email.
                openEmailReport(emailSupport, reportId);
            }
        });

        Button reportBtn = findViewById(R.id.report_btn);

        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each value is trimmed, and a null Editable counts as an empty string.
                String reportedPId = reportIdEditText.getText() == null ? "" : reportIdEditText.getText().toString().trim();
                String abuseType = abuseTypeEditText.getText() == null ? "" : abuseTypeEditText.getText().toString().trim();
                String abuseComments = commentsEditText.getText() == null ? "" : commentsEditText.getText().toString().trim();
                // Only the abuse type is required. The reported id and the comments may be sent
                // empty.
                if(!abuseType.isEmpty()) {
                    submitReport(reportedPId, abuseType, abuseComments);
                } else {
                    showSnackbar("Please select report type", Gravity.CENTER);
                }
            }
        });

        navRecyclerView = findViewById(R.id.omm_navigation_recylerview);
        navRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        navRecyclerView.setLayoutManager(layoutManager);
        navSearchEditText = findViewById(R.id.omm_navigation_search);



        navSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the query length to skip names shorter than the query, since those cannot
                // contain it.
                int search_value = navSearchEditText.getText().length();
                filteredNavItems.clear();
                for (int i = 0, j = navItems.size(); i < j; i++) {
                    if (search_value <= navItems.get(i).getName().length()) {
                        // Matches case-insensitively on trimmed text. For example, the query "ab"
                        // matches a name "Abuse".
                        if (navItems.get(i).getName().toLowerCase().trim().contains(navSearchEditText.getText().toString().toLowerCase().trim())) {
                            filteredNavItems.add(navItems.get(i));
                        }
                    }
                }
                // A new adapter is built on every change, so the click listener must be attached
                // again. Otherwise, picking a filtered item would do nothing.
                navAdapter = new OmmNavDrawerAdapter(filteredNavItems);
                navRecyclerView.setAdapter(navAdapter);
                navAdapter.notifyDataSetChanged();
                navAdapter.NavigationOnItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(ListItem navListItem) {
                        abuseTypeEditText.setText(navListItem.getName());
                        drawerLayout.closeDrawer(drawerContainer);
                    }
                });
            }
        });



    }


    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // Saves both ids so onCreate can restore them after the activity is recreated.
        outstate.putString("reportId", this.reportId);
        outstate.putString("registeredPId", this.registeredPId);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Volley request stops its response and error listeners from running after
        // the activity is gone.
        if(reportRequest != null) {
            reportRequest.cancel();
        }
        // Dismisses a dialog that is still showing, so its window does not outlive the activity.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void submitReport(final String reportedPId, final String abuseType, final String abuseComments) {
        // The dialog stays up until one of the request callbacks or onDestroy dismisses it,
        // because it is not cancelable.
        if(progressDialog != null) {
            progressDialog.setMessage("Reporting...");
            progressDialog.show();
        }


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        UrlProvider serverConfig = new UrlProvider(this);

        // The host comes from UrlProvider for the "OMM" key, with a fixed script path added after
        // it.
        String url = serverConfig.resolveUrl("OMM") +"/ommatrimony/apps/api/omm_report_profile.php";


        // A second submit before the first one returns starts another request, and reportRequest
        // then points only at the newest one.
        StringRequest reportAbuseRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Only a parsed "S" status, in any case, counts as success and closes
                        // the screen. If the body is not JSON or has no "status", the exception
                        // is logged and an error is shown, and the screen stays open with the
                        // dialog already dismissed.
                        if(response != null) {
                            // On "S", a toast is shown and finish() closes the screen. Any other
                            // status shows the connection error and leaves the form as it was.
                            JSONObject reportResponse = null;
                            try {
                                reportResponse = new JSONObject(response);

                                String status = reportResponse.getString("status");
                                if(status.equalsIgnoreCase("S")) {
                                    Toast.makeText(getApplicationContext(), "Reported Successfully", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    showSnackbar("Error in connection", Gravity.CENTER);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showSnackbar("Error in connection", Gravity.CENTER);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        showSnackbar("Error in connection", Gravity.CENTER);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("reportedPId", reportedPId);
                params.put("abuseType", abuseType);
                params.put("abuseComments", abuseComments);
                params.put("registeredPId", registeredPId);
                params.put("appDetails", appInfo.getAppInfoJson());
                params.put("userDetails", appInfo.getUserInfoJson());
                return params;
            }
        };
        // Kept so onDestroy can cancel the request. The "OMM_REPORT" tag groups it in
        // VolleyManager's queue.
        reportRequest = reportAbuseRequest;
        VolleyManager.getInstance(this).addRequestWithTag(reportAbuseRequest, "OMM_REPORT");
    }


    private void populateNavDrawer() {
        String[] array = abuseTypes;

        // Clearing first stops repeated drawer openings from appending duplicate entries.
        navItems.clear();

        if (array != null && array.length > 0) {
            // Each entry is parsed on its own. An entry that is not valid JSON or lacks "name" or
            // "id" is logged and skipped, and the rest are still added.
            for (String jsonStr : array) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    ListItem item = new ListItem();
                    item.setName(json.getString("name"));
                    item.setId(json.getString("id"));
                    navItems.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


        }

        // The adapter is bound to navItems directly. The search watcher later swaps in an adapter
        // over filteredNavItems.
        navAdapter = new OmmNavDrawerAdapter(navItems);
        navRecyclerView.setAdapter(navAdapter);
        navAdapter.NavigationOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ListItem navListItem) {
                abuseTypeEditText.setText(navListItem.getName());
                drawerLayout.closeDrawer(drawerContainer);
            }
        });
    }


    /**
     * Walks the path header, then action in the stored JSON. It hands actionType and the data
     * object, as a string, to PromoFunction together with this activity. A missing key at any
     * level throws JSONException, which is only logged, so the tap does nothing.
     */
    public void openPhoneSupport(String preferenceValue) {
        try {
            JSONObject phoneSupportJson = new JSONObject(preferenceValue);
            JSONObject headerChild = phoneSupportJson.getJSONObject("header");
            JSONObject actionJson = headerChild.getJSONObject("action");
            PromoFunction promoFunction = new PromoFunction();

            promoFunction.setPromotion(actionJson.getString("actionType"), actionJson.getJSONObject("data").toString(), OmmReportActivity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in the subject and body of the same data object before passing it on. For example,
     * reportedProfileId "M12" gives the subject "Regarding report of Matrimony Id: M12".
     */
    public void openEmailReport(String preferenceValue, String reportedProfileId) {
        try {
            JSONObject emailSupportJson = new JSONObject(preferenceValue);
            JSONObject headerChild = emailSupportJson.getJSONObject("header");
            JSONObject actionJson = headerChild.getJSONObject("action");

            JSONObject dataJson = actionJson.getJSONObject("data");

            dataJson.put("subject", "Regarding report of Matrimony Id: "+ reportedProfileId);
            dataJson.put("bodyText", "Hi,\n\nMy Om Matrimony Id : " +registeredPId+ ", "+ "I like to report the Matrimony Id :" + reportedProfileId + " because of inappropriate details");
            PromoFunction promoFunction = new PromoFunction();

            // getJSONObject("data") returns the object that was just changed, so the added subject
            // and bodyText are part of the string that is passed on.
            promoFunction.setPromotion(actionJson.getString("actionType"), actionJson.getJSONObject("data").toString(), OmmReportActivity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads header.action.data.value. A non-empty value is shown in supportView and its container
     * is made visible. An empty value hides the container. A parse failure leaves the views as
     * laid out.
     */
    public void showSupportContact(String preferenceValue, TextView supportView, View viewContainer) {
        try {
            JSONObject emailSupportJson = new JSONObject(preferenceValue);
            JSONObject headerChild = emailSupportJson.getJSONObject("header");
            JSONObject actionJson = headerChild.getJSONObject("action");
            JSONObject dataJson = actionJson.getJSONObject("data");
            String supportValue = dataJson.getString("value");
            if(supportValue != null && !supportValue.isEmpty()) {
                supportView.setText(supportValue);
                viewContainer.setVisibility(View.VISIBLE);
                // This label is only ever made visible here, never hidden, so one contact with a
                // value is enough to show it.
                findViewById(R.id.contact_us_label_container).setVisibility(View.VISIBLE);
            } else {
                viewContainer.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showSnackbar(String msg, int gravity) {
        try {
            // The snackbar is attached to the window's root view, so it does not depend on any
            // particular layout view. Tapping the empty CLOSE action only dismisses it.
            Snackbar snackbar = Snackbar
                    .make(getWindow().getDecorView().getRootView(), msg, Snackbar.LENGTH_SHORT)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));

            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
