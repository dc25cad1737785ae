/*
 * Builds the weight conversion screen: an amount field, a source and a target unit spinner, a
 * result view, and nine reference rows with headings. onCreateView inflates the layout, fills both
 * spinners with the same ten unit strings in different orders, and prepares the bold coloured unit
 * spans. It then wires a UnitSelectionListener to the source spinner and an inline listener to the
 * target spinner. The package-private fields are the shared state: the source listener and its
 * watcher write selectedUnit, targetUnit, amountText and amount, the target listener writes
 * spinnerUnit, and all of them use the one MassConverter and NumberFormatter created here.
 */
package app.converter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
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
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import com.dranevia.tools.unitconverter.R;

public class WeightFragment extends Fragment {
    /**
     * Null until onCreateView assigns it, so every listener that converts depends on the view
     * having been created.
     */
    MassConverter calculator;
    NumberFormatter formatter;
    TextView resultView;
    /**
     * Kept as a field so UnitSelectionListener can read its current item as the target unit.
     */
    Spinner targetSpinner;
    View rootView;
    String logTag = "MainActivity";
    /**
     * selectedUnit is the source unit set by UnitSelectionListener, spinnerUnit is set only by the
     * target spinner's listener, and targetUnit is set by UnitSelectionListener from the target
     * spinner's current item.
     */
    String selectedUnit, spinnerUnit, targetUnit;
    /**
     * The last text read from the amount field by either listener or by the watcher.
     */
    String amountText;
    /**
     * Holds 0.0 when the text is empty, a lone "." or contains ".."; otherwise it is the parsed
     * text, or 0.0 when that text does not parse.
     */
    private Double amount;
    TextView headingLabel1, headingLabel2, headingLabel3, headingLabel4;
    TextView headingLabel5, headingLabel6, headingLabel7, headingLabel8, headingLabel9;
    String microgramLabel, feetLabel, yardLabel, mileLabel,
            millimetreLabel, centimetreLabel, metreLabel, kilometreLabel;
    String kilogramSymbol, tonneName, poundName, ounceName, usTonName, ukTonName, stoneName;
    String microgramSymbol, milligramSymbol, gramSymbol;
    SpannableString microgramSpan, milligramSpan, gramSpan, kilogramSpan;
    SpannableString tonneSpan, poundSpan, ounceSpan, usTonSpan, ukTonSpan, stoneSpan;
    TextView microgramValue, milligramValue, gramValue, kilogramValue;
    TextView tonneValue, poundValue, ounceValue, usTonValue, ukTonValue;

    /**
     * These accessors are used by UnitSelectionListener, while the inline target listener writes
     * the field directly; amount stays null until a listener first parses the text.
     */
    Double getAmount() {
        return amount;
    }

