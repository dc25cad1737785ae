/*
 * Builds the volume conversion screen: an input field, a 'from' and a 'to' spinner over eight
 * units, a converted-value view, and two columns of seven views showing fixed one-unit
 * equivalences. Units travel as their spinner display text: the listeners read the selected item's
 * text, match it against literals here and pass it to VolumeConverter.convert, whose result
 * NumberFormatter turns into the shown string. Selecting a 'from' unit parses the input into
 * inputValue, fills the equivalence table, converts and registers a TextWatcher that reconverts on
 * edits using the fromUnit and toUnit fields. Selecting a 'to' unit only reparses and reconverts.
 * View references and spans are set in onCreateView before either listener is attached.
 */
package app.converter;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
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

import java.util.ArrayList;
import java.util.List;

import static android.content.Context.INPUT_METHOD_SERVICE;
import static android.graphics.Typeface.BOLD;
import static android.text.TextUtils.concat;
import com.dranevia.tools.unitconverter.R;

/**
 * Fragment whose state is kept entirely in package-private fields, shared between onCreateView,
 * the two spinner listeners and the text watcher created inside the 'from' listener.
 */
public class VolumeConverterFragment extends Fragment {
    // Fragment root element
    View rootView;
    // Volume input field
    EditText inputField;
    /**
     * Last parsed input number, written by both spinner listeners through setInputValue and read
     * back through getInputValue; it is null until the first selection callback runs and 0 for the
     * partial inputs those listeners catch.
     */
    private Double inputValue;
    // Unit spinner
    Spinner fromSpinner, toSpinner;
    // Result Textviews
    TextView millilitreResult, litreResult, cubicInchResult, cubicFootResult, cubicYardResult, gallonUsResult, gallonUkResult, resultText;
    // Equality Textviews
    TextView resultOne, resultTwo, resultThree, resultFour, resultFive, resultSix, resultSeven;
    // Unit names and texts
    String selectedUnit, fromUnit, toUnit, cubicInchLabel, cubicFootLabel, cubicYardLabel, cubicMeterLabel, inputText, gallonUsEquivalentText, gallonUkEquivalentText, litreEquivalentText, mlEquivalentText;
    // Unit spans
    SpannableString mlSpan, litreSpan, cubicInchSpan, cubicFootSpan, cubicYardSpan, cubicMeterSpan, cubicInchLabelSpan, cubicFootLabelSpan, cubicYardLabelSpan, cubicMeterLabelSpan, gallonUsSpan, gallonUkSpan, mlItem, litreItem, cubicInchItem, cubicFootItem, cubicYardItem, cubicMeterItem, gallonUsItem, gallonUkItem;
    // Class instances
    VolumeConverter converter;
    // Unit symbol and spinner item strings
    String mlSymbol, litreSymbol, cubicInchSymbol, cubicFootSymbol, cubicYardSymbol, cubicMeterSymbol, gallonUsSymbol, gallonUkSymbol;
    /**
     * The spinner item strings double as unit identifiers: the 'from' listener compares the
     * selected text against these same literals with contentEquals, and the same text is passed to
     * converter.convert as the unit argument, so changing a wording here means changing the
     * matching comparison too.
     */
    String mlSpinnerItem, litreSpinnerItem, cubicInchSpinnerItem, cubicFootSpinnerItem, cubicYardSpinnerItem, cubicMeterSpinnerItem, gallonUsSpinnerItem, gallonUkSpinnerItem;
    // Log tag
    String logTag = "MainActivity";
    // Custom number formatter
    NumberFormatter formatter;

