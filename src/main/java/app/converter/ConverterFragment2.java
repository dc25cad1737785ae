/*
 * Builds a length conversion screen with an amount field, a source-unit spinner, a target-unit
 * spinner, a result view, and rows listing fixed factors for one unit of the source unit. The
 * source spinner's listener refreshes the factor rows and summary labels, parses the amount and
 * converts it. On its first selection it also attaches a text watcher that reconverts on each
 * later edit. The target spinner's listener records the target unit and reconverts. The listeners
 * share the fields firstUnit, secondUnit, inputText and inputValue, and every conversion uses the
 * one DistanceConverter and NumberFormatter created here.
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

import com.dranevia.tools.unitconverter.R;

import java.util.ArrayList;
import java.util.List;

public class ConverterFragment2 extends Fragment {

    /**
     * Inflated layout that all view lookups below go through; it is reassigned on each
     * onCreateView.
     */
    View root;
    TextView resultView;
    /**
     * Seven factor rows, each filled by every branch of the source listener. The unit a row shows
     * depends on the branch, not on the unit in its id.
     */
    TextView mmRow;
    TextView cmRow;
    TextView mRow;
    TextView kmRow;
    TextView inchRow;
    TextView yardRow;
    TextView mileRow;
    /**
     * Seven label views that setSummaryText always fills with one and the same text.
     */
    TextView summaryRow1;
    TextView summaryRow2;
    TextView summaryRow3;
    TextView summaryRow4;
    TextView summaryRow5;
    TextView summaryRow6;
    TextView summaryRow7;

    /**
     * Unit words and abbreviations, read only to build the styled spans below.
     */
    String inchName;
    String feetName;
    String yardName;
    String mileName;
    String abbrMm;
    String abbrCm;
    String abbrM;
    String abbrKm;

    /**
     * Bold blue unit names, appended after each factor number in the rows.
     */
    SpannableString inchSpan;
    SpannableString feetSpan;
    SpannableString yardSpan;
    SpannableString mileSpan;
    SpannableString mmSpan;
    SpannableString cmSpan;
    SpannableString mSpan;
    SpannableString kmSpan;

    /**
     * Plain labels of the form "1 unit", one per source unit, passed to setSummaryText.
     */
    String labelInch;
    String labelFeet;
    String labelYard;
    String labelMile;
    String labelMm;
    String labelCm;
    String labelM;
    String labelKm;

    /**
     * State shared by the listeners: firstUnit is the source item's text, secondUnit the last item
     * the target spinner reported, targetUnit the target read straight from that spinner, and
     * inputText the last amount text read.
     */
    String firstUnit;
    String secondUnit;
    String targetUnit;
    String inputText;

    DistanceConverter converter;
    NumberFormatter formatter;

    String logTag = "MainActivity";

    /**
     * Last amount parsed by either spinner listener; the text watcher parses into its own local
     * variable of the same name instead.
     */
    private Double inputValue;

    /**
     * Empty public constructor, which the fragment framework needs to recreate the fragment.
     */
    public ConverterFragment2() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Inflated with attachToRoot false; the view is returned from this method and the
        // container attaches it.
        root = inflater.inflate(R.layout.fragment_length, container, false);

        final EditText amountText = (EditText)root. findViewById(R.id.amountText2);
        // Starts at 1 with the cursor at the end, so the first conversion runs on an amount of 1.
        amountText.setText("1");
        amountText.setSelection(amountText.getText().length());
        // Limits input to digits with an optional sign and decimal point, so the listeners below
        // must cope with partial numbers such as "-" and "." rather than letters.
        amountText.setKeyListener(DigitsKeyListener.getInstance(true, true));

        Spinner firstUnitSpinner = (Spinner)root. findViewById(R.id.unitSpinner1);
        // Item texts double as keys: onItemSelected compares them with the strings in its branches
        // and hands them to the converter. Renaming one here without changing its branch leaves
        // the factor rows untouched for that unit.
        List<String> categories = new ArrayList<String>();

        categories.add("Feet (ft)");
        categories.add("Inch (in)");
        categories.add("Yards (yd)");
        categories.add("Miles (mi)");
        categories.add("Millimeter (mm)");
        categories.add("Centimeter (cm)");
        categories.add("Meter (m)");
        categories.add("Kilometer (km)");

        // spinner_item styles the closed spinner, and the platform dropdown layout styles the open
        // list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(requireActivity(), R.layout.spinner_item, categories);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        firstUnitSpinner.setAdapter(dataAdapter);

        Spinner secondUnitSpinner = (Spinner)root. findViewById(R.id.unitSpinner2);
        // Same eight units as the source list but with inch first, so the two spinners open on
        // different units: feet as the source and inch as the target.
        List<String> secondUnits = new ArrayList<String>();

        secondUnits.add("Inch (in)");
        secondUnits.add("Feet (ft)");
        secondUnits.add("Yards (yd)");
        secondUnits.add("Miles (mi)");
        secondUnits.add("Millimeter (mm)");
        secondUnits.add("Centimeter (cm)");
        secondUnits.add("Meter (m)");
        secondUnits.add("Kilometer (km)");

        ArrayAdapter<String> secondUnitAdapter = new ArrayAdapter<>(requireActivity(), R.layout.spinner_item, secondUnits);
        secondUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        secondUnitSpinner.setAdapter(secondUnitAdapter);

        // One converter and one formatter serve all three conversion paths below.
        converter = new DistanceConverter();
        formatter = new NumberFormatter();

        resultView = root.findViewById(R.id.result_textview);

        mmRow = root.findViewById(R.id.row_mm);
        cmRow = root.findViewById(R.id.row_cm);
        mRow = root.findViewById(R.id.row_meter);
        kmRow = root.findViewById(R.id.row_kilometer);
        inchRow = root.findViewById(R.id.row_inch);
        yardRow = root.findViewById(R.id.row_yard);
        mileRow = root.findViewById(R.id.row_mile);

        summaryRow1 = root.findViewById(R.id.width_unit_1);
        summaryRow2 = root.findViewById(R.id.width_unit_2);
        summaryRow3 = root.findViewById(R.id.width_unit_3);
        summaryRow4 = root.findViewById(R.id.width_unit_4);
        summaryRow5 = root.findViewById(R.id.width_unit_5);
        summaryRow6 = root.findViewById(R.id.width_unit_6);
        summaryRow7 = root.findViewById(R.id.width_unit_7);

        inchName = "inch";
        inchSpan = new SpannableString(inchName);
        // Bold and blue across the whole word. The end index 4 equals the string's length, and
        // setSpan rejects an end past the length, so the index must change with the text.
        inchSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        inchSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, 4, 0);

        feetName = "feet";
        feetSpan = new SpannableString(feetName);
        feetSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        feetSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, 4, 0);

        yardName = "yard";
        yardSpan = new SpannableString(yardName);
        yardSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        yardSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, 4, 0);

        mileName = "mile";
        mileSpan = new SpannableString(mileName);
        mileSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        mileSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, 4, 0);

        abbrMm = "mm";
        mmSpan = new SpannableString(abbrMm);
        mmSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        mmSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, 2, 0);

        abbrCm = "cm";
        cmSpan = new SpannableString(abbrCm);
        cmSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        cmSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, 2, 0);

        abbrM = "m";
        mSpan = new SpannableString(abbrM);
        mSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        mSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, 1, 0);

        abbrKm = "km";
        kmSpan = new SpannableString(abbrKm);
        kmSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        kmSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 0, 2, 0);

        // Summary labels stay plain text, unlike the bold blue unit spans.
        labelInch = "1" + " " + "inch";
        labelFeet = "1" + " " + "feet";
        labelYard = "1" + " " + "yard";
        labelMile = "1" + " " + "mile";
        labelMm = "1" + " " + "mm";
        labelCm = "1" + " " + "cm";
        labelM = "1" + " " + "m";
        labelKm = "1" + " " + "km";

        // Listener for the source spinner. It holds the amount field and the target spinner, and
        // it reads the target's current item itself rather than relying on secondUnit.
        class UnitSelectListener implements AdapterView.OnItemSelectedListener
        {
            final EditText amountText;
            final Spinner unitSpinner;
            /**
             * Created lazily in onItemSelected; it stays null until the first source selection.
             */
            AmountTextWatcher watcher;
            UnitSelectListener(EditText amountText, Spinner unitSpinner)
            {
                this.amountText = amountText;
                this.unitSpinner = unitSpinner;
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
                
                // Hides the soft keyboard using the fragment view's window token, so picking a
                // unit dismisses the amount keyboard.
                InputMethodManager imm = (InputMethodManager)requireActivity(). getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                // The item text both picks the branch below and serves as the source unit key for
                // the converter.
                firstUnit = parent.getItemAtPosition(pos).toString();
                inputText = amountText.getText().toString();
                // Empty text, an amount with no digit yet (".", "-", "-.") and any text containing
                // ".." all convert as 0. Everything else goes straight to new Double.
                if(inputText.equals(""))
                {
                    inputValue = 0.0;
                }
                else if(inputText.matches("-?\\.*"))
                {
                    inputValue = 0.0;
                }
                else if(inputText.contains(".."))
                {
                    inputValue = 0.0;
                }
                else
                {
                    // Text such as "1.5" or "-2" parses here. A NumberFormatException from
                    // unparsable text is not caught in this listener.
                    inputValue = new Double(inputText);
                }
                // Each branch writes seven factors for one unit of the source unit, showing
                // fractions as text such as "1/12". It then sets the summary to the matching "1
                // unit" label. Text that matches no branch leaves the rows and labels as they
                // were.
                if (firstUnit.contentEquals("Inch (in)"))
                {
                    // TextUtils.concat keeps the styling of mmSpan, so only the unit word after
                    // the number is bold and blue.
                    mmRow.setText(TextUtils.concat("25.4" + " ", mmSpan));
                    cmRow.setText(TextUtils.concat("2.54" + " ", cmSpan));
                    mRow.setText(TextUtils.concat("0.0254" + " ", mSpan));
                    kmRow.setText(TextUtils.concat("0.000025" + " ", kmSpan));
                    // Feet, not inches, go into inchRow here, since one inch in inches would just
                    // be 1.
                    inchRow.setText(TextUtils.concat("1/12" + " ", feetSpan));
                    yardRow.setText(TextUtils.concat("1/36" + " ", yardSpan));
                    mileRow.setText(TextUtils.concat("1/63360" + " ", mileSpan));
                    setSummaryText(labelInch);
                }
                else if (firstUnit.contentEquals("Feet (ft)"))
                {
                    mmRow.setText(TextUtils.concat("304.8" + " ", mmSpan));
                    cmRow.setText(TextUtils.concat("30.48" + " ", cmSpan));
                    mRow.setText(TextUtils.concat("0.3048" + " ", mSpan));
                    kmRow.setText(TextUtils.concat("0.0003048" + " ", kmSpan));
                    inchRow.setText(TextUtils.concat("12" + " ", inchSpan));
                    yardRow.setText(TextUtils.concat("1/3" + " ", yardSpan));
                    mileRow.setText(TextUtils.concat("1/5280" + " ", mileSpan));
                    setSummaryText(labelFeet);
                }
                else if (firstUnit.contentEquals("Yards (yd)"))
                {
                    mmRow.setText(TextUtils.concat("914.4" + " ", mmSpan));
                    cmRow.setText(TextUtils.concat("91.44" + " ", cmSpan));
                    mRow.setText(TextUtils.concat("0.9144" + " ", mSpan));
                    kmRow.setText(TextUtils.concat("0.0009144" + " ", kmSpan));
                    inchRow.setText(TextUtils.concat("36" + " ", inchSpan));
                    yardRow.setText(TextUtils.concat("3" + " ", feetSpan));
                    mileRow.setText(TextUtils.concat("1/1760" + " ", mileSpan));
                    setSummaryText(labelYard);
                }
                else if (firstUnit.contentEquals("Miles (mi)"))
                {
                    mmRow.setText(TextUtils.concat("1609344" + " ", mmSpan));
                    cmRow.setText(TextUtils.concat("160934.4" + " ", cmSpan));
                    mRow.setText(TextUtils.concat("1609.344" + " ", mSpan));
                    kmRow.setText(TextUtils.concat("1.609344" + " ", kmSpan));
                    inchRow.setText(TextUtils.concat("63360" + " ", inchSpan));
                    yardRow.setText(TextUtils.concat("5280" + " ", feetSpan));
                    mileRow.setText(TextUtils.concat("1760" + " ", yardSpan));
                    setSummaryText(labelMile);
                }
                else if (firstUnit.contentEquals("Millimeter (mm)"))
                {
                    // In the metric branches the first row holds the next larger metric unit (cm
                    // for mm), so each row's unit shifts compared with the imperial branches.
                    mmRow.setText(TextUtils.concat("0.1" + " ", cmSpan));
                    cmRow.setText(TextUtils.concat("0.001" + " ", mSpan));
                    mRow.setText(TextUtils.concat("0.000001" + " ", kmSpan));
                    kmRow.setText(TextUtils.concat("6.21E-7" + " ", mileSpan));
                    inchRow.setText(TextUtils.concat("1/25.4" + " ", inchSpan));
                    yardRow.setText(TextUtils.concat("1/304.8" + " ", feetSpan));
                    mileRow.setText(TextUtils.concat("1/914.4" + " ", yardSpan));
                    setSummaryText(labelMm);
                }
                else if (firstUnit.contentEquals("Centimeter (cm)"))
                {
                    mmRow.setText(TextUtils.concat("10" + " ", mmSpan));
                    cmRow.setText(TextUtils.concat("0.01" + " ", mSpan));
                    mRow.setText(TextUtils.concat("0.00001" + " ", kmSpan));
                    kmRow.setText(TextUtils.concat("6.21E-6" + " ", mileSpan));
                    inchRow.setText(TextUtils.concat("1/2.54" + " ", inchSpan));
                    yardRow.setText(TextUtils.concat("1/30.48" + " ", feetSpan));
                    mileRow.setText(TextUtils.concat("1/91.44" + " ", yardSpan));
                    setSummaryText(labelCm);
                }
                else if (firstUnit.contentEquals("Meter (m)"))
                {
                    mmRow.setText(TextUtils.concat("1000" + " ", mmSpan));
                    cmRow.setText(TextUtils.concat("100" + " ", cmSpan));
                    mRow.setText(TextUtils.concat("0.001" + " ", kmSpan));
                    kmRow.setText(TextUtils.concat("0.000621" + " ", mileSpan));
                    inchRow.setText(TextUtils.concat("39.37" + " ", inchSpan));
                    yardRow.setText(TextUtils.concat("3.28" + " ", feetSpan));
                    mileRow.setText(TextUtils.concat("1.09" + " ", yardSpan));
                    setSummaryText(labelM);
                }
                else if (firstUnit.contentEquals("Kilometer (km)"))
                {
                    mmRow.setText(TextUtils.concat("1000000" + " ", mmSpan));
                    cmRow.setText(TextUtils.concat("100000" + " ", cmSpan));
                    mRow.setText(TextUtils.concat("1000" + " ", mSpan));
                    kmRow.setText(TextUtils.concat("0.621371" + " ", mileSpan));
                    inchRow.setText(TextUtils.concat("39370.08" + " ", inchSpan));
                    yardRow.setText(TextUtils.concat("3280.84" + " ", feetSpan));
                    mileRow.setText(TextUtils.concat("1093.61" + " ", yardSpan));
                    setSummaryText(labelKm);
                }
                // Reading the target straight from the spinner lets this path convert before the
                // target listener has set secondUnit. For example, amount "1" converts 1.0 from
                // "Feet (ft)" to "Inch (in)".
                targetUnit = unitSpinner.getSelectedItem().toString();

                Double result = converter.convert(inputValue, firstUnit, targetUnit);
                resultView.setText(formatter.formatNumber(result));
                // The watcher is attached on the first selection only, so one edit runs one
                // watcher. Edits made before the first selection trigger no watcher.
                if (watcher == null) {
                    watcher = new AmountTextWatcher(this);
                    amountText.addTextChangedListener(watcher);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){

            }

            /**
             * Watches the amount field and reconverts after each edit. It reads the field through
             * the owning listener and converts to secondUnit.
             */
            class AmountTextWatcher implements TextWatcher{
                final UnitSelectListener selectListener;

                AmountTextWatcher(UnitSelectListener selectListener) {
                    this.selectListener = selectListener;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    inputText = selectListener.amountText.getText().toString();

                    // An emptied field gets "0" appended. The append fires this watcher again, and
                    // that nested call sees "0" and converts it, so an empty field shows the
                    // result for 0.
                    if(selectListener.amountText.length() == 0)
                    {
                        selectListener.amountText.append("0");

                    }
                    else {
                            inputText = selectListener.amountText.getText().toString();
                            // Drop a leading zero unless it comes before the decimal point
                            if (String.valueOf(inputText.charAt(0)).equalsIgnoreCase("0") && selectListener.amountText.length() > 1 && !String.valueOf(inputText.charAt(1)).equalsIgnoreCase(".")) {
                                StringBuffer stringBuffer = new StringBuffer(inputText);
                                inputText = String.valueOf(stringBuffer.deleteCharAt(0));
                                // setText runs this watcher again on the shortened text, and the
                                // nested call converts it. For example, "05" becomes "5", "0.5" is
                                // kept and "00" becomes "0".
                                selectListener.amountText.setText(inputText);
                                // Puts the cursor back at the end, since setText does not keep the
                                // cursor position.
                                selectListener.amountText.setSelection(selectListener.amountText.getText().length());
                            }

                            // An amount with no digit yet (".", "-", "-.") converts as 0, as in the first spinner's listener.
                            double inputValue = inputText.matches("-?\\.*") ? 0.0 : Double.parseDouble(inputText);
                            // The target is secondUnit, the last item the target spinner reported,
                            // not an item read from the spinner now.
                            Double result = converter.convert(inputValue, firstUnit, secondUnit);
                            resultView.setText(formatter.formatNumber(result));

                    }
                }
            }

        }
        // The source listener gets the target spinner so it can read the target's current item.
        firstUnitSpinner.setOnItemSelectedListener(new UnitSelectListener(amountText, secondUnitSpinner));

        // Target spinner listener: it records secondUnit and reconverts from firstUnit. Any
        // exception only prints a stack trace, and the last result stays on screen.
        secondUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
                try {

                    InputMethodManager imm = (InputMethodManager)requireActivity(). getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                    secondUnit = parent.getItemAtPosition(pos).toString();
                    inputText = amountText.getText().toString();
                    // Unlike the source listener, only "", "." and text containing ".." count as 0
                    // here. An amount of "-" reaches new Double, throws, and ends in the catch
                    // below.
                    if(inputText.equals(""))
                    {
                        inputValue = 0.0;
                    }
                    else if(inputText.equals("."))
                    {
                        inputValue = 0.0;
                    }
                    else if(inputText.contains(".."))
                    {
                        inputValue = 0.0;
                    }
                    else
                    {
                        inputValue = new Double(inputText);
                    }

                    Double result = converter.convert(inputValue, firstUnit, secondUnit);

                    resultView.setText(formatter.formatNumber(result));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent){

            }
        });

        return root;
    }

    /**
     * Writes one label to all seven summary views; each source branch calls it once with its own
     * label.
     */
    public void setSummaryText(String text) {

        summaryRow1.setText(text);
        summaryRow2.setText(text);
        summaryRow3.setText(text);
        summaryRow4.setText(text);
        summaryRow5.setText(text);
        summaryRow6.setText(text);
        summaryRow7.setText(text);
    }
}