    void setAmount(Double amount) {
        this.amount = amount;
    }

    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        super.onViewCreated(rootView, savedInstance);
        rootView = inflater.inflate(R.layout.weightfragment, parent, false);
        EditText amountInput = rootView.findViewById(R.id.amountInput);
        // The field starts at "1" with the cursor moved after it, so typing extends the default
        // amount.
        amountInput.setText("1");
        amountInput.setSelection(amountInput.getText().length());
        // Accepts only digits plus sign and decimal point characters, which is why the listeners
        // only need to handle text such as "-" or "." that is not yet a number.
        amountInput.setKeyListener(DigitsKeyListener.getInstance(true, true));
        Spinner sourceSpinner = rootView.findViewById(R.id.spinner);
        List<String> unitsList = new ArrayList<>();
        // Position 0 is kilogram, so the source spinner starts on kilogram.
        unitsList.add("kilogram (kg)");
        unitsList.add("microgram (\u00b5g)");
        unitsList.add("milligram (mg)");
        unitsList.add("gram (g)");
        unitsList.add("tonne");
        unitsList.add("pound (lb)");
        unitsList.add("ounce (oz)");
        unitsList.add("ton (US)");
        unitsList.add("ton (UK)");
        unitsList.add("stone");
        // Items use the app's spinneritem layout, while the open dropdown uses the platform's
        // simple dropdown item.
        ArrayAdapter<String> sourceDataAdapter = new ArrayAdapter<>(
                requireActivity(), R.layout.spinneritem, (unitsList));
        sourceDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sourceSpinner.setAdapter(sourceDataAdapter);
        targetSpinner = rootView.findViewById(R.id.spinner2);
        List<String> targetUnits = new ArrayList<>();
        // The target list starts with gram, so the default conversion is kilogram to gram. Both
        // lists hold the same ten strings, and these must match the exact keys tested in
        // UnitSelectionListener.
        targetUnits.add("gram (g)");
        targetUnits.add("microgram (\u00b5g)");
        targetUnits.add("milligram (mg)");
        targetUnits.add("kilogram (kg)");
        targetUnits.add("tonne");
        targetUnits.add("pound (lb)");
        targetUnits.add("ounce (oz)");
        targetUnits.add("ton (US)");
        targetUnits.add("ton (UK)");
        targetUnits.add("stone");
        ArrayAdapter<String> targetDataAdapter = new ArrayAdapter<>(
                requireActivity(), R.layout.spinneritem, targetUnits);
        targetDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(targetDataAdapter);
        // One converter and one formatter exist per view creation, shared with every listener
        // through these fields.
        this.calculator = new MassConverter();
        this.formatter = new NumberFormatter();
        this.resultView = rootView.findViewById(R.id.result);
        microgramValue = rootView.findViewById(R.id.microgramValue);
        milligramValue = rootView.findViewById(R.id.milligramValue);
        gramValue = rootView.findViewById(R.id.gramValue);
        kilogramValue = rootView.findViewById(R.id.kilogramValue);
        tonneValue = rootView.findViewById(R.id.tonneValue);
        poundValue = rootView.findViewById(R.id.poundValue);
        ounceValue = rootView.findViewById(R.id.ounceValue);
        usTonValue = rootView.findViewById(R.id.usTonValue);
        ukTonValue = rootView.findViewById(R.id.ukTonValue);
        headingLabel1 = rootView.findViewById(R.id.headingLabel1);
        headingLabel2 = rootView.findViewById(R.id.headingLabel2);
        headingLabel3 = rootView.findViewById(R.id.headingLabel3);
        headingLabel4 = rootView.findViewById(R.id.headingLabel4);
        headingLabel5 = rootView.findViewById(R.id.headingLabel5);
        headingLabel6 = rootView.findViewById(R.id.headingLabel6);
        headingLabel7 = rootView.findViewById(R.id.headingLabel7);
        headingLabel8 = rootView.findViewById(R.id.headingLabel8);
        headingLabel9 = rootView.findViewById(R.id.headingLabel9);
        // Each unit label gets a SpannableString whose whole length is bold and tinted with the
        // unit_font colour. These spans are appended after the factor numbers in the reference
        // rows.
        microgramSymbol = "\u00b5g";
        microgramSpan = new SpannableString(microgramSymbol);
        microgramSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, microgramSymbol.length(), 0);
        microgramSpan.setSpan(new ForegroundColorSpan(
                        (getResources().getColor(R.color.unit_font))),
                0, microgramSymbol.length(), 0);
        milligramSymbol = "mg";
        milligramSpan = new SpannableString(milligramSymbol);
        milligramSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, milligramSymbol.length(), 0);
        milligramSpan.setSpan(new ForegroundColorSpan(
                        (getResources().getColor(R.color.unit_font))),
                0, milligramSymbol.length(), 0);
        gramSymbol = "g";
        gramSpan = new SpannableString(gramSymbol);
        gramSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, gramSymbol.length(), 0);
        gramSpan.setSpan(new ForegroundColorSpan(
                        (getResources().getColor(R.color.unit_font))),
                0, gramSymbol.length(), 0);
        kilogramSymbol = "kg";
        kilogramSpan = new SpannableString(kilogramSymbol);
        kilogramSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, kilogramSymbol.length(), 0);
        kilogramSpan.setSpan(new ForegroundColorSpan(
                        (getResources().getColor(R.color.unit_font))),
                0, kilogramSymbol.length(), 0);
        tonneName = "tonne";
        tonneSpan = new SpannableString(tonneName);
        tonneSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, tonneName.length(), 0);
        tonneSpan.setSpan(new ForegroundColorSpan(
                        (getResources().getColor(R.color.unit_font))),
                0, tonneName.length(), 0);
        poundName = "pound";
        poundSpan = new SpannableString(poundName);
        poundSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, poundName.length(), 0);
        poundSpan.setSpan(new ForegroundColorSpan(
                        (getResources().getColor(R.color.unit_font))),
                0, poundName.length(), 0);
        ounceName = "ounce";
        ounceSpan = new SpannableString(ounceName);
        ounceSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, ounceName.length(), 0);
        ounceSpan.setSpan(new ForegroundColorSpan(
                        (getResources().getColor(R.color.unit_font))),
                0, ounceName.length(), 0);
        // The label text "ton(US)" has no space, unlike the spinner entry "ton (US)". It is only
        // passed for display and is not compared with selectedUnit in this code.
        usTonName = "ton(US)";
        usTonSpan = new SpannableString(usTonName);
        usTonSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, usTonName.length(), 0);
        usTonSpan.setSpan(new ForegroundColorSpan(
                        (getResources().getColor(R.color.unit_font))),
                0, usTonName.length(), 0);
        ukTonName = "ton(UK)";
        ukTonSpan = new SpannableString(ukTonName);
        ukTonSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, ukTonName.length(), 0);
        ukTonSpan.setSpan(new ForegroundColorSpan(
                        (getResources().getColor(R.color.unit_font))),
                0, ukTonName.length(), 0);
        stoneName = "stone";
        stoneSpan = new SpannableString(stoneName);
        stoneSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, stoneName.length(), 0);
        stoneSpan.setSpan(new ForegroundColorSpan(
                        (getResources().getColor(R.color.unit_font))),
                0, stoneName.length(), 0);
        microgramLabel = "1 \u00b5g";
        feetLabel = "1 feet";
        yardLabel = "1 yard";
        mileLabel = "1 mile";
        millimetreLabel = "1 mm";
        centimetreLabel = "1 cm";
        metreLabel = "1 m";
        kilometreLabel = "1 km";
        // The source listener receives the amount field itself, because the field is a local here
        // and the listener registers its text watcher on it.
        sourceSpinner.setOnItemSelectedListener(
                new UnitSelectionListener(this, amountInput));
        // The target listener re-parses the amount rather than reusing the stored value, then
        // converts from the last source unit to the chosen target. It does not touch the reference
        // rows or headings.
        targetSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapter,
                                               View view, int pos, long id) {
                        InputMethodManager imm = (InputMethodManager) requireActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                        spinnerUnit = adapter.getItemAtPosition(pos).toString();
                        amountText = amountInput.getText().toString();
                        // Same parsing rule as in UnitSelectionListener: empty text, a lone "." or
                        // any ".." count as 0.0, and anything else goes to the Double constructor,
                        // with text it cannot parse also counting as 0.0.
                        if (amountText.equals("")) {
                            amount=0.0;
                        }
                        else  {
                            if (amountText.equals(".")) {
                                amount=0.0;
                            } else if (amountText.contains("..")) {
                                amount = 0.0;
                            } else {
                                try {
                                    amount = new Double (amountText);
                                } catch (NumberFormatException e) {
                                    amount = 0.0;
                                }
                            }
                        }
                        // Converts with the stored source unit. For example, "2" with "pound (lb)"
                        // to "ounce (oz)" passes 2.0 and those two strings.
                        Double result = calculator.convert(
                                amount, selectedUnit, spinnerUnit);

                        resultView.setText(formatter.formatNumber(result));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
        // Both listeners later reach this same root view through getView() to hide the keyboard.
        return rootView;
    }

    @SuppressLint("SetTextI18n")
    public void showUnitLabels(String sUnit) {
        headingLabel1.setText(TextUtils.concat("1 ", sUnit));
        headingLabel2.setText(TextUtils.concat("1 ", sUnit));
        headingLabel3.setText(TextUtils.concat("1 ", sUnit));
        headingLabel4.setText(TextUtils.concat("1 ", sUnit));
        headingLabel5.setText(TextUtils.concat("1 ", sUnit));
        headingLabel6.setText(TextUtils.concat("1 ", sUnit));
        headingLabel7.setText(TextUtils.concat("1 ", sUnit));
        headingLabel8.setText(TextUtils.concat("1 ", sUnit));
        headingLabel9.setText(TextUtils.concat("1 ", sUnit));
    }
}
