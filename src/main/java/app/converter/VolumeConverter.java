/*
 * Converts a volume between eight units named by fixed label strings, using one direct factor for
 * each ordered pair instead of passing through a common base unit. The outer switch picks the
 * source unit and each nested switch picks the target, so a new unit needs a new outer block and a
 * new inner case in every existing block. Nothing is stored between calls; the result is plain
 * double arithmetic with no rounding or range checks.
 */
package app.converter;

class VolumeConverter {
    /**
     * Returns amount scaled by the factor for the (from, to) pair, so negative input gives a
     * negative result and NaN stays NaN; same-unit pairs return amount unchanged.
     */
    double convert(double amount, String from, String to) {
        // Unknown units leave the result at 0
        double result = 0d;
        // String switches compare with equals, so labels must match exactly, including case and
        // the spaces inside the parentheses, and a null from or to throws NullPointerException
        // here.
        switch(from) {
            case "Litre (L)":
                // A matched source with an unmatched target also falls out of this inner switch
                // with result still 0.
                switch (to) {
                    case "Litre (L)":
                        result = amount;
                        break;
                    case "gallon (US)":
                        // Example: 2 litres to US gallons gives 0.264172 * 2 = 0.528344.
                        result = 0.264172 * amount;
                        break;
                    case "gallon (UK)":
                        result = 0.219969 * amount;
                        break;
                    case "Cubic meter ( m3 )":
                        result = amount / 1000;
                        break;
                    case "Cubic inch ( in3 )":
                        result = 61.0237 * amount;
                        break;
                    case "Cubic yard ( yd3 )":
                        result = amount / 764.555;
                        break;
                    case "Cubic foot ( ft3 )":
                        result = amount / 28.317;
                        break;
                    case "ml (cc)":
                        // The last case of each inner block has no break because nothing follows
                        // it; a case added after it needs one.
                        result = 1000 * amount;
                }
                // Without this break the next outer case would also run, and its inner switch
                // would overwrite result using millilitre factors.
                break;
            case "ml (cc)":
                switch (to) {
                    case "Litre (L)":
                        result = amount / 1000;
                        break;
                    case "gallon (US)":
                        result = amount / 3785.412;
                        break;
                    case "gallon (UK)":
                        result = amount / 4546.09;
                        break;
                    case "Cubic meter ( m3 )":
                        // Example: 5000 ml gives 5000 / 1000000 = 0.005 cubic metres.
                        result = amount / 1000000;
                        break;
                    case "Cubic inch ( in3 )":
                        result = amount / 16.387;
                        break;
                    case "Cubic yard ( yd3 )":
                        result = amount / 764554.858;
                        break;
                    case "Cubic foot ( ft3 )":
                        result = amount / 28316.847;
                        break;
                    case "ml (cc)":
                        result = amount;
                }
                break;
            case "Cubic foot ( ft3 )":
                switch (to) {
                    case "Litre (L)":
                        // Each factor is rounded to a few digits, and a pair and its reverse use
                        // separate constants, such as 28.3168 here and 28.317 for litres to cubic
                        // feet, so converting there and back may not return exactly the input.
                        result = 28.3168 * amount;
                        break;
                    case "gallon (US)":
                        result = 7.48052 * amount;
                        break;
                    case "gallon (UK)":
                        result = 6.22884 * amount;
                        break;
                    case "Cubic meter ( m3 )":
                        result = amount / 35.315;
                        break;
                    case "Cubic inch ( in3 )":
                        // Exact factor, 12 cubed: 2 cubic feet gives 2 * 1728 = 3456 cubic inches.
                        result = amount * 1728;
                        break;
                    case "Cubic yard ( yd3 )":
                        // Exact factor, 3 cubed: 54 cubic feet gives 2 cubic yards.
                        result = amount / 27;
                        break;
                    case "Cubic foot ( ft3 )":
                        result = amount;
                        break;
                    case "ml (cc)":
                        result = amount * 28316.847;
                }
                break;
            case "Cubic meter ( m3 )":
                switch (to) {
                    case "Litre (L)":
                        // Integer literals such as 1000 are widened to double before the multiply,
                        // so no integer overflow can occur.
                        result = 1000 * amount;
                        break;
                    case "gallon (US)":
                        result = 264.172 * amount;
                        break;
                    case "gallon (UK)":
                        result = 219.969 * amount;
                        break;
                    case "Cubic meter ( m3 )":
                        result = amount;
                        break;
                    case "Cubic inch ( in3 )":
                        result = 61023.7 * amount;
                        break;
                    case "Cubic yard ( yd3 )":
                        result = 1.30795 * amount;
                        break;
                    case "Cubic foot ( ft3 )":
                        result = 35.3147 * amount;
                        break;
                    case "ml (cc)":
                        result = 1000000 * amount;
                }
                break;
            case "Cubic inch ( in3 )":
                switch (to) {
                case "Litre (L)":
                    // Divides by 61.024, while the reverse direction multiplies by 61.0237, so the
                    // two are not exact inverses.
                    result = amount / 61.024;
                    break;
                case "gallon (US)":
                    // Example: 462 cubic inches gives 462 / 231 = 2 US gallons.
                    result = amount / 231;
                    break;
                case "gallon (UK)":
                    result = amount / 277.419;
                    break;
                case "Cubic meter ( m3 )":
                    result = amount / 61023.744;
                    break;
                case "Cubic inch ( in3 )":
                    result = amount;
                    break;
                case "Cubic yard ( yd3 )":
                    // 46656 is 1728 * 27, the cubic inches in one cubic yard, so 93312 cubic
                    // inches gives 2.
                    result = amount / 46656;
                    break;
                case "Cubic foot ( ft3 )":
                    result = amount / 1728;
                    break;
                case "ml (cc)":
                    result = amount * 16.3871;
                }
                break;
            case "Cubic yard ( yd3 )":
                switch (to) {
                    case "Litre (L)":
                        result = 764.555 * amount;
                        break;
                    case "gallon (US)":
                        result = 201.974 * amount;
                        break;
                    case "gallon (UK)":
                        result = 168.179 * amount;
                        break;
                    case "Cubic meter ( m3 )":
                        result = 0.764555 * amount;
                        break;
                    case "Cubic inch ( in3 )":
                        // Multiplies by the same 46656 the reverse direction divides by, so this
                        // pair round-trips without factor error.
                        result = amount * 46656;
                        break;
                    case "Cubic yard ( yd3 )":
                        result = amount;
                        break;
                    case "Cubic foot ( ft3 )":
                        result = amount * 27;
                        break;
                    case "ml (cc)":
                        result = 764555 * amount;
                }
                break;
            case "gallon (US)":
                switch (to) {
                case "Litre (L)":
                    result = 3.78541 * amount;
                    break;
                case "gallon (US)":
                    result = amount;
                    break;
                case "gallon (UK)":
                    result = 0.832674 * amount;
                    break;
                case "Cubic meter ( m3 )":
                    result = amount / 264.172;
                    break;
                case "Cubic inch ( in3 )":
                    // Example: 10 US gallons gives 10 * 231 = 2310 cubic inches.
                    result = amount * 231;
                    break;
                case "Cubic yard ( yd3 )":
                    result = amount / 201.974;
                    break;
                case "Cubic foot ( ft3 )":
                    result = amount * 0.133681;
                    break;
                case "ml (cc)":
                    result = amount * 3785.412;
                }
                break;
            case "gallon (UK)":
                switch (to) {
                    case "Litre (L)":
                        // Example: 2 UK gallons gives 4.54609 * 2 = 9.09218 litres.
                        result = 4.54609 * amount;
                        break;
                    case "gallon (US)":
                        result = 1.20095 * amount;
                        break;
                    case "gallon (UK)":
                        result = amount;
                        break;
                    case "Cubic meter ( m3 )":
                        result = amount / 219.969;
                        break;
                    case "Cubic inch ( in3 )":
                        result = amount * 277.419;
                        break;
                    case "Cubic yard ( yd3 )":
                        result = amount / 168.179;
                        break;
                    case "Cubic foot ( ft3 )":
                        // Cubic feet are reached by multiplying by 0.160544 here, while the cubic
                        // foot block multiplies by 6.22884 for the reverse, again two separately
                        // rounded values.
                        result = amount * 0.160544;
                        break;
                    case "ml (cc)":
                        result = amount * 4546.09;
                }
                break;
        }
        // Reached for every input that does not throw, including unmatched labels, which return
        // the initial 0.
        return result;
    }
}
