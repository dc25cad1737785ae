/*
 * Reconverts on every edit of the pressure input field, reading the fields of the
 * UnitSelectedListener that created it and writing through to that listener's fragment. It keeps
 * the field from ever being left empty, drops a leading zero unless a decimal point follows it,
 * and shows the converted result.
 */
package app.converter;

import android.text.Editable;
import android.text.TextWatcher;

class InputTextWatcher implements TextWatcher {
    final UnitSelectedListener listener;

    InputTextWatcher(UnitSelectedListener unitSelectedListener) {
        this.listener=unitSelectedListener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        listener.fragment.inputText = listener.inputField.getText().toString();
        // Appending "0" edits the field again, so this method runs once more with "0" and that
        // nested call shows the result for zero.
        if (listener.inputField.getText().length() == 0) {
            listener.inputField.append("0");
        } else {
            listener.fragment.inputText = listener.inputField.getText().toString();


            //dropping a leading zero unless it starts a decimal number
            if (String.valueOf(listener.fragment.inputText.charAt(0)).equalsIgnoreCase("0") && listener.inputField.getText().length() > 1) {
                // A "0." prefix is kept, so "0.5" stays as typed, while "05" becomes "5".
                if (String.valueOf(listener.fragment.inputText.charAt(1)).equalsIgnoreCase(".")) {


                } else {
                    StringBuffer stringBuffer = new StringBuffer(listener.fragment.inputText);
                    listener.fragment.inputText = String.valueOf(stringBuffer.deleteCharAt(0));
                    // setText runs this watcher again for "5", and setSelection then puts the
                    // cursor back at the end.
                    listener.inputField.setText(listener.fragment.inputText);
                    listener.inputField.setSelection(listener.inputField.getText().length());
                }
            }
            // Entries such as "." or "-" have no digits yet and count as 0.
            double value;
            try {
                value = Double.parseDouble(listener.fragment.inputText);
            } catch (NumberFormatException e) {
                value = 0;
            }
            // fromUnit comes from the input-unit spinner and toUnit from the result spinner's
            // listener in ConverterFragment3.
            Double result = listener.converter.convert(value, listener.fragment.fromUnit, listener.fragment.toUnit);
            listener.fragment.resultView.setText(listener.formatter.formatNumber(result));
        }
    }
}
