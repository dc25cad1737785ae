/*
 * Runs the pressure tab: one number entered in a field is converted from the unit picked in one
 * spinner to the unit picked in another. Both spinners list the same five unit strings, and their
 * plain text is exactly the set of labels PressureConverter switches on. The input spinner's
 * UnitSelectedListener records fromUnit, fills the reference labels and installs an
 * InputTextWatcher that reconverts on every edit. The result spinner's anonymous listener records
 * toUnit and reconverts the current text. All three objects share state through this fragment's
 * package-visible fields and inputValue, which both listeners fill before calling the converter.
 */
package app.converter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;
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
import com.dranevia.tools.unitconverter.R;

public class ConverterFragment3 extends Fragment {
     String TAG = "MainActivity";
     String fromUnit;
     String torrName, torrUnit, pascalAbbrev, pascalUnit, atmAbbrev, atmosphereUnit, barAbbrev, barUnit, psiUnit, psiAbbrev;
     String targetUnit,toUnit,inputText,previousText;
     /**
      * Holds the parsed input that the latest conversion used; UnitSelectedListener reads and
      * writes it through the static accessors below.
      */
     private Double inputValue;
     private TextWatcher resultWatcher;
     View rootView;
     TextView resultView,equivalentAtm,equivalentBar,equivalentPascal,equivalentPsi,textAtm,textPascal,textTorr,textPsi;
     SpannableString atmSpan,barSpan,pascalSpan,psiSpan,torrSpan;
     String oneAtm,oneBar,onePascal,onePsi,oneTorr;
     SpannableString atmosphereItem,barItem,pascalItem,psiItem,torrItem;

    /**
     * Static helpers that take the instance explicitly, letting UnitSelectedListener and the
     * anonymous listener read the private inputValue.
     */
    static Double getValue(ConverterFragment3 instance) {

        return instance.inputValue;
    }

