/*
 * Runs a speed conversion screen with an amount field, a source-unit spinner and a target-unit
 * spinner, and shows the converted value in resultView. onCreateView inflates the layout, fills
 * both spinners and builds bold red unit labels, then attaches one listener to each spinner. The
 * source-spinner listener parses the amount, fills the fixed per-unit equivalents and captions,
 * converts, and on its first call adds a text watcher that reconverts on every edit. All three
 * handlers share the fragment's fields: amount, amountText, fromUnit and toUnit, read and written
 * in place.
 */
package app.converter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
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

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import android.text.TextUtils;
import android.text.Editable;
import android.text.TextWatcher;
import com.dranevia.tools.unitconverter.R;

public class ConverterFragment4 extends Fragment 
{
	View rootView;

	String amountText;
	/**
	 * Boxed and null until a spinner handler first parses the field; getAmount unboxes it for
	 * convert, so it must be set before any conversion.
	 */
	private Double amount;
	Spinner toUnitSpinner;
	/**
	 * Written only by the source-spinner handler, which reads the target spinner directly, while
	 * toUnit is written only by the target spinner's own handler and is the one the text watcher
	 * uses.
	 */
	String selectedToUnit;
	String toUnit;
	String fromUnit;
	SpeedConverter speedConverter;
	NumberFormatter formatter;
	TextView resultView;
	TextView msCaptionView;
	TextView ftsCaptionView;
	TextView kmhCaptionView;
	TextView mphCaptionView;
	String msCaption;
	String ftsCaption;
	String kmhCaption;
	String mphCaption;
	String knotCaption;
	String msUnit;
	String ftsUnit;
	String kmhUnit;
	String mphUnit;
	String knotUnit;
	/**
	 * Each label is its unit text styled bold and red over its whole length, so it can be
	 * concatenated after a plain number.
	 */
	SpannableString msLabel;
	SpannableString ftsLabel;
	SpannableString kmhLabel;
	SpannableString mphLabel;

	SpannableString knotLabel;
	String logTag = "MainActivity";
	TextView ftsResultView;
	TextView kmhResultView;
	TextView mphResultView;
	TextView knotResultView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		super.onViewCreated(rootView, savedInstanceState);
		
		// Any failure during setup is printed and swallowed, and whatever rootView holds at that
		// point is still returned.
		try{
		rootView = inflater.inflate(R.layout.converter_main4,
				container, false);
		final EditText amountInput = rootView.findViewById(R.id.amount);
		// Starts the amount at 1 with the cursor at the end, so the first conversion shows the
		// rate for one unit.
		amountInput.setText("1");
		amountInput.setSelection(amountInput.getText().length());
		
		// Signed and decimal: the field accepts digits, a minus sign and a decimal point, so text
		// such as "-" or "." can still reach the parsers below.
		amountInput.setKeyListener(DigitsKeyListener.getInstance(true, true));
		Spinner fromUnitSpinner = rootView.findViewById(R.id.msPrimarySpinner);
		
		// The first entry is the spinner's initial selection, so the source unit starts as km/hr.
		List<String> msUnitlist = new ArrayList<String>();
		msUnitlist.add("km/hr");
		msUnitlist.add("m/s");
		msUnitlist.add("ft/s");
		msUnitlist.add("mph");
		msUnitlist.add("knot");

		ArrayAdapter<String> msUnitsAdapter = new ArrayAdapter<String>(
			requireActivity(), R.layout.preference_spinner_style, msUnitlist);

		msUnitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fromUnitSpinner.setAdapter(msUnitsAdapter);
		toUnitSpinner = rootView.findViewById(R.id.msSecondarySpinner);
		
		// Same five unit names in a different order, so the target starts as mph; the initial pair
		// is km/hr to mph, e.g. 1 gives 1 x 0.621371 = 0.621371 via SpeedConverter.
		List<String> toMsUnitlist = new ArrayList<String>();
		toMsUnitlist.add("mph");
		toMsUnitlist.add("m/s");
		toMsUnitlist.add("ft/s");
		toMsUnitlist.add("km/hr");
		toMsUnitlist.add("knot");

		ArrayAdapter<String> toMsUnitsAdapter = new ArrayAdapter<String>(
			requireActivity(), R.layout.preference_spinner_style, toMsUnitlist);

		toMsUnitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		toUnitSpinner.setAdapter(toMsUnitsAdapter);
		
		speedConverter = new SpeedConverter();
		formatter = new NumberFormatter();
		resultView = rootView.findViewById(R.id.resultView);
		ftsResultView = rootView.findViewById(R.id.ftsResultView);
		kmhResultView = rootView.findViewById(R.id.kmhResultView);
		mphResultView = rootView.findViewById(R.id.mphResultView);
		knotResultView = rootView.findViewById(R.id.knotResultView);
		msCaptionView = rootView.findViewById(R.id.msCaption);
		ftsCaptionView = rootView.findViewById(R.id.ftsCaption);
		kmhCaptionView = rootView.findViewById(R.id.kmhCaption);
		mphCaptionView = rootView.findViewById(R.id.mphCaption);
		
		msUnit = "m/s";
		msLabel = new SpannableString(msUnit);
		// Span ends equal the text length ("m/s" is 3 chars); changing a unit string without
		// changing these ends makes setSpan throw, which lands in the setup catch.
		msLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
		msLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
					0, 3, 0);
		
