/*
 * Shows a searchable list of cities read from the local database and returns the tapped city's
 * name and id to the calling activity. Typing in the search field schedules loadCities on a
 * one-second delay, so the query reruns only after the user stops typing. A toggle button opens a
 * popup action menu over a dimmed overlay, and menuOperations dispatches its items by view tag.
 * The fields popupState and animationState are shared by togglePopup, onBackPressed and the
 * overlay click, so the popup cannot be closed while its animation is still running.
 */
package com.dranevia.tamilcalendar.classifieds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.AppDataStore;

import java.util.ArrayList;
import java.util.HashMap;

import adapters.CityAdapter;

public class ClassifiedsSelectCity extends BaseActivity implements Animation.AnimationListener {

    CityAdapter cityAdapter;
    View popupView;
    RelativeLayout rootLayout;
    LinearLayout overlayLayout;
    Animation overlayShowAnim,overlayHideAnim,popupShowAnim,popupHideAnim;
    ImageView toggleButton;
    /**
     * Set to "O" while the popup and overlay are attached to rootLayout and "C" otherwise;
     * togglePopup, onBackPressed and the overlay click all read it and flip it.
     */
    String popupState = "C"; //O:Open, C:Close
    /**
     * Becomes "N" when togglePopup starts an animation and "Y" when the popup animation ends; it
     * stays null until the first toggle.
     */
    String animationState;
    /**
     * Both are written by onTextChanged: searchLength drives the debounce decision in
     * afterTextChanged, and searchText is the query that loadCities runs.
     */
    int searchLength;
    EditText searchField;
    AnalyticsTracker tracker;

    /**
     * Created while the activity is constructed on the main thread, so the posted searchRunnable
     * runs there, where it may touch views.
     */
    private Handler handler = new Handler();