    static void setValue(ConverterFragment3 instance, Double value) {
        instance.inputValue = value;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        rootView = inflater.inflate(R.layout.tab_pressure, container, false);

        final EditText inputField = rootView.findViewById(R.id.input_field_pressure);
        // Starts the field at "1" with the cursor at the end, so the first conversion shows the
        // value of one unit.
        inputField.setText("1");
        inputField.setSelection(inputField.getText().length());
        // getInstance(true, true) allows a leading minus sign and a decimal point along with
        // digits.
        inputField.setKeyListener(DigitsKeyListener.getInstance(true, true));//decimal and the minus sign

        //defining units for spinner
        atmosphereUnit ="atmosphere (atm)";
        barUnit="bar";
        pascalUnit="Pascal (Pa)";
        psiUnit = "psi ( lbf/in2 )";
        torrUnit="Torr ( mmHg )";

//creating spannable string to change relative size of text
        atmosphereItem = new SpannableString(atmosphereUnit);
        barItem = new SpannableString(barUnit);
        pascalItem = new SpannableString(pascalUnit);
        psiItem = new SpannableString(psiUnit);
        // In "psi ( lbf/in2 )" index 12 is the "2", so this span range raises and shrinks only
        // that character to 65 percent, giving in².
        psiItem.setSpan(new SuperscriptSpan(),12,13,0);
        psiItem.setSpan(new RelativeSizeSpan(0.65f),12,13,0);

        torrItem= new SpannableString(torrUnit);


        /*defining units for initial spinner to show*/
        final Spinner targetSpinner = rootView.findViewById(R.id.spinner_target_pressure);
        // Both lists hold the same SpannableString objects in the same order, so a position means
        // the same unit in either spinner.
        List<SpannableString> fromPressureUnits = new ArrayList<SpannableString>();
        fromPressureUnits.add(atmosphereItem);
        fromPressureUnits.add(barItem);
        fromPressureUnits.add(pascalItem);
        fromPressureUnits.add(psiItem);
        fromPressureUnits.add(torrItem);

        ArrayAdapter<SpannableString> spinnerArrayAdapter = new ArrayAdapter<SpannableString>(requireActivity(), R.layout.spinner_item_pressure, fromPressureUnits);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(spinnerArrayAdapter);
        final Spinner unitSpinner = rootView.findViewById(R.id.unit_spinner_pressure);
        List<SpannableString> toPressureUnits = new ArrayList<SpannableString>();
        toPressureUnits.add(atmosphereItem);
        toPressureUnits.add(barItem);
        toPressureUnits.add(pascalItem);
        toPressureUnits.add(psiItem);
        toPressureUnits.add(torrItem);

        ArrayAdapter<SpannableString> toPressureAdapter = new ArrayAdapter<SpannableString>(requireActivity(), R.layout.spinner_item_pressure, toPressureUnits);
        toPressureAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(toPressureAdapter);
        // One converter and one formatter are shared by both spinner listeners and by the
        // InputTextWatcher that UnitSelectedListener installs.
        final PressureConverter pressureConverter = new PressureConverter();
        final NumberFormatter formatter = new NumberFormatter();
        resultView = rootView.findViewById(R.id.result_pressure);
        textAtm = rootView.findViewById(R.id.text_atm);
        textPascal = rootView.findViewById(R.id.text_pascal);
        textPsi = rootView.findViewById(R.id.text_psi);
        textTorr = rootView.findViewById(R.id.text_torr);
        equivalentAtm = rootView.findViewById(R.id.result_atm);
        equivalentBar = rootView.findViewById(R.id.result_bar);
        equivalentPascal = rootView.findViewById(R.id.result_pascal);
        equivalentPsi = rootView.findViewById(R.id.result_psi);

        //*creating spannable strings to change the style of text for every view
        //atm
        atmAbbrev="atm";
        atmSpan = new SpannableString(atmAbbrev);
        // Each span's end index equals its word's length, for example 6 for "pascal" and 4 for
        // "torr", so the bold orange style covers the whole word.
        atmSpan.setSpan(new StyleSpan(Typeface.BOLD),0,3,0);
        atmSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_text)),0,3,0);
        //bar
        barAbbrev="bar";
        barSpan = new SpannableString(barAbbrev);
        barSpan.setSpan(new StyleSpan(Typeface.BOLD),0,3,0);
        barSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_text)),0,3,0);
        //pascal
        pascalAbbrev="pascal";
        pascalSpan = new SpannableString(pascalAbbrev);
        pascalSpan.setSpan(new StyleSpan(Typeface.BOLD),0,6,0);
        pascalSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_text)),0,6,0);
        //psi
        psiAbbrev="psi";
        psiSpan = new SpannableString(psiAbbrev);
        psiSpan.setSpan(new StyleSpan(Typeface.BOLD),0,3,0);
        psiSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_text)),0,3,0);
        //Torr
        torrName="torr";
        torrSpan = new SpannableString(torrName);
        torrSpan.setSpan(new StyleSpan(Typeface.BOLD),0,4,0);
        torrSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_text)),0,4,0);

        //one value strings
        oneAtm = "1 atm";
        oneBar = "1 bar";
        onePascal = "1 pascal";
        onePsi = "1 psi";
        oneTorr = "1 Torr";

        //spinner for the unit of the input value
        targetSpinner.setOnItemSelectedListener(new UnitSelectedListener(this,inputField,unitSpinner,pressureConverter,formatter));

        //another spinner for the target unit of the result below
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getView() is the view returned by onCreateView, and its window token is what the
                // keyboard is hidden from.
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);//hide the keyboard

                // toString drops the spans, so the plain unit text matches the case labels in
                // PressureConverter.convert.
                String item = parent.getItemAtPosition(position).toString();
                //detect the final choosen unit
                toUnit = item;
                inputText  = inputField.getText().toString();


                // An empty field, a lone "." or anything containing ".." becomes 0.0 instead of
                // being parsed. Any other text the Double constructor rejects, such as "-", also
                // becomes 0.0.
                if(inputText.equals(""))
                {setValue(ConverterFragment3.this,0.0);}
                else if (inputText.equals("."))
                {setValue(ConverterFragment3.this,0.0);}
                else if (inputText.contains("..")) {
                    setValue(ConverterFragment3.this,0.0);}
                else{
                    // Writes the field directly, which has the same effect as setValue.
                    try { inputValue=new Double(inputText); }
                    catch (NumberFormatException e) { setValue(ConverterFragment3.this,0.0); }
                }
                // Showing the converted value in result_pressure textView
                Double result = pressureConverter.convert(getValue(ConverterFragment3.this), fromUnit, toUnit);
                resultView.setText(formatter.formatNumber(result));

                // The watcher from the previous selection is removed before a new one is added.
                // It only copies the current result text into previousText before a change.
                if (resultWatcher != null) resultView.removeTextChangedListener(resultWatcher);
                resultWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // previousText receives the result text as it was just before each change
                        // to resultView.
                        previousText = resultView.getText().toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {


                    }
                };
                resultView.addTextChangedListener(resultWatcher);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
          });
        return rootView;
    }

    /**
     * The same string goes into all four result views, for example "1 atm" when the input unit is
     * atmosphere.
     */
    public void showEquivalents(String onePascal) {
        equivalentAtm.setText(onePascal);
        equivalentBar.setText(onePascal);
        equivalentPascal.setText(onePascal);
        equivalentPsi.setText(onePascal);
    }
}
