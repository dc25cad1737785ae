/*
 * Shows a popup that asks the user to pick a profession from a radio list and saves the choice.
 * The ENGLISH_VIEW preference picks the English or Tamil strings and options. onCreateView reads
 * the preferences, creates one radio button per option and wires the close, next and skip views to
 * onClick. The check listener keeps selectedId current, and a button press writes the preference,
 * calls the navigator and finishes the activity. onAttach must run before onCreateView, because
 * the preferences and the navigator are built from the stored activity.
 */
package app.intro;

import android.app.Activity;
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

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;

import popup.PopupResultCallback;

public class ProfessionFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; onCreateView and onClick both use it, so they need
     * the fragment to be attached.
     */
    private Activity activity;
    private View rootView;
    private SharedPreferences prefs;
    private boolean englishView;
    /**
     * Id of the checked radio button. Ids start at 1, so the default 0 means no profession has
     * been chosen yet.
     */
    private int selectedId;
    private PopupResultCallback listener;
    private RadioGroup radioGroup;
    private String[] options;
    private IntroPopupManager navigator;
    // Stays true until one of the buttons has handled the popup; passed to the listener on pause.
    private boolean isTrue = true;

    /**
     * converting dp to pixel
     */
    public static int dpToPx(int dp) {
        // Uses the system display metrics rather than the fragment's context; e.g. 5 dp at density
        // 2.75 gives 13.75, truncated to 13 pixels.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Needs rootView already inflated, and requireActivity throws if the fragment is detached.
     * Only the bottom margin is converted from dp; the 500 width and the 15 left padding are raw
     * pixels.
     */
    public RadioButton createRadioButton(String text, int id) {
        RadioButton rb = new AppCompatRadioButton(this.rootView.getContext());
        rb.setPadding(15, 0, 0, 0);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(getContext(), null);
        layoutParams.setMargins(0, 0, 0, dpToPx(5));
        layoutParams.width = 500;
        rb.setLayoutParams(layoutParams);
        rb.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));
        rb.setId(id);
        rb.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.orrange500)));
        rb.setText(text);
        rb.setTextSize(16);
        return rb;
    }

    @Override
    public void onClick(View v) {
        // Every handled button ends the popup the same way: clear isTrue so onPause reports false,
        // pass a count to the navigator, then finish the host activity.
        int id = v.getId();
        switch (id) {
            case R.id.btnClose:
                isTrue = false;
                navigator.advanceShowCount(1);
                activity.finish();
                break;
            case R.id.widget_next_button:
                // Pressing next with no choice shows a localized hint and leaves the popup open
                // with isTrue still true.
                if (selectedId == 0) {
                    Toast.makeText(getContext(), getResources().getString(
                            englishView ? R.string.intro_msg_select_profession : R.string.intro_msg_select_profession_ta),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                isTrue = false;
                // Saves the 1-based position in the options array; e.g. the third profession is
                // stored as 3.
                prefs.edit().putInt("PROFESSION_VALUE",
                        selectedId).apply();
                navigator.advanceShowCount(2);
                activity.finish();
                break;
            case R.id.intro_not_now_button:
                isTrue = false;
                navigator.advanceShowCount(5);
                activity.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intro_profession, container, false);
        // The ENGLISH_VIEW flag read here decides the options array, the title text and the skip
        // label.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);

        if (!englishView)
            options = getResources().getStringArray(R.array.Profession);
        else
            options = getResources().getStringArray(R.array.ProfessionEn);

        navigator = new IntroPopupManager(activity);

        TextView title = rootView.findViewById(R.id.message);
        ImageView cancel = rootView.findViewById(R.id.btnClose);
        AppCompatButton skip = rootView.findViewById(R.id.intro_not_now_button);
        title.setText(getResources().getString(
                englishView ? R.string.intro_profession_en : R.string.intro_profession));
        skip.setText(getResources().getString(
                englishView ? R.string.skip : R.string.skip_ta));

        ImageView next = rootView.findViewById(R.id.widget_next_button);

        skip.setOnClickListener(this);
        cancel.setOnClickListener(this);
        next.setOnClickListener(this);

        radioGroup = rootView.findViewById(R.id.dialog_radio_group);
        for (int i = 0; i < options.length; i++) {
            // Uses i + 1 so that no option gets id 0, which stays free as the "nothing chosen"
            // value of selectedId.
            radioGroup.addView(createRadioButton(options[i], i + 1));
        }
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Runs on each check change, so selectedId follows the latest checked option.
            selectedId = group.getCheckedRadioButtonId();
        });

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
        // isTrue is still true if the popup is left without using one of its buttons
        if (listener != null) {
            // Runs on each pause, so a fragment that is paused and resumed reports more than once.
            listener.onResult(isTrue);
        }
    }

    /**
     * Optional; if no listener is set, onPause reports nothing.
     */
    public void setListener(PopupResultCallback listener) {
        this.listener = listener;
    }
}
