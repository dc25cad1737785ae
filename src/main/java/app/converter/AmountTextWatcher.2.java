package app.converter;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Recomputes the result while the amount is typed and strips a leading zero.
 */
class AmountTextWatcher implements TextWatcher {
	final UnitSelectionListener listener;

	AmountTextWatcher(UnitSelectionListener listener) {this.listener = listener;}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		
	}

	@Override
	public void afterTextChanged(Editable editable) 
	{
		listener.owner.amountText = listener.amountInput.getText().toString();
		// An emptied field is refilled with "0". The append calls this method again, which then
		// takes the non-empty path.
		if (listener.amountInput.length() == 0) {listener.amountInput.append("0");}
		else
		{
			listener.owner.amountText = listener.amountInput.getText().toString();
			if((String.valueOf(listener.owner.amountText.charAt(0))).
			   equalsIgnoreCase("0"))
			{
				if (listener.amountInput.length() > 1)
				{
					// A leading zero not followed by "." is dropped, so "07" becomes "7" and "0.5"
					// is kept. setText re-enters this method with the shortened text.
					if (!(String.valueOf(listener.owner.amountText.charAt(1))).
					    equalsIgnoreCase("."))
					{
						StringBuffer buffer = new StringBuffer(listener.owner.amountText);
						listener.owner.amountText = String.valueOf(buffer.deleteCharAt(0));
						listener.amountInput.setText(listener.owner.amountText);
						listener.amountInput.setSelection(listener.amountInput.getText().length());
					}
				}
			}
			Double doubleAmount;
			try
			{
				doubleAmount = Double.parseDouble(listener.owner.amountText);
			}
			catch (NumberFormatException e)
			{
				// incomplete input such as "-" or "." counts as zero
				doubleAmount = 0.0;
			}
			// Uses owner.toUnit, which only the right spinner's listener sets.
			Double result = listener.owner.speedConverter.convert(doubleAmount,listener.owner.fromUnit,listener.owner.toUnit);
			listener.owner.resultView.setText(listener.owner.formatter.formatNumber(result));
		}
	}
}
