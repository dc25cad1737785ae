/*
 * Serializable value holder for one day's English and Tamil names, festival, tithi, nakshatra and
 * yoga text, plus a festival flag and a holiday flag, all accessed through plain getters and
 * setters.
 */
package com.dranevia.tamilcalendar;

import java.io.Serializable;

public class DayDetails implements Serializable {
    /**
     * Text fields start as empty strings and the flags as false, so the getters return "" or false
     * until a setter stores another value.
     */
    private  String englishName = "";
    private  String tamilName = "";
    private  String festival = "";
    private  String tithi = "";
    private  String nakshatra = "";
    private  String yoga = "";
    /**
     * This flag is stored apart from the festival text; setFestival does not change it, so callers
     * set the two separately.
     */
    private  boolean hasFestival = false;
    private  boolean holiday = false;

    public boolean getHasFestival() {
        return hasFestival;
    }

    public String getFestival() {
        return festival;
    }

    public boolean getHoliday() {
        return holiday;
    }

    public String getTithi() {
        return tithi;
    }

    public String getNakshatra() {
        return nakshatra;
    }

    public String getTamilName() {
        return tamilName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getYoga() {
        return yoga;
    }

    public void setHasFestival(boolean hasFestival) {
        this.hasFestival = hasFestival;
    }

    public void setFestival(String festival) {
        this.festival = festival;
    }

    public void setHoliday(boolean holiday) {
        this.holiday = holiday;
    }

    public void setTithi(String tithi) {
        this.tithi = tithi;
    }

    public void setNakshatra(String nakshatra) {
        this.nakshatra = nakshatra;
    }

    public void setTamilName(String tamilName) {
        this.tamilName = tamilName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setYoga(String yoga) {
        this.yoga = yoga;
    }
}
