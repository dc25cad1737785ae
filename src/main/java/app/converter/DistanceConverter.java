/*
 * Converts a length between any two of eight units, chosen by their display label strings. An
 * outer switch picks the source label, an inner switch picks the target label, and each pair
 * applies one fixed factor. Labels must match exactly, including case, spacing and the symbol in
 * parentheses. A pair with an unmatched label falls through both switches and leaves the result at
 * 0.0, and a null label makes the string switch throw a NullPointerException. No state is kept, so
 * calls are independent.
 */
package app.converter;

class DistanceConverter {
    /**
     * Each inner case multiplies or divides by a constant. Dividing by a large factor (metres to
     * miles) and multiplying by its small reciprocal (millimetres to miles) do the same job, so
     * either form works when a pair is added.
     */
    double convert(double inputValue, String fromUnit, String toUnit) {
        // This default is returned when either label matches no case, so 0.0 can mean either a
        // zero input or an unknown unit pair.
        double result = 0.0;
        // Every outer case ends in break, so one source's inner switch never runs on into the next
        // source's block.
        switch (fromUnit) {
            // From metres, the metric targets use powers of ten, e.g. 2 m gives 2 * 100 = 200 cm,
            // while the imperial targets use rounded factors.
            case "Meter (m)":
                switch (toUnit) {
                    case "Meter (m)":
                        // A same-unit pair returns the input unchanged, and each of the eight
                        // sources has such an identity case.
                        result = inputValue;
                        break;

                    case "Centimeter (cm)":
                        result = inputValue * 100;
                        break;

                    case "Millimeter (mm)":
                        result = inputValue * 1000;
                        break;

                    case "Miles (mi)":
                        // Divides by the metres per mile, e.g. 3218.688 m / 1609.344 = 2 mi.
                        result = inputValue / 1609.344;
                        break;

                    case "Yards (yd)":
                        result = inputValue * 1.09361;
                        break;

                    case "Feet (ft)":
                        result = inputValue * 3.28084;
                        break;
                    case "Inch (in)":
                        result = inputValue * 39.37;
                        break;
                    case "Kilometer (km)":
                        result = inputValue / 1000;
                        break;
                }
                break;

            // From centimetres, every target is reached by division, e.g. 254 cm / 2.54 = 100 in.
            case "Centimeter (cm)":
                switch (toUnit) {
                    case "Meter (m)":
                        result = inputValue / 100;
                        break;

                    case "Centimeter (cm)":
                        result = inputValue;
                        break;

                    case "Millimeter (mm)":
                        result = inputValue * 10;
                        break;

                    case "Miles (mi)":
                        result = inputValue / 160934.4;
                        break;

                    case "Yards (yd)":
                        result = inputValue / 91.44;
                        break;

                    case "Feet (ft)":
                        result = inputValue / 30.48;
                        break;
                    case "Inch (in)":
                        result = inputValue / 2.54;
                        break;
                    case "Kilometer (km)":
                        result = inputValue / 100000;
                        break;
                }
                break;

            case "Millimeter (mm)":
                switch (toUnit) {
                    case "Meter (m)":
                        result = inputValue / 1000;
                        break;

                    case "Centimeter (cm)":
                        result = inputValue / 10;
                        break;

                    case "Millimeter (mm)":
                        result = inputValue;
                        break;

                    case "Miles (mi)":
                        // Multiplies by a rounded reciprocal instead of dividing, so the result
                        // carries only about five significant figures.
                        result = 0.00000062137 * inputValue;
                        break;

                    case "Yards (yd)":
                        result = inputValue / 914.4;
                        break;

                    case "Feet (ft)":
                        result = inputValue / 304.8;
                        break;
                    case "Inch (in)":
                        result = inputValue / 25.4;
                        break;
                    case "Kilometer (km)":
                        result = inputValue / 1000000;
                        break;
                }
                break;

            // From miles, yards, feet and inches use whole-number imperial ratios, e.g. 5 mi *
            // 1760 = 8800 yd, while kilometres use a rounded factor.
            case "Miles (mi)":
                switch (toUnit) {
                    case "Meter (m)":
                        result = inputValue * 1609.344;
                        break;

                    case "Centimeter (cm)":
                        result = inputValue * 160934.4;
                        break;

                    case "Millimeter (mm)":
                        // 1609344 mm per mile is 1609.344 m times 1000, which matches the metres
                        // case above.
                        result = inputValue * 1609344;
                        break;

                    case "Miles (mi)":
                        result = inputValue;
                        break;

                    case "Yards (yd)":
                        result = inputValue * 1760;
                        break;

                    case "Feet (ft)":
                        result = inputValue * 5280;
                        break;
                    case "Inch (in)":
                        result = inputValue * 63360;
                        break;
                    case "Kilometer (km)":
                        result = inputValue * 1.60934;
                        break;
                }
                break;

            // From yards, the metric targets scale 0.9144 m per yard by powers of ten, e.g. 10 yd
            // * 0.9144 = 9.144 m.
            case "Yards (yd)":
                switch (toUnit) {
                    case "Meter (m)":
                        result = inputValue * 0.9144 ;
                        break;

                    case "Centimeter (cm)":
                        result = inputValue * 91.44 ;
                        break;

                    case "Millimeter (mm)":
                        result = inputValue * 914.4 ;
                        break;

                    case "Miles (mi)":
                        result = inputValue / 1760;
                        break;

                    case "Yards (yd)":
                        result = inputValue;
                        break;

                    case "Feet (ft)":
                        result = inputValue * 3;
                        break;
                    case "Inch (in)":
                        result = inputValue * 36;
                        break;
                    case "Kilometer (km)":
                        // Divides by the yards per kilometre, the same factor the
                        // kilometres-to-yards case below multiplies by.
                        result = inputValue / 1093.613;
                        break;
                }
                break;

            // From feet, 1 ft = 0.3048 m, so 3 ft gives 0.9144 m, 36 in and 1 yd.
            case "Feet (ft)":
                switch (toUnit) {
                    case "Meter (m)":
                        result = inputValue * 0.3048 ;
                        break;

                    case "Centimeter (cm)":
                        result = inputValue * 30.48 ;
                        break;

                    case "Millimeter (mm)":
                        result = inputValue * 304.8 ;
                        break;

                    case "Miles (mi)":
                        result = inputValue / 5280;
                        break;

                    case "Yards (yd)":
                        result = inputValue / 3;
                        break;

                    case "Feet (ft)":
                        result = inputValue;
                        break;

                    case "Inch (in)":
                        result = inputValue * 12;
                        break;

                    case "Kilometer (km)":
                        result = inputValue * 0.0003048;
                        break;

                }
                break;

            // From inches, the metric factors come from 2.54 cm per inch. The yard and foot
            // factors are rounded reciprocals of 36 and 12, so 36 in * 0.0277778 gives about
            // 1.0000008 yd rather than exactly 1.
            case "Inch (in)":
                switch (toUnit) {
                    case "Meter (m)":
                        result = inputValue * 0.0254 ;
                        break;

                    case "Centimeter (cm)":
                        result = inputValue * 2.54 ;
                        break;

                    case "Millimeter (mm)":
                        result = inputValue * 25.4 ;
                        break;

                    case "Miles (mi)":
                        result = inputValue / 63360;
                        break;

                    case "Yards (yd)":
                        result = inputValue * 0.0277778;
                        break;

                    case "Feet (ft)":
                        result = inputValue * 0.0833333;
                        break;
                    case "Inch (in)":
                        result = inputValue;
                        break;
                    case "Kilometer (km)":
                        result = inputValue * 0.0000254;
                        break;
                }
                break;

            // From kilometres, the metric targets use powers of ten, e.g. 2 km * 1000 = 2000 m,
            // and the imperial targets use rounded factors.
            case "Kilometer (km)":
                switch (toUnit) {
                    case "Meter (m)":
                        result = inputValue * 1000;
                        break;

                    case "Centimeter (cm)":
                        result = inputValue * 100000;
                        break;

                    case "Millimeter (mm)":
                        result = inputValue * 1000000;
                        break;

                    case "Miles (mi)":
                        result = inputValue * 0.621371;
                        break;

                    case "Yards (yd)":
                        result = inputValue * 1093.613;
                        break;

                    case "Feet (ft)":
                        result = inputValue * 3280.84;
                        break;
                    case "Inch (in)":
                        result = inputValue * 39370.079;
                        break;
                    case "Kilometer (km)":
                        result = inputValue;
                        break;
                }
                break;
        }
        // Returns the value set by the one case that matched, or 0.0 when none did.
        return result;
    }
}