    Runnable searchRunnable;
    ListView cityList;
    /**
     * Each row is a HashMap with the keys "cityName" and "refId", which onCityItemClicked reads by
     * list position.
     */
    ArrayList cities;
    String searchText = "";
    /**
     * Runs the city query again with the current searchText, builds a new adapter on the result
     * and shows emptyElement when nothing matches.
     */
    private void loadCities()
    {
        // The list is cleared first, so the isEmpty check below passes and the query runs on every
        // call.
        cities.clear();
        //Get Cities list.
        if(cities.isEmpty()) {
            AppDataStore appDataStore = new AppDataStore(getBaseContext(),this);
            appDataStore.openDatabase();
            cities = appDataStore.searchCities(searchText);
            appDataStore.closeDatabase();

            cityAdapter = new CityAdapter(ClassifiedsSelectCity.this, cities);
            cityList.setAdapter(cityAdapter);
            if(cities.isEmpty())
            {
                cityList.setEmptyView(findViewById(R.id.emptyElement));
                findViewById(R.id.emptyElement).setVisibility(View.VISIBLE);
            }
            else
            {
                findViewById(R.id.emptyElement).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Opens the popup when popupState is "C" and closes it otherwise, animating both the popup and
     * the overlay.
     */
    private void togglePopup(View view) {
        // The button stays disabled until the popup animation's onAnimationEnd, set up in
        // loadAnimations, enables it again, so a second tap cannot start a toggle in the middle of
        // an animation.
        toggleButton.setClickable(false);
        animationState = "N";
        // Loads fresh animations whose listeners set animationState to "Y"; these replace the
        // animations created in onCreate.
        loadAnimations();

        if(popupState.equals("C")) {
            popupState = "O";
            overlayLayout.setBackgroundColor(getResources().getColor(R.color.default_overlay));

            //Overlay
            rootLayout.addView(overlayLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            overlayLayout.setAnimation(overlayShowAnim);

            //Popup
            rootLayout.addView(popupView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            popupView.startAnimation(popupShowAnim);
        } else {
            popupState = "C";
            //Popup
            popupView.startAnimation(popupHideAnim);
            rootLayout.removeView(popupView);

            //Overlay
            overlayLayout.setAnimation(overlayHideAnim);
            rootLayout.removeView(overlayLayout);
        }

    }

    /**
     * The position indexes cities directly, because the adapter was built from this same list; the
     * caller gets RESULT_OK with the city name under SELECTEDCITY and its refId under
     * SELECTEDCITYID.
     */
    private void onCityItemClicked(AdapterView parent, View view, int position, long id) {
        String cityName = ((HashMap<String,String>)cities.get(position)).get("cityName");
        Intent intent = new Intent();
        intent.putExtra("SELECTEDCITY",cityName);
        intent.putExtra("SELECTEDCITYID",((HashMap<String,String>)cities.get(position)).get("refId"));
        setResult(RESULT_OK,intent);
        finish();
        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    }

    /**
     * Its public signature with a single View parameter fits an android:onClick handler declared
     * in a layout.
     */
    public void CloseActivity(View view)
    {
        finish();
    }

    /**
     * Debounces the search. For example, typing "m", then "ma", then "mad" schedules nothing for
     * lengths 1 and 2, then schedules a search at length 3. Each further keystroke within one
     * second cancels that search and schedules a new one.
     */
    public void setupSearch() {
        searchField = findViewById(R.id.searchField);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchLength = searchField.getText().toString().length();
                searchText = searchField.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lengths 1 and 2 neither schedule a search nor cancel one that is already
                // pending; clearing the field to length 0 schedules a reload with an empty search
                // text.
                if (searchLength > 2) {
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 1000);
                } else if(searchLength == 0)
                {
                    handler.removeCallbacks(searchRunnable);
                    handler.postDelayed(searchRunnable, 1000);
                }
            }
        });
        // Assigned after the watcher is added; no text change can fire in between, so the watcher
        // never posts a null runnable.
        searchRunnable = () -> {
            loadCities();
        };
    }
    /**
     * Reloads all four animations, and gives both popup animations listeners that enable
     * toggleButton again and set animationState to "Y" when they finish.
     */
    public void loadAnimations()
    {
        popupShowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_show);
        popupHideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_hide);
        popupShowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toggleButton.setClickable(true);
                animationState = "Y";
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupHideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                toggleButton.setClickable(true);
                animationState = "Y";
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        overlayShowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.overlay_show);
        overlayHideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.overlay_hide);
    }
    /**
     * Handles the popup menu items by tag: 1 opens registration, 2 opens the dialer, 3 shares
     * text, 4 composes an email and 5 opens the FAQ. Only 1, 4 and 5 log an analytics event.
     */
    public void menuOperations(View v) {
        // A tag that is not an integer makes parseInt throw NumberFormatException; numbers outside
        // 1 to 5 do nothing.
        int val = Integer.parseInt(v.getTag().toString());
        switch (val) {
            case 1:
                tracker.logCustomEvent("OM_CLASSIFIEDS","omc_action","CL_REGISTRATION",0);
                startActivity(new Intent(ClassifiedsSelectCity.this,ClassifiedsRegistration.class));
                break;
            case 2:
                //Dial
                Intent intent2 = new Intent(Intent.ACTION_DIAL);
                // The number comes from a string resource; ACTION_DIAL only fills in the dialer
                // and does not place the call.
                intent2.setData(Uri.parse("tel:" + getString(R.string.topbar_phone_number)));
                startActivity(intent2);
                break;

            case 3:
                //Share
                Intent intent3 = new Intent(android.content.Intent.ACTION_SEND);
                intent3.setType("text/plain");
                intent3.putExtra(android.content.Intent.EXTRA_TEXT, "Om Tamil Calendar - Enquiry");
                startActivity(Intent.createChooser(intent3, this.getString(R.string.menu_share)));
                break;
            case 4://Email
                tracker.logCustomEvent("OM_CLASSIFIEDS","omc_action","CL_EMAIL",0);
                Intent intent4 = new Intent(android.content.Intent.ACTION_SEND);
                intent4.setType("text/email");
                intent4.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@example.com"});
                intent4.putExtra(android.content.Intent.EXTRA_SUBJECT, "Om Classifieds enquiry");
                intent4.putExtra(android.content.Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent4, "Send Feedback:"));
                break;
            case 5:
                //FAQ
                tracker.logCustomEvent("OM_CLASSIFIEDS","omc_action","CL_FAQ",0);
                startActivity(new Intent(ClassifiedsSelectCity.this,ClassifiedsFaq.class));
                break;
            default:
                break;
        }
    }
    /**
     * Closes the popup if it is open, and otherwise finishes the activity.
     */
    @Override
    public void onBackPressed()
    {
        if(popupState.equals("O"))
        {
            // While animationState is "N", Back is ignored, so the user cannot close the popup in
            // the middle of an animation.
            if(animationState.equals("Y")) {
                loadAnimations();
                popupState = "C";
                //Popup
                popupView.startAnimation(popupHideAnim);
                rootLayout.removeView(popupView);
                //Overlay
                overlayLayout.setAnimation(overlayHideAnim);
                rootLayout.removeView(overlayLayout);
            }
        }
        else
        {
            finish();
        }

    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_select_city);
        tracker = new AnalyticsTracker(ClassifiedsSelectCity.this);
        //Get Cities list.
        AppDataStore appDataStore = new AppDataStore(getBaseContext(),this);
        appDataStore.openDatabase();
        cities = appDataStore.searchCities(searchText);
        appDataStore.closeDatabase();

        cityAdapter = new CityAdapter(this, cities);
        cityList = findViewById(R.id.city_list);
        cityList.setAdapter(cityAdapter);

        toggleButton = findViewById(R.id.btn_classified_action);
        // Inflated with no parent; it is attached to rootLayout only when togglePopup opens the
        // popup.
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_classified_actions,null);
        rootLayout = findViewById(R.id.popup_parent_layout);


        popupShowAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popupshow);
        popupHideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popuphide);
        popupHideAnim.setAnimationListener(this);
        popupShowAnim.setAnimationListener(this);

        // Starts as an empty layout; togglePopup gives it the overlay colour and adds it behind
        // the popup.
        overlayLayout = new LinearLayout(this);
        toggleButton.setOnClickListener((view) -> {
            ClassifiedsSelectCity.this.togglePopup(view);
        });

        // A tap on the dimmed overlay closes the popup the same way Back does, and only once the
        // animation has settled.
        overlayLayout.setOnClickListener((view) -> {
            if(animationState.equals("Y")) {
                ClassifiedsSelectCity.this.loadAnimations();
                ClassifiedsSelectCity.this.popupState = "C";
                ClassifiedsSelectCity.this.popupView.startAnimation(ClassifiedsSelectCity.this.popupHideAnim);
                ClassifiedsSelectCity.this.rootLayout.removeView(ClassifiedsSelectCity.this.popupView);
                ClassifiedsSelectCity.this.overlayLayout.setAnimation(ClassifiedsSelectCity.this.overlayHideAnim);
                ClassifiedsSelectCity.this.rootLayout.removeView(ClassifiedsSelectCity.this.overlayLayout);
            }
        });

        cityList.setOnItemClickListener((parent,view,position,id) ->  {
            this.onCityItemClicked(parent,view,position,id);
        });

        setupSearch();

        tracker.logCustomEvent("OM_CLASSIFIEDS","omc_action","CL_SELECT_CITY",0);
    }
}
