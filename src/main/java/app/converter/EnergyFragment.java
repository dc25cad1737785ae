/*
 * Builds an energy conversion screen with four parts: an input field, source and target unit
 * spinners, a result view, and a panel of five fixed reference values for the chosen source unit.
 * All wiring happens in onCreateView. The source spinner's listener stores sourceUnit, refreshes
 * the panel, converts, and installs a fresh text watcher. The target spinner's listener stores
 * targetUnit and converts. Both listeners and the watcher share sourceUnit, targetUnit and
 * inputText, so each conversion uses whatever unit each spinner last reported. Results pass
 * through EnergyConverter and are shown via NumberFormatter.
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

public class EnergyFragment extends Fragment {
    String oneKcalText;
    String oneKwhText;
    String oneBtuText;
    String jouleSymbol;
    String kilojouleSymbol;
    String calorieSymbol;
    String kilocalorieSymbol;
    String kwhSymbol;
    String btuSymbol;
    /**
     * These bold, accent-coloured labels are built once and appended after numbers with
     * TextUtils.concat, which keeps their spans in the combined text.
     */
    SpannableString jouleLabel;
    SpannableString kilojouleLabel;
    SpannableString calorieLabel;
    SpannableString kilocalorieLabel;
    SpannableString kwhLabel;
    SpannableString btuLabel;
    View rootView;
    EnergyConverter converter;
    NumberFormatter formatter;
    /**
     * Null until the source spinner first reports a selection; every conversion switches on it, so
     * it must be set before any convert call.
     */
    String sourceUnit;
    /**
     * Set only by the target spinner's listener and read by that listener and by the text watcher.
     */
    String targetUnit;
    EditText inputField;
    String inputText;
    /**
     * Read straight from the target spinner by the source listener, so that listener does not
     * depend on targetUnit having been set.
     */
    String selectedTargetUnit;
    private Double inputValue;
    Spinner sourceSpinner;
    Spinner targetSpinner;
    TextView resultView;
    TextView kilojouleValue;
    TextView calorieValue;
    TextView kilocalorieValue;
    TextView kwhValue;
    TextView btuValue;
    TextView unitLabelOne;
    TextView unitLabelTwo;
    TextView unitLabelThree;
    TextView unitLabelFour;
    TextView unitLabelFive;
    String oneJouleText;
    String oneKilojouleText;
    String oneCalorieText;
    String logTag = "MainActivity";
    /**
     * Holds the one watcher currently attached to inputField, kept so it can be detached before a
     * replacement is added.
     */
    private TextWatcher inputWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Passes false for attachToRoot because the fragment framework adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.energy_fragment, container, false);
        inputField = rootView.findViewById(R.id.inputField);
        // The field starts at "1" so the first conversion shows one unit's worth. No watcher
        // exists yet, so this setText triggers no conversion.
        inputField.setText("1");

        // Set cursor position at the end of input field
        inputField.setSelection(inputField.getText().length());

        // Only signed decimal numbers can be input.
        inputField.setKeyListener(DigitsKeyListener.getInstance(true, true));

        // sourceSpinner is the spinner to select the source unit
        sourceSpinner = rootView.findViewById(R.id.spinnerFrom);

        // The first entry is the spinner's initial selection, so the screen starts from calories.
        // Each string must match an EnergyConverter case label exactly, or conversions return 0.0.
        List<String> unitsList = new ArrayList<>();
        unitsList.add("Calorie (cal)");
        unitsList.add("Joule (J)");
        unitsList.add("Kilojoule (kJ)");
        unitsList.add("Kilocalorie (kcal)");
        unitsList.add("Kilowatt hour (kW-h)");
        unitsList.add("British Thermal Unit (BTU)");

        // requireActivity throws IllegalStateException if the fragment is not attached; inside
        // onCreateView it is attached.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                requireActivity(),
                R.layout.custom_spinner_item, unitsList
        );

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sourceSpinner.setAdapter(dataAdapter);

        targetSpinner  = rootView.findViewById(R.id.spinnerTo);
        // Lists the same six names in a different order, so the initial target is joules while the
        // initial source is calories.
        List<String> targetUnits = new ArrayList<>();
        targetUnits.add("Joule (J)");
        targetUnits.add("Kilojoule (kJ)");
        targetUnits.add("Calorie (cal)");
        targetUnits.add("Kilocalorie (kcal)");
        targetUnits.add("Kilowatt hour (kW-h)");
        targetUnits.add("British Thermal Unit (BTU)");

        ArrayAdapter<String> targetAdapter = new ArrayAdapter<>(
                requireActivity(),
                R.layout.custom_spinner_item, targetUnits
        );

        targetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(targetAdapter);

        // Both helpers are created before the listeners are registered, since the listeners call
        // them.
        converter = new EnergyConverter();
        formatter = new NumberFormatter();
        resultView = rootView.findViewById(R.id.resultView);

        // Results in some units
        kilojouleValue = rootView.findViewById(R.id.kilojouleValue);
        calorieValue = rootView.findViewById(R.id.calorieValue);
        kilocalorieValue = rootView.findViewById(R.id.kilocalorieValue);
        kwhValue = rootView.findViewById(R.id.kwhValue);
        btuValue = rootView.findViewById(R.id.btuValue);

        // Unit labels
        unitLabelOne = rootView.findViewById(R.id.unitLabelOne);
        unitLabelTwo = rootView.findViewById(R.id.unitLabelTwo);
        unitLabelThree = rootView.findViewById(R.id.unitLabelThree);
        unitLabelFour = rootView.findViewById(R.id.unitLabelFour);
        unitLabelFive = rootView.findViewById(R.id.unitLabelFive);

        // Make units bold and change color
        jouleSymbol = "J";
        // A span's end index must not exceed its string's length, so each end equals the symbol's
        // length ("J" 1, "kcal" 4). Lengthening a symbol means raising its end index; shortening
        // one below its end index makes setSpan throw IndexOutOfBoundsException.
        jouleLabel = new SpannableString(jouleSymbol);
        jouleLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        jouleLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 1, 0);

        kilojouleSymbol = "kJ";
        kilojouleLabel = new SpannableString(kilojouleSymbol);
        kilojouleLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        kilojouleLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 2, 0);

        calorieSymbol = "cal";
        calorieLabel = new SpannableString(calorieSymbol);
        calorieLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        calorieLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 3, 0);

        kilocalorieSymbol = "kcal";
        kilocalorieLabel = new SpannableString(kilocalorieSymbol);
        kilocalorieLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        kilocalorieLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 4, 0);

        kwhSymbol = "kW-h";
        kwhLabel = new SpannableString(kwhSymbol);
        kwhLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        kwhLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 4, 0);

        btuSymbol = "BTU";
        btuLabel = new SpannableString(btuSymbol);
        btuLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        btuLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, 3, 0);

        // Text values for conversion
        oneJouleText = "1 J";
        oneKilojouleText = "1 kJ";
        oneCalorieText = "1 cal";
        oneKcalText = "1 kcal";
        oneKwhText = "1 kW-h";
        oneBtuText = "1 BTU";

        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // OnItemSelected listener to detect the selected source unit
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Close keyboard when changing unit value
                InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getView returns rootView once onCreateView has returned, so its window token is
                // used to close the soft keyboard.
                inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // sourceUnit contains the source unit
                sourceUnit = parent.getItemAtPosition(position).toString();
                inputText = inputField.getText().toString();

                // Fix the input value
                if (inputText.equals(""))
                    inputValue = 0.0;
                else if (inputText.equals("."))
                    inputValue = 0.0;
                else if (inputText.contains(".."))
                    inputValue = 0.0;
                else {
                    // Inputs "", "." and anything containing ".." were already turned into 0.
                    // Others such as "-" or "1.2.3" fail parsing here and also become 0, while
                    // "-2.5" parses to -2.5.
                    try {
                        inputValue = new Double(inputText);
                    } catch (NumberFormatException e) {
                        inputValue = 0.0;
                    }
                }

                // Results in different units
                if (sourceUnit.contentEquals("Joule (J)")) {
                    // Panel values are literal strings, not computed by EnergyConverter, so
                    // changing a factor there does not update them. A source name matching none of
                    // the six branches leaves the panel as it was.
                    kilojouleValue.setText(TextUtils.concat("0.001 ", kilojouleLabel));
                    calorieValue.setText(TextUtils.concat("0.239006 ", calorieLabel));
                    kilocalorieValue.setText(TextUtils.concat("0.000239 ", kilocalorieLabel));
                    kwhValue.setText(TextUtils.concat("2.78E-7 ", kwhLabel));
                    btuValue.setText(TextUtils.concat("0.000948 ", btuLabel));

                    // Writes the same "1 J" text into all five label views.
                    setUnitLabels(oneJouleText);
                }
                else if (sourceUnit.contentEquals("Kilojoule (kJ)")) {
                    kilojouleValue.setText(TextUtils.concat("1000 ", jouleLabel));
                    calorieValue.setText(TextUtils.concat("239.01 ", calorieLabel));
                    kilocalorieValue.setText(TextUtils.concat("0.239006 ", kilocalorieLabel));
                    kwhValue.setText(TextUtils.concat("0.000278 ", kwhLabel));
                    btuValue.setText(TextUtils.concat("0.947817 ", btuLabel));

                    setUnitLabels(oneKilojouleText);
                }
                else if (sourceUnit.contentEquals("Calorie (cal)")) {
                    kilojouleValue.setText(TextUtils.concat("4.18 ", jouleLabel));
                    calorieValue.setText(TextUtils.concat("0.004184 ", kilojouleLabel));
                    kilocalorieValue.setText(TextUtils.concat("0.001 ", kilocalorieLabel));
                    kwhValue.setText(TextUtils.concat("0.000001 ", kwhLabel));
                    btuValue.setText(TextUtils.concat("0.003966 ", btuLabel));

                    setUnitLabels(oneCalorieText);
                }
                else if (sourceUnit.contentEquals("Kilocalorie (kcal)")) {
                    kilojouleValue.setText(TextUtils.concat("4184 ", jouleLabel));
                    calorieValue.setText(TextUtils.concat("4.18 ", kilojouleLabel));
                    kilocalorieValue.setText(TextUtils.concat("1000 ", calorieLabel));
                    kwhValue.setText(TextUtils.concat("0.001162 ", kwhLabel));
                    btuValue.setText(TextUtils.concat("3.97 ", btuLabel));

                    setUnitLabels(oneKcalText);
                }
                else if (sourceUnit.contentEquals("Kilowatt hour (kW-h)")) {
                    kilojouleValue.setText(TextUtils.concat("3600000 ", jouleLabel));
                    calorieValue.setText(TextUtils.concat("3600 ", kilojouleLabel));
                    kilocalorieValue.setText(TextUtils.concat("860420.65 ", calorieLabel));
                    kwhValue.setText(TextUtils.concat("860.42 ", kilocalorieLabel));
                    btuValue.setText(TextUtils.concat("3412.14 ", btuLabel));

                    setUnitLabels(oneKwhText);
                }
                else if (sourceUnit.contentEquals("British Thermal Unit (BTU)")) {
                    kilojouleValue.setText(TextUtils.concat("1055.06 ", jouleLabel));
                    calorieValue.setText(TextUtils.concat("1.06 ", kilojouleLabel));
                    kilocalorieValue.setText(TextUtils.concat("252.16 ", calorieLabel));
                    kwhValue.setText(TextUtils.concat("0.252164 ", kilocalorieLabel));
                    btuValue.setText(TextUtils.concat("0.000293 ", kwhLabel));

                    setUnitLabels(oneBtuText);
                }

                // Perform conversion with the current input
                selectedTargetUnit = targetSpinner.getSelectedItem().toString();
                // inputValue is unboxed for convert, and its double result is boxed back into a
                // Double for the formatter.
                Double result = converter.convert(inputValue, sourceUnit, selectedTargetUnit);
                resultView.setText(formatter.formatNumber(result));

                // addTextChangedListener() is called when text in the input field is changed
                if (inputWatcher != null)
                    inputField.removeTextChangedListener(inputWatcher);
                // The previous watcher was detached just above, so at most one stays attached.
                // Without that, each source change would add another watcher and every keystroke
                // would convert once per extra watcher. The watcher reads the shared fields only
                // when text changes, so later spinner changes are still seen.
                inputWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Perform conversion with input value
                        inputText = inputField.getText().toString();

                        // An empty field becomes 0, a leading zero is removed (0500 becomes 500)
                        if (inputField.length() == 0) {
                            // Appending edits the field, which runs this watcher again. That
                            // nested call sees "0" and converts it, so clearing the field shows
                            // the result for 0 while this outer call converts nothing.
                            inputField.append("0");
                        } else {
                            inputText = inputField.getText().toString();

                            // charAt(0) is safe because this branch only runs when the field is
                            // not empty.
                            String firstCharacter = String.valueOf(inputText.charAt(0));
                            // Example: "0500" becomes "500". The text "0.5" is kept because its
                            // second character is a dot, "0" alone is kept because its length is
                            // 1, and "-05" is left as is because it starts with "-".
                            if (firstCharacter.equalsIgnoreCase("0")
                                    && inputField.length() > 1
                                    && !String.valueOf(inputText.charAt(1)).equalsIgnoreCase(".")) {
                                StringBuffer sb = new StringBuffer(inputText);
                                inputText = String.valueOf(sb.deleteCharAt(0));
                                // setText runs this watcher again with "500", which converts. This
                                // call then continues and converts the same text a second time.
                                inputField.setText(inputText);
                                // Moves the cursor back to the end after setText has replaced the
                                // text, so typing continues after the last digit.
                                inputField.setSelection(inputField.getText().length());
                            }

                            // Incomplete input such as "." or "-" counts as 0
                            double input;
                            try {
                                // Incomplete text such as "-" or "." throws here, and the
                                // conversion then uses 0.
                                input = Double.parseDouble(inputText);
                            } catch (NumberFormatException e) {
                                input = 0.0;
                            }
                            // Uses the targetUnit field, which only the target spinner's listener
                            // sets, so that listener must have run before any edit is converted.
                            Double result = converter.convert(input, sourceUnit, targetUnit);
                            resultView.setText(formatter.formatNumber(result));
                        }
                    }
                };
                inputField.addTextChangedListener(inputWatcher);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // OnItemSelected listener to detect selected target unit
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Close keyboard when changing unit value
                InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // Stores the target name that the text watcher reads on later edits.
                targetUnit = parent.getItemAtPosition(position).toString();
                inputText = inputField.getText().toString();

                // Fix the input value
                if (inputText.equals(""))
                    inputValue = 0.0;
                else if (inputText.equals("."))
                    inputValue = 0.0;
                else if (inputText.contains(".."))
                    inputValue = 0.0;
                else {
                    // Applies the same input rules as the source listener: blank, ".", "..", or
                    // unparsable text all become 0.
                    try {
                        inputValue = new Double(inputText);
                    } catch (NumberFormatException e) {
                        inputValue = 0.0;
                    }
                }

                // Perform conversion
                Double result = converter.convert(inputValue, sourceUnit, targetUnit);
                // The conversion switches on sourceUnit, so the source spinner's listener must
                // already have stored it.
                resultView.setText(formatter.formatNumber(result));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // This view is what getView later returns inside both listeners.
        return rootView;
    }

    /**
     * Puts one identical text into all five label views, for example "1 kW-h" beside each
     * reference value.
     */
    public void setUnitLabels(String value) {
        unitLabelOne.setText(value);
        unitLabelTwo.setText(value);
        unitLabelThree.setText(value);
        unitLabelFour.setText(value);
        unitLabelFive.setText(value);
    }
}
