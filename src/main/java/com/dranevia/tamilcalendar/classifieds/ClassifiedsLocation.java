/*
 * Lets the user pick a location from a searchable list read from AppDataStore and returns it to
 * the caller as an activity result. onCreate loads the list for an empty query and installs a text
 * watcher. After a one-second pause in typing, the watcher reruns loadLocations with the current
 * query through a shared Handler. Tapping a row sends back its displayed name and the tag of its
 * cityName view with RESULT_OK and closes the activity.
 */
package com.dranevia.tamilcalendar.classifieds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.AppDataStore;

import java.util.ArrayList;

import adapters.LocationAdapter;

public class ClassifiedsLocation extends Activity {

    ListView listView;
    ArrayList locations;
    LocationAdapter adapter;
    EditText searchBox;
    /**
     * Current search text; the watcher writes it and loadLocations reads it when the delayed
     * search runs.
     */
    String query = "";
    /**
     * Length of the query, used only to decide whether to schedule a search.
     */
    int queryLength;
    Runnable searchRunnable;
    /**
     * Created during construction on the UI thread, so posted searches run on that thread and may
     * update the list views.
     */
    private Handler handler  = new Handler();


    /**
     * Runs from the handler on the UI thread. It needs locations to be non-null, which onCreate
     * ensures. It opens the database, queries with the latest text, closes the database, then
     * installs a fresh adapter over the results.
     */
    private void loadLocations() {

        locations.clear();
        if(locations.isEmpty())
        {
            AppDataStore db = new AppDataStore(getBaseContext(),this);
            db.openDatabase();
            locations = db.searchLocations(query);
            db.closeDatabase();

            adapter = new LocationAdapter(this,locations);
            listView.setAdapter(adapter);
            // With no matches, the no-result view becomes the list's empty view and is shown;
            // otherwise it is hidden.
            if(locations.isEmpty())
            {
                View emptyView = findViewById(R.id.classifieds_no_result_found);
                listView.setEmptyView(emptyView);
                emptyView.setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.classifieds_no_result_found).setVisibility(View.GONE);
            }

        }

    }

    private void onLocationSelected(AdapterView<?> parent, View view, int position, long id) {

        // The name is trimmed, and the code comes from the cityName view's tag, so each row must
        // carry a tag there or toString fails.
        TextView location = view.findViewById(R.id.cityName);
        String name = location.getText().toString().trim();
        String code = location.getTag().toString();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("SELECTEDLOCATION",name);
        resultIntent.putExtra("SELECTEDLOCATIONID",code);
        setResult(Activity.RESULT_OK,resultIntent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        new FontScaleHelper(this).applyFontScale(this.getResources().getConfiguration());
        setContentView(R.layout.activity_classifieds_location);

        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.dimAmount = 0.5f;
            getWindow().setAttributes(params);
        }

        listView = findViewById(R.id.classifiedsListView);

        // The first load uses the empty query and does not touch the no-result view, which keeps
        // its layout visibility until a search runs.
        AppDataStore db = new AppDataStore(getBaseContext(),this);
        db.openDatabase();
        locations = db.searchLocations(query);
        db.closeDatabase();

        adapter = new LocationAdapter(this, locations);
        listView.setAdapter(adapter);

        setupSearch();
        listView.setOnItemClickListener((parent, view, position, id) ->
                onLocationSelected(parent,view,position,id));
    }

    public void setupSearch()
    {

        searchBox = findViewById(R.id.searchView);

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged runs before afterTextChanged, so both fields are current when the
                // scheduling decision below is made.
                queryLength=searchBox.getText().toString().length();
                query = searchBox.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Search again one second after typing stops, for longer queries or a cleared box
                if(queryLength > 2) {
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 1000);
                }
                else if(queryLength == 0){
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 1000);
                }
                else {
                    // Example: with "ab" in the box, any pending search is cancelled and none
                    // runs, so the list keeps its last results until a third character is typed or
                    // the box is cleared.
                    handler.removeCallbacks(searchRunnable);
                }

            }
        });
        // Assigned after the watcher is added but before any typing can reach it, so the handler
        // always gets this runnable.
        searchRunnable = this::loadLocations;
    }

}
