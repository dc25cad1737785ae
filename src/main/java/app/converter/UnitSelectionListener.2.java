package app.converter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

/**
 * Listener for the left spinner: stores fromUnit, refreshes the one-unit equivalents and captions,
 * then recomputes the main result.
 */
class UnitSelectionListener implements AdapterView.OnItemSelectedListener 
{
	final ConverterFragment4 owner;
	final EditText amountInput;

	UnitSelectionListener(ConverterFragment4 owner,EditText amountInput)
	{
		this.owner = owner;
		this.amountInput = amountInput;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	{ 
		try
		{
			// Hides the keyboard after a unit is picked.
			InputMethodManager inputManager = (InputMethodManager) owner.requireActivity().
				getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(owner.getView().getWindowToken(), 0);
			owner.fromUnit = parent.getItemAtPosition(position).toString();
			
			owner.amountText = amountInput.getText().toString();
			// Same parsing rules as the right spinner. Text Double rejects, such as "-", throws,
			// and the catch skips the rest of this update, including the equivalents.
			if (owner.amountText.equals(""))
			{
				ConverterFragment4.setAmount(owner,0.0);
			}
			else if (owner.amountText.equals("."))
			{
				ConverterFragment4.setAmount(owner, 0.0);
			}
			else if (owner.amountText.contains(".."))
			{
				ConverterFragment4.setAmount(owner, 0.0);
			}
			else
			{
				ConverterFragment4.setAmount(owner, new Double(owner.amountText));
			}
			
			// The result views are filled by position. The unit a view shows comes from the label
			// passed to it, not from the view's name. For example, 1 m/s lists 3.6 km/hr.
			if (owner.fromUnit.contentEquals("m/s"))
			{
				owner.ftsResultView.setText(TextUtils.concat("3.28", " ", owner.ftsLabel));
				owner.kmhResultView.setText(TextUtils.concat("3.6", " ", owner.kmhLabel));
				owner.mphResultView.setText(TextUtils.concat("2.24", " ", owner.mphLabel));
				owner.knotResultView.setText(TextUtils.concat("1.94", " ", owner.knotLabel));
				owner.showCaptions(owner.msCaption);
				
			}
			else if (owner.fromUnit.contentEquals("ft/s"))
			{
				owner.ftsResultView.setText(TextUtils.concat("0.304785", " ", owner.msLabel));
				owner.kmhResultView.setText(TextUtils.concat("1.1", " ", owner.kmhLabel));
				owner.mphResultView.setText(TextUtils.concat("0.681663", " ", owner.mphLabel));
				owner.knotResultView.setText(TextUtils.concat("0.592417", " ", owner.knotLabel));
				owner.showCaptions(owner.ftsCaption);
			}
			else if (owner.fromUnit.contentEquals("km/hr"))
			{
				owner.ftsResultView.setText(TextUtils.concat("0.277778", " ", owner.msLabel));
				owner.kmhResultView.setText(TextUtils.concat("0.911344", " ", owner.ftsLabel));
				owner.mphResultView.setText(TextUtils.concat("0.621371", " ", owner.mphLabel));
				owner.knotResultView.setText(TextUtils.concat("0.539957", " ", owner.knotLabel));
				owner.showCaptions(owner.kmhCaption);
			}
			else if (owner.fromUnit.contentEquals("mph"))
			{
				owner.ftsResultView.setText(TextUtils.concat("0.447027", " ", owner.msLabel));
				owner.kmhResultView.setText(TextUtils.concat("1.47", " ", owner.ftsLabel));
				owner.mphResultView.setText(TextUtils.concat("1.61", " ", owner.kmhLabel));
				owner.knotResultView.setText(TextUtils.concat("0.86881", " ", owner.knotLabel));
				owner.showCaptions(owner.mphCaption);
			}
			else if (owner.fromUnit.contentEquals("knot"))
			{
				owner.ftsResultView.setText(TextUtils.concat("0.514403", " ", owner.msLabel));
				owner.kmhResultView.setText(TextUtils.concat("1.69", " ", owner.ftsLabel));
				owner.mphResultView.setText(TextUtils.concat("1.85", " ", owner.kmhLabel));
				owner.knotResultView.setText(TextUtils.concat("1.15", " ", owner.mphLabel));
				owner.showCaptions(owner.knotCaption);
			}
			
			// Reads the right spinner's current item instead of owner.toUnit, so this works even
			// before that spinner's own callback has run.
			owner.selectedToUnit = owner.toUnitSpinner.getSelectedItem().toString();
			
			Double result = owner.speedConverter.convert(ConverterFragment4.getAmount(owner),
																owner.fromUnit, owner.selectedToUnit);
			
			owner.resultView.setText(owner.formatter.formatNumber(result));
			
			// Attaches a watcher that recomputes the result on each edit of the amount.
			amountInput.addTextChangedListener(new AmountTextWatcher(this));
		}
		catch (Exception e) {e.printStackTrace();} 
	}
	
	@Override 
	public void onNothingSelected(AdapterView<?> parent) {}
}
