/*
 * Converts a force between kilonewton, newton, kilogram-force and pound-force with the same
 * two-level switch on exact label strings. The outer switch picks the source, the inner switch
 * picks the target, and one constant factor is applied. An unmatched label leaves the result at
 * 0.0, and a null label throws a NullPointerException from the string switch.
 */
package app.converter;

class ForceConverter {
    double convert(double inputValue, String fromUnit, String toUnit) {
        double result = 0.0;
        switch (fromUnit) {
            case "kilonewton (kN)":
                switch (toUnit) {
                    case "kilonewton (kN)":
                        result = inputValue;
                        break;

                    case "Newton (N)":
                        result = inputValue * 1000;
                        break;

                    case "kilogramforce (kgf)":
                        result = inputValue * 101.971621;
                        break;

                    case "poundforce (lbf)":
                        result = inputValue * 224.808943;
                        break;
                }
                break;

            case "Newton (N)":
                switch (toUnit) {
                    case "kilonewton (kN)":
                        result = inputValue * 0.001;
                        break;

                    case "Newton (N)":
                        result = inputValue;
                        break;

                    case "kilogramforce (kgf)":
                        result = inputValue * 0.1019716;
                        break;

                    case "poundforce (lbf)":
                        result = inputValue * 0.224809;
                        break;
                }
                break;

            case "kilogramforce (kgf)":
                // From kilogram-force, 1 kgf is 9.80665 N, so 10 kgf gives 98.0665 N and 0.0980665
                // kN.
                switch (toUnit) {
                    case "kilonewton (kN)":
                           result = inputValue * 0.00980665;
                        break;

                    case "Newton (N)":
                        result = inputValue * 9.80665;
                        break;

                    case "kilogramforce (kgf)":
                        result = inputValue;
                        break;

                    case "poundforce (lbf)":
                        result = inputValue * 2.204623;
                        break;
                }
                break;

            // From pound-force, 1 lbf is 4.448222 N, and the kN factor is that value divided by
            // 1000, e.g. 100 lbf * 0.004448222 = 0.4448222 kN.
            case "poundforce (lbf)":
                switch (toUnit) {
                    case "kilonewton (kN)":
                        result = inputValue * 0.004448222;
                        break;

                    case "Newton (N)":
                        result = inputValue * 4.448222;
                        break;

                    case "kilogramforce (kgf)":
                        result = inputValue * 0.4535922;
                        break;

                    case "poundforce (lbf)":
                        result = inputValue;
                        break;
                }
                break;
        }
        
        // The result stays 0.0 for any unmatched pair, so callers cannot tell that case apart from
        // a zero input.
        return result;
    }
}
