/*
 * Drives a time-unit conversion screen with an amount field, a "from" spinner, a "to" spinner, a
 * result view, six reference lines and six summary lines. Picking a from unit runs
 * UnitSelectedListener, which stores the unit, parses the amount, rewrites the reference and
 * summary lines, converts, and installs an AmountTextWatcher that converts again on each edit.
 * Picking a to unit runs the anonymous listener, which stores toUnit and converts again. These
 * pieces share state through the fragment fields fromUnit, toUnit, inputValue and inputNumber.
 * Typing recomputes only after the first from-unit selection has installed the watcher.
 */
package app.converter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import android.text.TextUtils;
import com.dranevia.tools.unitconverter.R;

public class ConverterFragment5 extends Fragment {
    View rootView;
    /**
     * fromUnit is set by UnitSelectedListener and toUnit by the to-spinner listener; each stays
     * null until its spinner reports a selection.
     */
    String fromUnit, toUnit;
    /**
     * Parsed amount. UnitSelectedListener writes it through setInputNumber, and the to-spinner
     * listener assigns it directly.
     */
    private Double inputNumber;
    /**
     * Raw text of the amount field as last read, shared by both spinner listeners and
     * AmountTextWatcher.
     */
    String inputValue;
    /**
     * selectedToUnit is read from the to spinner when the from unit changes. previousResult holds
     * the result text as it was just before its latest change.
     */
    String selectedToUnit, previousResult;

    TextView resultView;
    /**
     * Kept so the next to-unit selection can remove it before adding a replacement.
     */
    private TextWatcher resultWatcher;

    /**
     * Lines showing what one unit of the from unit equals in each of the six other units.
     */
    TextView conversionView1, conversionView2, conversionView3, conversionView4, conversionView5, conversionView6;

    TextView summaryView1, summaryView2, summaryView3, summaryView4, summaryView5, summaryView6;

    /**
     * Labels used in the reference lines. The span fields hold the same labels in bold with the
     * darkSalmon color, and the "1 …" strings are the captions passed to showSummary.
     */
    String secUnit, minUnit, hourUnit, dayUnit, weekUnit, monthUnit, yearUnit;
    SpannableString secSpan, minSpan, hourSpan, daySpan, weekSpan, monthSpan, yearSpan;
    String oneSecText, oneMinText, oneHourText, oneDayText, oneWeekText, oneMonthText, oneYearText;

    String logTag = "MainActivity";

    Double getInputNumber() {
        return inputNumber;
    }

