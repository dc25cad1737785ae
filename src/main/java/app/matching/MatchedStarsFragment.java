/*
 * Lets the user choose a side and one star, then opens MatchingListResults with the star name, its
 * numeric position and the gender. Tapping a side's row flips the paired maleSelected and
 * femaleSelected flags, swaps the tick icons and changes the hint. Tapping the star field opens
 * MatchingPopUp with request code 1, whose result fills the field and starPosition. The selected
 * side and the position are saved and restored across recreation, and the bridegroom side is the
 * default.
 */
package app.matching;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.marriagematching.MatchingListResults;
import com.dranevia.tamilcalendar.marriagematching.MatchingPopUp;
import com.google.android.material.snackbar.Snackbar;

public class MatchedStarsFragment extends Fragment {
    View view;
    AnalyticsTracker tracker;
    EditText starInput;
    Toast toast = null;
    int position;
    /**
     * Recomputed from the selection flags before each popup and each search, so its stored value
     * only matters between those calls.
     */
    String gender = "M";
    boolean english;
    LinearLayout femaleLayout, maleLayout;
    /**
     * maleSelected and femaleSelected are always set as opposites, by selectMale, by selectFemale
     * and by the restore in onCreateView.
     */
    boolean maleSelected = true;
    TextView maleLabel, femaleLabel;
    ImageView maleIcon, femaleIcon;
    boolean femaleSelected = false;

    /**
     * Position parsed from the popup tag; it stays 0 until a star is picked.
     */
    int starPosition;

    private void onSearchClick(View template) {
        getMatchingResults(template);
    }

    /**
     * Marks the bridegroom side: sets the bridegroom hint in the current language, the tick on the
     * male icon and the plain icon on the female one.
     */
    private void selectMale(View template) {
        if (!english) {
            starInput.setHint("மணமகன் நட்சத்திரம்");
        } else {
            starInput.setHint("Bridegroom star");
        }
        maleSelected = true;
        femaleSelected = false;
        maleIcon.setImageResource(R.drawable.tick);
        femaleIcon.setImageResource(R.drawable.thumb2);
    }

    /**
     * Mirror of selectMale for the bride side; the hint and both icons swap together.
     */
    private void selectFemale(View template) {
        if (!english) {
            starInput.setHint("மணமகள் நட்சத்திரம்");
        } else {
            starInput.setHint("Bride star");
        }
        maleSelected = false;
        femaleSelected = true;
        maleIcon.setImageResource(R.drawable.thumb2);
        femaleIcon.setImageResource(R.drawable.tick);
    }

    private static void onSnackbarClose(View view) {
    }

    public static Fragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        Fragment fragment = new MatchedStarsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onStarInputClick(View view) {
        this.OpenPopUp(view);
    }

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
     * Both positions are sent as "0", because this screen keeps no opposite star. The popup is
     * started through the host activity with request code 1.
     */
    public void OpenPopUp(View view) {
        if (maleSelected) {
            gender = "M";
        }
        if (femaleSelected) {
            gender = "F";
        }
        Intent intent = new Intent(requireActivity(), MatchingPopUp.class);
        intent.putExtra("Gender", gender);
        intent.putExtra("MalePosition", String.valueOf(0));
        intent.putExtra("FemalePosition", String.valueOf(0));
        requireActivity().startActivityForResult(intent, 1);
    }

