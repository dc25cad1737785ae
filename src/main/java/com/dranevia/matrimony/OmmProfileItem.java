/*
 * Holds one row of a matrimony profile list as plain string fields, each with a getter and a
 * setter. The viewType field decides how the row is read: an "O" row is an order heading that uses
 * orderId and date, and an "L" row is a profile that uses the personal fields. No value is checked
 * or converted, so ages, heights and salaries stay strings, and a field that is never set stays
 * null.
 */
package com.dranevia.matrimony;

/**
 * One row of a matrimony profile list as the omm_getprofileList_* endpoints give it: an order
 * heading (viewType "O": orderId, date) or a profile (viewType "L"). profileType holds the
 * user's relation to the profile (Purchased, Viewed, Shortlisted or empty).
 */
public class OmmProfileItem {

    /**
     * Decides which of the other fields carry meaning: orderId and date for "O", the profile
     * fields for "L".
     */
    private String viewType;
    /**
     * Meaningful only on "O" heading rows; profile rows can leave it null.
     */
    private String orderId;
    /**
     * Kept as a display string, so ordering rows by it would first need it parsed.
     */
    private String date;
    private String name;
    private String registeredPId;
    /**
     * Held as text rather than a boolean, so a reader has to compare it with the server's own
     * marker value.
     */
    private String isMarried;
    /**
     * A string like every numeric field here, so a value such as "28" must be parsed before any
     * comparison.
     */
    private String age;
    private String education;
    private String salary;
    private String company;
    private String religion;
    private String caste;
    private String location;
    private String profession;
    /**
     * Empty, not null, marks a profile with no relation to the user, so readers should test for
     * both.
     */
    private String profileType;
    private String height;
    private String thumbImage;
    /**
     * Stored unparsed beside date, with no conversion between the two.
     */
    private String timeStamp;

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegisteredPId() {
        return registeredPId;
    }

    public void setRegisteredPId(String registeredPId) {
        this.registeredPId = registeredPId;
    }

    public String getIsMarried() {
        return isMarried;
    }

    public void setIsMarried(String isMarried) {
        this.isMarried = isMarried;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getCaste() {
        return caste;
    }

    public void setCaste(String caste) {
        this.caste = caste;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getProfileType() {
        return profileType;
    }

    public void setProfileType(String profileType) {
        this.profileType = profileType;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
