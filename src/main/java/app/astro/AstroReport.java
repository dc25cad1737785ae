/*
 * Carries one astrology report as plain string fields. Each field has a getter and setter that
 * store and return the value unchanged. Fields start empty, and callers may fill them in any order
 * after construction.
 */
package app.astro;

public class AstroReport {

    /**
     * Chart positions; like every other field here, they default to an empty string rather than
     * null.
     */
    private String ascendant = "";
    private String moonSign = "";
    private String sunSign = "";
    private String nakshatra = "";
    private String tithi = "";
    private String yoga = "";
    private String karana = "";
    private String rashi = "";
    private String lagna = "";
    /**
     * Stored as one string, so any list of planets must be encoded by the caller; nothing here
     * splits it.
     */
    private String planetPosition = "";

    /**
     * Kept as text; nothing in this class parses or checks their format.
     */
    private String dashaLord = "";
    private String dashaStart = "";
    private String dashaEnd = "";
    private String birthWeekday = "";
    private String panchangam = "";

    /**
     * Free-text reading and lucky values. luckyNumber is held as a String, so no numeric range is
     * enforced.
     */
    private String horoscopeSummary = "";
    private String prediction = "";
    private String remedies = "";
    private String luckyNumber = "";
    private String luckyColor = "";

    /**
     * Creates an all-empty report. No setter depends on another, so setters may be called in any
     * order.
     */
    public AstroReport() {
    }

    /**
     * Each setter stores the argument as given, null or a repeated value included, and overwrites
     * any earlier value.
     */
    public void setYoga(String yoga) {
        this.yoga = yoga;
    }

    public void setLuckyNumber(String luckyNumber) {
        this.luckyNumber = luckyNumber;
    }

    public void setDashaEnd(String dashaEnd) {
        this.dashaEnd = dashaEnd;
    }

    public void setLuckyColor(String luckyColor) {
        this.luckyColor = luckyColor;
    }

    public void setSunSign(String sunSign) {
        this.sunSign = sunSign;
    }

    public void setPanchangam(String panchangam) {
        this.panchangam = panchangam;
    }

    public void setRashi(String rashi) {
        this.rashi = rashi;
    }

    public void setPlanetPosition(String planetPosition) {
        this.planetPosition = planetPosition;
    }

    public void setKarana(String karana) {
        this.karana = karana;
    }

    public void setMoonSign(String moonSign) {
        this.moonSign = moonSign;
    }

    public void setNakshatra(String nakshatra) {
        this.nakshatra = nakshatra;
    }

    public void setLagna(String lagna) {
        this.lagna = lagna;
    }

    public void setAscendant(String ascendant) {
        this.ascendant = ascendant;
    }

    public void setRemedies(String remedies) {
        this.remedies = remedies;
    }

    /**
     * Getters return the stored value directly; an unset field yields the empty string from its
     * declaration.
     */
    public String getPrediction() {
        return prediction;
    }

    public String getHoroscopeSummary() {
        return horoscopeSummary;
    }

    public String getTithi() {
        return tithi;
    }

    public String getBirthWeekday() {
        return birthWeekday;
    }

    public String getDashaLord() {
        return dashaLord;
    }

    public String getDashaStart() {
        return dashaStart;
    }

    public String getYoga() {
        return yoga;
    }

    public String getLuckyNumber() {
        return luckyNumber;
    }

    public String getDashaEnd() {
        return dashaEnd;
    }

    public String getLuckyColor() {
        return luckyColor;
    }

    public String getSunSign() {
        return sunSign;
    }

    public String getPanchangam() {
        return panchangam;
    }

    public String getRashi() {
        return rashi;
    }

    public String getPlanetPosition() {
        return planetPosition;
    }

    public String getKarana() {
        return karana;
    }

    public String getMoonSign() {
        return moonSign;
    }

    public String getNakshatra() {
        return nakshatra;
    }

    public String getLagna() {
        return lagna;
    }

    public String getAscendant() {
        return ascendant;
    }

    public String getRemedies() {
        return remedies;
    }

    /**
     * These setters name their parameter string but work like the others: a direct assignment with
     * no checks.
     */
    public void setPrediction(String string) {
        prediction = string;
    }

    public void setHoroscopeSummary(String string) {
        horoscopeSummary = string;
    }

    public void setTithi(String string) {
        tithi = string;
    }

    public void setBirthWeekday(String string) {
        birthWeekday = string;
    }

    public void setDashaLord(String string) {
        dashaLord = string;
    }

    public void setDashaStart(String string) {
        dashaStart = string;
    }
}
