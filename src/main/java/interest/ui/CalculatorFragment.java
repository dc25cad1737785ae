/*
 * Builds the loan EMI calculator screen and reacts to its inputs. onCreateView inflates the
 * layout, hides every result view, and wires the period radio group, the three input fields and
 * the calculate button. A calculate tap validates the inputs and computes the monthly instalment
 * through the small arithmetic helpers. It then fills the interest and instalment texts, draws a
 * two-slice pie of interest against principal share, and arms the schedule button with a
 * CalculateClickListener holding the entered text. Any edit to an input disables and greys the
 * schedule button until the next successful calculation. onAttach requires the host activity to
 * implement ToolsNavigator.
 */
package interest.ui;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.numwords.NumberWords;

import com.dranevia.tools.ToolsNavigator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import com.dranevia.tamilcalendar.R;

/**
 * Fragment class to create the loan EMI calculator tab.
 */
public class CalculatorFragment extends Fragment {
    /**
     * Pie slice colours in entry order: the first for the interest slice, the second for the
     * principal slice.
     */
    public final static int[] chartColors = new int[]{Color.rgb(153, 0, 0), Color.rgb(235, 204, 204)};
    /**
     * Host activity, cast in onAttach; CalculateClickListener calls it to open the EMI chart with
     * the built schedule.
     */
    ToolsNavigator listener;
    /**
     * Inflated layout, set in onCreateView; other methods find views in it and hide the keyboard
     * through it.
     */
    View rootView;
    TextView yearsLabel;
    TextView interestLabel;
    TextView principalLabel;
    TextView totalLabel;
    Button calculateButton;
    TextView resultText;
    ImageView iconView;
    TextView titleText;
    boolean isEnglish;
    /**
     * Replaced on each successful calculation and read by CalculateClickListener on a schedule
     * tap; stays null until the first one.
     */
    Calculator calculator;
    /**
     * Interest share of the total payment, in percent, from the last calculation; zero for a zero
     * rate.
     */
    Double result;
    /**
     * Two value-text colours for the pie chart, filled in onCreateView and applied in entry order.
     */
    ArrayList colorList;
    /**
     * Put in front of each shown amount, followed by a space.
     */
    String currencySymbol = "\u20b9";
    Activity activity = new Activity();
    /**
     * Holds "YEAR" or "MONTH". onPeriodChanged sets it, and each calculation and each schedule tap
     * reads it. With YEAR the entered term is turned into months first.
     */
    String periodType="YEAR";
    private String tag = "MainActivity";

