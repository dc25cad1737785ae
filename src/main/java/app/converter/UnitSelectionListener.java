/*
 * Reacts to a choice in WeightFragment's source unit spinner. It records the unit, parses the
 * amount text into the fragment's amount, refreshes the nine reference rows and their headings for
 * that unit, and recomputes the result toward whatever the target spinner currently shows. Its
 * state lives mostly in the fragment, whose package-private fields it writes directly. Each
 * selection also installs a fresh AmountTextWatcher that holds this listener, so later edits of
 * the amount run the same conversion through the fragment state this method has just set.
 */
package app.converter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * Installed on the source spinner by WeightFragment, which passes itself and its amount field.
 */
class UnitSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * Shared fragment whose unit strings, amount, converter, formatter and views this listener and
     * its watcher both read and write.
     */
    final WeightFragment fragment;
    /**
     * The amount field; the watcher installed at the end of onItemSelected is registered on it and
     * reads its text through this reference.
     */
    final EditText amountInput;
    /**
     * The watcher currently registered on amountInput, or null before the first selection; it is
     * kept so the next selection can remove it.
     */
    private AmountTextWatcher amountWatcher;

    UnitSelectionListener(WeightFragment fragment, EditText amountInput) {
        this.fragment = fragment;
        this.amountInput = amountInput;
    }

    @SuppressLint({"RestrictedApi", "SetTextI18n"})
    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
        // Hides the soft keyboard before anything is refreshed, using the window token of the
        // fragment's root view.
        InputMethodManager imm = (InputMethodManager) this.fragment.requireActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
        // The spinner item text is the unit key: the branches below match on this exact text, such
        // as "kilogram (kg)", and it is passed to the converter as the source unit.
        this.fragment.selectedUnit = adapter.getItemAtPosition(pos).toString();
        this.fragment.amountText = amountInput.getText().toString();
        // Empty text, a lone "." or text with ".." become 0.0; any other text goes to the Double
        // constructor, and text it cannot parse, such as "-", also becomes 0.0.
        if (this.fragment.amountText.equals("")) {
            this.fragment.setAmount(0.0);
        } else {
            if (this.fragment.amountText.equals(".")) {
                this.fragment.setAmount(0.0);
            } else if (this.fragment.amountText.contains("..")) {
                this.fragment.setAmount(0.0);
            } else {
                try {
                    // For example, "2.5" gives 2.5, while "1.2.3" makes the constructor throw and
                    // falls back to 0.0.
                    this.fragment.setAmount(new Double(this.fragment.amountText));
                } catch (NumberFormatException e) {
                    this.fragment.setAmount(0.0);
                }
            }
        }

        // Each branch matches one spinner entry exactly and writes nine reference texts, one per
        // value view, each a fixed factor string followed by a bold coloured unit span from the
        // fragment. A unit text that matches no branch leaves the rows as they were. The factors
        // are literal text and do not depend on the entered amount.
        if (this.fragment.selectedUnit.contentEquals("microgram (\u00b5g)")) {
            this.fragment.microgramValue.setText(TextUtils.concat("0.001 ", this.fragment.milligramSpan));
            this.fragment.milligramValue.setText(TextUtils.concat("1E-6 ", this.fragment.gramSpan));
            this.fragment.gramValue.setText(TextUtils.concat("1E-9 ", this.fragment.kilogramSpan));
            this.fragment.kilogramValue.setText(TextUtils.concat("1E-12 ", this.fragment.tonneSpan));
            this.fragment.tonneValue.setText(TextUtils.concat("2.20E-9 ", this.fragment.poundSpan));
            this.fragment.poundValue.setText(TextUtils.concat("3.53E-8 ", this.fragment.ounceSpan));
            this.fragment.ounceValue.setText(TextUtils.concat("1.10E-12 ", this.fragment.usTonSpan));
            this.fragment.usTonValue.setText(TextUtils.concat("9.84E-13 ", this.fragment.ukTonSpan));
            this.fragment.ukTonValue.setText(TextUtils.concat("1.57E-10 ", this.fragment.stoneSpan));
            // Sets all nine headings to "1 " plus this unit's label, so in this branch each reads
            // "1 µg".
            this.fragment.showUnitLabels(this.fragment.microgramSymbol);
        } else if (this.fragment.selectedUnit.contentEquals("milligram (mg)")) {
            this.fragment.microgramValue.setText(TextUtils.concat("1000 ", this.fragment.microgramSpan));
            this.fragment.milligramValue.setText(TextUtils.concat("0.001 ", this.fragment.gramSpan));
            this.fragment.gramValue.setText(TextUtils.concat("1E-6 ", this.fragment.kilogramSpan));
            this.fragment.kilogramValue.setText(TextUtils.concat("1E-9 ", this.fragment.tonneSpan));
            this.fragment.tonneValue.setText(TextUtils.concat("2.20E-6 ", this.fragment.poundSpan));
            this.fragment.poundValue.setText(TextUtils.concat("3.53E-5 ", this.fragment.ounceSpan));
            this.fragment.ounceValue.setText(TextUtils.concat("1.10E-9 ", this.fragment.usTonSpan));
            this.fragment.usTonValue.setText(TextUtils.concat("9.84E-10 ", this.fragment.ukTonSpan));
            this.fragment.ukTonValue.setText(TextUtils.concat("1.57E-7 ", this.fragment.stoneSpan));
            this.fragment.showUnitLabels(this.fragment.milligramSymbol);
        } else if (this.fragment.selectedUnit.contentEquals("gram (g)")) {
            this.fragment.microgramValue.setText(TextUtils.concat("1E6 ", this.fragment.microgramSpan));
            this.fragment.milligramValue.setText(TextUtils.concat("1000 ", this.fragment.milligramSpan));
            this.fragment.gramValue.setText(TextUtils.concat("0.001 ", this.fragment.kilogramSpan));
            this.fragment.kilogramValue.setText(TextUtils.concat("1E-6 ", this.fragment.tonneSpan));
            this.fragment.tonneValue.setText(TextUtils.concat("0.002205 ", this.fragment.poundSpan));
            this.fragment.poundValue.setText(TextUtils.concat("0.035274 ", this.fragment.ounceSpan));
            this.fragment.ounceValue.setText(TextUtils.concat("1.10E-6 ", this.fragment.usTonSpan));
            this.fragment.usTonValue.setText(TextUtils.concat("9.84E-7 ", this.fragment.ukTonSpan));
            this.fragment.ukTonValue.setText(TextUtils.concat("1.57E-4 ", this.fragment.stoneSpan));
            this.fragment.showUnitLabels(this.fragment.gramSymbol);
        } else if (this.fragment.selectedUnit.contentEquals("kilogram (kg)")) {
            this.fragment.microgramValue.setText(TextUtils.concat("1E9 ", this.fragment.microgramSpan));
            this.fragment.milligramValue.setText(TextUtils.concat("1000000 ", this.fragment.milligramSpan));
            this.fragment.gramValue.setText(TextUtils.concat("1000 ", this.fragment.gramSpan));
            this.fragment.kilogramValue.setText(TextUtils.concat("0.001 ", this.fragment.tonneSpan));
            this.fragment.tonneValue.setText(TextUtils.concat("2.20 ", this.fragment.poundSpan));
            this.fragment.poundValue.setText(TextUtils.concat("35.27 ", this.fragment.ounceSpan));
            this.fragment.ounceValue.setText(TextUtils.concat("0.001102 ", this.fragment.usTonSpan));
            this.fragment.usTonValue.setText(TextUtils.concat("0.000984 ", this.fragment.ukTonSpan));
            this.fragment.ukTonValue.setText(TextUtils.concat("0.157473 ", this.fragment.stoneSpan));
            // For kilogram the headings read "1 kg", and gramValue, for example, shows "1000 "
            // followed by the gram span.
            this.fragment.showUnitLabels(this.fragment.kilogramSymbol);
        } else if (this.fragment.selectedUnit.contentEquals("tonne")) {
            this.fragment.microgramValue.setText(TextUtils.concat("1E12 ", this.fragment.microgramSpan));
            this.fragment.milligramValue.setText(TextUtils.concat("1E9 ", this.fragment.milligramSpan));
            this.fragment.gramValue.setText(TextUtils.concat("1000000 ", this.fragment.gramSpan));
            this.fragment.kilogramValue.setText(TextUtils.concat("1000 ", this.fragment.kilogramSpan));
            this.fragment.tonneValue.setText(TextUtils.concat("2204.62 ", this.fragment.poundSpan));
            this.fragment.poundValue.setText(TextUtils.concat("35273.96 ", this.fragment.ounceSpan));
            this.fragment.ounceValue.setText(TextUtils.concat("1.1 ", this.fragment.usTonSpan));
            this.fragment.usTonValue.setText(TextUtils.concat("0.984207 ", this.fragment.ukTonSpan));
            this.fragment.ukTonValue.setText(TextUtils.concat("157.47 ", this.fragment.stoneSpan));
            // From tonne on, the headings use the plain unit name rather than a symbol, for
            // example "1 tonne".
            this.fragment.showUnitLabels(this.fragment.tonneName);
        } else if (this.fragment.selectedUnit.contentEquals("pound (lb)")) {
            this.fragment.microgramValue.setText(TextUtils.concat("4.536E8 ", this.fragment.microgramSpan));
            this.fragment.milligramValue.setText(TextUtils.concat("453592.37 ", this.fragment.milligramSpan));
            this.fragment.gramValue.setText(TextUtils.concat("453.59 ", this.fragment.gramSpan));
            this.fragment.kilogramValue.setText(TextUtils.concat("0.453592 ", this.fragment.kilogramSpan));
            this.fragment.tonneValue.setText(TextUtils.concat("0.000454 ", this.fragment.tonneSpan));
            this.fragment.poundValue.setText(TextUtils.concat("16 ", this.fragment.ounceSpan));
            this.fragment.ounceValue.setText(TextUtils.concat("0.0005 ", this.fragment.usTonSpan));
            this.fragment.usTonValue.setText(TextUtils.concat("0.000446 ", this.fragment.ukTonSpan));
            this.fragment.ukTonValue.setText(TextUtils.concat("0.071429 ", this.fragment.stoneSpan));
            this.fragment.showUnitLabels(this.fragment.poundName);
        } else if (this.fragment.selectedUnit.contentEquals("ounce (oz)")) {
            this.fragment.microgramValue.setText(TextUtils.concat("2.835E7 ", this.fragment.microgramSpan));
            this.fragment.milligramValue.setText(TextUtils.concat("28349.52 ", this.fragment.milligramSpan));
            this.fragment.gramValue.setText(TextUtils.concat("28.35 ", this.fragment.gramSpan));
            this.fragment.kilogramValue.setText(TextUtils.concat("0.02835 ", this.fragment.kilogramSpan));
            this.fragment.tonneValue.setText(TextUtils.concat("0.000028 ", this.fragment.tonneSpan));
            this.fragment.poundValue.setText(TextUtils.concat("0.0625 ", this.fragment.poundSpan));
            this.fragment.ounceValue.setText(TextUtils.concat("0.000031 ", this.fragment.usTonSpan));
            this.fragment.usTonValue.setText(TextUtils.concat("0.000028 ", this.fragment.ukTonSpan));
            this.fragment.ukTonValue.setText(TextUtils.concat("0.004464 ", this.fragment.stoneSpan));
            this.fragment.showUnitLabels(this.fragment.ounceName);
        } else if (this.fragment.selectedUnit.contentEquals("ton (US)")) {
            this.fragment.microgramValue.setText(TextUtils.concat("9.07E11 ", this.fragment.microgramSpan));
            this.fragment.milligramValue.setText(TextUtils.concat("9.07E8 ", this.fragment.milligramSpan));
            this.fragment.gramValue.setText(TextUtils.concat("907184.74 ", this.fragment.gramSpan));
            this.fragment.kilogramValue.setText(TextUtils.concat("907.18 ", this.fragment.kilogramSpan));
            this.fragment.tonneValue.setText(TextUtils.concat("0.907185 ", this.fragment.tonneSpan));
            this.fragment.poundValue.setText(TextUtils.concat("2000 ", this.fragment.poundSpan));
            this.fragment.ounceValue.setText(TextUtils.concat("32000 ", this.fragment.ounceSpan));
            this.fragment.usTonValue.setText(TextUtils.concat("0.892857 ", this.fragment.ukTonSpan));
            this.fragment.ukTonValue.setText(TextUtils.concat("142.86 ", this.fragment.stoneSpan));
            this.fragment.showUnitLabels(this.fragment.usTonName);
        } else if (this.fragment.selectedUnit.contentEquals("ton (UK)")) {
            this.fragment.microgramValue.setText(TextUtils.concat("1.02E12 ", this.fragment.microgramSpan));
            this.fragment.milligramValue.setText(TextUtils.concat("1.02E9 ", this.fragment.milligramSpan));
            this.fragment.gramValue.setText(TextUtils.concat("1.02E6 ", this.fragment.gramSpan));
            this.fragment.kilogramValue.setText(TextUtils.concat("1016.05 ", this.fragment.kilogramSpan));
            this.fragment.tonneValue.setText(TextUtils.concat("1.02 ", this.fragment.tonneSpan));
            this.fragment.poundValue.setText(TextUtils.concat("2240 ", this.fragment.poundSpan));
            this.fragment.ounceValue.setText(TextUtils.concat("35840 ", this.fragment.ounceSpan));
            this.fragment.usTonValue.setText(TextUtils.concat("1.12 ", this.fragment.usTonSpan));
            this.fragment.ukTonValue.setText(TextUtils.concat("160 ", this.fragment.stoneSpan));
            this.fragment.showUnitLabels(this.fragment.ukTonName);
        } else if (this.fragment.selectedUnit.contentEquals("stone")) {
            this.fragment.microgramValue.setText(TextUtils.concat("6.35E9 ", this.fragment.microgramSpan));
            this.fragment.milligramValue.setText(TextUtils.concat("6350293.18 ", this.fragment.milligramSpan));
            this.fragment.gramValue.setText(TextUtils.concat("6350.29 ", this.fragment.gramSpan));
            this.fragment.kilogramValue.setText(TextUtils.concat("6.35 ", this.fragment.kilogramSpan));
            this.fragment.tonneValue.setText(TextUtils.concat("0.00635 ", this.fragment.tonneSpan));
            this.fragment.poundValue.setText(TextUtils.concat("14 ", this.fragment.poundSpan));
            this.fragment.ounceValue.setText(TextUtils.concat("224 ", this.fragment.ounceSpan));
            this.fragment.usTonValue.setText(TextUtils.concat("0.007 ", this.fragment.usTonSpan));
            this.fragment.ukTonValue.setText(TextUtils.concat("0.00625 ", this.fragment.ukTonSpan));
            this.fragment.showUnitLabels(this.fragment.stoneName);
        }

        // targetUnit is read from the target spinner's current item at this moment rather than
        // taken from spinnerUnit.
        this.fragment.targetUnit = this.fragment.targetSpinner.getSelectedItem().toString();
        // Converts the amount parsed above from the newly chosen source unit. With the starting
        // text "1", kilogram source and gram target, this passes 1.0, "kilogram (kg)" and "gram
        // (g)".
        Double result = this.fragment.calculator.convert(
                this.fragment.getAmount(), this.fragment.selectedUnit, this.fragment.targetUnit);
        this.fragment.resultView.setText(this.fragment.formatter.formatNumber(result));
        // Every source selection replaces the AmountTextWatcher registered by the previous one,
        // so one edit runs a single watcher.
        if (this.amountWatcher != null) {
            this.amountInput.removeTextChangedListener(this.amountWatcher);
        }
        // The new watcher is built after selectedUnit and the fragment fields are set, and it
        // holds this listener, so edits from now on convert from the unit just chosen.
        this.amountWatcher = new AmountTextWatcher(this);
        this.amountInput.addTextChangedListener(this.amountWatcher);
    }

    /**
     * Nothing is reset when the selection is cleared; the last unit, rows and watcher stay in
     * place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
