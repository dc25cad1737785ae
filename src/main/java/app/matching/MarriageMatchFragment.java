/*
 * Lets the user pick a bride star and a bridegroom star, then opens a results screen whose "type"
 * extra is chosen from that pair. Tapping either star field opens MatchingPopUp with request code
 * 1. onActivityResult writes the chosen name and numeric tag back into the field and into
 * malePosition or femalePosition, using the gender stored when the popup opened. The search button
 * validates both sides, then sets the type from fixed same-star rules or from a database match
 * score. The chosen positions survive recreation through the saved-state bundle, and a banner ad
 * is added only when neither paid flag is set.
 */
package app.matching;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.marriagematching.MarriageMatchingResults;
import com.dranevia.tamilcalendar.marriagematching.MatchingPopUp;
import com.dranevia.utils.AppDataStore;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

public class MarriageMatchFragment extends Fragment {
    View rootView;
    AnalyticsTracker tracker;
    EditText femaleStarInput, maleStarInput, femaleNameInput, maleNameInput;
    Toast toast = null;
    AdView adView;
    /**
     * Tag of the star field last tapped, "M" or "F". onActivityResult uses it to decide which side
     * the popup result fills, so it must be set before the popup opens.
     */
    String gender = "";
    boolean english;
    int position;
    /**
     * Star positions parsed from the popup tag. A value of 0 means no star has been chosen for
     * that side, and getMatchingResults rejects a search while either one is 0.
     */
    int malePosition = 0, femalePosition = 0;
    SharedPreferences prefs;

    private void onMaleInputClick(View view) {
        this.OpenPopUp(view);
    }

    private void onSearchClick(View view) {
        getMatchingResults(view);
    }

    private static void onSnackbarClose(View view) {
    }

