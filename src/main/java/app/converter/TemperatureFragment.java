/*
 * Builds a temperature conversion screen: a numeric input field, a source-unit spinner, a
 * target-unit spinner, a result view, and two formula views with their unit labels.
 * UnitSelectionListener handles source changes. It parses the input, shows the formulas that lead
 * from the source to the other two units, converts, and on its first run attaches an
 * InputTextWatcher. The target spinner's listener and the watcher both reconvert through the
 * shared fields sourceUnit, selectedUnit, inputText and inputValue. Because the fields are shared,
 * the watcher exists only after a source selection has run, and it uses whatever units the two
 * listeners last stored.
 */
package app.converter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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

import java.util.ArrayList;
import java.util.List;
import android.text.Editable;
import android.text.TextWatcher;
import com.dranevia.tools.unitconverter.R;

public class TemperatureFragment extends Fragment {

    View rootView;
    String tag = "MainActivity";

    /**
     * Last number parsed by a spinner listener, stored as 0.0 when the text cannot be parsed; the
     * inner listener reaches it through the static getter and setter below.
     */
    private Double inputValue;

    TemperatureConverter converter;
    NumberFormatter formatter;

    TextView resultView;
    TextView formulaView;
    TextView secondFormulaView;

    TextView firstUnitView;
    TextView secondUnitView;

    /**
     * Written only by the target spinner's listener, and read by InputTextWatcher as the
     * conversion target.
     */
    String selectedUnit;
    String inputText;

    /**
     * Written by UnitSelectionListener from the source spinner; both spinner listeners convert
     * from it.
     */
    String sourceUnit;
    /**
     * Set by UnitSelectionListener from the target spinner's current selection each time the
     * source changes.
     */
    String targetUnit;

    String celsiusSymbol;
    /**
     * Bold, coloured symbol shown in firstUnitView or secondUnitView when this unit is one of the
     * two non-source units.
     */
    SpannableString celsiusLabel;

    String fahrenheitSymbol;
    SpannableString fahrenheitLabel;

    String kelvinSymbol;
    SpannableString kelvinLabel;

    /**
     * Formula text is paired with a styled copy below; only the styled copy is put on screen.
     */
    String celsiusToFahrenheitFormula;
    SpannableString celsiusToFahrenheitStyled;

    String celsiusToKelvinFormula;
    SpannableString celsiusToKelvinStyled;

    String fahrenheitToKelvinFormula;
    SpannableString fahrenheitToKelvinStyled;

    String fahrenheitToCelsiusFormula;
    SpannableString fahrenheitToCelsiusStyled;

    String kelvinToCelsiusFormula;
    SpannableString kelvinToCelsiusStyled;

    String kelvinToFahrenheitFormula;
    SpannableString kelvinToFahrenheitStyled;

    /**
     * Static access path UnitSelectionListener uses for the private inputValue field.
     */
    static Double getInputValue(TemperatureFragment fragment) {
        return fragment.inputValue;
    }

