package app.converter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;

/**
 * Handles the input-unit spinner. It stores fromUnit and the parsed input in the fragment, fills
 * the reference rows, then converts to the result spinner's current choice.
 */
class UnitSelectedListener implements AdapterView.OnItemSelectedListener {

    final ConverterFragment3 fragment;
    final EditText inputField;
    final Spinner unitSpinner;
    final PressureConverter converter;
    final NumberFormatter formatter;
    private InputTextWatcher textWatcher;

    UnitSelectedListener(@NonNull ConverterFragment3 fragmentInstance, EditText inputValue, Spinner unitSpinnerValue, PressureConverter converterInstance, NumberFormatter numberFormatter) {
        fragment = fragmentInstance;
        inputField = inputValue;
        unitSpinner = unitSpinnerValue;
        converter = converterInstance;
        formatter=numberFormatter;
    }



    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        InputMethodManager imm= (InputMethodManager)fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(),0);//hide the keyboard when user tries changing the choosen unit
        String item = parent.getItemAtPosition(position).toString();

        //detecting the final choosen unit
        fragment.fromUnit = item;
        fragment.inputText  = inputField.getText().toString();


        // Uses the same mapping as the result spinner's listener: "", "." and ".." become 0.0, and
        // so does other unparsable text, such as "-".
        if (fragment.inputText.equals(""))
        {
            fragment.setValue(fragment,0.0);
        }
        else if (fragment.inputText.equals("."))
        {
            fragment.setValue(fragment,0.0);
        }
        else if (fragment.inputText.contains("..")) {
            fragment.setValue(fragment,0.0);
        }
        else{
            try { fragment.setValue(fragment,new Double(fragment.inputText)); }
            catch (NumberFormatException e) { fragment.setValue(fragment,0.0); }
        }



        // The labels must match the spinner strings exactly. An unmatched label leaves the
        // previous reference rows as they were.
        if(fragment.fromUnit.contentEquals("atmosphere (atm)"))
        {
            // Each row shows how much of another unit equals one input unit, e.g. 1 atm = 1.01325
            // bar. Which unit a row shows varies by branch, so textAtm holds bar here.
            fragment.textAtm.setText(TextUtils.concat("1.01325 ",fragment.barSpan));//bar to atm
            fragment.textPascal.setText(TextUtils.concat("101325 ",fragment.pascalSpan));//pascal to atm
            fragment.textPsi.setText(TextUtils.concat("14.7 ",fragment.psiSpan));//psi to atm
            fragment.textTorr.setText(TextUtils.concat("760 ",fragment.torrSpan));//torr to atm
            fragment.showEquivalents(fragment.oneAtm);

        }
        else if (fragment.fromUnit.contentEquals("bar"))
        {
            fragment.textAtm.setText(TextUtils.concat("0.986923 ",fragment.atmSpan));//atm to bar
            fragment.textPascal.setText(TextUtils.concat("100000 ",fragment.pascalSpan));//pascal to bar
            fragment.textPsi.setText(TextUtils.concat("14.5 ",fragment.psiSpan));//bar to psi
            fragment.textTorr.setText(TextUtils.concat("750.06 ",fragment.torrSpan));//torr to bar
            fragment.showEquivalents(fragment.oneBar);
        }
        else if (fragment.fromUnit.contentEquals("Pascal (Pa)"))
        {
            fragment.textAtm.setText(TextUtils.concat("0.00001 ",fragment.atmSpan));//atm to pascal
            fragment.textPascal.setText(TextUtils.concat("0.00001 ",fragment.barSpan));//bar to pascal
            fragment.textPsi.setText(TextUtils.concat("0.000145 ",fragment.psiSpan));//pascal to psi
            fragment.textTorr.setText(TextUtils.concat("0.007501 ",fragment.torrSpan));//torr to pascal
            fragment.showEquivalents(fragment.onePascal);
        }
        else if (fragment.fromUnit.contentEquals("psi ( lbf/in2 )"))
        {
            fragment.textAtm.setText(TextUtils.concat("0.068046 ",fragment.atmSpan));//atm to psi
            fragment.textPascal.setText(TextUtils.concat("0.068948 ",fragment.barSpan));//bar to psi

            fragment.textPsi.setText(TextUtils.concat("6894.76 ",fragment.pascalSpan));//pascal to psi
            fragment.textTorr.setText(TextUtils.concat("51.72 ",fragment.torrSpan));//torr to psi
            fragment.showEquivalents(fragment.onePsi);
        }
        else if (fragment.fromUnit.contentEquals("Torr ( mmHg )"))
        {
            fragment.textAtm.setText(TextUtils.concat("0.001316 ",fragment.atmSpan));//atm to torr
            fragment.textPascal.setText(TextUtils.concat("0.001333 ",fragment.barSpan));
            fragment.textPsi.setText(TextUtils.concat("133.32 ",fragment.pascalSpan));//pascal to tor
            fragment.textTorr.setText(TextUtils.concat("0.019337 ",fragment.psiSpan));
            fragment.showEquivalents(fragment.oneTorr);
        }


        // targetUnit serves only this conversion. Typed input is later converted with toUnit,
        // which only the result spinner's listener sets.
        fragment.targetUnit = unitSpinner.getSelectedItem().toString();

        // Showing the converted value in result_pressure textView
        Double result = converter.convert(fragment.getValue(fragment), fragment.fromUnit, fragment.targetUnit);
        fragment.resultView.setText(formatter.formatNumber(result));

        // Each selection replaces the previous watcher, so one edit runs a single watcher.
        if (textWatcher != null) {
            inputField.removeTextChangedListener(textWatcher);
        }
        textWatcher = new InputTextWatcher(this);
        inputField.addTextChangedListener(textWatcher);


    }

    public void onNothingSelected(AdapterView<?> parent) {

    }
}