    void setInputNumber(Double inputNumber) {
        this.inputNumber = inputNumber;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        rootView = inflater.inflate(R.layout.activity_time_conversion, container, false);
        EditText amountInput = rootView.findViewById(R.id.amount_input);
        // The field starts at 1 with the cursor at the end, so the first conversion is for one
        // unit.
        amountInput.setText("1");
        amountInput.setSelection(amountInput.getText().length());
        // Allows digits, a sign and a decimal point. A lone "-" can still be entered, and the
        // parsing code below turns it into 0.
        amountInput.setKeyListener(DigitsKeyListener.getInstance(true, true));

        // Setup from spinner
        Spinner fromSpinner = rootView.findViewById(R.id.from_spinner);
        // The from list starts with min while the to list starts with sec, so the initial
        // selections convert minutes to seconds.
        List <String> fromUnits = new ArrayList<>();
        fromUnits.add("min");
        fromUnits.add("sec");
        fromUnits.add("hour");
        fromUnits.add("day");
        fromUnits.add("week");
        fromUnits.add("month");
        fromUnits.add("year");

        ArrayAdapter fromSpinnerAdapter = new ArrayAdapter<String>(requireActivity(), R.layout.spinner_item, fromUnits);
        fromSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fromSpinner.setAdapter(fromSpinnerAdapter);

        // Setup to spinner
        Spinner toSpinner = rootView.findViewById(R.id.to_spinner);
        List <String> toUnits = new ArrayList<>();
        toUnits.add("sec");
        toUnits.add("min");
        toUnits.add("hour");
        toUnits.add("day");
        toUnits.add("week");
        toUnits.add("month");
        toUnits.add("year");

        ArrayAdapter toSpinnerAdapter = new ArrayAdapter<String>(requireActivity(), R.layout.spinner_item, toUnits);
        toSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        toSpinner.setAdapter(toSpinnerAdapter);

        // Setup converter
        TimeUnitConverter timeUnitConverter = new TimeUnitConverter();
        NumberFormatter numberFormatter = new NumberFormatter();

        // Setup result view
        resultView = rootView.findViewById(R.id.result_view);

        conversionView1 = rootView.findViewById(R.id.conversion_view1);
        conversionView2 = rootView.findViewById(R.id.conversion_view2);
        conversionView3 = rootView.findViewById(R.id.conversion_view3);
        conversionView4 = rootView.findViewById(R.id.conversion_view4);
        conversionView5 = rootView.findViewById(R.id.conversion_view5);
        conversionView6 = rootView.findViewById(R.id.conversion_view6);

        summaryView1 = rootView.findViewById(R.id.summary_view1);
        summaryView2 = rootView.findViewById(R.id.summary_view2);
        summaryView3 = rootView.findViewById(R.id.summary_view3);
        summaryView4 = rootView.findViewById(R.id.summary_view4);
        summaryView5 = rootView.findViewById(R.id.summary_view5);
        summaryView6 = rootView.findViewById(R.id.summary_view6);

        secUnit = "sec";
        secSpan = new SpannableString(secUnit);
        // Each span covers the whole label, so its end index must equal the label's length (3 for
        // "sec", 2 for "hr"). An end past the length makes setSpan throw.
        secSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 3,
                0);
        secSpan .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkSalmon)), 0, 3,
                0);

        minUnit = "min";
        minSpan = new SpannableString(minUnit);
        minSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 3,
                0);
        minSpan .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkSalmon)), 0, 3,
                0);

        // The label is "hr" although the spinner item is "hour". The spans are used only as
        // display text in the reference lines, never as converter keys.
        hourUnit = "hr";
        hourSpan = new SpannableString(hourUnit);
        hourSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 2,
                0);
        hourSpan .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkSalmon)), 0, 2,
                0);

        dayUnit = "day";
        daySpan = new SpannableString(dayUnit);
        daySpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 3,
                0);
        daySpan .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkSalmon)), 0, 3,
                0);

        weekUnit = "week";
        weekSpan = new SpannableString(weekUnit);
        weekSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 4,
                0);
        weekSpan .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkSalmon)), 0, 4,
                0);

        monthUnit = "month";
        monthSpan = new SpannableString(monthUnit);
        monthSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 5,
                0);
        monthSpan .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkSalmon)), 0, 5,
                0);

        yearUnit = "year";
        yearSpan = new SpannableString(yearUnit);
        yearSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 4,
                0);
        yearSpan .setSpan(new ForegroundColorSpan(getResources().getColor(R.color.darkSalmon)), 0, 4,
                0);

        // Captions for the summary lines, one per from unit, using the same abbreviations as the
        // labels above.
        oneSecText = "1 sec";
        oneMinText = "1 min";
        oneHourText = "1 hr";
        oneDayText = "1 day";
        oneWeekText = "1 week";
        oneMonthText = "1 month";
        oneYearText = "1 year";


        // Both spinner listeners are attached only after every view, span and caption they read
        // has been set.
        fromSpinner.setOnItemSelectedListener(new UnitSelectedListener(this, amountInput, toSpinner, timeUnitConverter, numberFormatter));

        // Add to unit listener
        toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View view, int position, long id) {

                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard whenever a to unit is picked.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // The item text, such as "sec" or "hour", is the unit key passed to the converter.
                toUnit = parentAdapter.getItemAtPosition(position).toString();

                // Read the amount, treating incomplete input as zero
                inputValue = amountInput.getText().toString();
                if (inputValue.equals("")){
                    inputNumber = 0.0;
                }
                else if (inputValue.equals(".")){
                    inputNumber = 0.0;
                }
                else if (inputValue.contains("..")){
                    inputNumber = 0.0;
                }
                else{
                    // Any other text that does not parse, such as "-" or "-.", lands in the catch
                    // and is also treated as 0.
                    try {
                        inputNumber = new Double(inputValue);
                    } catch (NumberFormatException e) {
                        inputNumber = 0.0;
                    }
                }

                // fromUnit is whatever the from spinner last stored, and it is still null if that
                // spinner has not yet reported a selection.
                Double result = timeUnitConverter.convert(inputNumber, fromUnit, toUnit);

                String resultString = numberFormatter.formatNumber(result);

                resultView.setText(resultString);

                // Removing the old watcher before adding the new one leaves a single watcher on
                // the result view. Without this, every to-unit selection would add another
                // watcher.
                resultView.removeTextChangedListener(resultWatcher);
                resultWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Runs before each change, so previousResult always holds the value that
                        // was shown before the latest update.
                        previousResult = resultView.getText().toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                resultView.addTextChangedListener(resultWatcher);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentAdapter) {

            }
        });


        return rootView;
    }

    /**
     * All six summary views get the same caption. For example, each reads "1 min" when minutes is
     * the from unit.
     */
    public void showSummary(String summaryContent){
        summaryView1.setText(summaryContent);
        summaryView2.setText(summaryContent);
        summaryView3.setText(summaryContent);
        summaryView4.setText(summaryContent);
        summaryView5.setText(summaryContent);
        summaryView6.setText(summaryContent);
    }

    /**
     * Handles from-unit selection and owns the amount-field watcher. It holds the fragment, the
     * amount field and the to spinner, so the AmountTextWatcher it creates can reach all of them
     * through it.
     */
    class UnitSelectedListener implements AdapterView.OnItemSelectedListener {

        final TimeUnitConverter timeConverter;

        final NumberFormatter numberFormatter;

        final EditText inputField;

        final Spinner unitSpinner;

        final ConverterFragment5 fragment;

        private AmountTextWatcher amountWatcher;

        UnitSelectedListener(ConverterFragment5 fragment, EditText inputField, Spinner unitSpinner, TimeUnitConverter timeConverter, NumberFormatter numberFormatter ){

            this.fragment = fragment;
            this.inputField = inputField;
            this.unitSpinner = unitSpinner;
            this.timeConverter = timeConverter;
            this.numberFormatter = numberFormatter;

        }

        @Override
        public void onItemSelected(AdapterView<?> parentAdapter, View view, int position, long id) {

            InputMethodManager imm = (InputMethodManager) fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard whenever a from unit is picked.
            imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);

            // Stored on the fragment so that AmountTextWatcher and the to-spinner listener convert
            // from this unit.
            fragment.fromUnit = parentAdapter.getItemAtPosition(position).toString();

            // Read the amount, treating incomplete input as zero
            fragment.inputValue = inputField.getText().toString();
            if (fragment.inputValue.equals("")){
                fragment.setInputNumber(0.0);
            }
            else if (fragment.inputValue.equals(".")){
                fragment.setInputNumber(0.0);
            }
            else if (fragment.inputValue.contains("..")){
                fragment.setInputNumber(0.0);
            }
            else{
                try {
                    // Text that passes the checks above but still fails to parse, such as "-",
                    // becomes 0 in the catch.
                    fragment.setInputNumber(new Double(fragment.inputValue));
                } catch (NumberFormatException e) {
                    fragment.setInputNumber(0.0);
                }
            }

            // Each branch fills the six reference lines with fixed factors relating one unit of
            // the from unit to the six other units. For "min", these are 60 sec, 1/60 hr, 1/1440
            // day and so on. These lines are constant text and do not change with the amount. A
            // unit that matches no branch leaves the previous lines in place.
            if (fragment.fromUnit.contentEquals("sec")){
                fragment.conversionView1.setText(TextUtils.concat("1/60 ", fragment.minSpan));
                fragment.conversionView2.setText(TextUtils.concat("1/3600 ", fragment.hourSpan));
                fragment.conversionView3.setText(TextUtils.concat("1/86400 ", fragment.daySpan));
                fragment.conversionView4.setText(TextUtils.concat("1/604800 ", fragment.weekSpan));
                fragment.conversionView5.setText(TextUtils.concat("3.81E-7 ", fragment.monthSpan));
                fragment.conversionView6.setText(TextUtils.concat("3.17E-8 ", fragment.yearSpan));

                fragment.showSummary(fragment.oneSecText);
            }
            else if (fragment.fromUnit.contentEquals("min")){
                fragment.conversionView1.setText(TextUtils.concat("60 ", fragment.secSpan));
                fragment.conversionView2.setText(TextUtils.concat("1/60 ", fragment.hourSpan));
                fragment.conversionView3.setText(TextUtils.concat("1/1440 ", fragment.daySpan));
                fragment.conversionView4.setText(TextUtils.concat("1/10080 ", fragment.weekSpan));
                fragment.conversionView5.setText(TextUtils.concat("0.000023 ", fragment.monthSpan));
                fragment.conversionView6.setText(TextUtils.concat("0.000002 ", fragment.yearSpan));

                fragment.showSummary(fragment.oneMinText);
            }
            else if (fragment.fromUnit.contentEquals("hour")){
                fragment.conversionView1.setText(TextUtils.concat("3600 ", fragment.secSpan));
                fragment.conversionView2.setText(TextUtils.concat("60 ", fragment.minSpan));
                fragment.conversionView3.setText(TextUtils.concat("1/24 ", fragment.daySpan));
                fragment.conversionView4.setText(TextUtils.concat("0.005952 ", fragment.weekSpan));
                fragment.conversionView5.setText(TextUtils.concat("0.00137 ", fragment.monthSpan));
                fragment.conversionView6.setText(TextUtils.concat("0.000114 ", fragment.yearSpan));

                fragment.showSummary(fragment.oneHourText);
            }
            else if (fragment.fromUnit.contentEquals("day")){
                fragment.conversionView1.setText(TextUtils.concat("86400 ", fragment.secSpan));
                fragment.conversionView2.setText(TextUtils.concat("1440 ", fragment.minSpan));
                fragment.conversionView3.setText(TextUtils.concat("24 ", fragment.hourSpan));
                fragment.conversionView4.setText(TextUtils.concat("1/7 ", fragment.weekSpan));
                fragment.conversionView5.setText(TextUtils.concat("0.032876 ", fragment.monthSpan));
                fragment.conversionView6.setText(TextUtils.concat("0.00274 ", fragment.yearSpan));

                fragment.showSummary(fragment.oneDayText);
            }
            else if (fragment.fromUnit.contentEquals("week")){
                fragment.conversionView1.setText(TextUtils.concat("604800 ", fragment.secSpan));
                fragment.conversionView2.setText(TextUtils.concat("10080 ", fragment.minSpan));
                fragment.conversionView3.setText(TextUtils.concat("168 ", fragment.hourSpan));
                fragment.conversionView4.setText(TextUtils.concat("7 ", fragment.daySpan));
                fragment.conversionView5.setText(TextUtils.concat("0.230137 ", fragment.monthSpan));
                fragment.conversionView6.setText(TextUtils.concat("1/52.143 ", fragment.yearSpan));

                fragment.showSummary(fragment.oneWeekText);
            }
            else if (fragment.fromUnit.contentEquals("month")){
                fragment.conversionView1.setText(TextUtils.concat("2628000 ", fragment.secSpan));
                fragment.conversionView2.setText(TextUtils.concat("43800 ", fragment.minSpan));
                fragment.conversionView3.setText(TextUtils.concat("730 ", fragment.hourSpan));
                fragment.conversionView4.setText(TextUtils.concat("30.42 ", fragment.daySpan));
                fragment.conversionView5.setText(TextUtils.concat("4.35 ", fragment.weekSpan));
                fragment.conversionView6.setText(TextUtils.concat("1/12 ", fragment.yearSpan));

                fragment.showSummary(fragment.oneMonthText);
            }
            else if (fragment.fromUnit.contentEquals("year")){
                fragment.conversionView1.setText(TextUtils.concat("31536000 ", fragment.secSpan));
                fragment.conversionView2.setText(TextUtils.concat("525600 ", fragment.minSpan));
                fragment.conversionView3.setText(TextUtils.concat("8760 ", fragment.hourSpan));
                fragment.conversionView4.setText(TextUtils.concat("365 ", fragment.daySpan));
                fragment.conversionView5.setText(TextUtils.concat("52.14 ", fragment.weekSpan));
                fragment.conversionView6.setText(TextUtils.concat("12 ", fragment.monthSpan));

                fragment.showSummary(fragment.oneYearText);
            }

            // The to unit is read from the spinner's current item rather than from toUnit. This
            // lets the conversion run even before the to-spinner listener has stored a value.
            fragment.selectedToUnit = unitSpinner.getSelectedItem().toString();

            // Uses the amount parsed above, so an empty field or a lone "." converts as 0.
            Double result = timeConverter.convert(fragment.getInputNumber(), fragment.fromUnit, fragment.selectedToUnit);

            String resultString = numberFormatter.formatNumber(result);
            fragment.resultView.setText(resultString);

            // Removing the previous watcher before adding a new one keeps a single
            // AmountTextWatcher on the field, however many times the from unit changes. Stacked
            // watchers would each rerun the conversion on every keystroke.
            inputField.removeTextChangedListener(amountWatcher);
            amountWatcher = new AmountTextWatcher(this);
            inputField.addTextChangedListener(amountWatcher);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parentAdapter) {

        }

    }

    /**
     * Recomputes the result after each edit of the amount field. It reaches the field, the
     * fragment, the converter and the formatter through the UnitSelectedListener that created it.
     */
    class AmountTextWatcher implements TextWatcher {
        final UnitSelectedListener listener;

        AmountTextWatcher(UnitSelectedListener listener){
            this.listener = listener;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            listener.fragment.inputValue = listener.inputField.getText().toString();
            // An emptied field is refilled with "0". The append triggers this method again, and
            // that nested call converts 0.
            if (listener.inputField.length() == 0){
                listener.inputField.append("0");
            }
            else{
                listener.fragment.inputValue = listener.inputField.getText().toString();

                String firstDigit = String.valueOf(listener.fragment.inputValue.charAt(0));

                // Drop a leading zero unless it starts a decimal fraction
                if (firstDigit.equalsIgnoreCase("0") && listener.inputField.length() > 1){
                    String secondDigit = String.valueOf(listener.fragment.inputValue.charAt(1));

                    // For example, "07" becomes "7" and "00" becomes "0", while "0.5" is kept.
                    // setText triggers this method again for the shortened text, and the cursor is
                    // then placed after the last character so typing continues at the end.
                    if (!secondDigit.equalsIgnoreCase(".")){
                        StringBuffer amountOutput = new StringBuffer(listener.fragment.inputValue);
                        amountOutput.deleteCharAt(0);
                        listener.fragment.inputValue = String.valueOf(amountOutput);
                        listener.inputField.setText(listener.fragment.inputValue);
                        listener.inputField.setSelection(listener.inputField.getText().length());
                    }
                }

                double myInputNumber;
                try {
                    // A bare "." counts as 0. Text that still fails to parse, such as "-", also
                    // becomes 0 through the catch.
                    myInputNumber = listener.fragment.inputValue.equals(".") ? 0.0 : Double.parseDouble(listener.fragment.inputValue);
                } catch (NumberFormatException e) {
                    myInputNumber = 0.0;
                }

                // Uses toUnit, which only the to-spinner listener sets. UnitSelectedListener, by
                // contrast, reads the to spinner's current item.
                Double result = listener.timeConverter.convert(myInputNumber, listener.fragment.fromUnit, listener.fragment.toUnit);

                String resultString = listener.numberFormatter.formatNumber(result);

                listener.fragment.resultView.setText(resultString);

            }
        }
    }
}
