package app.converter;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Handles a new source unit. It re-reads the input, shows the formulas and labels for the other
 * two units, recomputes the result and attaches a text watcher.
 */
class UnitSelectionListener implements AdapterView.OnItemSelectedListener{
    final TemperatureFragment fragment;
    final EditText inputField;
    final Spinner targetSpinner;


    UnitSelectionListener(TemperatureFragment fragment, EditText inputField, Spinner targetSpinner) {
        this.fragment = fragment;
        this.inputField = inputField;
        this.targetSpinner = targetSpinner;
    }
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int id, long l) {
        try {
            InputMethodManager imm = (InputMethodManager) fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
            // The int argument is the item position.
            fragment.sourceUnit = adapterView.getItemAtPosition(id).toString();
            fragment.inputText = inputField.getText().toString();
            if (fragment.inputText.equals("")) {
                TemperatureFragment.setInputValue(fragment, 0.0);
            } else if (fragment.inputText.equals(".")) {
                TemperatureFragment.setInputValue(fragment, 0.0);
            } else if (fragment.inputText.contains("..")) {
                TemperatureFragment.setInputValue(fragment, 0.0);
            } else {
                // There is no local catch here. Text like "-" throws NumberFormatException, and
                // the outer catch then skips every update below.
                TemperatureFragment.setInputValue(fragment, new Double(fragment.inputText));
            }
            // The unit must match the spinner item strings exactly. Any other value leaves the
            // formula and unit views unchanged.
            if (fragment.sourceUnit.contentEquals("Celsius (°C)")) {
                fragment.formulaView.setText(fragment.celsiusToFahrenheitStyled);
                fragment.secondFormulaView.setText(fragment.celsiusToKelvinStyled);
                fragment.firstUnitView.setText(fragment.fahrenheitLabel);
                fragment.secondUnitView.setText(fragment.kelvinLabel);
            } else if (fragment.sourceUnit.contentEquals("Fahrenheit (F)")) {
                fragment.formulaView.setText(fragment.fahrenheitToCelsiusStyled);
                fragment.secondFormulaView.setText(fragment.fahrenheitToKelvinStyled);
                fragment.firstUnitView.setText(fragment.celsiusLabel);
                fragment.secondUnitView.setText(fragment.kelvinLabel);
            } else if (fragment.sourceUnit.contentEquals("Kelvin (K)")) {
                fragment.formulaView.setText(fragment.kelvinToCelsiusStyled);
                fragment.secondFormulaView.setText(fragment.kelvinToFahrenheitStyled);
                fragment.firstUnitView.setText(fragment.celsiusLabel);
                fragment.secondUnitView.setText(fragment.fahrenheitLabel);
            }
            // The target is read straight from the spinner, so this step does not rely on
            // selectedUnit having been set by the target listener.
            fragment.targetUnit = targetSpinner.getSelectedItem().toString();
            Double convertedValue = fragment.converter.convert(TemperatureFragment.getInputValue(fragment), fragment.sourceUnit, fragment.targetUnit);
            fragment.resultView.setText(fragment.formatter.formatNumber(convertedValue));
            // Every source selection adds one more watcher. Each watcher reads the units from the
            // fragment when the text changes, so they all produce the same result.
            inputField.addTextChangedListener(new InputTextWatcher(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


}
