/*
 * Collects the user's gender as the first of the profile questions and hands on to the age screen.
 * The option labels come from a Tamil or an English array chosen by ENGLISH_VIEW, and each becomes
 * a radio button whose id is its 1-based position. A check stores that id in selectedId, and the
 * next button saves it as GENDER_VALUE in default preferences before opening the age screen and
 * finishing the host activity. Close and later leave the value unset and move the stored show
 * count forward by 1 or 5. onPause hands keepShowing to the registered listener.
 */
package app.intro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.details.IntroPopupActivity;

import popup.PopupResultCallback;

public class GenderSelectionFragment extends Fragment implements View.OnClickListener {
    private SharedPreferences prefs;
    private PopupResultCallback listener;
    private String[] options;
    private RadioGroup optionGroup;
    private Activity activity;
    private boolean englishView;
    private IntroPopupManager popupManager;
    private View rootView;
    /**
     * Position of the checked option counted from 1; 0 is the starting value and means no choice
     * yet.
     */
    private int selectedId;
    /**
     * True until one of the buttons ends the screen, so a pause caused by anything else reports
     * that the popup should still show.
     */
    private boolean keepShowing = true;

    /**
     * Multiplies by the system density and drops the fraction; at density 1.5, 5 dp becomes 7 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void onOptionChecked(RadioGroup group, int checkedId) {
        int radioButtonID = group.getCheckedRadioButtonId();
        // Takes the current checked id from the group, so the field follows the latest check.
        selectedId = radioButtonID;
    }

    @Override
    public void onAttach(@NonNull Activity context) {
        super.onAttach(context);
        activity = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragmentClose:
                // Closing adds 1 to the stored show count, while later adds 5, so later pushes
                // this popup further away.
                popupManager.advanceShowCount(1);
                keepShowing = false;
                activity.finish();
                break;
            case R.id.nextTxt:
                // Because ids begin at 1, a 0 here means no option was checked and only the toast
                // is shown.
                if (selectedId != 0) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // IntroPopupManager looks at GENDER_VALUE before AGE_VALUE, so saving a
                    // non-zero value here lets it move on to the age step that is opened next.
                    editor.putInt("GENDER_VALUE", selectedId);
                    editor.apply();
                    Intent intent = new Intent(activity, IntroPopupActivity.class);
                    intent.putExtra("Type", "Age");
                    startActivity(intent);
                    // Set before finish so the pause that follows reports the flow as handled.
                    keepShowing = false;
                    activity.finish();
                } else {
                    Toast.makeText(getContext(), getResources().getString(englishView ? R.string.field_is_req : R.string.field_is_req_tamil), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.laterBtn:
                popupManager.advanceShowCount(5);
                keepShowing = false;
                activity.finish();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.radio_selection_gender_fragment, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        // The two arrays are read by position, so they need the same order for a stored
        // GENDER_VALUE to mean the same choice in either language.
        if (!englishView) {
            options = getResources().getStringArray(R.array.gender_tamil_options);
        } else {
            options = getResources().getStringArray(R.array.gender_english_options);
        }
        // The manager constructor reads INTRO_POPUP_SHOW_COUNT and writes NOTIFY_CHANDRASAMAM
        // false each time this view is created.
        popupManager = new IntroPopupManager(activity);
        // Initialize views from the inflated layout
        TextView subtitleView = rootView.findViewById(R.id.roundSubTv);
        ImageView imageView = rootView.findViewById(R.id.fragmentClose);
        AppCompatButton laterButton = rootView.findViewById(R.id.laterBtn);
        // Set text for each view
        subtitleView.setText(getResources().getString(englishView ? R.string.select_ur_gender : R.string.select_ur_gender_tamil));
        laterButton.setText(getResources().getString(englishView ? R.string.later : R.string.later_tamil));

        ImageView nextTxt = rootView.findViewById(R.id.nextTxt);
        // Set click listeners
        laterButton.setOnClickListener(this);
        imageView.setOnClickListener(this);
        nextTxt.setOnClickListener(this);
        optionGroup = rootView.findViewById(R.id.optionGroup);
        for (int i = 0; i < options.length; i++) {
            // Ids run from 1 to options.length; with three labels the buttons get ids 1, 2 and 3.
            optionGroup.addView(createOptionButton(options[i], i + 1));
        }

        optionGroup.setOnCheckedChangeListener((group, checkedId) -> onOptionChecked(group, checkedId));
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback only runs if setListener was called before this pause.
        if (listener != null) {
            listener.onResult(keepShowing);
        }
    }

    /**
     * Padding 15 and width 500 are raw pixel values; only the 5 dp bottom margin is converted with
     * dpToPx.
     */
    public RadioButton createOptionButton(String optionText, int optionId) {
        AppCompatRadioButton radioButton = new AppCompatRadioButton(rootView.getContext());
        radioButton.setPadding(15, 0, 0, 0);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getContext(), null);
        params.setMargins(0, 0, 0, dpToPx(5));
        params.width = 500;
        radioButton.setLayoutParams(params);
        radioButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black_col));
        radioButton.setId(optionId);
        ColorStateList colorState = ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.default_text));
        radioButton.setButtonTintList(colorState);
        radioButton.setText(optionText);
        // Text size is in scaled pixels: 16 for English and 18 for Tamil.
        radioButton.setTextSize(englishView ? 16.0f : 18.0f);
        return radioButton;
    }

    public void setListener(PopupResultCallback listener) {
        this.listener = listener;
    }
}
