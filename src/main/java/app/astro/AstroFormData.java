/*
 * Holds the text of one astrology request form in string fields that start empty, with plain
 * getters and setters and no validation.
 */
package app.astro;

public class AstroFormData {

    /**
     * Read and written by getAddressLine and setAddressLine, not by the city-name accessors.
     */
    private String cityName = "";
    private String birthDate = "";
    private String birthTime = "";
    private String gender = "";
    private String emailAddress = "";
    private String fullName = "";
    /**
     * Read and written by getCityName and setCityName. Each getter and setter pair shares one
     * field, so a value set through either pair comes back through that same pair.
     */
    private String addressLine = "";
    private String phoneNumber = "";
    private String birthPlace = "";
    private String questionText = "";

    /**
     * Every field starts as an empty string, so a getter returns null only after its setter was
     * given null.
     */
    public AstroFormData() {}

    public String getCityName() {
        return addressLine;
    }

    public String getBirthTime() {
        return birthTime;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public String getGender() {
        return gender;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAddressLine() {
        return cityName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setCityName(String string) {
        addressLine = string;
    }

    public void setBirthTime(String birthTime) {
        this.birthTime = birthTime;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setAddressLine(String cityName) {
        this.cityName = cityName;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