    /**
     * Strips the four marker pairs <SPAN>, <SPAN1>, <SPAN2> and <SPAN3> and styles the text
     * between each pair. Each index is taken after the earlier markers are removed, so with the
     * pairs in that order it already points into the final text. For example, "a<SPAN>bc</SPAN>d"
     * gives start 1, end 3 and final text "abcd", styling "bc". Every occurrence of a marker is
     * removed, but only its first position is used.
     */
    private SpannableString formatSpannedText(String text) {
        String unspannedText;

        int span0Start = text.indexOf("<SPAN>");
        unspannedText = text.replace("<SPAN>", "");
        int span0End = unspannedText.indexOf("</SPAN>");
        unspannedText = unspannedText.replace("</SPAN>", "");
        int span1Start = unspannedText.indexOf("<SPAN1>");
        unspannedText = unspannedText.replace("<SPAN1>", "");
        int span1End = unspannedText.indexOf("</SPAN1>");
        unspannedText = unspannedText.replace("</SPAN1>", "");

        int span2Start = unspannedText.indexOf("<SPAN2>");
        unspannedText = unspannedText.replace("<SPAN2>", "");
        int span2End = unspannedText.indexOf("</SPAN2>");
        unspannedText = unspannedText.replace("</SPAN2>", "");

        int span3Start = unspannedText.indexOf("<SPAN3>");
        unspannedText = unspannedText.replace("<SPAN3>", "");
        int span3End = unspannedText.indexOf("</SPAN3>");
        unspannedText = unspannedText.replace("</SPAN3>", "");

        SpannableString finalSpannableText = new SpannableString(unspannedText);

        // Styling and setting resultText happen only when the first pair is found. The first range
        // is also enlarged by 1.1, and all four ranges become brand white and bold.
        if (span0Start != -1 && span0End != -1) {

            finalSpannableText.setSpan(new RelativeSizeSpan(1.1f), span0Start, span0End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalSpannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.brand_white)), span0Start, span0End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            finalSpannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.brand_white)), span1Start, span1End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalSpannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.brand_white)), span2Start, span2End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalSpannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.brand_white)), span3Start, span3End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            finalSpannableText.setSpan(new StyleSpan(Typeface.BOLD), span0Start, span0End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalSpannableText.setSpan(new StyleSpan(Typeface.BOLD), span1Start, span1End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalSpannableText.setSpan(new StyleSpan(Typeface.BOLD), span2Start, span2End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            finalSpannableText.setSpan(new StyleSpan(Typeface.BOLD), span3Start, span3End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        resultText.setText(finalSpannableText);}

        return finalSpannableText;
    }

    /**
     * Hides the soft keyboard of the window that holds the given view; flag 0 adds no hide
     * conditions.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager in = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ToolsNavigator fails here, and the rethrown
            // ClassCastException carries a generic message instead of the original one.
            listener = (ToolsNavigator) requireActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }

    }

    /**
     * Reads the checked button from the group instead of using checkedId. The years button gives
     * the "Yrs" label and YEAR; any other choice gives "Mo" and MONTH.
     */
    private void onPeriodChanged(TextView termText, RadioGroup radioGroup, int checkedId){
        if(radioGroup.getCheckedRadioButtonId()==R.id.yearsRadioButton){termText.setText("Yrs");periodType="YEAR";}
        else{termText.setText("Mo");periodType="MONTH";}
    }

    /**
     * Calculates the EMI and displays a chart with it
     */
    private void onCalculateClicked(EditText principalText, EditText interestText, EditText yearsText,
                                    TextView interestResult, TextView totalResult, RelativeLayout chartLayout,
                                    View clicked) {
        // Any exception, such as a non-numeric entry, is printed and shown to the user, and the
        // remaining updates are skipped.
        try {
            // The keyboard is hidden before validation, so even an early return leaves it closed.
            hideKeyboard(requireActivity(), rootView);
            String pString = principalText.getText().toString();
            String iString = interestText.getText().toString();
            String yString = yearsText.getText().toString();
            // Second reading of the same three fields; CalculateClickListener later captures these
            // strings for the schedule.
            String principalValue = principalText.getText().toString();
            String interestValue = interestText.getText().toString();
            String yearsValue = yearsText.getText().toString();

            // Fields are checked in the order principal, rate, term. The first empty one gets an
            // error and focus, and the method returns with no result view changed.
            if (TextUtils.isEmpty(pString)) {
                principalText.setError("Enter Principal Amount");
                principalText.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(iString)) {
                interestText.setError("Enter Interest Rate");
                interestText.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(yString)) {
                yearsText.setError("Enter Years");
                yearsText.requestFocus();
                return;
            }
            // Parsed as float and then widened, so inputs keep only float precision: "100000.7"
            // becomes about 100000.703. Non-numeric text throws here and reaches the catch.
            double principalLoan = Float.parseFloat(pString);
            double rate = Float.parseFloat(iString);
            double loanPeriod = Float.parseFloat(yString);
            double principal = principalValue(principalLoan);
            // Annual percent to monthly fraction, e.g. 12 becomes 0.01.
            double ratePerMonth = monthlyRate(rate);
            // With MONTH the entered term already counts months; with YEAR, 1.5 becomes 18.
            if (periodType.equalsIgnoreCase("YEAR")) {
                loanPeriod = yearsToMonths(loanPeriod);
            }
            double factor = compoundFactor(ratePerMonth, loanPeriod);
            // EMI = P·r·(1+r)^n / ((1+r)^n − 1). E.g. P 100000 at 12% a year over 12 months: r
            // 0.01, factor ≈ 1.126825, emi ≈ 8884.88. A zero rate would make this 0/0, so the
            // principal is then spread evenly over the months.
            double emi = ratePerMonth == 0 ? divide(principal, loanPeriod)
                    : divide(multiplyThree(principal, ratePerMonth, factor), minusOne(factor));
            // Total repaid over the term, e.g. 8884.88 × 12 ≈ 106618.55, so the interest below
            // comes to about 6618.55.
            double totalPayment = multiply(emi, loanPeriod);
            // For that example the interest share below is 6618.55 / 106618.55 × 100 ≈ 6.21. A
            // zero term or a zero total makes the share NaN. DecimalFormat then prints a non-digit
            // symbol, and Integer.parseInt below throws into the catch.
            double totalInterestDouble = subtract(totalPayment, principal);
            // Share of interest in the total payment; the principal share makes up the rest of 100
            result = totalInterestDouble / totalPayment * 100.0;
            // Rounds to whole numbers, half-even, with no grouping: 6.21 prints "6" and 6618.55
            // prints "6619". Grouping is added later by formatWithSeparators.
            DecimalFormat format = new DecimalFormat("#");
            String interest = format.format(result);
            // The principal share is 100 minus the rounded interest share, so the two slices
            // always sum to 100, e.g. 6 and 94.
            String ratio = Integer.toString(100 - Integer.parseInt(interest));
            float percentage = Float.parseFloat(interest);
            float principalPercent = Float.parseFloat(ratio);
            String monthlyResultValue = format.format(emi);
            String totalInterestValue = format.format(totalInterestDouble);
            // formatWithSeparators turns "6619" into "6,619", grouping the last three digits and
            // then pairs.
            interestResult.setText(currencySymbol + " " + CompoundResult.formatWithSeparators(totalInterestValue));
            // This view gets the monthly instalment, e.g. "8885" from 8884.88, not the total
            // payment.
            totalResult.setText(currencySymbol + " " + CompoundResult.formatWithSeparators(monthlyResultValue));
            chartLayout.setVisibility(View.VISIBLE);

            PieChart pieChart = rootView.findViewById(R.id.pieChart);
            pieChart.setVisibility(View.VISIBLE);
            ((RelativeLayout) rootView.findViewById(R.id.mainAmountLayout)).setVisibility(View.VISIBLE);
            // The entries are already percentages summing to 100, so converting them to shares of
            // the total leaves them unchanged.
            pieChart.setUsePercentValues(true);
            ArrayList dataBarEntries = new ArrayList<>();
            // Index 0 holds the interest share and index 1 the principal share; slice colours and
            // value text colours follow that order.
            dataBarEntries.add(new Entry(percentage, 0));
            dataBarEntries.add(new Entry(principalPercent, 1));

            PieDataSet dataSet = new PieDataSet(dataBarEntries, "");

            // One empty x-value per entry, so the slices carry no labels.
            ArrayList data = new ArrayList<>();
            data.add("");
            data.add("");

            PieData pieData = new PieData(data, dataSet);
            // The PercentFormatter set at the end replaces this for the data set. It blanks any
            // value under 10, so a 6 % interest slice shows no text.
            pieData.setValueFormatter(new com.github.mikephil.charting.formatter.PercentFormatter());
            pieChart.setData(pieData);

            pieChart.setDescription("");

            pieChart.setDrawHoleEnabled(false);
            pieChart.setTransparentCircleRadius(25f);
            pieChart.setHoleRadius(25f);

            dataSet.setColors(chartColors);

            dataSet.notifyDataSetChanged();
            dataSet.setDrawValues(true);

            pieChart.getLegend().setEnabled(false);
            pieChart.setClickable(false);
            // Zero-length X and 1 ms Y animation, so the chart appears at once.
            pieChart.animateXY(0, 1);
            pieChart.setTouchEnabled(false);


            // invalidate only schedules a redraw, so the text size, colours, slice space and
            // formatter set below still apply to that draw.
            pieChart.invalidate();
            pieData.setValueTextSize(15f);
            // colorList is applied per value in entry order: the first colour for the interest
            // value, the second for the principal.
            pieData.setValueTextColors(colorList);
            dataSet.setSliceSpace(3.0f);
            dataSet.setValueFormatter(new PercentFormatter(new DecimalFormat("#")));

            principalLabel.setVisibility(View.VISIBLE);
            interestLabel.setVisibility(View.VISIBLE);
            totalLabel.setVisibility(View.VISIBLE);
            yearsLabel.setVisibility(View.VISIBLE);

            ((RelativeLayout) rootView.findViewById(R.id.resultLayout)).setVisibility(View.VISIBLE);
            // New calculator for the schedule tap; CalculateClickListener reads it through this
            // field.
            calculator=new Calculator();
            // R.id.calculateButton is the schedule button, the same view as the calculateButton
            // field. The text watchers disable it, and only a successful calculation re-enables
            // and restyles it here.
            Button schedule=rootView.findViewById(R.id.calculateButton);
            schedule.setBackgroundColor(getResources().getColor(R.color.brand_grey_highlight));
            schedule.setTextColor(getResources().getColor(R.color.brand_black));
            // The listener holds the text validated in this call, and any later edit disables the
            // button, so a tap uses values that passed this calculation.
            schedule.setOnClickListener(new CalculateClickListener(this,principalValue,interestValue,yearsValue));
            resultText.setVisibility(View.VISIBLE);
            schedule.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(rootView.getContext(), "Please enter valid values", Toast.LENGTH_SHORT).show();
        }
    }

    public double monthlyRate(double rate) {
        return rate / 12.0 / 100.0;
    }

    public double yearsToMonths(double years) {
        return years * 12.0;
    }

    public double principalValue(double principal) {
        return principal;
    }

    public double multiply(double value, double factor) {
        return value * factor;
    }

    public double subtract(double value, double amount) {
        return value - amount;
    }

    /**
     * Adds on click listeners to view elements.
     *
     * @param inflater  Layout inflator
     * @param container Fragment container
     * @param savedInstance Previous fragment state
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        super.onViewCreated(rootView, savedInstance);
        // attachToRoot is false; the fragment manager attaches the returned view.
        rootView = inflater.inflate(R.layout.calculator_fragment, container, false);
        iconView = rootView.findViewById(R.id.imageView);
        iconView.setImageResource(R.drawable.banner);

        TextView termText = rootView.findViewById(R.id.termText);
        RadioGroup periodGroup=rootView.findViewById(R.id.periodGroup);

        // Each change of the period group updates the term label and periodType; a result already
        // shown is not recalculated.
        periodGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            onPeriodChanged(termText,radioGroup,i);
        });

        // ENGLISH_VIEW defaults to false; true picks the eng_ title string, otherwise the guj_ one
        // is used.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isEnglish = prefs.getBoolean("ENGLISH_VIEW", false);
        //Setting title
        titleText = rootView.findViewById(R.id.titleText);
        String title = getResources().getString(isEnglish ? R.string.eng_home_loan_calculator : R.string.guj_home_loan_calculator);
        titleText.setText(title);

        TextView principalWordsText=rootView.findViewById(R.id.principalWordText);
        final EditText principalText = rootView.findViewById(R.id.principalEditText);
        final EditText interestText = rootView.findViewById(R.id.interestEditText);
        final EditText yearsText = rootView.findViewById(R.id.yearsEditText);
        final TextView interestResult = rootView.findViewById(R.id.emiResultInterest);
        final TextView totalResult = rootView.findViewById(R.id.textAmount);
        // The rate field accepts digits and a decimal point, with no sign.
        interestText.setKeyListener(DigitsKeyListener.getInstance(false, true));

        colorList = new ArrayList<Integer>();
        colorList.add(getResources().getColor(R.color.brand_black));
        colorList.add(getResources().getColor(R.color.brand_darkred));

        RelativeLayout chartLayout = rootView.findViewById(R.id.pieChartLayout);
        calculateButton = rootView.findViewById(R.id.calculateButton);
        final PieChart pieChart = rootView.findViewById(R.id.pieChart);
        pieChart.setVisibility(View.GONE);
        RelativeLayout amountLayout =rootView.findViewById(R.id.mainAmountLayout);
        amountLayout.setVisibility(View.GONE);
        resultText = rootView.findViewById(R.id.calculatorResult);
        // Always formats the guj_insight text, whatever isEnglish says. formatSpannedText puts it
        // in resultText when the first marker pair is present, and the view is then hidden until a
        // calculation shows it.
        formatSpannedText(getResources().getString(R.string.guj_insight));
        resultText.setVisibility(View.GONE);
        RelativeLayout resultLayout=rootView.findViewById(R.id.resultLayout);
        resultLayout.setVisibility(View.GONE);
        principalLabel=rootView.findViewById(R.id.principalLabel);
        interestLabel=rootView.findViewById(R.id.interestLabel);
        totalLabel=rootView.findViewById(R.id.totalLabel);
        yearsLabel=rootView.findViewById(R.id.yearsLabel);

        interestLabel.setVisibility(View.GONE);
        totalLabel.setVisibility(View.GONE);
        principalLabel.setVisibility(View.GONE);
        yearsLabel.setVisibility(View.GONE);


        // Returning false from onCreateActionMode stops the text-selection action mode from
        // starting, so the three fields get no cut, copy or paste bar.
        AbsListView.MultiChoiceModeListener actionModeCallback = new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }
        };

        principalText.setCustomSelectionActionModeCallback(actionModeCallback);
        interestText.setCustomSelectionActionModeCallback(actionModeCallback);
        yearsText.setCustomSelectionActionModeCallback(actionModeCallback);

        /*
         * Re-focuses on the text when the field is clicked.
         */
        principalText.setSelectAllOnFocus(true);
        principalText.setOnClickListener(new View.OnClickListener() {
                                             // When the field already has focus, dropping and
                                             // regaining it lets select-all-on-focus select the
                                             // whole text again; otherwise focus is gained and
                                             // then dropped. The rate and term fields repeat this
                                             // pattern.
                                             private void refocus() {
                                                 if (principalText.isFocused()) {
                                                     principalText.clearFocus();
                                                     principalText.requestFocus();
                                                 } else {
                                                     principalText.requestFocus();
                                                     principalText.clearFocus();
                                                 }
                                             }

                                             @Override
                                             public void onClick(View v) {
                                                 refocus();
                                             }
                                         }
        );

        interestText.setSelectAllOnFocus(true);
        interestText.setOnClickListener(new View.OnClickListener() {
            private void refocus() {
                if (interestText.isFocused()) {
                    interestText.clearFocus();
                    interestText.requestFocus();

                } else {
                    interestText.requestFocus();
                    interestText.clearFocus();
                }
            }

            @Override
            public void onClick(View v) {
                refocus();
            }
        });

        yearsText.setSelectAllOnFocus(true);
        yearsText.setOnClickListener(new View.OnClickListener() {
            private void refocus() {
                if (yearsText.isFocused()) {
                    yearsText.clearFocus();
                    yearsText.requestFocus();
                } else {
                    yearsText.requestFocus();
                    yearsText.clearFocus();
                }
            }

            @Override
            public void onClick(View v) {
                refocus();
            }
        });

        /*
         * Text watcher for principal amount. Shows the amount in words and
         * disables the calculate button until the next calculation.
         */
        principalText.addTextChangedListener(new TextWatcher() {

            // Shows the principal in words for whole numbers within int range. Decimal or
            // oversized input, e.g. "12.5" or "3000000000", makes parseInt throw, and the previous
            // words stay.
            @Override
            public void afterTextChanged(Editable s) {
                String principalNumberString=principalText.getText().toString();
                if(principalText.length()==0){principalWordsText.setText("");}
                else{
                try {

                     int principalNumber = Integer.parseInt(principalNumberString);
                    // getting output value
                    String principalValueInWords = NumberWords.toWords(principalNumber,Boolean.TRUE);
                    //displaying output value
                    principalWordsText.setText(principalValueInWords);
                }
                catch(NumberFormatException e){}
               }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every edit of the principal disables and greys the schedule button; the rate and
                // term watchers do the same.
                calculateButton.setEnabled(false);
                calculateButton.setTextColor(getResources().getColor(R.color.brand_white));
                calculateButton.setBackgroundColor(getResources().getColor(R.color.brand_grey_normal));

            }
        });
        interestText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                calculateButton.setEnabled(false);
                calculateButton.setTextColor(getResources().getColor(R.color.brand_white));
                calculateButton.setBackgroundColor(getResources().getColor(R.color.brand_grey_normal));

            }

        });
        yearsText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                calculateButton.setEnabled(false);
                calculateButton.setTextColor(getResources().getColor(R.color.brand_white));
                calculateButton.setBackgroundColor(getResources().getColor(R.color.brand_grey_normal));
            }
        });

        // R.id.calculate is the compute button; the schedule button is a different view.
        Button calculate = rootView.findViewById(R.id.calculate);
        calculate.setOnClickListener(v -> onCalculateClicked(principalText, interestText, yearsText,
                interestResult, totalResult, chartLayout, v));
        return rootView;
    }

    /**
     * Zero when the rate is zero; the EMI then uses a plain division instead.
     */
    public double minusOne(double value) {
        return value - 1.0;
    }

    /**
     * (1 + r) raised to the number of months, e.g. 1.01^12 ≈ 1.126825.
     */
    public double compoundFactor(double rate, double periods) {
        return Math.pow(rate + 1.0, periods);
    }

    public double divide(double value, double divisor) {
        return value / divisor;
    }

    public double multiplyThree(double first, double second, double third) {
        return first * second * third;
    }
}