		ftsUnit = "ft/s";
		ftsLabel = new SpannableString(ftsUnit);
		ftsLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
		ftsLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
					0, 4, 0);
		
		kmhUnit = "km/hr";
		kmhLabel = new SpannableString(kmhUnit);
		kmhLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, 0);
		kmhLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
					0, 5, 0);
		
		mphUnit = "mph";
		mphLabel = new SpannableString(mphUnit);
		mphLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
		mphLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
					0, 3, 0);
		
		knotUnit = "knot";
		knotLabel = new SpannableString(knotUnit);
		knotLabel.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
		knotLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),
					0, 4, 0);
		
		// Captions passed to showCaptions when the matching source unit is selected.
		msCaption = "1 m/s";
		ftsCaption = "1 ft/s";
		kmhCaption = "1 km/hr";
		mphCaption = "1 mph";
		knotCaption = "1 knot";
		fromUnitSpinner.setOnItemSelectedListener(new UnitSelectionListener(this,amountInput));
		
		// Reconverts whenever the target unit changes, reusing the current field text as the
		// amount.
		toUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override 
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) 
			{
                try
                {
					// Hides the soft keyboard first so the result is not covered; getView() must
					// be non-null here.
					InputMethodManager inputManager = (InputMethodManager) requireActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getView().getWindowToken(),
														 0);
					// Stored for the text watcher, which converts to this field rather than
					// reading the spinner.
					toUnit = parent.getItemAtPosition(position).toString();
					amountText = amountInput.getText().toString();
					// Empty text, a lone point or a double point all count as 0 so the conversion
					// still runs.
					if (amountText.equals(""))
					{
						setAmount(ConverterFragment4.this, 0.0);
					}
					else if (amountText.equals("."))
					{
						setAmount(ConverterFragment4.this, 0.0);
					}
					else if (amountText.contains(".."))
					{
						setAmount(ConverterFragment4.this, 0.0);
					}
					else
					{
						// Text that Double rejects, such as "-", throws here; the outer catch
						// prints it and the previous result stays on screen.
						setAmount(ConverterFragment4.this, new Double(amountText));
					}
					Double result = speedConverter.convert(getAmount(ConverterFragment4.this),
																	fromUnit, toUnit);
					
					resultView.setText(formatter.formatNumber(result));    
				}
				catch (Exception e) {e.printStackTrace();}  
				
			}

			@Override public void onNothingSelected(AdapterView<?> parent) {}
			});
		}
		catch (Exception e) {e.printStackTrace();}
					
			return(rootView);
	}
	
	/**
	 * Sets the same caption on the four caption views that exist; there is no knot caption view.
	 */
	public void showCaptions(String caption)
	{
		try
		{
			msCaptionView.setText(caption);
			ftsCaptionView.setText(caption);
			kmhCaptionView.setText(caption);
			mphCaptionView.setText(caption);
		}
		catch (Exception e) {e.printStackTrace();} 
	}
	
	/**
	 * Static accessors taking the fragment explicitly, used by both the anonymous and the inner
	 * listener.
	 */
	static Double getAmount(ConverterFragment4 outer) 
	{
		return outer.amount;
	}
	
	static void setAmount(ConverterFragment4 outer, Double amount) 
	{
		outer.amount = amount;
	}

    /**
     * Handles source-unit changes; it holds the field so it can parse the amount and later attach
     * the watcher.
     */
    class UnitSelectionListener implements AdapterView.OnItemSelectedListener 
    {
    	final ConverterFragment4 owner;
    	final EditText amountInput;
    	AmountTextWatcher amountWatcher;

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
    			InputMethodManager inputManager = (InputMethodManager) owner.requireActivity().
    				getSystemService(Context.INPUT_METHOD_SERVICE);
    			inputManager.hideSoftInputFromWindow(owner.getView().getWindowToken(), 0);
    			// The source unit read here is also the one the text watcher converts from.
    			owner.fromUnit = parent.getItemAtPosition(position).toString();
			
    			owner.amountText = amountInput.getText().toString();
    			// Same parsing rules as the right spinner, except that text Double rejects, such as "-",
    			// counts as 0 so the rest of this update, including the equivalents, still runs.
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
    				try
    				{
    					ConverterFragment4.setAmount(owner, new Double(owner.amountText));
    				}
    				catch (NumberFormatException e)
    				{
    					ConverterFragment4.setAmount(owner, 0.0);
    				}
    			}
			
    			// One fixed branch per source unit writes literal per-unit equivalents into the
    			// four result views and sets the "1 unit" captions; an unknown unit leaves them as
    			// they were.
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
			
    			// Read from the target spinner at this moment instead of the toUnit field.
    			owner.selectedToUnit = owner.toUnitSpinner.getSelectedItem().toString();
			
    			Double result = owner.speedConverter.convert(ConverterFragment4.getAmount(owner),
    																owner.fromUnit, owner.selectedToUnit);
			
    			owner.resultView.setText(owner.formatter.formatNumber(result));
			
    			// Attaches, once, a watcher that recomputes the result on each edit of the amount.
    			if (amountWatcher == null)
    			{
    				amountWatcher = new AmountTextWatcher(this);
    				amountInput.addTextChangedListener(amountWatcher);
    			}
    		}
    		catch (Exception e) {e.printStackTrace();} 
    	}
	
    	@Override 
    	public void onNothingSelected(AdapterView<?> parent) {}
    }

    /**
     * Normalises the field as the user types and recomputes resultView from the shared fromUnit
     * and toUnit.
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
    		// Mirrors the text into the shared field before any branch, so an emptied field leaves
    		// amountText as "".
    		listener.owner.amountText = listener.amountInput.getText().toString();
    		// Appending "0" fires this watcher again; that nested call converts 0, and this outer
    		// call then skips its own conversion.
    		if (listener.amountInput.length() == 0) {listener.amountInput.append("0");}
    		else
    		{
    			listener.owner.amountText = listener.amountInput.getText().toString();
    			// Strips one leading zero unless a point follows: "07" becomes "7", while "0.5" is
    			// kept.
    			if((String.valueOf(listener.owner.amountText.charAt(0))).
    			   equalsIgnoreCase("0"))
    			{
    				if (listener.amountInput.length() > 1)
    				{
    					if (!(String.valueOf(listener.owner.amountText.charAt(1))).
    					    equalsIgnoreCase("."))
    					{
    						StringBuffer buffer = new StringBuffer(listener.owner.amountText);
    						listener.owner.amountText = String.valueOf(buffer.deleteCharAt(0));
    						// setText re-enters this watcher with "7"; after it returns, this call
    						// goes on with the already-updated amountText, so the same value is
    						// converted twice.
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
    			// Uses toUnit, which is set only by the target spinner's handler, not
    			// selectedToUnit.
    			Double result = listener.owner.speedConverter.convert(doubleAmount,listener.owner.fromUnit,listener.owner.toUnit);
    			listener.owner.resultView.setText(listener.owner.formatter.formatNumber(result));
    		}
    	}
    }
}
