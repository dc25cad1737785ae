/*
 * Shows an area conversion screen with a from-unit spinner, a to-unit spinner and a numeric field,
 * converting through AreaConverter and printing through NumberFormatter. Selecting a from-unit
 * parses the field, fills six rows with fixed factors from that unit to the other units, labels
 * the rows through showLabels, computes the result, and installs a TextWatcher that recomputes on
 * every edit. Selecting a to-unit only reparses the field and recomputes. The listeners share
 * fromUnit, toUnit, inputText and inputValue as fields, so each handler and the watcher see the
 * values the others last wrote.
 */
package app.converter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranevia.tools.unitconverter.R;

import java.util.ArrayList;
import java.util.List;

public class UnitConverterFragment extends Fragment {
    String logTag = "MainActivity";

    NumberFormatter formatter;

    /**
     * Plain unit labels used as spinner items and row labels; the trailing 2 of each is shrunk and
     * raised as a superscript.
     */
    SpannableString in2Label, ft2Label, yd2Label, mi2Label, acreLabel, km2Label, m2Label;

    Spinner unitSpinner;

    View rootView;
    TextView resultView, valueView1, valueView2, valueView3, valueView4, valueView5, valueView6;
    TextView labelView1, labelView2, labelView3, labelView4, labelView5, labelView6;

    /**
     * Bold, blue copies of the units, placed after each factor in the six value rows; the *Text
     * strings hold the same units unstyled.
     */
    SpannableString in2Styled, ft2Styled, yd2Styled, mi2Styled, acreStyled, km2Styled, m2Styled;
    String in2Text, ft2Text, yd2Text, mi2Text, acreText, km2Text, m2Text;
    /**
     * onePrefix is the text showLabels puts before the unit in every row label.
     */
    String onePrefix, feetLabelText, yardLabelText, mileLabelText, mmLabelText, cmLabelText, mLabel, kmLabel;

    /**
     * fromUnit and toUnit hold the toString of the selected spinner items, such as ft2, and are
     * the values the converter and the branch chain compare.
     */
    String fromUnit, toUnit;
    String selectedUnit, inputText;
    private Double inputValue;
    private TextWatcher textWatcher;

