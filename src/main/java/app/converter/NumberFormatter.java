/*
 * Turns a conversion result into display text by choosing a DecimalFormat pattern from the value's
 * size. Zero prints as "0". Positive values below 1e-6, and any value above 1e9, use scientific
 * notation with two decimals. Values from 1e-6 up to 1 keep up to six decimals, and all remaining
 * values keep up to two. The decimal separator follows the default locale.
 */
package app.converter;

import java.text.DecimalFormat;

public class NumberFormatter {
    private Double minThreshold =  1.0E-6;

    private Double maxThreshold = 1.0E9;

    public String formatNumber(Double numberValue){
        // A null argument throws NullPointerException here, because the Double is unboxed for the
        // comparison.
        if (numberValue == 0){
            DecimalFormat zeroFormat = new DecimalFormat("0");
            return zeroFormat.format(numberValue);
        }
        else if (numberValue < minThreshold && numberValue > 0){
            // For example, 5.0E-7 prints as "5.00E-7", and 2.5E9 in the branch further down prints
            // as "2.50E9".
            DecimalFormat scientificNotationFormat = new DecimalFormat("0.00E0");
            scientificNotationFormat.setMaximumFractionDigits(2);
            return scientificNotationFormat.format(numberValue);
        }
        else if (numberValue >= minThreshold && numberValue < 1){
            // For example, 0.1234567 prints as "0.123457" and 0.25 as "0.25", since the # digits
            // drop trailing zeros.
            DecimalFormat scientificNotationFormat = new DecimalFormat("0.######");
            scientificNotationFormat.setMaximumFractionDigits(6);
            return scientificNotationFormat.format(numberValue);
        }
        else if (numberValue > maxThreshold){
            DecimalFormat scientificNotationFormat = new DecimalFormat("0.00E0");
            scientificNotationFormat.setMaximumFractionDigits(2);
            return scientificNotationFormat.format(numberValue);
        }
        else{
            // Negative values of any size reach this branch, including those below -1e9, and
            // always show two decimals: -3 prints as "-3.00". Positive values from 1 to 1e9 go to
            // the next branch, where 1234.567 prints as "1234.57".
            if (numberValue < 0){
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                decimalFormat.setMaximumFractionDigits(2);
                return decimalFormat.format(numberValue);
            }
            else{
                DecimalFormat decimalFormat = new DecimalFormat("0.##");
                decimalFormat.setMaximumFractionDigits(2);
                return decimalFormat.format(numberValue);
            }

        }
    }
}
