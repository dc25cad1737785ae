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

/**
 * Time conversion screen. The fields are package-visible because UnitSelectedListener and
 * AmountTextWatcher read and write them directly. fromUnit is assigned only by the from-spinner
 * listener, and toUnit only by the to-spinner listener.
 */
public class ConverterFragment5 extends Fragment {
    View rootView;
    String fromUnit, toUnit;
    /**
     * Holds the last parsed amount. Empty or incomplete input is stored as 0.0 rather than left
     * unparsed.
     */
    private Double inputNumber;
    String inputValue;
    String selectedToUnit, previousResult;

    TextView resultView;

    TextView conversionView1, conversionView2, conversionView3, conversionView4, conversionView5, conversionView6;

    TextView summaryView1, summaryView2, summaryView3, summaryView4, summaryView5, summaryView6;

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
        // Starting at "1" makes the first result the plain factor between the two units. Putting
        // the cursor at the end makes typing append after it.
        amountInput.setText("1");
        amountInput.setSelection(amountInput.getText().length());
        // Allows a sign and a decimal point as well as digits.
        amountInput.setKeyListener(DigitsKeyListener.getInstance(true, true));

        // Setup from spinner
        Spinner fromSpinner = rootView.findViewById(R.id.from_spinner);
        // "min" comes first here while "sec" comes first in the to list, so the initial selections
        // pair minutes with seconds.
        List <String> fromUnits = new ArrayList<>();
        fromUnits.add("min");
        fromUnits.add("sec");
        fromUnits.add("hour");
        fromUnits.add("day");
        fromUnits.add("week");
        fromUnits.add("month");
        fromUnits.add("year");

        // These strings must match the names UnitSelectedListener checks with contentEquals, or
        // the reference rows are not filled. "hour" is shown as "hr" only in the row labels.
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

        // Bold salmon unit labels are appended after the factors in the reference rows. Each span
        // end must equal the label length, since SpannableString.setSpan throws when a span runs
        // past the text.
        secUnit = "sec";
        secSpan = new SpannableString(secUnit);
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

        // "hr" is two characters, so its spans end at 2, not 3.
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

        // Summary text for the "1 unit" side of each reference row. showSummary writes the same
        // text into all six rows.
        oneSecText = "1 sec";
        oneMinText = "1 min";
        oneHourText = "1 hr";
        oneDayText = "1 day";
        oneWeekText = "1 week";
        oneMonthText = "1 month";
        oneYearText = "1 year";


        fromSpinner.setOnItemSelectedListener(new UnitSelectedListener(this, amountInput, toSpinner, timeUnitConverter, numberFormatter));

        // Add to unit listener
        toSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentAdapter, View view, int position, long id) {

                // Picking a unit closes the soft keyboard. getView() returns the rootView returned
                // below.
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                toUnit = parentAdapter.getItemAtPosition(position).toString();

                // Read the amount, treating incomplete input as zero
                inputValue = amountInput.getText().toString();
                // "", "." and any text containing ".." become 0.0, so new Double is never handed
                // these forms.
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
                    inputNumber = new Double(inputValue);
                }

                Double result = timeUnitConverter.convert(inputNumber, fromUnit, toUnit);

                String resultString = numberFormatter.formatNumber(result);

                resultView.setText(resultString);

                // Records the text shown before each change to resultView in previousResult.
                resultView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        previousResult = resultView.getText().toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentAdapter) {

            }
        });


        return rootView;
    }

    /**
     * Every summary row gets the same text, because all six reference rows start from one unit of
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
}