    /**
     * An empty field shows a message in the current language and opens nothing. Otherwise the
     * gender follows the selection, and the shown star name and position are passed on with
     * request code 2.
     */
    public void getMatchingResults(View view) {
        String inputStarVal = starInput.getText().toString();
        if (!inputStarVal.isEmpty()) {
            if (maleSelected) {
                gender = "M";
            }
            if (femaleSelected) {
                gender = "F";
            }
            Intent groupDetailIntent = new Intent(requireActivity(), MatchingListResults.class);
            groupDetailIntent.putExtra("starName", inputStarVal);
            groupDetailIntent.putExtra("starPosition", String.valueOf(starPosition));
            groupDetailIntent.putExtra("gender", gender);
            requireActivity().startActivityForResult(groupDetailIntent, 2);
        } else {
            // The Tamil branch tests maleSelected and the English branch tests femaleSelected.
            // Because the flags are opposites, both name the side that is currently selected.
            if (!english) {
                if (maleSelected) {
                    showMessage("மணமகன் நட்சத்திரத்தை தேர்வு செய்யவும்");
                } else {
                    showMessage("மணமகள் நட்சத்திரத்தை தேர்வு செய்யவும்");
                }
            } else {
                if (femaleSelected) {
                    showMessage("Please select bride star");
                } else {
                    showMessage("Please select bridegroom star");
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only popup results with RESULT_OK and data: the trimmed tag is parsed into
        // starPosition, and the name is shown. The star is not tied to a side, so switching sides
        // later keeps the same star.
        if (requestCode == 1) {
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    String rasiName = data.getExtras().getString("rasiName");
                    String rasiTag = data.getExtras().getString("rasiTag").trim();
                    starInput.setText(rasiName);
                    starPosition = Integer.parseInt(rasiTag);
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
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        english = prefs.getBoolean("ENGLISH_VIEW", false);
        if (english) {
            layoutId = R.layout.matched_stars_fragment;
        } else {
            layoutId = R.layout.matched_stars_tamil_fragment;
        }

        view = layoutInflater.inflate(layoutId, viewGroup, false);
        position = getArguments().getInt("position");
        tracker = new AnalyticsTracker(getActivity());
        tracker.logUnused("MATCHED_STARS");
        maleLayout = view.findViewById(R.id.maleLayout);
        femaleLayout = view.findViewById(R.id.femaleLayout);
        maleLabel = view.findViewById(R.id.maleLabel);
        femaleLabel = view.findViewById(R.id.femaleLabel);
        starInput = view.findViewById(R.id.starInput);


        // Restores the star position and the side; a male_flag of false means the bride side.
        // Without a bundle, the field defaults keep the bridegroom side.
        if (bundle != null) {
            starPosition = bundle.getInt("starPosition");
            maleSelected = bundle.getBoolean("male_flag");

            if (maleSelected) {
                femaleSelected = false;
            } else {
                femaleSelected = true;
            }

        }

        Button search = view.findViewById(R.id.searchBtn);
        // The Tamil labels are set here, while the English labels come from the layout. The hint
        // starts on the wording for the current, possibly restored, selection, and it changes when
        // a gender is tapped.
        if (!english) {
            starInput.setHint(maleSelected ? "மணமகன் நட்சத்திரம்" : "மணமகள் நட்சத்திரம்");
            maleLabel.setText("மணமகன்");
            femaleLabel.setText("மணமகள்");
        } else {
            starInput.setHint(maleSelected ? "Bridegroom star" : "Bride star");
        }
        starInput.setOnClickListener(view -> onStarInputClick(view));
        search.setOnClickListener(view -> onSearchClick(view));
        femaleLayout = view.findViewById(R.id.femaleLayout);
        maleLayout = view.findViewById(R.id.maleLayout);
        maleIcon = view.findViewById(R.id.maleIcon);
        femaleIcon = view.findViewById(R.id.femaleIcon);
        // The icons are set from the flags after any restore, so a recreated screen shows the tick
        // on the saved side.
        femaleIcon.setImageResource(femaleSelected ? R.drawable.tick : R.drawable.thumb2);
        maleIcon.setImageResource(maleSelected ? R.drawable.tick : R.drawable.thumb2);
        maleLayout.setOnClickListener(view -> selectMale(view));

        femaleLayout.setOnClickListener(view -> selectFemale(view));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The field text is not saved here, only the position and the selected side.
        outState.putInt("starPosition", starPosition);
        outState.putBoolean("male_flag", maleSelected);
    }

}