    AreaConverter converter;

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {

        super.onViewCreated(rootView, savedInstanceState);
        rootView = inflater.inflate(R.layout.converter_area, container, false);

        final EditText editText = rootView.findViewById(R.id.input_length);

        // Starting the field at 1 means the first result is the value of one source unit; the
        // cursor is placed after the text.
        editText.setText("1");
        editText.setSelection(editText.getText().length());
        // Accepts digits with an optional sign and decimal point, so text such as "-" or "." alone
        // can still reach the parsing code below.
        editText.setKeyListener(DigitsKeyListener.getInstance(true,true));

        // The trailing "2" of each unit label is drawn as a smaller superscript
        in2Label = new SpannableString("in2");
        in2Label.setSpan(new SuperscriptSpan(), 2, 3, 0);
        in2Label.setSpan(new RelativeSizeSpan(.65f), 2, 3, 0);

        ft2Label = new SpannableString("ft2");
        ft2Label.setSpan(new SuperscriptSpan(), 2, 3, 0);
        ft2Label.setSpan(new RelativeSizeSpan(.65f), 2, 3, 0);

        yd2Label = new SpannableString("yd2");
        yd2Label.setSpan(new SuperscriptSpan(), 2, 3, 0);
        yd2Label.setSpan(new RelativeSizeSpan(.65f), 2, 3, 0);

        mi2Label = new SpannableString("mi2");
        mi2Label.setSpan(new SuperscriptSpan(), 2, 3, 0);
        mi2Label.setSpan(new RelativeSizeSpan(.65f), 2, 3, 0);

        acreLabel = new SpannableString("acre");
        // acre has no superscript; the 1.0 size span over index 2 leaves its size unchanged.
        acreLabel.setSpan(new RelativeSizeSpan(1.00f), 2, 3, 0);

        km2Label = new SpannableString("km2");
        km2Label.setSpan(new SuperscriptSpan(), 2, 3, 0);
        km2Label.setSpan(new RelativeSizeSpan(.65f), 2, 3, 0);

        m2Label = new SpannableString("m2");
        // m2 has only two characters, so its superscript covers index 1 rather than 2.
        m2Label.setSpan(new SuperscriptSpan(), 1, 2, 0);
        m2Label.setSpan(new RelativeSizeSpan(.65f), 1, 2, 0);

        Spinner fromUnitSpinner = rootView.findViewById(R.id.spinner_from_unit);

        // The from list starts with ft2 while the to list starts with in2, so the two spinners
        // first show different units.
        List<SpannableString> spans = new ArrayList<>();

        spans.add(ft2Label);
        spans.add(in2Label);
        spans.add(yd2Label);
        spans.add(mi2Label);
        spans.add(acreLabel);
        spans.add(km2Label);
        spans.add(m2Label);

        // The spinner items are the SpannableStrings themselves; their toString drops the spans,
        // which is how fromUnit and toUnit become plain strings like ft2.
        ArrayAdapter<SpannableString> fromUnitAdapter = new ArrayAdapter<>(requireActivity(),R.layout.converter_item,spans);
        fromUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromUnitSpinner.setAdapter(fromUnitAdapter);

        unitSpinner = rootView.findViewById(R.id.spinner_unit);

        List<SpannableString> toUnitSpans = new ArrayList<>();

        toUnitSpans.add(in2Label);
        toUnitSpans.add(ft2Label);
        toUnitSpans.add(yd2Label);
        toUnitSpans.add(mi2Label);
        toUnitSpans.add(acreLabel);
        toUnitSpans.add(km2Label);
        toUnitSpans.add(m2Label);

        ArrayAdapter<SpannableString> unitAdapter = new ArrayAdapter<>(requireActivity(),R.layout.converter_item,toUnitSpans);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);

        // Shared by both spinner listeners and the text watcher.
        converter = new AreaConverter();
        formatter = new NumberFormatter();

        resultView = rootView.findViewById(R.id.result);
        valueView1 = rootView.findViewById(R.id.value1_view);
        valueView2 = rootView.findViewById(R.id.value2_view);
        valueView3 = rootView.findViewById(R.id.value3_view);
        valueView4 = rootView.findViewById(R.id.value4_view);
        valueView5 = rootView.findViewById(R.id.value5_view);
        valueView6 = rootView.findViewById(R.id.value6_view);

        labelView1 = rootView.findViewById(R.id.label1_view);
        labelView2 = rootView.findViewById(R.id.label2_view);
        labelView3 = rootView.findViewById(R.id.label3_view);
        labelView4 = rootView.findViewById(R.id.label4_view);
        labelView5 = rootView.findViewById(R.id.label5_view);
        labelView6 = rootView.findViewById(R.id.label6_view);

