// Stand-in for CountryCodePicker's com.rilixtech.widget.countrycodepicker.Country (no registry serves the library here).
package com.rilixtech.widget.countrycodepicker;

public class Country {
    private final String phoneCode;

    public Country(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
