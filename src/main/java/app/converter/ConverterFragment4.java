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

/**
 * Speed tab: converts the typed amount from the left spinner's unit to the right spinner's unit,
 * and lists fixed equivalents of one left unit.
 */
public class ConverterFragment4 extends Fragment 
{
	View rootView;

	String amountText;
	/**
	 * Read and written through getAmount and setAmount, so the anonymous listener and the listener
	 * classes share one value.
	 */
	private Double amount;
	Spinner toUnitSpinner;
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
		
		// Any exception while building the view is printed and swallowed, and rootView is returned
		// anyway.
		try{
		rootView = inflater.inflate(R.layout.converter_main4,
				container, false);
		final EditText amountInput = rootView.findViewById(R.id.amount);
		// The amount starts at 1, and the cursor moves to the end so typing appends.
		amountInput.setText("1");
		amountInput.setSelection(amountInput.getText().length());
		
		// Signed and decimal: accepts digits, a minus sign and a decimal point, so negative speeds
		// and text such as "-" can reach the parsing below.
		amountInput.setKeyListener(DigitsKeyListener.getInstance(true, true));
		Spinner fromUnitSpinner = rootView.findViewById(R.id.msPrimarySpinner);
		
		// Position 0 is the initial selection, so the left spinner starts on km/hr.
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
		
		// This list is ordered differently so the right spinner starts on mph, not on the same
		// unit as the left one.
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
		// Span ends must equal the label length (3 for "m/s"); if a unit string changes without
		// its end index, setSpan throws or styles only part of it.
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
		
		// Headings for the equivalents list; each must name the same unit as the listener branch
		// that shows it.
		msCaption = "1 m/s";
		ftsCaption = "1 ft/s";
		kmhCaption = "1 km/hr";
		mphCaption = "1 mph";
		knotCaption = "1 knot";
		// Set after the labels and captions exist, because this listener reads them when it fires.
		fromUnitSpinner.setOnItemSelectedListener(new UnitSelectionListener(this,amountInput));
		
		toUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override 
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) 
			{
                try
                {
					// Hides the keyboard so the result is visible after a unit is picked.
					InputMethodManager inputManager = (InputMethodManager) requireActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(getView().getWindowToken(),
														 0);
					toUnit = parent.getItemAtPosition(position).toString();
					amountText = amountInput.getText().toString();
					// Empty text, a lone "." or text containing ".." counts as 0. Other text goes
					// to Double; "-" throws there, and the catch leaves the previous result
					// showing.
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
						setAmount(ConverterFragment4.this, new Double(amountText));
					}
					// fromUnit is whatever the left spinner's listener last stored.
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
	 * Puts the same one-unit heading on all four caption views.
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
	 * Static accessors that take the fragment explicitly. The listener classes in this package use
	 * them.
	 */
	static Double getAmount(ConverterFragment4 outer) 
	{
		return outer.amount;
	}
	
	static void setAmount(ConverterFragment4 outer, Double amount) 
	{
		outer.amount = amount;
	}
}
