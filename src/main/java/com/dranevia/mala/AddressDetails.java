/*
 * Plain mutable holder for one address and its contact details. It has seven string fields, each
 * read and written through its own getter and setter with no checks, so every field stays null
 * until set and accepts null or empty values.
 */
package com.dranevia.mala;

public final class AddressDetails {
    private String addressLine2;
    private String city;
    private String email;
    private String name;
    private String addressLine1;
    private String phone;
    private String pincode;

    /**
     * The no-argument constructor leaves all seven fields null; callers fill them through the
     * setters.
     */
    public AddressDetails() {
    }

    // Getter Methods

    public final String getAddressLine2() {
        return addressLine2;
    }

    public final String getCity() {
        return city;
    }

    public final String getEmail() {
        return email;
    }

    public final String getName() {
        return name;
    }

    public final String getAddressLine1() {
        return addressLine1;
    }

    public final String getPhone() {
        return phone;
    }

    public final String getPincode() {
        return pincode;
    }

    // Setter Methods

    public final void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public final void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

}
