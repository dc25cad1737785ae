/*
 * Holds four amounts of one schedule row and is serializable, so a list of them can be passed as a
 * fragment argument. Getters round to whole numbers with DecimalFormat("#"). All but getPrincipal
 * then add separators, and getRateChange uses the absolute value.
 */
package interest.ui;

import java.io.Serializable;
import java.text.DecimalFormat;

public class CompoundResult implements Serializable {
    private double principal = 0.00;
    private double total = 0.00;
    private double gain = 0.00;
    private double rateChange = 0.00;

    /**
     * Removes existing commas and keeps the last digit aside. It then walks left, adding a comma
     * after the first two digits and after every two more, but never before the first character.
     * "6619" gives "6,619" and "1234567" gives "12,34,567"; an empty string throws.
     */
    public static String formatWithSeparators(String val) {
        String result = "";
        val = val.replace(",", "");

        char lastDigit = val.charAt(val.length() - 1);
        int counter = 0;
        for (int i = val.length() - 2; i >= 0; i--) {
            result = val.charAt(i) + result;
            counter++;
            if (counter % 2 == 0 && i > 0) {
                result = "," + result;
            }
        }
        return result + lastDigit;
    }

    public String getRateChange() {
        DecimalFormat format = new DecimalFormat("#");

        return (formatWithSeparators(format.format(Math.abs(rateChange))));
    }

    public String getGain() {
        DecimalFormat format = new DecimalFormat("#");
        return (formatWithSeparators(format.format(gain)));
    }

    public String getPrincipal() {

        DecimalFormat format = new DecimalFormat("#");
        return (format.format(principal));
    }

    public String getTotal() {
        DecimalFormat format = new DecimalFormat("#");

        return (formatWithSeparators(format.format(total)));
    }

    public void setRateChange(double rateChange) {
        this.rateChange = rateChange;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
