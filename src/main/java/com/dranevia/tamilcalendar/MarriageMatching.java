/*
 * Lets the user choose a bride's and a groom's star, optionally enter names, and opens a results
 * screen with a match type code. Star choice goes through a popup activity: OpenPopUp records
 * which side was tapped, and onActivityResult uses that side to store the returned position and
 * name, so selectedGender has to be set before the result arrives. The positions and the side
 * survive recreation through the saved instance state. getMatchingResults validates both sides,
 * picks the type code and starts the results activity. Layout and messages follow the ENGLISH_VIEW
 * preference, and ads run through AdsDisplay unless the yearly subscription flag is set.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevia.utils.AppDataStore;
import java.util.ArrayList;
import java.util.HashMap;

public class MarriageMatching extends BaseActivity {

    /**
     * Tag of the view that opened the star popup, compared with "M" and "F" when the result comes
     * back.
     */
    String selectedGender = "";
    EditText maleRasiInput;
    EditText femaleRasiInput;
    EditText femaleNameInput;
    EditText maleNameInput;
    /**
     * Star positions returned by the popup; 0 means not chosen yet and blocks matching.
     */
    int malePosition = 0;
    int femalePosition = 0;
    int defaultPosition = 1;
    boolean englishMode;
    EditText maleNameView;
    EditText femaleNameView;
    Typeface tamilFont;
    /**
     * Last toast shown, kept so it can be cancelled before the next one appears.
     */
    Toast toast = null;
    AnalyticsTracker tracker;
    boolean yearlySubscribed;
    AdsDisplay bannerManager;
    View bannerHolder;
    /**
     * Ad settings split from the ad data; stays null when the user is subscribed or no ad data
     * exists.
     */
    String[] adConfig = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Determine Language to Load
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        englishMode = preferences.getBoolean("ENGLISH_VIEW", false);

        // Tracker
        tracker = new AnalyticsTracker(this);
        tracker.logUnused("STAR_MATCHING");

        /* Load View based on selected language*/
        if (!englishMode) {
            setContentView(R.layout.marriage_matching);
        } else {
            setContentView(R.layout.marriage_matching_en);
        }


        //Load Rasi Edit controls
        femaleRasiInput = findViewById(R.id.femaleEditText);
        maleRasiInput = findViewById(R.id.maleEditText);
        Button compareBtn = findViewById(R.id.comparebtn);

        // In Tamil mode the Bamini font is applied to the star inputs, the button and the name
        // fields, and the name fields also get the watchers below.
        if (!englishMode) {
            tamilFont = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);

            femaleRasiInput.setTypeface(tamilFont);
            maleRasiInput.setTypeface(tamilFont);
            compareBtn.setTypeface(tamilFont);

            femaleNameView = findViewById(R.id.femaleName);
            femaleNameView.setTypeface(tamilFont);

            maleNameView = findViewById(R.id.maleName);
            maleNameView.setTypeface(tamilFont);

            // An empty name field is drawn in the Tamil font, and once text is typed it switches
            // to the default typeface; invalidate forces a redraw with the new face.
            femaleNameView.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    if (charSequence.length() == 0) {
                        femaleNameView.setTypeface(tamilFont);
                        femaleNameView.invalidate();
                    } else {
                        femaleNameView.setTypeface(null);
                        femaleNameView.invalidate();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });


            maleNameView.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    if (charSequence.length() == 0) {
                        maleNameView.setTypeface(tamilFont);
                        maleNameView.invalidate();
                    } else {
                        maleNameView.setTypeface(null);
                        maleNameView.invalidate();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        }

        // Restores the positions and the tapped side, so a popup result delivered after the
        // activity is recreated still lands on the right side.
        if (savedInstanceState != null) {
            malePosition = savedInstanceState.getInt("MalePosition");
            femalePosition = savedInstanceState.getInt("FemalePosition");
            selectedGender = savedInstanceState.getString("SelectedGender", "");
        }

        // Check if yearly subscription is active
        SharedPreferences subscription = getSharedPreferences("com.dranevia.tamilcalendar.prefs",
                Context.MODE_PRIVATE);
        yearlySubscribed = subscription.getBoolean("YEARLY_SUBSCRIPTION", false);

        /* Banner ads */
        ArrayList<HashMap<String, String>> adData = CalendarApp.getExplicitFSAdsPages();
        bannerHolder = findViewById(R.id.bannerholder);
        bannerManager = new AdsDisplay(this);
        // Ads are skipped when the user is subscribed or no ad data exists. Otherwise the "MMA"
        // entry of the first ad map is split on hyphens, and the same adConfig is used by the
        // later ad calls.
        if (yearlySubscribed || adData == null) {
            bannerHolder.setVisibility(View.GONE);
        } else {
            adConfig = adData.get(0).get("MMA").split("-");
            bannerManager.showBannerIfEnabled(bannerHolder, adConfig);
            bannerManager.loadInterstitialIfEnabled(adConfig);
        }

    }

    /**
     * For non-subscribers the alternate interstitial and banner hiding run before closing; the
     * back button below does the same.
     */
    public void finishActivity(View view) {
        if (!yearlySubscribed) {
            bannerManager.loadInterstitialAltIfEnabled(adConfig);
            bannerManager.hideBannerIfFlagged(adConfig);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!yearlySubscribed) {
            bannerManager.loadInterstitialAltIfEnabled(adConfig);
            bannerManager.hideBannerIfFlagged(adConfig);
        }
        finish();
    }

    public void OpenPopUp(View view) {
        // The tapped view's tag identifies the side. The current positions go along as strings,
        // and the answer comes back in onActivityResult under request code 1.
        selectedGender = view.getTag().toString();
        Intent matchingPopUp = new Intent(this, MatchingPopUp.class);
        matchingPopUp.putExtra("Gender", selectedGender);
        matchingPopUp.putExtra("MalePosition", String.valueOf(malePosition));
        matchingPopUp.putExtra("FemalePosition", String.valueOf(femalePosition));
        startActivityForResult(matchingPopUp, 1);
    }

    /**
     * Validation runs in two stages. It first checks the visible star text, giving one combined
     * message when both fields are blank. It then checks the stored positions, catching a filled
     * field whose position is still 0. Each message has a Tamil and an English version.
     */
    public void getMatchingResults(View view) {

        if (femaleRasiInput.getText().toString().isEmpty() || maleRasiInput.getText().toString().isEmpty()) {
            if (femaleRasiInput.getText().toString().isEmpty() && maleRasiInput.getText().toString().isEmpty()) {
                if (!englishMode) {
                    showToast("kzkfs; kw;Wk; kzkfd; el;rj;jpuq;fs; Nju;T nra;aTk;");
                } else {
                    showToast("Please select bride and bridegroom star");
                }
            } else if (femaleRasiInput.getText().toString().isEmpty()) {
                if (!englishMode) {
                    showToast("ngz; el;rj;jpuk; Nju;T nra;aTk;");
                } else {
                    showToast("Please Enter Bride Star");
                }
            } else if (maleRasiInput.getText().toString().isEmpty()) {
                if (!englishMode) {
                    showToast("Mz; el;rj;jpu Nju;T nra;aTk;");
                } else {
                    showToast("Please Enter Bridegroom Star");
                }
            }
        } else {
            if (malePosition == 0) {
                if (!englishMode) {
                    showToast("Mz; el;rj;jpu Njit");
                } else {
                    showToast("Please Enter Bridegroom Star");
                }
            } else if (femalePosition == 0) {
                if (!englishMode) {
                    showToast("ngz; el;rj;jpuk; Njit");
                } else {
                    showToast("Please Enter Bride Star");
                }
            } else {

                // Names are read through fresh lookups because femaleNameView and maleNameView are
                // assigned only in Tamil mode; blank names are passed on as empty strings.
                femaleNameInput = findViewById(R.id.femaleName);
                maleNameInput = findViewById(R.id.maleName);
                String femaleName = femaleNameInput.getText().toString();
                String maleName = maleNameInput.getText().toString();
                Intent interstellerScoreResults = new Intent(this, MarriageMatchingResults.class);
                interstellerScoreResults.putExtra("MalePosition", String.valueOf(malePosition));
                interstellerScoreResults.putExtra("FemalePosition", String.valueOf(femalePosition));
                interstellerScoreResults.putExtra("FemaleName", femaleName);
                interstellerScoreResults.putExtra("MaleName", maleName);

                //CHECKING EXCEPTIONAL STAR MATCHES
                if ((femalePosition == 2 && malePosition == 2) ||
                        (femalePosition == 12 && malePosition == 12) ||
                        (femalePosition == 20 && malePosition == 20) ||
                        (femalePosition == 24 && malePosition == 24) ||
                        (femalePosition == 25 && malePosition == 25) ||
                        (femalePosition == 30 && malePosition == 30) ||
                        (femalePosition == 31 && malePosition == 31) ||
                        (femalePosition == 32 && malePosition == 32) ||
                        (femalePosition == 33 && malePosition == 33) ||
                        (femalePosition == 34 && malePosition == 34)) {

                    interstellerScoreResults.putExtra("type", "S");
                    startActivityForResult(interstellerScoreResults, 2);

                } else if (femalePosition == malePosition) { //Same star for groom and bride
                    interstellerScoreResults.putExtra("type", "P");
                    startActivityForResult(interstellerScoreResults, 2);
                } else {
                    // Different stars are looked up in AppDataStore. The trimmed result must
                    // parse as an int: 0 gives type "R", any other number gives "M". Non-numeric
                    // text throws NumberFormatException.
                    AppDataStore starCompare = new AppDataStore(this, this);
                    // The database is opened just for this one lookup and closed before the score
                    // is parsed.
                    starCompare.openDatabase();
                    String result = starCompare.getMatchScore(femalePosition, malePosition).trim();
                    starCompare.closeDatabase();

                    if (Integer.parseInt(result) == 0) {
                        interstellerScoreResults.putExtra("type", "R");
                        startActivityForResult(interstellerScoreResults, 2);
                    } else {
                        interstellerScoreResults.putExtra("type", "M");
                        startActivityForResult(interstellerScoreResults, 2);
                    }

                }

            }
        }
    }


    @Override
    @SuppressWarnings("deprecation")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the star popup. The returned tag is trimmed and must parse as an int,
        // because it becomes the star position.
        if (requestCode == 1) {
            // A cancelled popup or missing data leaves the current choice unchanged, and a side
            // other than M or F is ignored.
            if ((data != null) && (resultCode == RESULT_OK)) {
                String rasiName = data.getExtras().getString("rasiName");
                String rasiTag = data.getExtras().getString("rasiTag").trim();

                if (selectedGender.equals("M")) {
                    malePosition = Integer.parseInt(rasiTag);
                    maleRasiInput.setText(rasiName);
                } else if ((selectedGender.equals("F"))) {
                    femalePosition = Integer.parseInt(rasiTag);
                    femaleRasiInput.setText(rasiName);
                }
            }
        }

        // Request 2 is the results screen. On return, a new AdsDisplay shows the banner again for
        // non-subscribers who have ad settings.
        if (requestCode == 2) {
            if (!yearlySubscribed) {
                if (adConfig != null) {
                    bannerManager = new AdsDisplay(this);
                    bannerManager.showBannerIfEnabled(bannerHolder, adConfig);
                }
            }
        }

    }

    /**
     * Inflates the language-specific toast layout and cancels any toast still showing, so repeated
     * taps replace the message instead of queuing it. The toast is centred and short.
     */
    public void showToast(String message) {

        LayoutInflater inflater = getLayoutInflater();
        View layout;
        if (!englishMode) {
            layout = inflater.inflate(R.layout.customtoast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
        } else {
            layout = inflater.inflate(R.layout.customtoast_en,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
        }

        TextView text = layout.findViewById(R.id.toasttext);
        text.setText(message);

        if (toast != null) {
            toast.cancel();
        }
        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read back in onCreate.
        savedInstanceState.putInt("MalePosition", malePosition);
        savedInstanceState.putInt("FemalePosition", femalePosition);
        savedInstanceState.putString("SelectedGender", selectedGender);
    }

    /**
     * Finishes this screen before opening the list, so going back from the list does not return
     * here; unlike the back path, no interstitial is loaded.
     */
    public void OpenMatchingListActivity(View view) {
        if (!yearlySubscribed) {
            bannerManager.hideBannerIfFlagged(adConfig);
        }
        finish();
        Intent intent = new Intent(this, MatchingList.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

}