        in2Text = "in2";
        in2Styled = new SpannableString(in2Text);
        // Bold and color cover the whole word, while superscript and the smaller size cover only
        // the final 2.
        in2Styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        in2Styled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_400)), 0, 3, 0);
        in2Styled.setSpan(new SuperscriptSpan(), 2, 3, 0);
        in2Styled.setSpan(new RelativeSizeSpan(.65f), 2, 3, 0);

        ft2Text = "ft2";
        ft2Styled = new SpannableString(ft2Text);
        ft2Styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        ft2Styled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_400)), 0, 3, 0);
        ft2Styled.setSpan(new SuperscriptSpan(), 2, 3, 0);
        ft2Styled.setSpan(new RelativeSizeSpan(.65f), 2, 3, 0);

        yd2Text = "yd2";
        yd2Styled = new SpannableString(yd2Text);
        yd2Styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        yd2Styled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_400)), 0, 3, 0);
        yd2Styled.setSpan(new SuperscriptSpan(), 2, 3, 0);
        yd2Styled.setSpan(new RelativeSizeSpan(.65f), 2, 3, 0);

        mi2Text = "mi2";
        mi2Styled = new SpannableString(mi2Text);
        mi2Styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        mi2Styled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_400)), 0, 3, 0);
        mi2Styled.setSpan(new SuperscriptSpan(), 2, 3, 0);
        mi2Styled.setSpan(new RelativeSizeSpan(.65f), 2, 3, 0);

        acreText = "acre";
        acreStyled = new SpannableString(acreText);
        acreStyled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        acreStyled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_400)), 0, 4, 0);

        km2Text = "km2";
        km2Styled = new SpannableString(km2Text);
        km2Styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        km2Styled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_400)), 0, 3, 0);
        km2Styled.setSpan(new SuperscriptSpan(), 2, 3, 0);
        km2Styled.setSpan(new RelativeSizeSpan(.65f), 2, 3, 0);

        m2Text = "m2";
        m2Styled = new SpannableString(m2Text);
        m2Styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        m2Styled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_400)), 0, 2, 0);
        m2Styled.setSpan(new SuperscriptSpan(), 1, 2, 0);
        m2Styled.setSpan(new RelativeSizeSpan(.65f), 1, 2, 0);

        onePrefix = "1 ";
        feetLabelText = "1 feet";
        yardLabelText = "1 yard";
        mileLabelText = "1 mile";
        mmLabelText = "1 mm";
        cmLabelText = "1 cm";
        mLabel = "1 m";
        kmLabel = "1 km";

        // A spinner with an adapter reports its first item once laid out, so this handler also
        // runs at startup, setting fromUnit and installing the first text watcher.
        fromUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                // Hides the soft keyboard using the window token of the fragment's view.
                InputMethodManager imm = (InputMethodManager)
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // Gives the plain unit text, such as ft2, that the branches below compare against.
                fromUnit = parent.getItemAtPosition(pos).toString();

                inputText = editText.getText().toString();

                // Empty text, a lone "." or text containing ".." map to 0.0. Any other text goes
                // to Double parsing, and text it rejects, such as "-", also maps to 0.0.
                if (inputText.equals("")) {
                    inputValue = 0.0;
                } else if (inputText.equals(".")) {
                    inputValue = 0.0;
                } else if (inputText.contains("..")) {
                    inputValue = 0.0;
                } else {
                    try {
                        // For example "2.5" parses to 2.5 and "-.5" to -0.5, while "-" throws and
                        // becomes 0.0 in the catch.
                        inputValue = new Double(inputText);
                    } catch (NumberFormatException e) {
                        inputValue = 0.0;
                    }
                }

                // Each branch fills the six rows with fixed factors to the other units, in the
                // order in2, ft2, yd2, mi2, acre, km2, m2 with the source unit skipped. The
                // factors are text and do not change with the entered value. A unit matching no
                // branch leaves the rows as they were.
                if (fromUnit.contentEquals("in2")) {
                    valueView1.setText(TextUtils.concat("1/144 ",ft2Styled));
                    valueView2.setText(TextUtils.concat("1/1296 ",yd2Styled));
                    valueView3.setText(TextUtils.concat("2.491E-10 ",mi2Styled));
                    valueView4.setText(TextUtils.concat("1.59E-7 ",acreStyled));
                    valueView5.setText(TextUtils.concat("6.45E-10 ",km2Styled));
                    valueView6.setText(TextUtils.concat("0.000645 ",m2Styled));
                    // showLabels sets every row label to "1 in2", so row 1 reads 1 in2 next to
                    // 1/144 ft2.
                    showLabels(in2Label);
                }  else if (fromUnit.contentEquals("ft2")) {
                    valueView1.setText(TextUtils.concat("144 ",in2Styled));
                    valueView2.setText(TextUtils.concat("1/9 ",yd2Styled));
                    valueView3.setText(TextUtils.concat("3.59E-8 ",mi2Styled));
                    valueView4.setText(TextUtils.concat("1/43560 ",acreStyled));
                    valueView5.setText(TextUtils.concat("9.29E-8 ",km2Styled));
                    valueView6.setText(TextUtils.concat("0.092903 ",m2Styled));
                    showLabels(ft2Label);
                } else if (fromUnit.contentEquals("yd2")) {
                    valueView1.setText(TextUtils.concat("1296 ",in2Styled));
                    valueView2.setText(TextUtils.concat("9 ",ft2Styled));
                    valueView3.setText(TextUtils.concat("3.23E-7 ",mi2Styled));
                    valueView4.setText(TextUtils.concat("1/4840 ",acreStyled));
                    valueView5.setText(TextUtils.concat("8.36E-7 ",km2Styled));
                    valueView6.setText(TextUtils.concat("0.836127 ",m2Styled));
                    showLabels(yd2Label);
                } else if (fromUnit.contentEquals("mi2")) {
                    valueView1.setText(TextUtils.concat("4.01E9 ",in2Styled));
                    valueView2.setText(TextUtils.concat("2.788E7 ",ft2Styled));
                    valueView3.setText(TextUtils.concat("3.098E6 ",yd2Styled));
                    valueView4.setText(TextUtils.concat("640 ",acreStyled));
                    valueView5.setText(TextUtils.concat("2.59 ",km2Styled));
                    valueView6.setText(TextUtils.concat("2.59E6 ",m2Styled));
                    showLabels(mi2Label);
                } else if (fromUnit.contentEquals("acre")) {
                    valueView1.setText(TextUtils.concat("6.27E6 ",in2Styled));
                    valueView2.setText(TextUtils.concat("43560 ",ft2Styled));
                    valueView3.setText(TextUtils.concat("4840 ",yd2Styled));
                    valueView4.setText(TextUtils.concat("1/640 ",mi2Styled));
                    valueView5.setText(TextUtils.concat("0.004047 ",km2Styled));
                    valueView6.setText(TextUtils.concat("4046.86 ",m2Styled));
                    showLabels(acreLabel);
                } else if (fromUnit.contentEquals("km2")) {
                    valueView1.setText(TextUtils.concat("1.55E9 ",in2Styled));
                    valueView2.setText(TextUtils.concat("1.076E7 ",ft2Styled));
                    valueView3.setText(TextUtils.concat("1.196E6 ",yd2Styled));
                    valueView4.setText(TextUtils.concat("0.386102 ",mi2Styled));
                    valueView5.setText(TextUtils.concat("247.1 ",acreStyled));
                    valueView6.setText(TextUtils.concat("1000000 ",m2Styled));
                    showLabels(km2Label);
                } else if (fromUnit.contentEquals("m2")) {
                    valueView1.setText(TextUtils.concat("1550 ",in2Styled));
                    valueView2.setText(TextUtils.concat("10.76 ",ft2Styled));
                    valueView3.setText(TextUtils.concat("1.2 ",yd2Styled));
                    valueView4.setText(TextUtils.concat("3.86E-7 ",mi2Styled));
                    valueView5.setText(TextUtils.concat("0.000247 ",acreStyled));
                    valueView6.setText(TextUtils.concat("0.000001 ",km2Styled));
                    showLabels(m2Label);
                }

                // The target is read from the to-spinner's current item rather than toUnit, so
                // this result does not depend on whether the to-spinner's handler has already run.
                selectedUnit = unitSpinner.getSelectedItem().toString();

                // For example, text 1 with ft2 selected here and in2 in the other spinner calls
                // convertArea(1.0, "ft2", "in2").
                Double finalResult = converter.convertArea(inputValue, fromUnit, selectedUnit);
                resultView.setText(formatter.formatNumber(finalResult));

                // The watcher reads the fromUnit and toUnit fields at edit time, so it follows
                // later spinner changes. The previous watcher is removed before a new one is added.
                if (textWatcher != null) {
                    editText.removeTextChangedListener(textWatcher);
                }
                // Without this watcher, edits to the field would not update the result; each
                // from-unit selection replaces it.
                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        inputText = editText.getText().toString();
                        // An emptied field is refilled with 0. The append fires this watcher
                        // again, and that second pass computes the result from "0".
                        if (editText.length() == 0) {
                            editText.append("0");
                        } else {
                            inputText = editText.getText().toString();
                            // Drop a leading zero unless it starts a decimal fraction
                            if (String.valueOf(inputText.charAt(0)).equalsIgnoreCase("0")
                                    && (editText.length() > 1)) {
                                // For example "05" becomes "5" while "0.5" and a lone "0" are
                                // kept. setText fires this watcher again with the shortened text,
                                // and the cursor is then moved back to the end.
                                if (!String.valueOf(inputText.charAt(1)).equalsIgnoreCase(".")) {
                                    StringBuffer sb = new StringBuffer(inputText);
                                    inputText = String.valueOf(sb.deleteCharAt(0));
                                    editText.setText(inputText);
                                    editText.setSelection(editText.getText().length());
                                }
                            }
                            double inputNumber;
                            try {
                                // Unlike the spinner handlers, this has no separate checks for ""
                                // or ".."; text that Double rejects, such as "-" or ".", becomes
                                // 0.0 in the catch.
                                inputNumber = Double.parseDouble(inputText);
                            } catch (NumberFormatException e) {
                                inputNumber = 0.0;
                            }
                            // fromUnit and toUnit are read at edit time, so the result follows
                            // whichever units the spinners last set.
                            Double finalResult = converter.convertArea(inputNumber, fromUnit, toUnit);
                            resultView.setText(formatter.formatNumber(finalResult));
                        }
                    }
                };
                editText.addTextChangedListener(textWatcher);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A new target unit leaves the six reference rows unchanged and only recomputes the result
        // from the current text.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {

                InputMethodManager imm = (InputMethodManager)
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // Stored in the shared field so the text watcher also converts to this unit on
                // later edits.
                toUnit = parent.getItemAtPosition(pos).toString();

                inputText = editText.getText().toString();

                // Same parsing rules as the from-spinner handler: empty text, a lone "." or text
                // containing ".." become 0.0, as does any text Double rejects.
                if (inputText.equals("")) {
                    inputValue = 0.0;
                } else if (inputText.equals(".")) {
                    inputValue = 0.0;
                } else if (inputText.contains("..")) {
                    inputValue = 0.0;
                } else {
                    try {
                        inputValue = new Double(inputText);
                    } catch (NumberFormatException e) {
                        inputValue = 0.0;
                    }
                }

                // fromUnit is whatever the from-spinner's last selection stored.
                Double finalResult = converter.convertArea(inputValue, fromUnit, toUnit);
                resultView.setText(formatter.formatNumber(finalResult));

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return rootView;
    }

    /**
     * Puts the same "1 <unit>" text on all six rows; concat keeps the label's spans, so the
     * trailing 2 stays a small superscript.
     */
    public void showLabels(SpannableString unitLabel) {

        labelView1.setText(TextUtils.concat(onePrefix,unitLabel));
        labelView2.setText(TextUtils.concat(onePrefix,unitLabel));
        labelView3.setText(TextUtils.concat(onePrefix,unitLabel));
        labelView4.setText(TextUtils.concat(onePrefix,unitLabel));
        labelView5.setText(TextUtils.concat(onePrefix,unitLabel));
        labelView6.setText(TextUtils.concat(onePrefix,unitLabel));
    }
}
