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
import com.dranevia.tools.unitconverter.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class ConverterFragment extends Fragment {

    public ConverterFragment() {
        // Required empty public constructor
    }

    String logtag = "MainActivity";
    NumberFormatter valueFormatter;
    /**
     * Boxed, because it takes new Double(...) and auto-unboxes into convert().
     */
    private Double inputValue;
    String inputText;
    String previousResult;
    String fromUnit;
    String toUnit;
    String selectedUnit;
    String symbolN, symbolKn,
            symbolKgf, symbolLbf;
    SpannableString unitLabelN, unitLabelKn,
            unitLabelKgf, unitLabelLbf;
    String sampleN, sampleKn, sampleKgf,
            sampleLbf;
    EditText inputField;
    Spinner fromUnitSpinner;
    Spinner toUnitSpinner;
    TextView resultView;
    TextView factorTextOne;
    TextView factorTextTwo;
    TextView factorTextThree;
    TextView unitTextOne;
    TextView unitTextTwo;
    TextView unitTextThree;
    ForceConverter forceConverter;
    View rootView;
    private TextWatcher inputWatcher;
    private TextWatcher resultWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.force_converter_layout, container, false);
        // show the predefined input value in the input field
        inputField = rootView.findViewById(R.id.idx4908);
        // Start at "1" so the first conversion shows the plain factor, and put the cursor after
        // it.
        inputField.setText("1");
        inputField.setSelection(inputField.getText().length());
        // add a keylistener & restrict the inputs on digits, the sign and the period
        inputField.setKeyListener(DigitsKeyListener.getInstance(true, true));

        /* now create the spinners for the units
           and use the resultselection */
        fromUnitSpinner = rootView.findViewById(R.id.idx11686);
        /* create & add a from unit list
           -> this will be another Spinner view with list entries */
        final List<String> fromUnitList = new ArrayList<>();
        // These labels are the switch keys in ForceConverter. Renaming one here without renaming
        // it there makes every conversion from that unit show 0.
        fromUnitList.add("kilonewton (kN)");
        fromUnitList.add("Newton (N)");
        fromUnitList.add("kilogramforce (kgf)");
        fromUnitList.add("poundforce (lbf)");

        // Create a new ArrayAdapter for the spinner
        ArrayAdapter<String> fromUnitDataAdapter;
        fromUnitDataAdapter = new ArrayAdapter<>(requireActivity(),
                R.layout.selected_item_layout, fromUnitList);
        // Specify the layout to use when the list of choices appears
        fromUnitDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        fromUnitSpinner.setAdapter(fromUnitDataAdapter);
        // same with the to-unit spinner
        toUnitSpinner = rootView.findViewById(R.id.idx11690);

        // This is in a different order from the from list. Both spinners start at position 0, so
        // the first result is kN to N, 1 -> 1000.
        final List<String> toUnitList = new ArrayList<>();
        toUnitList.add("Newton (N)");
        toUnitList.add("kilonewton (kN)");
        toUnitList.add("kilogramforce (kgf)");
        toUnitList.add("poundforce (lbf)");

        // Create a new ArrayAdapter for the second spinner
        ArrayAdapter<String> toUnitDataAdapter;
        toUnitDataAdapter = new ArrayAdapter<>(
                requireActivity(),
                R.layout.selected_item_layout,
                toUnitList
        );
        toUnitDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the target spinner
        toUnitSpinner.setAdapter(toUnitDataAdapter);

        forceConverter = new ForceConverter();
        valueFormatter = new NumberFormatter();

        // the result field to show the results
        resultView = rootView.findViewById(R.id.idx4910);
        // the bottom texts with factors
        factorTextOne = rootView.findViewById(R.id.idx5507);
        factorTextTwo = rootView.findViewById(R.id.idx5509);
        factorTextThree = rootView.findViewById(R.id.idx5508);
        // the bottom texts with the source unit samples
        unitTextOne = rootView.findViewById(R.id.idx5355);
        unitTextTwo = rootView.findViewById(R.id.idx5357);
        unitTextThree = rootView.findViewById(R.id.idx5356);

        /* Creating the units as SpannableString here so that these
           only have to be created once */
        symbolN = "N";
        unitLabelN = new SpannableString(symbolN);
        unitLabelN.setSpan(new StyleSpan(Typeface.BOLD), 0,
                symbolN.length(), 0);
        unitLabelN.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.card_default_color)),
                0, symbolN.length(), 0);
        symbolKn = "kN";
        unitLabelKn = new SpannableString(symbolKn);
        unitLabelKn.setSpan(new StyleSpan(Typeface.BOLD), 0,
                symbolKn.length(), 0);
        unitLabelKn.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.card_default_color)),
                0, symbolKn.length(), 0);

        symbolKgf = "kgf";
        unitLabelKgf = new SpannableString(symbolKgf);
        unitLabelKgf.setSpan(new StyleSpan(Typeface.BOLD), 0,
                symbolKgf.length(), 0);
        unitLabelKgf.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.card_default_color)),
                0, symbolKgf.length(), 0);

        symbolLbf = "lbf";
        unitLabelLbf = new SpannableString(symbolLbf);
        unitLabelLbf.setSpan(new StyleSpan(Typeface.BOLD), 0,
                symbolLbf.length(), 0);
        unitLabelLbf.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.card_default_color)),
                0, symbolLbf.length(), 0);

        // Concatenating calls toString() on the SpannableString, which drops the bold and color
        // spans. The samples are plain text such as "1 kN".
        sampleN = "1" + " " + unitLabelN;
        sampleKn = "1" + " " + unitLabelKn;
        sampleKgf = "1" + " " + unitLabelKgf;
        sampleLbf = "1" + " " + unitLabelLbf;

        fromUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                /* connect the imm service
                   so the virtual keyboard will
                   be automatically closed when user
                   clicks on different spinner items */
                InputMethodManager imm;
                imm = (InputMethodManager) requireActivity().
                        getSystemService(
                                Context.INPUT_METHOD_SERVICE
                        );
                // getView() is only non-null after onCreateView has returned rootView, which is
                // the case by the time a selection fires.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                fromUnit = parent.getItemAtPosition(pos).toString();
                inputText = inputField.getText().toString();

                // Empty, "." and any text containing ".." count as 0, and so does any other text
                // that does not parse as a double.
                if (inputText.equals("")) {
                    inputValue = 0.0;
                } else if (inputText.equals(".")) {
                    inputValue = 0.0;
                } else if (inputText.contains("..")) {
                    inputValue = 0.0;
                } else {
                    // inputText is not empty or a ".", proceed
                    try {
                        inputValue = new Double(inputText);
                    } catch (NumberFormatException e) {
                        inputValue = 0.0;
                    }
                }
                // update the bottom text and units at bottom
                if ( fromUnit.contentEquals("Newton (N)") ) {
                    factorTextOne.setText(TextUtils.concat("0.001 ",unitLabelKn));
                    factorTextTwo.setText(TextUtils.concat("0.101972 ",unitLabelKgf));
                    factorTextThree.setText(TextUtils.concat("0.224809 ",unitLabelLbf));
                    setUnitLabels(sampleN);
                } else if ( fromUnit.contentEquals("kilonewton (kN)") ) {
                    factorTextOne.setText(TextUtils.concat("1000 ",unitLabelN));
                    factorTextTwo.setText(TextUtils.concat("101.97 ",unitLabelKgf));
                    factorTextThree.setText(TextUtils.concat("224.81 ",unitLabelLbf));
                    setUnitLabels(sampleKn);
                } else if ( fromUnit.contentEquals("kilogramforce (kgf)") ) {
                    factorTextOne.setText(TextUtils.concat("9.81 ",unitLabelN));
                    factorTextTwo.setText(TextUtils.concat("0.009807 ",unitLabelKn));
                    factorTextThree.setText(TextUtils.concat("2.2 ",unitLabelLbf));
                    setUnitLabels(sampleKgf);
                } else if ( fromUnit.contentEquals("poundforce (lbf)") ) {
                    factorTextOne.setText(TextUtils.concat("4.45 ",unitLabelN));
                    factorTextTwo.setText(TextUtils.concat("0.004448 ",unitLabelKn));
                    factorTextThree.setText(TextUtils.concat("0.453592 ",unitLabelKgf));
                    setUnitLabels(sampleLbf);
                }
                // also for the other select
                selectedUnit = toUnitSpinner.getSelectedItem().toString();
                // calculate the resulting value
                Double converted;
                converted = forceConverter.convert(inputValue, fromUnit, selectedUnit);
                // show the result in the result field
                resultView.setText(valueFormatter.formatNumber(converted));

                /* we also add an text change listener for the
                   input field to recalculte after every change */
                if (inputWatcher != null) {
                    inputField.removeTextChangedListener(inputWatcher);
                }
                inputWatcher = new TextWatcher() {
                    public void afterTextChanged(Editable editableInput) {
                        inputText = inputField.getText().toString();

                        // An empty field is refilled with "0". The append fires this watcher again
                        // with "0", which then converts to 0.
                        if ( inputField.length() == 0 ) {
                            inputField.append("0");
                        } else {
                            inputText = inputField.getText().toString();
                            // drop a leading zero unless it starts a decimal fraction
                            if ( String.valueOf(inputText.charAt(0)).equalsIgnoreCase("0") &&
                                    inputField.length() > 1 && !String.valueOf(inputText.charAt(1)).equalsIgnoreCase("."))
                            {

                                StringBuffer buffer;
                                buffer = new StringBuffer(inputText);
                                inputText = String.valueOf(buffer.deleteCharAt(0));
                                // setText re-enters this watcher with the stripped text. On that
                                // second pass the leading character is no longer "0", so it does
                                // not loop.
                                inputField.setText(inputText);
                                // setText moves the cursor to the start, so put it back at the end
                                // for continued typing.
                                inputField.setSelection(inputField.getText().length());
                            }
                            // update the value
                            Double value;
                            try {
                                value = Double.parseDouble(inputText);
                            } catch (NumberFormatException e) {
                                value = 0.0;
                            }
                            // also for the other select
                            Double convertedInput;
                            // This reads the fromUnit and toUnit fields at change time, so later
                            // spinner selections apply to the next keystroke.
                            convertedInput = forceConverter.convert(value, fromUnit, toUnit);
                            // show the result in the result field
                            resultView.setText(valueFormatter.formatNumber(convertedInput));
                        }
                    }
                    // TextWatcher requires these; only afterTextChanged does work.
                    public void beforeTextChanged(CharSequence changesequence,  int start, int count, int after)    { }
                    public void onTextChanged(CharSequence changesequence, int start, int before, int count)  { }
                };
                inputField.addTextChangedListener(inputWatcher);
            }

            public void onNothingSelected(AdapterView<?> ignoredParent) {

            }
        });
        toUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View ignoredView, int pos, long id) {
                /* connect the imm service
                   so the virtual keyboard will
                   be automatically closed when user
                   clicks on different spinner items */
                InputMethodManager imm;
                imm = (InputMethodManager) requireActivity(). getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                toUnit = parent.getItemAtPosition(pos).toString();
                inputText = inputField.getText().toString();

                if (inputText.equals("")) {
                    inputValue = 0.0;
                } else if (inputText.equals(".")) {
                    inputValue = 0.0;
                } else if (inputText.contains("..")) {
                    inputValue = 0.0;
                } else {
                    // inputText is not empty or a ".", proceed
                    try {
                        inputValue = new Double(inputText);
                    } catch (NumberFormatException e) {
                        inputValue = 0.0;
                    }
                }
                // calculate the resulting value
                Double convertedInput;
                convertedInput = forceConverter.convert(inputValue, fromUnit, toUnit);

                // show the result in the result field
                resultView.setText(valueFormatter.formatNumber(convertedInput));
                /* we also add a text change listener for the
                   result field to keep tracking future changes */
                if (resultWatcher != null) {
                    resultView.removeTextChangedListener(resultWatcher);
                }
                resultWatcher = new TextWatcher() {
                    public void beforeTextChanged(CharSequence sequence,  int start, int count, int after)    {
                        previousResult = resultView.getText().toString();
                    }
                    public void onTextChanged(CharSequence sequence, int start, int before, int count)  { }
                    public void afterTextChanged(Editable sequence) {

                    }
                };
                resultView.addTextChangedListener(resultWatcher);

            }

            public void onNothingSelected(AdapterView<?> ignoredParent) {

            }
        });

        return rootView;
    }

    /**
     * All three sample labels show the same "1 <unit>" text, because every factor row is relative
     * to one unit of the selected source.
     */
    public void setUnitLabels(String sample){
        /* update the bottom text and units at bottom */
        unitTextOne.setText(sample);
        unitTextTwo.setText(sample);
        unitTextThree.setText(sample);
    }

}
