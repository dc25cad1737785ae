/*
 * Shows a popup that asks the user to pick a star, listing only the stars that match the saved
 * rasi. onCreateView reads RASI_VALUE and ENGLISH_VIEW, chooses the layout and calls
 * loadStarOptions to fill labels with star numbers as text. It then adds one radio button per
 * label, whose id is the label's index and whose text comes from options. The check listener turns
 * the checked id back into a star number in selectedValue. Next saves that number and its offset
 * index, then calls the navigator and finishes. Close and skip do the same without saving. onPause
 * reports isTrue to an optional listener.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;
import java.util.List;

import popup.PopupResultCallback;

public class StarFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private View rootView;
    private SharedPreferences prefs;
    private boolean englishView;
    /**
     * A star number parsed from labels, not a radio id; 0 means nothing chosen.
     */
    private int selectedValue;
    private PopupResultCallback listener;
    /**
     * Star numbers stored as text. A label's index in this array is also the id of its radio
     * button.
     */
    private CharSequence[] labels;
    private String[] options;
    private RadioGroup radioGroup;
    /**
     * RASI_VALUE as read at creation; 0 means no rasi is saved, and then every position in
     * StarsPosition is listed.
     */
    private int rasiValue;
    private IntroPopupManager navigator;
    // Stays true until one of the buttons has handled the popup; passed to the listener on pause.
    private boolean isTrue = true;

    /**
     * converting dp to pixel
     */
    public static int dpToPx(int dp) {
        // e.g. 5 dp at density 3 gives 15 pixels.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public RadioButton createRadioButton(String text, int id) {
        // Needs rootView inflated; Tamil text is 18 sp, English 16.
        RadioButton rb = new AppCompatRadioButton(rootView.getContext());
        rb.setTextSize(englishView ? 16 : 18);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(getContext(), null);
        layoutParams.setMargins(0, 0, 0, dpToPx(5));
        layoutParams.width = 500;
        rb.setLayoutParams(layoutParams);
        rb.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));
        rb.setId(id);
        rb.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.orrange500)));
        rb.setText(text);
        return rb;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnClose:
                isTrue = false;
                navigator.advanceShowCount(1);
                activity.finish();
                break;
            case R.id.widget_next_button:
                // With no star chosen, a localized hint is shown and the popup stays open.
                if (selectedValue == 0) {
                    Toast.makeText(getContext(), getResources().getString(
                            englishView ? R.string.intro_msg_select_star : R.string.intro_msg_select_star_ta),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                // A single editor, so both keys are applied together.
                SharedPreferences.Editor editor = prefs.edit();
                editor.
                        putInt("STAR_VALUE", selectedValue);
                // The index is the star number plus 12; e.g. star 5 is stored as 17.
                editor.
                        putInt("STAR_INDEX_VAL",
                                selectedValue + 12);
                editor.apply();
                navigator.advanceShowCount(2);
                // Cleared so the pause after finish reports false.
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
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Read before the layout is inflated, because the rasi value decides which layout is used.
        rasiValue = prefs.getInt("RASI_VALUE", 0);
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        // With no rasi saved, the rasi layout is reused to show the full star list.
        if (rasiValue == 0)
            rootView = inflater.inflate(R.layout.fragment_intro_rasi, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_intro_star, container, false);

        navigator = new IntroPopupManager(activity);

        if (!englishView)
            options = getResources().getStringArray(R.array.Star);
        else
            options = getResources().getStringArray(R.array.StarEn);

        // Must run before the radio loop below, because that loop reads labels.
        loadStarOptions(rasiValue);

        TextView title = rootView.findViewById(R.id.message);
        ImageView cancel = rootView.findViewById(R.id.btnClose);
        Button skip = rootView.findViewById(R.id.intro_not_now_button);
        ImageView next = rootView.findViewById(R.id.widget_next_button);

        title.setText(getResources().getString(
                englishView ? R.string.intro_star_en : R.string.intro_star));
        skip.setText(getResources().getString(
                englishView ? R.string.skip : R.string.skip_ta));

        skip.setOnClickListener(this);
        cancel.setOnClickListener(this);
        next.setOnClickListener(this);

        radioGroup = rootView.findViewById(R.id.dialog_radio_group);
        for (int i = 0; i < labels.length; i++) {
            // The radio id is the label index i, while the star number minus 1 indexes options;
            // e.g. label "7" at index 2 gets id 2 and the text options[6].
            radioGroup.addView(createRadioButton(options[Integer.parseInt(labels[i].toString()) - 1], i));
        }
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Looks up labels by the checked id, so radio ids must stay equal to label indexes.
            selectedValue = Integer.parseInt(labels[group.getCheckedRadioButtonId()].toString());
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no activity after detaching.
        activity = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        // isTrue is still true if the popup is left without using one of its buttons
        if (listener != null) {
            // Runs on each pause; reports true unless a button has already handled the popup.
            listener.onResult(isTrue);
        }
    }

    public void setListener(PopupResultCallback listener) {
        this.listener = listener;
    }


    /**
     * For a non-zero Sign, builds one StarEntry per row of three parallel arrays and keeps the
     * positions whose sign equals Sign. StarsSign and the names array must be at least as long as
     * StarsVal. For Sign 0, the whole StarsPosition array is used as is.
     */
    public void loadStarOptions(int Sign) {

        if (Sign != 0) {
            ArrayList<StarEntry> starList = new ArrayList<>();
            List<String> starNames = new ArrayList<>();
            List<String> starPos = new ArrayList<>();

            starList.clear();
            // StarsVal supplies each entry's sign and StarsSign its position, by matching index.
            String[] starsVal = getResources().getStringArray(R.array.StarsVal);
            String[] starssign = getResources().getStringArray(R.array.StarsSign);
            String[] starsNames = getResources().
                    getStringArray(englishView ? R.array.Stars : R.array.StarsTamil);
            for (int i = 0; i < starsVal.length; i++) {
                StarEntry starEntry = new StarEntry();
                starEntry.setName(starsNames[i]);
                starEntry.setSign(Integer.parseInt(starsVal[i]));
                starEntry.setPosition(Integer.parseInt(starssign[i]));
                starList.add(starEntry);
            }

            starNames.clear();
            starPos.clear();
            labels = null;

            // Keeps the array order, so labels list the matching positions in the order they
            // appear in the resources.
            for (StarEntry star : starList) {
                if (star.getSign() == Sign) {
                    starNames.add(star.getName());
                    starPos.add(String.valueOf(star.getPosition()));
                }
            }

            // Copies the filtered positions into labels; if no star matches, labels is empty and
            // no radio buttons are added.
            labels = new CharSequence[starPos.size()];
            labels = starPos.toArray(labels);

        } else {
            labels = getResources().getStringArray(R.array.StarsPosition);
        }
    }

    /**
     * A holder for one star row: its name, the sign used for filtering and the position used as
     * the label. Sign and position default to 0.
     */
    public static class StarEntry {
        String Name;
        int Sign = 0;
        int Position = 0;

        public String getName() {
            return Name;
        }

        public int getSign() {
            return Sign;
        }

        public int getPosition() {
            return Position;
        }

        public void setName(String name) {
            Name = name;
        }

        public void setSign(int sign) {
            Sign = sign;
        }

        public void setPosition(int position) {
            Position = position;
        }

    }
}
