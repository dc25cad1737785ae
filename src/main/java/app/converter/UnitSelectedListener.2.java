package app.converter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Handles a from-spinner selection. It records fromUnit and parses the amount. It then fills six
 * reference rows with factors from one fromUnit to each other unit, and converts the amount into
 * the to spinner's current unit.
 */
class UnitSelectedListener implements AdapterView.OnItemSelectedListener {

    final TimeUnitConverter timeConverter;

    final NumberFormatter numberFormatter;

    final EditText inputField;

    final Spinner unitSpinner;

    final ConverterFragment5 fragment;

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
        imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);

        // Read later by AmountTextWatcher when it recomputes on each edit.
        fragment.fromUnit = parentAdapter.getItemAtPosition(position).toString();

        // Read the amount, treating incomplete input as zero
        fragment.inputValue = inputField.getText().toString();
        // Same zero mapping as the to-spinner listener. The value reaches the fragment only
        // through setInputNumber.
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
            fragment.setInputNumber(new Double(fragment.inputValue));
        }

        // Each branch lists the other six units in the fixed order sec, min, hr, day, week, month,
        // year, skipping the source unit. So what row n shows depends on the from unit: from "sec"
        // row 1 is minutes, from "min" row 1 is seconds. A name matching no branch leaves the rows
        // and summary as they were.
        if (fragment.fromUnit.contentEquals("sec")){
            fragment.conversionView1.setText(TextUtils.concat("1/60 ", fragment.minSpan));
            fragment.conversionView2.setText(TextUtils.concat("1/3600 ", fragment.hourSpan));
            fragment.conversionView3.setText(TextUtils.concat("1/86400 ", fragment.daySpan));
            fragment.conversionView4.setText(TextUtils.concat("1/604800 ", fragment.weekSpan));
            // Month factors assume a 365-day year split into 12 months, so one month is 2628000 s.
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
            // A 365-day year holds 365 / 7 ≈ 52.143 weeks.
            fragment.conversionView6.setText(TextUtils.concat("1/52.143 ", fragment.yearSpan));

            fragment.showSummary(fragment.oneWeekText);
        }
        else if (fragment.fromUnit.contentEquals("month")){
            // 2628000 s = 31536000 / 12, and 730 h = 8760 / 12.
            fragment.conversionView1.setText(TextUtils.concat("2628000 ", fragment.secSpan));
            fragment.conversionView2.setText(TextUtils.concat("43800 ", fragment.minSpan));
            fragment.conversionView3.setText(TextUtils.concat("730 ", fragment.hourSpan));
            fragment.conversionView4.setText(TextUtils.concat("30.42 ", fragment.daySpan));
            fragment.conversionView5.setText(TextUtils.concat("4.35 ", fragment.weekSpan));
            fragment.conversionView6.setText(TextUtils.concat("1/12 ", fragment.yearSpan));

            fragment.showSummary(fragment.oneMonthText);
        }
        else if (fragment.fromUnit.contentEquals("year")){
            // 31536000 = 365 × 86400, a 365-day year with no leap day.
            fragment.conversionView1.setText(TextUtils.concat("31536000 ", fragment.secSpan));
            fragment.conversionView2.setText(TextUtils.concat("525600 ", fragment.minSpan));
            fragment.conversionView3.setText(TextUtils.concat("8760 ", fragment.hourSpan));
            fragment.conversionView4.setText(TextUtils.concat("365 ", fragment.daySpan));
            fragment.conversionView5.setText(TextUtils.concat("52.14 ", fragment.weekSpan));
            fragment.conversionView6.setText(TextUtils.concat("12 ", fragment.monthSpan));

            fragment.showSummary(fragment.oneYearText);
        }

        // Reads the to spinner directly instead of fragment.toUnit, which is set only once the to
        // spinner has fired its own selection.
        fragment.selectedToUnit = unitSpinner.getSelectedItem().toString();

        Double result = timeConverter.convert(fragment.getInputNumber(), fragment.fromUnit, fragment.selectedToUnit);

        String resultString = numberFormatter.formatNumber(result);
        fragment.resultView.setText(resultString);

        // From here on, each edit of the amount recomputes the result through this listener's
        // converter and formatter.
        inputField.addTextChangedListener(new AmountTextWatcher(this));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentAdapter) {

    }

}
