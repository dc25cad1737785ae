/*
 * Plain holder for an order's contact and address details: title, address, city, state, pin code,
 * country, phone, email and GST number, each read and written through its own getter and setter
 * with no checks or conversion.
 */
package app.astro;

public class OrderAddress {

    /**
     * Every field starts as an empty string, so a new instance returns "" rather than null from
     * each getter until a setter stores another value.
     */
    private String title = "", address = "", gstNumber = "", email = "", state = "", pinCode = "",
            phone = "", city = "", country = "";

    public OrderAddress() {

    }

    public String getGstNumber() {
        return gstNumber;
    }

    public String getCity() {
        return city;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCountry() {
        return country;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    public String getState() {
        return state;
    }


    public void setGstNumber(String gstNumber) {
        this.gstNumber = gstNumber;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setState(String state) {
        this.state = state;
    }
}