    static void setInputValue(TemperatureFragment fragment, Double value) {
        fragment.inputValue = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        rootView = inflater.inflate(R.layout.frag_temperature, container, false);

        EditText inputField = rootView.findViewById(R.id.topEditText);
        // Starts with "1" and puts the cursor at the end, so typing appends digits instead of
        // replacing them.
        inputField.setText("1");
        inputField.setSelection(inputField.getText().length());
        // Both flags allow a sign and a decimal point, so partial text such as "-" or "." can
        // reach the parsers below.
        inputField.setKeyListener(DigitsKeyListener.getInstance( true, true));

        Spinner unitSpinner = rootView.findViewById(R.id.topSpin);
        List<String> spinnerTopList = new ArrayList<>();
        // UnitSelectionListener compares the source against these exact strings with
        // contentEquals, so relabelling an item means changing those checks too.
        spinnerTopList.add("Celsius (°C)");
        spinnerTopList.add("Fahrenheit (F)");
        spinnerTopList.add("Kelvin (K)");
        ArrayAdapter adapterTop = new ArrayAdapter<>(requireActivity(), R.layout.spinner_item, spinnerTopList);
        adapterTop.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(adapterTop);

        Spinner targetSpinner = rootView.findViewById(R.id.bottomSpin);
        List<String> spinnerBottomList = new ArrayList<>();
        // The target list starts with Fahrenheit, so with both spinners at position 0 the starting
        // pair is Celsius to Fahrenheit.
        spinnerBottomList.add("Fahrenheit (F)");
        spinnerBottomList.add("Celsius (°C)");
        spinnerBottomList.add("Kelvin (K)");
        ArrayAdapter adapterBottom = new ArrayAdapter<>(requireActivity(), R.layout.spinner_item, spinnerBottomList);
        adapterBottom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(adapterBottom);

        converter = new TemperatureConverter();
        formatter = new NumberFormatter();

        resultView = rootView.findViewById(R.id.resultTextView);
        formulaView = rootView.findViewById(R.id.formulaTextView);
        secondFormulaView = rootView.findViewById(R.id.formulaTextView2);

        firstUnitView = rootView.findViewById(R.id.firstUnit);
        secondUnitView = rootView.findViewById(R.id.secondUnit);


        celsiusSymbol = "°C";
        celsiusLabel = new SpannableString(celsiusSymbol);
        // Span 0 to 2 covers both characters of "°C"; the F and K labels below use 0 to 1 because
        // their symbol is a single character.
        celsiusLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        celsiusLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.night_purple)), 0, 2, 0);

        fahrenheitSymbol = "F";
        fahrenheitLabel = new SpannableString(fahrenheitSymbol);
        fahrenheitLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        fahrenheitLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.night_purple)), 0, 1, 0);

        kelvinSymbol = "K";
        kelvinLabel = new SpannableString(kelvinSymbol);
        kelvinLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        kelvinLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.night_purple)), 0, 1, 0);

        celsiusToFahrenheitFormula = "(°C x 9/5) + 32";
        celsiusToKelvinFormula = "°C + 273.15";

        fahrenheitToKelvinFormula = "(F-32)x5/9 +273.15";
        fahrenheitToCelsiusFormula = "(F-32) x 5/9";

        kelvinToCelsiusFormula = "K - 273.15";
        kelvinToFahrenheitFormula = "(K-273.15)x1.8+ 32";

        celsiusToFahrenheitStyled = new SpannableString(celsiusToFahrenheitFormula);
        // Span 1 to 3 skips the opening parenthesis and highlights "°C"; each styled formula gets
        // its own start and end offsets to match where its unit symbol sits in the text.
        celsiusToFahrenheitStyled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.night_purple)), 1, 3, 0);
        celsiusToFahrenheitStyled.setSpan(new StyleSpan(Typeface.BOLD), 1, 3, 0);

        celsiusToKelvinStyled = new SpannableString(celsiusToKelvinFormula);
        celsiusToKelvinStyled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.night_purple)), 0, 2, 0);
        celsiusToKelvinStyled.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);

        fahrenheitToCelsiusStyled = new SpannableString(fahrenheitToCelsiusFormula);
        fahrenheitToCelsiusStyled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.night_purple)), 1, 2, 0);
        fahrenheitToCelsiusStyled.setSpan(new StyleSpan(Typeface.BOLD), 1, 2, 0);

        fahrenheitToKelvinStyled = new SpannableString(fahrenheitToKelvinFormula);
        fahrenheitToKelvinStyled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.night_purple)), 1, 2, 0);
        fahrenheitToKelvinStyled.setSpan(new StyleSpan(Typeface.BOLD), 1, 2, 0);

        kelvinToCelsiusStyled = new SpannableString(kelvinToCelsiusFormula);
        kelvinToCelsiusStyled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.night_purple)), 0, 2, 0);
        kelvinToCelsiusStyled.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);

        kelvinToFahrenheitStyled = new SpannableString(kelvinToFahrenheitFormula);
        kelvinToFahrenheitStyled.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.night_purple)), 1, 2, 0);
        kelvinToFahrenheitStyled.setSpan(new StyleSpan(Typeface.BOLD), 1, 2, 0);


        // The source listener also installs the text watcher, so live updates while typing begin
        // only after this listener first runs.
        unitSpinner.setOnItemSelectedListener(new UnitSelectionListener(this, inputField, targetSpinner));

        targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int id, long position) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the soft keyboard so the result is visible after a unit is picked.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                selectedUnit = parent.getItemAtPosition(id).toString();
                inputText = inputField.getText().toString();
                // Empty text, a lone ".", or any text containing ".." counts as 0; other text goes
                // through new Double, and a failure such as "-" also gives 0. For example, "12.5"
                // gives 12.5 and "1..2" gives 0.0.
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
                        // Incomplete input such as a lone sign
                        inputValue = 0.0;
                    }
                }
                // The source unit is the one UnitSelectionListener last stored; the target is the
                // item just picked here.
                Double convertedValue = converter.convert(inputValue, sourceUnit, selectedUnit);
                resultView.setText(formatter.formatNumber(convertedValue));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }

    /**
     * Reacts to a new source unit by reparsing the input, swapping both formula views and both
     * unit labels, and converting to the target spinner's current item; it keeps the one text
     * watcher it creates.
     */
    class UnitSelectionListener implements AdapterView.OnItemSelectedListener{
        final TemperatureFragment fragment;
        final EditText inputField;
        final Spinner targetSpinner;
        InputTextWatcher textWatcher;


        UnitSelectionListener(TemperatureFragment fragment, EditText inputField, Spinner targetSpinner) {
            this.fragment = fragment;
            this.inputField = inputField;
            this.targetSpinner = targetSpinner;
        }
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int id, long l) {
            // Any exception in this chain is printed and dropped, so a failure leaves the views
            // showing their previous content.
            try {
                InputMethodManager imm = (InputMethodManager) fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
                fragment.sourceUnit = adapterView.getItemAtPosition(id).toString();
                fragment.inputText = inputField.getText().toString();
                if (fragment.inputText.equals("")) {
                    TemperatureFragment.setInputValue(fragment, 0.0);
                } else if (fragment.inputText.equals(".")) {
                    TemperatureFragment.setInputValue(fragment, 0.0);
                } else if (fragment.inputText.contains("..")) {
                    TemperatureFragment.setInputValue(fragment, 0.0);
                } else {
                    // Text like "-" throws NumberFormatException and counts as 0, so the updates
                    // below still run.
                    try {
                        TemperatureFragment.setInputValue(fragment, new Double(fragment.inputText));
                    } catch (NumberFormatException e) {
                        TemperatureFragment.setInputValue(fragment, 0.0);
                    }
                }
                // For each source, the two formula views and two labels show the other two units.
                // With Fahrenheit selected, for example, the first view shows "(F-32) x 5/9"
                // beside the °C label and the second shows the Kelvin formula beside K.
                if (fragment.sourceUnit.contentEquals("Celsius (°C)")) {
                    fragment.formulaView.setText(fragment.celsiusToFahrenheitStyled);
                    fragment.secondFormulaView.setText(fragment.celsiusToKelvinStyled);
                    fragment.firstUnitView.setText(fragment.fahrenheitLabel);
                    fragment.secondUnitView.setText(fragment.kelvinLabel);
                } else if (fragment.sourceUnit.contentEquals("Fahrenheit (F)")) {
                    fragment.formulaView.setText(fragment.fahrenheitToCelsiusStyled);
                    fragment.secondFormulaView.setText(fragment.fahrenheitToKelvinStyled);
                    fragment.firstUnitView.setText(fragment.celsiusLabel);
                    fragment.secondUnitView.setText(fragment.kelvinLabel);
                } else if (fragment.sourceUnit.contentEquals("Kelvin (K)")) {
                    fragment.formulaView.setText(fragment.kelvinToCelsiusStyled);
                    fragment.secondFormulaView.setText(fragment.kelvinToFahrenheitStyled);
                    fragment.firstUnitView.setText(fragment.celsiusLabel);
                    fragment.secondUnitView.setText(fragment.fahrenheitLabel);
                }
                // Reads the target spinner directly instead of selectedUnit, so the result is
                // correct even before the target spinner's listener has run.
                fragment.targetUnit = targetSpinner.getSelectedItem().toString();
                Double convertedValue = fragment.converter.convert(TemperatureFragment.getInputValue(fragment), fragment.sourceUnit, fragment.targetUnit);
                fragment.resultView.setText(fragment.formatter.formatNumber(convertedValue));
                // Only the first source selection adds a watcher. It reads the units from the
                // fragment when the text changes.
                if (textWatcher == null) {
                    textWatcher = new InputTextWatcher(this);
                    inputField.addTextChangedListener(textWatcher);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }


    }

    /**
     * Reconverts on every edit of the input field, reaching the fragment's state through the
     * UnitSelectionListener that created it.
     */
    class InputTextWatcher implements TextWatcher{
        final UnitSelectionListener listener;
        InputTextWatcher(UnitSelectionListener listener) {
            this.listener = listener;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The text is also stored in inputText, which the spinner listeners overwrite on their
            // next run.
            listener.fragment.inputText = listener.inputField.getText().toString();
            try {
                // Unlike the spinner listeners, empty text is not mapped to 0: "" , "-" or "."
                // throw and are ignored, while "1." parses as 1.0 and is converted.
                double inputValue = Double.parseDouble(listener.fragment.inputText);
                // The target here is selectedUnit, set by the target spinner's listener, not the
                // targetUnit field that UnitSelectionListener writes.
                Double convertedValue = listener.fragment.converter.convert(inputValue, listener.fragment.sourceUnit, listener.fragment.selectedUnit);
                listener.fragment.resultView.setText(listener.fragment.formatter.formatNumber(convertedValue));
            } catch (NumberFormatException e) {
                // Not a number yet; keep the previous result
            }
        }
    }
}