    /**
     * Create the fragment through this method, because onCreateView reads the "position" argument
     * without checking that getArguments() is non-null.
     */
    public static Fragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        Fragment fragment = new MarriageMatchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the ad view in code and adds it to adContainer only when that view is a ViewGroup.
     * Any exception during setup is printed and swallowed, so a failed ad does not stop the screen
     * from showing.
     */
    private void loadBannerAd(View rootView) {
        if (rootView != null) {
            final View container = rootView.findViewById(R.id.adContainer);
            try {
                adView = new AdView(requireContext());
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                if (container instanceof ViewGroup) {
                    ((ViewGroup) container).addView(adView);
                }
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onFemaleInputClick(View view) {
        this.OpenPopUp(view);
    }

    /**
     * Shows a short Snackbar on the activity's decor view, and the CLOSE action only dismisses it.
     * When the fragment is detached, requireActivity throws; that exception is caught and printed,
     * so the message is dropped.
     */
    public void showMessage(String message) {
        try {
            View contextView = requireActivity().getWindow().getDecorView().getRootView();
            Snackbar.make(contextView, message, Snackbar.LENGTH_SHORT)
                    .setAction("CLOSE", view -> onSnackbarClose(view))
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tapped view's tag becomes the gender sent to the popup, along with both current
     * positions as strings. The popup is started from the fragment, so its request-code-1 result
     * comes back to onActivityResult below.
     */
    public void OpenPopUp(View view) {
        gender = view.getTag().toString();
        Intent intent = new Intent(requireActivity(), MatchingPopUp.class);
        intent.putExtra("Gender", gender);
        intent.putExtra("MalePosition", String.valueOf(malePosition));
        intent.putExtra("FemalePosition", String.valueOf(femalePosition));
        startActivityForResult(intent, 1);
    }

    /**
     * Checks run in this order: both fields must have text, then both positions must be non-zero,
     * and only then is an intent built. Missing input gives a message in Tamil or English,
     * depending on the english flag.
     */
    public void getMatchingResults(View view) {
        if (!(femaleStarInput.getText().toString().isEmpty()) && !(maleStarInput.getText().toString().isEmpty())) {
            if (femalePosition == 0) {
                if (!english) {
                    showMessage("பெண் நட்சத்திரம் தேவை");
                } else {
                    showMessage("Please Enter Bride Star");
                }
                return;
            }
            if (malePosition == 0) {
                if (!english) {
                    showMessage("ஆண் நட்சத்திர தேவை");
                } else {
                    showMessage("Please Enter Bridegroom Star");
                }
                return;
            }
            femaleNameInput = rootView.findViewById(R.id.femaleNameInput);
            maleNameInput = rootView.findViewById(R.id.maleNameInput);
            String femaleName = femaleNameInput.getText().toString();
            String maleName = maleNameInput.getText().toString();
            Intent groupDetailIntent = new Intent(requireActivity(), MarriageMatchingResults.class);
            groupDetailIntent.putExtra("MalePosition", String.valueOf(malePosition));
            groupDetailIntent.putExtra("FemalePosition", String.valueOf(femalePosition));
            groupDetailIntent.putExtra("FemaleName", femaleName);
            groupDetailIntent.putExtra("MaleName", maleName);

            // Identical positions among 2, 12, 20, 24, 25 and 30 to 34 give type "S". Any other
            // identical pair, for example 5 and 5, gives "P".
            if ((femalePosition == 2 && malePosition == 2) || (femalePosition == 12 && malePosition == 12) || (femalePosition == 20 && malePosition == 20) ||
                    (femalePosition == 24 && malePosition == 24) || (femalePosition == 25 && malePosition == 25) || (femalePosition == 30 && malePosition == 30)
                    || (femalePosition == 31 && malePosition == 31) || (femalePosition == 32 && malePosition == 32) || (femalePosition == 33 && malePosition == 33)
                    || (femalePosition == 34 && malePosition == 34)) {
                groupDetailIntent.putExtra("type", "S");
                requireActivity().startActivityForResult(groupDetailIntent, 2);
            } else if (femalePosition == malePosition) {
                groupDetailIntent.putExtra("type", "P");
                requireActivity().startActivityForResult(groupDetailIntent, 2);
            } else {
                // Different stars look up a score for the (female, male) pair. The database is
                // opened just for this query and closed before the score is used.
                AppDataStore datastore = new AppDataStore(requireActivity(), requireActivity());
                datastore.openDatabase();
                String matchPoint = datastore.getMatchScore(femalePosition, malePosition);
                // The score is trimmed before parsing, so " 0 " becomes 0 and gives type "R",
                // while a value such as "18" gives "M". Text that is not an integer makes parseInt
                // throw NumberFormatException.
                matchPoint = matchPoint.trim();
                datastore.closeDatabase();

                if (Integer.parseInt(matchPoint) == 0) {
                    groupDetailIntent.putExtra("type", "R");
                    requireActivity().startActivityForResult(groupDetailIntent, 2);
                } else {
                    groupDetailIntent.putExtra("type", "M");
                    requireActivity().startActivityForResult(groupDetailIntent, 2);
                }
            }
        } else {
            // Text is missing in at least one field. The message names both sides only when both
            // are empty; otherwise it names just the empty one.
            if (femaleStarInput.getText().toString().isEmpty() && maleStarInput.getText().toString().isEmpty()) {
                if (!english) {
                    showMessage("மணமகள் மற்றும் மணமகன் நட்சத்திரங்கள் தேர்வு செய்யவும்");
                } else {
                    showMessage("Please select bride and bridegroom star");
                }
            } else {
                if (femaleStarInput.getText().toString().isEmpty()) {
                    if (!english) {
                        showMessage("பெண் நட்சத்திரம் தேர்வு செய்யவும்");
                    } else {
                        showMessage("Please Enter Bride Star");
                    }
                } else {
                    if (maleStarInput.getText().toString().isEmpty()) {
                        if (!english) {
                            showMessage("ஆண் நட்சத்திர தேர்வு செய்யவும்");
                        } else {
                            showMessage("Please Enter Bridegroom Star");
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only popup results: request code 1, with data and RESULT_OK. The trimmed tag is
        // parsed as the position, and the name is shown in the matching field. A gender other than
        // "M" or "F" leaves both sides unchanged.
        if (requestCode == 1) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    String rasiName = data.getExtras().getString("rasiName");
                    String rasiTag = data.getExtras().getString("rasiTag").trim();

                    if (this.gender.equals("M")) {
                        malePosition = Integer.parseInt(rasiTag);
                        maleStarInput.setText(rasiName);
                    } else if (this.gender.equals("F")) {
                        femalePosition = Integer.parseInt(rasiTag);
                        femaleStarInput.setText(rasiName);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle bundle) {
        int layoutId;
        super.onCreateView(layoutInflater, viewGroup, bundle);

        // ENGLISH_VIEW chooses between the English and Tamil layouts, and it also sets the
        // language of every message on this screen.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        english = prefs.getBoolean("ENGLISH_VIEW", false);
        if (english) {
            layoutId = R.layout.marriage_stars_fragment;
        } else {
            layoutId = R.layout.marriage_stars_tamil_fragment;
        }
        rootView = layoutInflater.inflate(layoutId, viewGroup, false);
        position = getArguments().getInt("position");
        tracker = new AnalyticsTracker(getActivity());
        tracker.logUnused("STAR_MATCHING");
        femaleStarInput = rootView.findViewById(R.id.femaleStarInput);
        maleStarInput = rootView.findViewById(R.id.maleStarInput);
        // Restores the positions saved in onSaveInstanceState; the field text is not restored
        // here.
        if (bundle != null) {
            malePosition = bundle.getInt("MalePosition");
            femalePosition = bundle.getInt("FemalePosition");
        }

        femaleStarInput.setOnClickListener(view -> onFemaleInputClick(view));
        maleStarInput.setOnClickListener(view -> onMaleInputClick(view));
        Button search = rootView.findViewById(R.id.searchBtn);
        search.setOnClickListener(view -> onSearchClick(view));

        // Ads are skipped when either YEARLY_SUBSCRIPTION or IS_DONATED is true in this preference
        // file; both default to false.
        SharedPreferences mPrefs = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        boolean isSubscribed = mPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isSubscribed) {
            isSubscribed = mPrefs.getBoolean("IS_DONATED", false);
        }
        if (!isSubscribed) {
            loadBannerAd(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();   // remove from parent BEFORE destroy()
        try {
            // The ad is detached from its container before destroy, and the field is then cleared,
            // so a later call finds null and does nothing.
            if (adView != null) {
                ViewParent parent = adView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adView);
                }
                adView.destroy();
                adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two positions are saved; the names and the last tapped gender are not.
        outState.putInt("MalePosition", malePosition);
        outState.putInt("FemalePosition", femalePosition);
    }

}
