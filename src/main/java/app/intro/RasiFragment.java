/*
 * Shows a popup that asks the user to pick a rasi from a radio list and passes the choice on to
 * the star step. Strings and options are chosen by the ENGLISH_VIEW preference. Radio ids start at
 * 1, and selectedId follows the checked button. Next does not call the navigator. Instead it saves
 * RASI_VALUE, zeroes STAR_VALUE and opens IntroPopupActivity for the star choice, which
 * StarFragment then narrows by the saved rasi. Close and skip call the navigator and finish, as in
 * the profession popup. onPause reports isTrue to an optional listener.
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

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.details.IntroPopupActivity;

import popup.PopupResultCallback;

public class RasiFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; the preferences, the navigator and the finish calls
     * all depend on it.
     */
    private Activity activity;
    private View rootView;
    private SharedPreferences prefs;
    private boolean englishView;
    /**
     * The 1-based id of the checked rasi; 0 means none chosen.
     */
    private int selectedId;
    private PopupResultCallback listener;
    private String[] options;
    private RadioGroup radioGroup;
    private IntroPopupManager navigator;
    // Stays true until one of the buttons has handled the popup; passed to the listener on pause.
    private boolean isTrue = true;

    /**
     * converting dp to pixel
     */
    public static int dpToPx(int dp) {
        // Truncates toward zero; e.g. 5 dp at density 1.5 gives 7 pixels.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Needs rootView already inflated. The id given becomes the value saved as RASI_VALUE.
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
        // Tamil labels get 18 sp and English labels 16.
        rb.setTextSize(englishView ? 16 : 18);
        return rb;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnClose:
                isTrue = false;
                // Close and skip each pass a different count to the navigator before finishing.
                navigator.advanceShowCount(1);
                activity.finish();
                break;
            case R.id.widget_next_button:
                // With no rasi checked, only a localized hint is shown and the popup stays open.
                if (selectedId == 0) {
                    Toast.makeText(getContext(), getResources().getString(
                            englishView ? R.string.intro_msg_select_rasi : R.string.intro_msg_select_rasi_ta),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // Two separate edits, each applied on its own; the stored value is the 1-based
                // position in the rasi array.
                prefs.edit().putInt("RASI_VALUE",
                        selectedId).apply();
                // Resetting STAR_VALUE drops any star saved for an earlier rasi, so the star step
                // starts with no choice.
                prefs.edit().putInt("STAR_VALUE",
                        0).apply();
                // The star step runs in a new IntroPopupActivity with Type "Star", and
                // StarFragment there reads the RASI_VALUE just saved.
                Intent intent = new Intent(activity, IntroPopupActivity.class);
                intent.putExtra("Type", "Star");
                startActivity(intent);
                // Cleared before finish so that the pause that follows reports false.
                isTrue = false;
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
        rootView = inflater.inflate(R.layout.fragment_intro_rasi, container, false);
        // Must come after onAttach, since the preferences are taken from the stored activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);

        if (!englishView)
            options = getResources().getStringArray(R.array.Rasi);
        else
            options = getResources().getStringArray(R.array.RasiEn);

        // Built here and used only by the close and skip buttons.
        navigator = new IntroPopupManager(activity);

        TextView title = rootView.findViewById(R.id.message);
        ImageView cancel = rootView.findViewById(R.id.btnClose);
        AppCompatButton skip = rootView.findViewById(R.id.intro_not_now_button);
        title.setText(getResources().getString(
                englishView ? R.string.intro_rasi_en : R.string.intro_rasi));
        skip.setText(getResources().getString(
                englishView ? R.string.skip : R.string.skip_ta));

        ImageView next = rootView.findViewById(R.id.widget_next_button);

        skip.setOnClickListener(this);
        cancel.setOnClickListener(this);
        next.setOnClickListener(this);

        radioGroup = rootView.findViewById(R.id.dialog_radio_group);
        for (int i = 0; i < options.length; i++) {
            // Ids i + 1 line up with the 1-based rasi numbers saved on next; e.g. the first rasi
            // gets id 1.
            radioGroup.addView(createRadioButton(options[i], i + 1));
        }
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Keeps selectedId equal to the currently checked button id.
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
            // Called on each pause, with true unless a button has already handled the popup.
            listener.onResult(isTrue);
        }
    }

    /**
     * Optional; when it is not set, the pause result is dropped.
     */
    public void setListener(PopupResultCallback listener) {
        this.listener = listener;
    }
}
