package app.converter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recomputes the result after each edit of the input field.
 */
class InputTextWatcher implements TextWatcher{
    final UnitSelectionListener listener;
    InputTextWatcher(UnitSelectionListener listener) {
        this.listener = listener;
    }
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        listener.fragment.inputText = listener.inputField.getText().toString();
        try {
            // Empty text also throws here, so clearing the field keeps the last result. The
            // spinner listeners instead show the conversion of 0.
            double inputValue = Double.parseDouble(listener.fragment.inputText);
            // The target is selectedUnit, which only the target spinner's listener sets.
            // targetUnit is not read here.
            Double convertedValue = listener.fragment.converter.convert(inputValue, listener.fragment.sourceUnit, listener.fragment.selectedUnit);
            listener.fragment.resultView.setText(listener.fragment.formatter.formatNumber(convertedValue));
        } catch (NumberFormatException e) {
            // Not a number yet; keep the previous result
        }
    }
}
