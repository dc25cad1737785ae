package app.converter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recomputes the result on every amount edit. It also keeps the field from going empty and strips
 * a redundant leading zero.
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
        // An emptied field becomes "0". The append fires this watcher again, and that pass takes
        // the else branch with "0".
        if (listener.inputField.length() == 0){
            listener.inputField.append("0");
        }
        else{
            listener.fragment.inputValue = listener.inputField.getText().toString();

            String firstDigit = String.valueOf(listener.fragment.inputValue.charAt(0));

            // Drop a leading zero unless it starts a decimal fraction
            if (firstDigit.equalsIgnoreCase("0") && listener.inputField.length() > 1){
                String secondDigit = String.valueOf(listener.fragment.inputValue.charAt(1));

                // "05" becomes "5", while "0.5" is kept. setText re-enters this watcher with the
                // shortened text. Moving the cursor to the end keeps it after the last digit.
                if (!secondDigit.equalsIgnoreCase(".")){
                    StringBuffer amountOutput = new StringBuffer(listener.fragment.inputValue);
                    amountOutput.deleteCharAt(0);
                    listener.fragment.inputValue = String.valueOf(amountOutput);
                    listener.inputField.setText(listener.fragment.inputValue);
                    listener.inputField.setSelection(listener.inputField.getText().length());
                }
            }

            // A lone "." counts as 0.0 instead of going to parseDouble.
            double myInputNumber = listener.fragment.inputValue.equals(".") ? 0.0 : Double.parseDouble(listener.fragment.inputValue);

            // Converts into fragment.toUnit, which is set by the to-spinner listener, not into
            // selectedToUnit.
            Double result = listener.timeConverter.convert(myInputNumber, listener.fragment.fromUnit, listener.fragment.toUnit);

            String resultString = listener.numberFormatter.formatNumber(result);

            listener.fragment.resultView.setText(resultString);

        }
    }
}