    /**
     * Inflates the layout, prepares unit strings and spans, wires both spinners to adapters and
     * listeners, and returns the root view; every view reference the listeners use is looked up
     * here before the listeners are attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Inflate the root layout
        rootView = inflater.inflate(R.layout.fragment_volume, container, false);
        // Inputfield setup
        inputField = rootView.findViewById(R.id.input_field);
        // Starting at 1 makes the first conversions shown the one-unit value; the cursor is then
        // moved to the end so typing appends after that digit.
        inputField.setText("1");
        inputField.setSelection(inputField.getText().length());
        // With both sign and decimal enabled the key listener accepts only digits, a minus sign
        // and a decimal point, so the parsing below only has to deal with partial numbers rather
        // than letters.
        inputField.setKeyListener(DigitsKeyListener.getInstance(true, true));

        // Plain-text left-hand sides for the equivalence rows of units whose symbols need no
        // superscript; the cubic units use the label spans built further down instead.
        litreEquivalentText = "1 litre";
        mlEquivalentText = "1 ml";
        gallonUsEquivalentText = "1 gal(US)";
        gallonUkEquivalentText = "1 gal(UK)";

        // The trailing 3 of each label is turned into a superscript in the matching label span, so
        // the span indices used there depend on these exact strings.
        cubicInchLabel = "in3";
        cubicFootLabel = "ft3";
        cubicYardLabel = "yd3";
        cubicMeterLabel = "m3";

        // Spinner item names
        mlSpinnerItem = "ml (cc)";
        litreSpinnerItem = "Litre (L)";
        // Index 15 in each cubic entry is the '3': in "Cubic inch ( in3 )" 'C' sits at 0, '(' at
        // 11 and '3' at 15, and the foot and yard entries have the same layout.
        cubicInchSpinnerItem = "Cubic inch ( in3 )";
        cubicFootSpinnerItem = "Cubic foot ( ft3 )";
        cubicYardSpinnerItem = "Cubic yard ( yd3 )";
        cubicMeterSpinnerItem = "Cubic meter ( m3 )";
        gallonUsSpinnerItem = "gallon (US)";
        gallonUkSpinnerItem = "gallon (UK)";

        // Spans for easy display of unit symbols
        mlItem = new SpannableString(mlSpinnerItem);
        litreItem = new SpannableString(litreSpinnerItem);
        cubicInchItem = new SpannableString(cubicInchSpinnerItem);
        // The range 15 to 16 covers only that '3', raising it and shrinking it to 65% so the
        // spinner shows in³.
        cubicInchItem.setSpan(new SuperscriptSpan(), 15, 16, 0);
        cubicInchItem.setSpan(new RelativeSizeSpan((float) 0.65), 15, 16, 0);
        cubicFootItem = new SpannableString(cubicFootSpinnerItem);
        cubicFootItem.setSpan(new SuperscriptSpan(), 15, 16, 0);
        cubicFootItem.setSpan(new RelativeSizeSpan((float) 0.65), 15, 16, 0);
        cubicYardItem = new SpannableString(cubicYardSpinnerItem);
        cubicYardItem.setSpan(new SuperscriptSpan(), 15, 16, 0);
        cubicYardItem.setSpan(new RelativeSizeSpan((float) 0.65), 15, 16, 0);
        // Index 15 still fits here because 'meter' is one letter longer than 'inch' while 'm3' is
        // one letter shorter than 'in3'.
        cubicMeterItem = new SpannableString(cubicMeterSpinnerItem);
        cubicMeterItem.setSpan(new SuperscriptSpan(), 15, 16, 0);
        cubicMeterItem.setSpan(new RelativeSizeSpan((float) 0.65), 15, 16, 0);
        // The gallon, ml and litre items carry no spans since their text has nothing to raise.
        gallonUsItem = new SpannableString(gallonUsSpinnerItem);
        gallonUkItem = new SpannableString(gallonUkSpinnerItem);
        // End spans for easy display of unit symbols

        // From spinner setup
        fromSpinner = rootView.findViewById(R.id.volume_from_spinner);
        // This list starts with litre and the 'to' list starts with ml, so the first selection
        // each spinner reports gives a litre to ml conversion.
        List<SpannableString> fromUnits = new ArrayList<>();
        fromUnits.add(litreItem);
        fromUnits.add(mlItem);
        fromUnits.add(cubicInchItem);
        fromUnits.add(cubicFootItem);
        fromUnits.add(cubicYardItem);
        fromUnits.add(cubicMeterItem);
        fromUnits.add(gallonUsItem);
        fromUnits.add(gallonUkItem);
        // Initialising the volumeFromAdapter and attaching it to the spinner view
        ArrayAdapter<SpannableString> volumeFromAdapter = new ArrayAdapter<>(requireActivity(), R.layout.spinner_item, fromUnits);
        // The spinner_item layout draws the closed spinner and the platform dropdown layout draws
        // the open list.
        volumeFromAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromSpinner.setAdapter(volumeFromAdapter);
        // End from spinner setup

        // To spinner setup
        toSpinner = rootView.findViewById(R.id.volume_to_spinner);
        List<SpannableString> toUnits = new ArrayList<>();
        // Same eight span objects as the 'from' list, in a different order, so both spinners
        // display identical styling.
        toUnits.add(mlItem);
        toUnits.add(litreItem);
        toUnits.add(cubicInchItem);
        toUnits.add(cubicFootItem);
        toUnits.add(cubicYardItem);
        toUnits.add(cubicMeterItem);
        toUnits.add(gallonUsItem);
        toUnits.add(gallonUkItem);
        // Initialising the volumeToAdapter and attaching it to the spinner view
        ArrayAdapter<SpannableString> volumeToAdapter = new ArrayAdapter<>(requireActivity(), R.layout.spinner_item, toUnits);
        volumeToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toSpinner.setAdapter(volumeToAdapter);
        // End to spinner setup

        // Converter instance
        converter = new VolumeConverter();
        // Number formatter instance
        formatter = new NumberFormatter();

        // Volume converter result display
        resultText = rootView.findViewById(R.id.result_text_in_field);
        // These seven views receive the right-hand side of each equivalence row; the branches in
        // the 'from' listener fill them by position, and the unit written into a given view
        // changes with the selected 'from' unit.
        millilitreResult = rootView.findViewById(R.id.millilitre_result_text);
        litreResult = rootView.findViewById(R.id.litre_result_text);
        cubicInchResult = rootView.findViewById(R.id.cubic_inch_result_text);
        cubicFootResult = rootView.findViewById(R.id.cubic_foot_result_text);
        cubicYardResult = rootView.findViewById(R.id.cubic_yard_result_text);
        gallonUsResult = rootView.findViewById(R.id.gallon_us_result_text);
        gallonUkResult = rootView.findViewById(R.id.gallon_uk_result_text);

        // Equality Textviews
        resultOne = rootView.findViewById(R.id.equality_one);
        resultTwo = rootView.findViewById(R.id.equality_two);
        resultThree = rootView.findViewById(R.id.equality_three);
        resultFour = rootView.findViewById(R.id.equality_four);
        resultFive = rootView.findViewById(R.id.equality_five);
        resultSix = rootView.findViewById(R.id.equality_six);
        resultSeven = rootView.findViewById(R.id.equality_seven);

        // Unit symbols

        mlSymbol = "ml";
        // Span end indices below equal these lengths: 2 for ml and m3, 3 for in3, ft3 and yd3, 5
        // for Litre, 7 for both gallon symbols.
        litreSymbol = "Litre";
        cubicInchSymbol = "in3";
        cubicFootSymbol = "ft3";
        cubicYardSymbol = "yd3";
        cubicMeterSymbol = "m3";
        gallonUsSymbol = "gal(US)";
        gallonUkSymbol = "gal(UK)";

        // Unit symbols listed with proper suffixes

        mlSpan = new SpannableString(mlSymbol);
        // Each symbol is bold and coloured with colorAccent over its full length so the target
        // unit stands out on the right-hand side of an equivalence row.
        mlSpan.setSpan(new StyleSpan(BOLD), 0, 2, 0);
        mlSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 2, 0);
        litreSpan = new SpannableString(litreSymbol);
        litreSpan.setSpan(new StyleSpan(BOLD), 0, 5, 0);
        litreSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 5, 0);
        cubicInchSpan = new SpannableString(cubicInchSymbol);
        cubicInchSpan.setSpan(new StyleSpan(BOLD), 0, 3, 0);
        cubicInchSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 3, 0);
        // Index 2 is the '3' of in3; the ft3 and yd3 spans use the same index and the m3 span uses
        // index 1.
        cubicInchSpan.setSpan(new SuperscriptSpan(), 2, 3, 0);
        cubicInchSpan.setSpan(new RelativeSizeSpan((float) 0.65), 2, 3, 0);
        cubicFootSpan = new SpannableString(cubicFootSymbol);
        cubicFootSpan.setSpan(new StyleSpan(BOLD), 0, 3, 0);
        cubicFootSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 3, 0);
        cubicFootSpan.setSpan(new SuperscriptSpan(), 2, 3, 0);
        cubicFootSpan.setSpan(new RelativeSizeSpan((float) 0.65), 2, 3, 0);
        cubicYardSpan = new SpannableString(cubicYardSymbol);
        cubicYardSpan.setSpan(new StyleSpan(BOLD), 0, 3, 0);
        cubicYardSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 3, 0);
        cubicYardSpan.setSpan(new SuperscriptSpan(), 2, 3, 0);
        cubicYardSpan.setSpan(new RelativeSizeSpan((float) 0.65), 2, 3, 0);
        cubicMeterSpan = new SpannableString(cubicMeterSymbol);
        cubicMeterSpan.setSpan(new StyleSpan(BOLD), 0, 2, 0);
        cubicMeterSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 2, 0);
        cubicMeterSpan.setSpan(new SuperscriptSpan(), 1, 2, 0);
        cubicMeterSpan.setSpan(new RelativeSizeSpan((float) 0.65), 1, 2, 0);
        gallonUsSpan = new SpannableString(gallonUsSymbol);
        gallonUsSpan.setSpan(new StyleSpan(BOLD), 0, 7, 0);
        gallonUsSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 7, 0);
        gallonUkSpan = new SpannableString(gallonUkSymbol);
        gallonUkSpan.setSpan(new StyleSpan(BOLD), 0, 7, 0);
        gallonUkSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 7, 0);

        // Label spans carry the superscript only, without bold or colour, because they form the
        // plain left-hand side after "1 " in showUnitResults.
        cubicInchLabelSpan = new SpannableString(cubicInchLabel);
        cubicInchLabelSpan.setSpan(new SuperscriptSpan(), 2, 3, 0);
        cubicInchLabelSpan.setSpan(new RelativeSizeSpan((float) 0.65), 2, 3, 0);
        cubicFootLabelSpan = new SpannableString(cubicFootLabel);
        cubicFootLabelSpan.setSpan(new SuperscriptSpan(), 2, 3, 0);
        cubicFootLabelSpan.setSpan(new RelativeSizeSpan((float) 0.65), 2, 3, 0);
        cubicYardLabelSpan = new SpannableString(cubicYardLabel);
        cubicYardLabelSpan.setSpan(new SuperscriptSpan(), 2, 3, 0);
        cubicYardLabelSpan.setSpan(new RelativeSizeSpan((float) 0.65), 2, 3, 0);
        cubicMeterLabelSpan = new SpannableString(cubicMeterLabel);
        cubicMeterLabelSpan.setSpan(new SuperscriptSpan(), 1, 2, 0);
        cubicMeterLabelSpan.setSpan(new RelativeSizeSpan((float) 0.65), 1, 2, 0);

        fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Runs for each 'from' selection, including the initial one the spinner reports after
            // layout, and is the only place the equivalence table and the text watcher are set up.
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long lng) {
                // InputMethodManager instance for hiding the keyboard on spinner use
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(INPUT_METHOD_SERVICE);
                // Use that manager on selection to hide the keyboard
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                // Code to perform volume conversion
                // Get the selected unit
                fromUnit = adapter.getItemAtPosition(position).toString();
                inputText = inputField.getText().toString();
                // Empty text, text with no digit yet (".", "-", "-.") and any text containing ".."
                // would make Double.parseDouble throw, so these cases store 0 instead.
                if (inputText.equals("")) {
                    setInputValue(VolumeConverterFragment.this, 0.);
                } else if (inputText.matches("-?\\.?")) {
                    setInputValue(VolumeConverterFragment.this, 0.);
                } else if (inputText.contains("..")) {
                    setInputValue(VolumeConverterFragment.this, 0.);
                } else {
                    // Reached for text with at least one digit and no "..", for example "12.5"
                    // stores 12.5 and "-3" stores -3.0.
                    setInputValue(VolumeConverterFragment.this, Double.parseDouble(inputText));
                }
                // Setting the text the equality textviews with the corresponding unit symbols
                // This does not depend on the inputField value
                if (fromUnit.contentEquals("ml (cc)")) {
                    // Textviews displaying fixed values as equalities
                    millilitreResult.setText(concat("0.001 ", litreSpan));
                    // Each row is a plain number string joined with a symbol span by concat, which
                    // keeps the span styling, so only the symbol appears bold and coloured.
                    litreResult.setText(concat("0.061024 ", cubicInchSpan));
                    cubicInchResult.setText(concat("0.000035 ", cubicFootSpan));
                    cubicFootResult.setText(concat("0.000001 ", cubicYardSpan));
                    cubicYardResult.setText(concat("0.000001 ", cubicMeterSpan));
                    gallonUsResult.setText(concat("0.000264 ", gallonUsSpan));
                    gallonUkResult.setText(concat("0.00022 ", gallonUkSpan));
                    showResults(mlEquivalentText);
                } else if (fromUnit.contentEquals("Litre (L)")) {
                    // Textviews displaying fixed values as equalities
                    millilitreResult.setText(concat("1000 ", mlSpan));
                    litreResult.setText(concat("61.02 ", cubicInchSpan));
                    cubicInchResult.setText(concat("0.035314 ", cubicFootSpan));
                    cubicFootResult.setText(concat("0.001308 ", cubicYardSpan));
                    cubicYardResult.setText(concat("0.001 ", cubicMeterSpan));
                    gallonUsResult.setText(concat("0.264172 ", gallonUsSpan));
                    gallonUkResult.setText(concat("0.219969 ", gallonUkSpan));
                    showResults(litreEquivalentText);
                } else if (fromUnit.contentEquals("Cubic inch ( in3 )")) {
                    // Textviews displaying fixed values as equalities
                    millilitreResult.setText(concat("16.39 ", mlSpan));
                    litreResult.setText(concat("0.016387 ", litreSpan));
                    cubicInchResult.setText(concat("0.000579 ", cubicFootSpan));
                    cubicFootResult.setText(concat("0.000021 ", cubicYardSpan));
                    cubicYardResult.setText(concat("0.000016", cubicMeterSpan));
                    gallonUsResult.setText(concat("0.004329 ", gallonUsSpan));
                    gallonUkResult.setText(concat("0.003605 ", gallonUkSpan));
                    showUnitResults(cubicInchLabelSpan);
                } else if (fromUnit.contentEquals("Cubic foot ( ft3 )")) {
                    // Textviews displaying fixed values as equalities
                    millilitreResult.setText(concat("28316.85 ", mlSpan));
                    litreResult.setText(concat("28.32 ", litreSpan));
                    cubicInchResult.setText(concat("1728 ", cubicInchSpan));
                    cubicFootResult.setText(concat("0.037037 ", cubicYardSpan));
                    cubicYardResult.setText(concat("0.028317 ", cubicMeterSpan));
                    gallonUsResult.setText(concat("7.48 ", gallonUsSpan));
                    gallonUkResult.setText(concat("6.23 ", gallonUkSpan));
                    showUnitResults(cubicFootLabelSpan);
                } else if (fromUnit.contentEquals("Cubic yard ( yd3 )")) {
                    // Textviews displaying fixed values as equalities
                    millilitreResult.setText(concat("764555 ", mlSpan));
                    litreResult.setText(concat("764.56 ", litreSpan));
                    cubicInchResult.setText(concat("46656 ", cubicInchSpan));
                    cubicFootResult.setText(concat("27 ", cubicFootSpan));
                    cubicYardResult.setText(concat("0.764555 ", cubicMeterSpan));
                    gallonUsResult.setText(concat("201.97 ", gallonUsSpan));
                    gallonUkResult.setText(concat("168.18 ", gallonUkSpan));
                    showUnitResults(cubicYardLabelSpan);
                } else if (fromUnit.contentEquals("Cubic meter ( m3 )")) {
                    // Textviews displaying fixed values as equalities
                    millilitreResult.setText(concat("1000000 ", mlSpan));
                    litreResult.setText(concat("1000 ", litreSpan));
                    cubicInchResult.setText(concat("61023.7 ", cubicInchSpan));
                    cubicFootResult.setText(concat("35.31 ", cubicFootSpan));
                    cubicYardResult.setText(concat("1.31 ", cubicYardSpan));
                    gallonUsResult.setText(concat("264.17 ", gallonUsSpan));
                    gallonUkResult.setText(concat("219.97 ", gallonUkSpan));
                    showUnitResults(cubicMeterLabelSpan);
                } else if (fromUnit.contentEquals("gallon (US)")) {
                    // Textviews displaying fixed values as equalities
                    millilitreResult.setText(concat("3785.41 ", mlSpan));
                    litreResult.setText(concat("3.79 ", litreSpan));
                    cubicInchResult.setText(concat("231", cubicInchSpan));
                    cubicFootResult.setText(concat("0.133681 ", cubicFootSpan));
                    cubicYardResult.setText(concat("0.004951 ", cubicYardSpan));
                    gallonUsResult.setText(concat("0.003785 ", cubicMeterSpan));
                    gallonUkResult.setText(concat("0.832674 ", gallonUkSpan));
                    showResults(gallonUsEquivalentText);
                } else if (fromUnit.contentEquals("gallon (UK)")) {
                    // Textviews displaying fixed values as equalities
                    millilitreResult.setText(concat("4546.09 ", mlSpan));
                    litreResult.setText(concat("4.55 ", litreSpan));
                    cubicInchResult.setText(concat("277.42 ", cubicInchSpan));
                    cubicFootResult.setText(concat("0.160544 ", cubicFootSpan));
                    cubicYardResult.setText(concat("0.005946 ", cubicYardSpan));
                    gallonUsResult.setText(concat("0.004546 ", cubicMeterSpan));
                    gallonUkResult.setText(concat("1.2 ", gallonUsSpan));
                    showResults(gallonUkEquivalentText);
                }
                // Determine the to unit
                selectedUnit = toSpinner.getSelectedItem().toString();
                // Convert the input value from the 'from' unit to the 'to' unit
                Double converted = converter.convert(getInputValue(VolumeConverterFragment.this), fromUnit, selectedUnit);
                // Display the converted value in the result field after formatting it to readable form
                resultText.setText(formatter.formatNumber(converted));
                // A watcher is added here each time this callback runs; it reads fromUnit and
                // toUnit from the fields on every edit, so later spinner changes are used without
                // registering again.
                inputField.addTextChangedListener(new TextWatcher() {

                    // Keeps the field from staying empty and drops a redundant leading zero before
                    // converting; append and setText here fire the watcher again, so the nested
                    // call converts the corrected text before this outer call continues.
                    public void afterTextChanged(Editable s) {
                        // Getting input field value
                        inputText = inputField.getText().toString();
                        if (inputField.length() == 0) {
                            // Deleting the last character leaves an empty field, which becomes
                            // "0"; the append re-enters this method, which takes the else branch
                            // and converts 0.
                            inputField.append("0");
                        } else {
                            inputText = inputField.getText().toString();
                            // Strip a leading zero unless it is followed by a decimal point
                            String displayedInputFieldValue = String.valueOf(inputText.charAt(0));
                            // Example: "07" becomes "7" with the cursor moved back to the end,
                            // "0.7" keeps its zero because the second character is '.', and a lone
                            // "0" stays since the length must exceed 1.
                            if (displayedInputFieldValue.equalsIgnoreCase("0") && inputField.length() > 1 && !String.valueOf(inputText.charAt(1)).equalsIgnoreCase(".")) {
                                StringBuffer strBuffer = new StringBuffer(inputText);
                                inputText = String.valueOf(strBuffer.deleteCharAt(0));
                                inputField.setText(inputText);
                                inputField.setSelection(inputField.getText().length());
                            }
                            // Convert the inputField string value to a numeric
                            double inputFieldAsDouble = inputText.matches("-?\\.?") ? 0 : Double.parseDouble(inputText);
                            // Convert inputFieldAsDouble using the two units
                            Double converted = converter.convert(inputFieldAsDouble, fromUnit, toUnit);        // Display the value in the result field
                            resultText.setText(formatter.formatNumber(converted));    // Setting the text
                        }
                    }

                    // Empty bodies: the TextWatcher interface requires them, and all work happens
                    // once the edit is applied.
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only reparses and reconverts; the equivalence table depends on the 'from' unit alone and
        // is left as it is.
        toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> adapter, View v, int position, long lng) {
                // InputMethodManager instance for hiding the keyboard on spinner use
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(INPUT_METHOD_SERVICE);
                // Use that manager on selection to hide the keyboard
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                // Code to perform volume conversion
                // Get the selected unit
                toUnit = adapter.getItemAtPosition(position).toString();
                inputText = inputField.getText().toString();
                // Same empty, partial and ".." guards as the 'from' listener, each storing 0
                // instead of parsing.
                if (inputText.equals("")) {
                    setInputValue(VolumeConverterFragment.this, 0.);
                } else if (inputText.matches("-?\\.?")) {
                    setInputValue(VolumeConverterFragment.this, 0.);
                } else if (inputText.contains("..")) {
                    setInputValue(VolumeConverterFragment.this, 0.);
                } else {
                    setInputValue(VolumeConverterFragment.this, Double.parseDouble(inputText));
                }
                // Convert the input value from the 'from' unit to the 'to' unit
                Double converted = converter.convert(getInputValue(VolumeConverterFragment.this), fromUnit, toUnit);
                // Display the converted value in the result field after formatting it to readable form
                resultText.setText(formatter.formatNumber(converted));

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Return the inflated layout
        return rootView;
    }

    // Accessor for the parsed input value
    static Double getInputValue(VolumeConverterFragment outerInstance) {
        // Takes the fragment explicitly so the anonymous listeners can pass
        // VolumeConverterFragment.this; returns null when no listener has stored a value yet.
        return outerInstance.inputValue;
    }

    // Setter for the parsed input value
    static void setInputValue(VolumeConverterFragment outerInstance, Double v) {
        // Overwrites the single shared input value; the two spinner listeners both write it before
        // converting.
        outerInstance.inputValue = v;
    }


    /**
     * Writes the same plain left-hand text, for example "1 ml", into all seven equality views so
     * each row pairs it with the value placed in the matching result view.
     */
    public void showResults(String resultString) {
        resultOne.setText(resultString);
        resultTwo.setText(resultString);
        resultThree.setText(resultString);
        resultFour.setText(resultString);
        resultFive.setText(resultString);
        resultSix.setText(resultString);
        resultSeven.setText(resultString);
    }

    /**
     * Builds "1 " plus the label span with concat for each view, which keeps the superscript, so
     * every row reads like "1 in³".
     */
    public void showUnitResults(SpannableString unit) {
        resultOne.setText(concat("1 ", unit));
        resultTwo.setText(concat("1 ", unit));
        resultThree.setText(concat("1 ", unit));
        resultFour.setText(concat("1 ", unit));
        resultFive.setText(concat("1 ", unit));
        resultSix.setText(concat("1 ", unit));
        resultSeven.setText(concat("1 ", unit));
    }
}
