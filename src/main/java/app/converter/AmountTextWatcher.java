/*
 * Recomputes the conversion result on each edit of the amount field. It normalises the text into
 * the shared WeightFragment state, parses it, converts it with the fragment's MassConverter and
 * writes the formatted result to the result view. It reaches the fragment only through the
 * UnitSelectionListener that created it, and that listener installs it once a source unit is
 * selected.
 */
package app.converter;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;

class AmountTextWatcher implements TextWatcher {
    final UnitSelectionListener listener;

    AmountTextWatcher(UnitSelectionListener listener) {
        this.listener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void afterTextChanged(Editable s) {
        this.listener.fragment.amountText = listener.amountInput.getText().toString();
        // An emptied field is refilled with "0". The append fires this watcher again, and that
        // second pass does the conversion, so this branch itself converts nothing.
        if (this.listener.amountInput.length() == 0) {
            this.listener.amountInput.append("0");
        } else {
            this.listener.fragment.amountText = this.listener.amountInput.getText().toString();
            // Strip a leading zero unless it starts a decimal fraction
            if (String.valueOf(listener.fragment.amountText.charAt(0)).equalsIgnoreCase("0")
                    && (this.listener.amountInput.length() > 1)
                    && !String.valueOf(this.listener.fragment.amountText.charAt(1)).
                    equalsIgnoreCase(".")) {
                // For example, "05" becomes "5". The setText call re-enters this watcher with the
                // new text before this call goes on to convert it.
                StringBuffer buffer = new StringBuffer(this.listener.fragment.amountText);
                this.listener.fragment.amountText = String.valueOf(buffer.deleteCharAt(0));
                this.listener.amountInput.setText(listener.fragment.amountText);
                this.listener.amountInput.setSelection(
                        this.listener.amountInput.getText().length());
            }
            double amount;
            try {
                amount = Double.parseDouble(this.listener.fragment.amountText);
            } catch (NumberFormatException e) {
                // A lone decimal point has no digits yet and counts as 0
                amount = 0;
            }
            // The target unit here is spinnerUnit, which only the target spinner's listener
            // assigns, while the source is selectedUnit.
            Double result = this.listener.fragment.calculator.convert(
                    amount,
                    this.listener.fragment.selectedUnit, listener.fragment.spinnerUnit);
            this.listener.fragment.resultView.
                    setText(this.listener.fragment.formatter.formatNumber(result));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
