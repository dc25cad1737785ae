/*
 * Computes a body mass index from a weight and a height, shows it to one decimal place and moves a
 * SpeedView needle to it. onCreateView sets up the gauge, inputs, spinners and listeners. The unit
 * radio group switches the height entry between a centimetre text field and feet/inch spinners,
 * converting the current height each way so the two stay in step. onItemSelected keeps the spinner
 * choices as digit strings in feetValue and inchesValue, which the feet/inch calculation and the
 * conversion back to centimetres both read. The calculate button then runs the routine that
 * matches the checked unit button.
 */
package com.dranevia.tools.bmi;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import com.dranevia.tamilcalendar.R;

public class BmiFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Copied from the radio group on each calculate click; -1 when no unit button is checked, in
     * which case neither calculation runs.
     */
    int checkedUnitId;
    AppCompatEditText weightInput;
    AppCompatEditText heightInput;
    Button calculateButton;
    RadioGroup unitGroup;
    View rootView;

    TextView resultText;
    TextView hintText;
    TextView labelText;

    /**
     * Last BMI shown, formatted with the default locale, for example "24.2".
     */
    String bmiText;
    private String centimetersText;
    /**
     * Digits left after onItemSelected strips the foot mark, for example "5" from "5'"; stays null
     * until the feet spinner reports a selection.
     */
    private String feetValue;
    /**
     * Digits left after the inch marks are stripped, for example "10" from "10''"; stays null
     * until the inches spinner reports a selection.
     */
    private String inchesValue;

    String title = "BMI";

    /**
     * Filled by splitHeightToFeetInches; the label forms must match spinner items exactly, because
     * they are looked up with getPosition.
     */
    String feetPart, feetLabel, inchesLabel, inchesPart;
    /**
     * Last centimetre string built by convertFeetInchesToCm.
     */
    String heightCm;

    SpeedView gauge;
    RelativeLayout secondaryLayout;
    RelativeLayout imperialLayout;
    ImageView logoView;
    /**
     * Read from the "ENGLISH_VIEW" preference on each onCreateView; picks which string resource
     * the BMI label shows.
     */
    private boolean englishView;
    AppCompatSpinner feetSpinner;
    AppCompatSpinner inchesSpinner;

    /**
     * The adapters are captured by the lambda in onCreateView, so the spinner labels can be mapped
     * back to positions here.
     */
    private void onUnitChecked(ArrayAdapter feetAdapter, ArrayAdapter inchesAdapter, RadioGroup group, int checkedId) {
        // Switching to feet/inches shows the spinner layout before the centimetre text is parsed,
        // so an empty or non-numeric height still switches the layout but leaves the spinners
        // where they were.
        if (checkedId == R.id.feetInchButton) {
            try {
                weightInput.setSelectAllOnFocus(false);
                imperialLayout.setVisibility(View.VISIBLE);
                heightInput.setVisibility(View.GONE);
                // Turns the centimetre text into feetLabel and inchesLabel, for example 170 cm
                // becomes "5'" and "7''".
                splitHeightToFeetInches();
                int spinnerPosition = feetAdapter.getPosition(feetLabel);
                feetSpinner.setSelection(spinnerPosition);
                spinnerPosition = inchesAdapter.getPosition(inchesLabel);
                inchesSpinner.setSelection(spinnerPosition);


            } catch (NumberFormatException e) {
            }
        }

        // Switching to centimetres writes the spinner height into the text field; that setText
        // also fires the height TextWatcher, which clears the shown result.
        if (checkedId == R.id.cmButton) {
            imperialLayout.setVisibility(View.GONE);
            try {
                heightInput.setVisibility(View.VISIBLE);
                // Passes the height rounded to two decimals, e.g. "170.18" for 5'7''.
                heightInput.setText(convertFeetInchesToCm());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the keyboard first so the result and gauge are visible, then dispatches on whichever
     * unit button is checked at click time.
     */
    private void onCalculateClicked(View v) {

        hideKeyboard();
        checkedUnitId = unitGroup.getCheckedRadioButtonId();

        if (checkedUnitId == R.id.feetInchButton) {
            calculateFromFeetInches();
        }

        if (checkedUnitId == R.id.cmButton) {
            calculateFromCentimeters();
        }

    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideKeyboard() {
        if (requireActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_bmi, container, false);
        logoView = rootView.findViewById(R.id.logoView);
        logoView.setImageResource(R.drawable.app_logo_transparent);
        // Reads the preference once per view creation, so a change only shows up when the view is
        // rebuilt.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        englishView = sharedPrefs.getBoolean("ENGLISH_VIEW", false);
        labelText = rootView.findViewById(R.id.bmi_label);

        String normalViewString = this.getResources().getString(R.string.normal_view_text);
        String hindiViewString = this.getResources().getString(R.string.hindi_view_text);

        String viewText = (englishView) ? normalViewString : hindiViewString;
        labelText.setText(viewText);

        // The gauge runs from BMI 0 to 40 over a 180° to 360° sweep, so each BMI unit takes 4.5°;
        // SpeedView's fixed zone label angles depend on this range.
        int minSpeed = 0;
        int maxSpeed = 40;

        Indicator indicator = new NeedleIndicator(getActivity());

        gauge = rootView.findViewById(R.id.gauge);
        gauge.setStartEndDegree(180, 360);
        gauge.setMaxSpeed(maxSpeed);
        gauge.setMinSpeed(minSpeed);
        gauge.setWithTremble(false);
        // initIndicator installs SpeedView's own needle; the setIndicator call below then replaces
        // it with this fragment's indicator, which is coloured after it is attached.
        gauge.initIndicator();

        gauge.setCenterCircleColor(getResources().getColor(R.color.gauge_center_point_color));
        gauge.setIndicatorWidth(20);

        gauge.setIndicator(indicator);
        indicator.setColor(getResources().getColor(R.color.gauge_indicator_color));


        weightInput = rootView.findViewById(R.id.weightEditText);
        heightInput = rootView.findViewById(R.id.heightEditText);
        calculateButton = rootView.findViewById(R.id.calculateButton);
        secondaryLayout = rootView.findViewById(R.id.secondaryLayout);
        hintText = rootView.findViewById(R.id.bmiHintTextView);
        resultText = rootView.findViewById(R.id.bmiResultTextView);
        imperialLayout = rootView.findViewById(R.id.imperial_layout);


        feetSpinner = rootView.findViewById(R.id.feet_spinner);
        // Both spinners report to this fragment's onItemSelected, which tells them apart by view
        // id.
        feetSpinner.setOnItemSelectedListener(this);
        inchesSpinner = rootView.findViewById(R.id.inches_spinner);
        inchesSpinner.setOnItemSelectedListener(this);

        // Returning false from onCreateActionMode stops the text selection action mode from
        // starting, so no copy/paste menu appears for the weight field.
        weightInput.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }

            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {

            }
        });

        // Same as for the weight field: the selection action mode is refused for the height field.
        heightInput.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }

            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {

            }
        });

        // The hint resource may mark a part with <SPAN>…</SPAN>; highlightSpan strips the markers
        // and styles that part.
        String hintTextView = getResources().getString(R.string.bmi_hint_message);
        highlightSpan(hintTextView);

        // Feet choices cover 4 to 7; onItemSelected removes the single trailing mark at index 1.
        List<String> listFeet = new ArrayList<>();
        listFeet.add("4'");
        listFeet.add("5'");
        listFeet.add("6'");
        listFeet.add("7'");

        // Inch labels have one or two digits and then two marks; onItemSelected uses the label
        // length (3 or 4) to decide which characters to cut.
        List<String> listInches = new ArrayList<>();
        listInches.add("0''");
        listInches.add("1''");
        listInches.add("2''");
        listInches.add("3''");
        listInches.add("4''");
        listInches.add("5''");
        listInches.add("6''");
        listInches.add("7''");
        listInches.add("8''");
        listInches.add("9''");
        listInches.add("10''");
        listInches.add("11''");
        listInches.add("12''");

        ArrayAdapter<String> feetDataAdapter = new ArrayAdapter<String>(requireActivity(),
                android.R.layout.simple_spinner_item, listFeet);
        feetDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<String> inchesDataAdapter = new ArrayAdapter<String>(requireActivity(),
                android.R.layout.simple_spinner_item, listInches);
        inchesDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        feetSpinner.setAdapter(feetDataAdapter);
        inchesSpinner.setAdapter(inchesDataAdapter);

        heightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the height, including the programmatic setText in onUnitChecked,
                // clears the shown BMI so a stale result is not left next to new input.
                resultText.setText("");
            }
        });


        weightInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // With select-all-on-focus, regaining focus selects the whole value so typing replaces it.
        heightInput.setSelectAllOnFocus(true);
        heightInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the field already has focus, the clear/request cycle makes it gain focus
                // again, so select-all-on-focus selects the text on every tap.
                if (heightInput.isFocused()) {
                    heightInput.clearFocus();
                    heightInput.requestFocus();
                } else {

                    heightInput.requestFocus();
                    heightInput.clearFocus();
                }
            }
        });

        weightInput.setSelectAllOnFocus(true);
        weightInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weightInput.isFocused()) {
                    weightInput.clearFocus();
                    weightInput.requestFocus();
                } else {

                    weightInput.requestFocus();
                    weightInput.clearFocus();
                }
            }
        });


        unitGroup = rootView.findViewById(R.id.unitRadioGroup);
        // A change of unit runs onUnitChecked, which converts the current height into the newly
        // chosen form.
        unitGroup.setOnCheckedChangeListener((group, checkedId) -> BmiFragment.this.onUnitChecked(feetDataAdapter, inchesDataAdapter, group, checkedId));


        calculateButton.setOnClickListener(v -> BmiFragment.this.onCalculateClicked(v));

        return rootView;
    }


    /**
     * The open index is the same before and after removing "<SPAN>", because nothing in front of
     * it is removed; the close index is taken after that removal. For "Your <SPAN>BMI</SPAN> now",
     * open is 5, close is 8, and the text "Your BMI now" is styled from 5 to 8. Only the first
     * pair is styled, although every marker is removed.
     */
    private SpannableString highlightSpan(String text) {

        int openSpan = text.indexOf("<SPAN>");
        String mText = text.replace("<SPAN>", "");
        int closeSpan = mText.indexOf("</SPAN>");
        mText = mText.replace("</SPAN>", "");
        SpannableString ss = new SpannableString(mText);


        // Without both markers the hint view is left as it is, and only the returned, unstyled
        // string reflects the text.
        if(openSpan!=-1 && closeSpan!=-1) {
            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
            ss.setSpan(relativeSizeSpan, openSpan, closeSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorgreen));
            ss.setSpan(foregroundColorSpan, openSpan, closeSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
            ss.setSpan(boldStyleSpan, openSpan, closeSpan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText.setText(ss);
        }

        return ss;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // "5'" minus index 1 leaves "5"; any change also clears the shown result, since it no
        // longer matches the selection.
        if (parent.getId() == R.id.feet_spinner) {
            String string = parent.getItemAtPosition(position).toString();
            StringBuffer stringBuffer = new StringBuffer(string);
            String myFeetStr = String.valueOf(stringBuffer.deleteCharAt(1));
            feetValue = myFeetStr;
            resultText.setText("");
        } else if (parent.getId() == R.id.inches_spinner) {
            String string = parent.getItemAtPosition(position).toString();
            String myInchStr;
            // A three-character label such as "7''" keeps index 0, giving "7"; a four-character
            // one such as "10''" keeps indices 0 and 1, giving "10".
            if (string.length() == 3) {
                StringBuffer stringBuffer = new StringBuffer(string);
                myInchStr = String.valueOf(stringBuffer.delete(1, 3));
            } else {
                StringBuffer stringBuffer = new StringBuffer(string);
                myInchStr = String.valueOf(stringBuffer.delete(2, 4));
            }
            inchesValue = myInchStr;
            resultText.setText("");
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Only the weight is checked for emptiness; any parse failure, including unset spinner values,
     * is caught and only logged, leaving the result and gauge unchanged.
     */
    public void calculateFromFeetInches() {

        float myWeight;
        double bmi;
        double myHeightInFeet;
        try {
            String myWeightText = weightInput.getText().toString();
            if (myWeightText == null || myWeightText.isEmpty()) {
                Toast.makeText(requireActivity(), "Enter Weight", Toast.LENGTH_SHORT).show();
                return;
            }

            myWeight = Float.parseFloat(myWeightText);
            String getFeetText = feetValue;
            myHeightInFeet = Float.parseFloat(getFeetText);

            String getInchText = inchesValue;

            double myHeightInInches = Float.parseFloat(getInchText);

            double myHeight;
            // Converts to centimetres: 5 ft 7 in gives 5×30.48 + 7×2.54 = 170.18.
            myHeight = myHeightInFeet * 30.48 + myHeightInInches * 2.54;

            // Multiplying kg/cm² by 10000 gives kg/m²; 70 kg at 170.18 cm gives about 24.17, shown
            // as "24.2".
            bmi = (myWeight / (myHeight * myHeight)) * 10000;
            gauge.speedTo((float) bmi);
            bmiText = String.format("%.1f", bmi);
            resultText.setText(bmiText);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Length checks pick a message for each missing input; only when both fields have text are
     * they parsed, and a parse failure is caught and logged.
     */
    public void calculateFromCentimeters() {
        float myWeight;
        double myHeightInCM;
        double bmi;

        try {
            String myWeightText = weightInput.getText().toString();
            String myHeightText = heightInput.getText().toString();

            if (weightInput.length() == 0 && heightInput.length() == 0) {
                Toast.makeText(requireActivity(), "Enter Values", Toast.LENGTH_SHORT).show();
            } else if (weightInput.length() == 0 && heightInput.length() != 0) {
                Toast.makeText(requireActivity(), "Enter Weight", Toast.LENGTH_SHORT).show();
            } else if (weightInput.length() != 0 && heightInput.length() == 0) {
                Toast.makeText(requireActivity(), "Enter Height", Toast.LENGTH_SHORT).show();

            } else {
                myWeight = Float.parseFloat(myWeightText);
                myHeightInCM = Double.parseDouble(myHeightText);
                // Double division by zero does not throw, so a height of 0 is rejected here.
                if (myHeightInCM == 0) {
                    Toast.makeText(requireActivity(), "Enter Height", Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, 70 kg at 175 cm gives 70 / 30625 × 10000 ≈ 22.86, shown as "22.9".
                bmi = (myWeight / (myHeightInCM * myHeightInCM)) * 10000;
                bmiText = String.format("%.1f", bmi);

                gauge.speedTo((float) bmi);

                resultText.setText(bmiText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Throws NumberFormatException on empty or non-numeric text; onUnitChecked catches it.
     * Example: 170 cm / 30.48 ≈ 5.577 ft, giving feet "5", and the fraction 0.5774 × 12 ≈ 6.93
     * rounds to "7".
     */
    public void splitHeightToFeetInches() {
        double decHeightFeet;
        double myInches;
        centimetersText = heightInput.getText().toString();
        double myHeightCm = Double.parseDouble(centimetersText);
        decHeightFeet = myHeightCm / 30.48;
        double orderHeightFeet = Double.valueOf(decHeightFeet);
        // Truncation, not rounding, gives the whole feet, so 182.87 cm (about 5.9997 ft) yields
        // "5'".
        feetPart = String.valueOf((int) orderHeightFeet);
        feetLabel = feetPart + "'";
        decHeightFeet = orderHeightFeet;
        double inchesFraction = decHeightFeet - Math.floor(decHeightFeet);
        BigDecimal exactFraction = new BigDecimal(inchesFraction);
        // The fraction is first rounded to four decimals and then scaled to inches; a fraction
        // above about 0.9583 comes out as "12''", which is one of the spinner items.
        BigDecimal roundedFraction = exactFraction.setScale(4, RoundingMode.HALF_DOWN);
        myInches = 12 * roundedFraction.doubleValue();
        inchesPart = String.format("%.0f", myInches);
        inchesLabel = inchesPart + "''";
    }

    /**
     * Reads the spinner digit strings, so both spinners must have reported a selection first; a
     * null value makes the parse throw, and the centimetre branch of onUnitChecked catches that.
     */
    public String convertFeetInchesToCm() {
        Double doubleHeightCm;
        String myFeetStr = feetValue;
        double myHeightFeet = Float.parseFloat(myFeetStr);
        double myHeightInFeetInCm = myHeightFeet * 30.48;
        String myInchStr = inchesValue;
        double myHeightInches = Float.parseFloat(myInchStr);
        double totalCm = myHeightInFeetInCm + myHeightInches * 2.54;
        doubleHeightCm = Double.valueOf(totalCm);
        // Rounds half-up to two decimals, then drops trailing zeros; toPlainString keeps whole
        // values out of exponent form, so 4 ft 2 in gives "127" rather than "1.27E+2".
        heightCm = BigDecimal.valueOf(doubleHeightCm).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return heightCm;
    }
}
