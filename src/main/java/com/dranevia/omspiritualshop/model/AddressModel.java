/*
 * Holds a delivery address's fields behind getters only. With no setters or constructor here, each
 * field stays null or false unless something outside the class fills it.
 */
package com.dranevia.omspiritualshop.model;

/** A saved delivery address; isSelected marks the one chosen for the order. */
public class AddressModel {
    private String addressId;
    private String name;
    private String email;
    private String mobile;
    private String address1;
    private String address2;
    private String city;
    private String state;
    /**
     * The pincode is kept as a String, so leading zeros and formatting are not lost.
     */
    private String pincode;
    private boolean isSelected;

    public String getAddressId() { return addressId; }
    public String getName() { return name; }
    public String getEmail() { return email; }
    public String getMobile() { return mobile; }
    public String getAddress1() { return address1; }
    public String getAddress2() { return address2; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getPincode() { return pincode; }
    public boolean getIsSelected() { return isSelected; }
}
