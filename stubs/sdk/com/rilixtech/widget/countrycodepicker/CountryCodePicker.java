// Stand-in for CountryCodePicker's com.rilixtech.widget.countrycodepicker.CountryCodePicker (no registry serves the library here): shows the selected code; India (91) is the default.
package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountryCodePicker extends TextView {
    private static final String DEFAULT_CODE = "91";
    private final Country selected = new Country(DEFAULT_CODE);
    private OnCountryChangeListener listener;

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+" + DEFAULT_CODE);
    }

    public String getDefaultCountryCode() {
        return DEFAULT_CODE;
    }

    public String getSelectedCountryCode() {
        return selected.getPhoneCode();
    }

    /**
     * Stored but never called here; with no country list to pick from, the code stays 91.
     */
    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }
}
