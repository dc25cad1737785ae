/*
 * Converts an energy amount between six named units using two nested string switches. The outer
 * switch picks the source unit and the inner one picks the target. Each pair applies one fixed
 * multiply or divide to the value. Names are matched exactly, so callers must pass the same
 * strings used in the case labels.
 */
package app.converter;

/**
 * The class holds no state, so one instance can serve any number of calls in any order.
 */
class EnergyConverter {
    // Converts energy values, unknown units give 0
    double convert(double value, String fromUnit, String toUnit) {
        switch (fromUnit) {
            case "Joule (J)":
                switch (toUnit) {
                    case "Joule (J)":
                        // For a same-unit pair the value is multiplied by 1, so the input comes
                        // back unchanged.
                        value *= 1;
                        break;
                    case "Kilojoule (kJ)":
                        // Example: 5000 J divided by 1000 gives 5 kJ.
                        value /= 1000;
                        break;
                    case "Calorie (cal)":
                        value /= 4.184;
                        break;
                    case "Kilocalorie (kcal)":
                        value /= 4184;
                        break;
                    case "Kilowatt hour (kW-h)":
                        // Multiplies by a small factor here instead of dividing. Example:
                        // 1,000,000 J times 2.7778e-07 gives 0.27778 kW-h.
                        value *= 2.7778e-07;
                        break;
                    case "British Thermal Unit (BTU)":
                        value /= 1055.056;
                        break;
                    default:
                        // An unknown target name discards the input, so a nonzero value still
                        // returns 0.0.
                        value = 0.0;
                        break;
                }
                // This break keeps the outer case from falling through into the next source unit's
                // switch, which would apply a second factor to the already converted value.
                break;
            case "Kilojoule (kJ)":
                switch (toUnit) {
                    case "Joule (J)":
                        value *= 1000;
                        break;
                    case "Kilojoule (kJ)":
                        value *= 1;
                        break;
                    case "Calorie (cal)":
                        value *= 239.006;
                        break;
                    case "Kilocalorie (kcal)":
                        value /= 4.184;
                        break;
                    case "Kilowatt hour (kW-h)":
                        // Example: 7200 kJ divided by 3600 gives 2 kW-h.
                        value /= 3600;
                        break;
                    case "British Thermal Unit (BTU)":
                        value *= 0.947817;
                        break;
                    default:
                        value = 0.0;
                        break;
                }
                break;
            case "Calorie (cal)":
                switch (toUnit) {
                    case "Joule (J)":
                        value *= 4.184;
                        break;
                    case "Kilojoule (kJ)":
                        value /= 239.006;
                        break;
                    case "Calorie (cal)":
                        value *= 1;
                        break;
                    case "Kilocalorie (kcal)":
                        value /= 1000;
                        break;
                    case "Kilowatt hour (kW-h)":
                        // Example: 860420.65 cal divided by 860420.65 gives 1 kW-h.
                        value /= 860420.65;
                        break;
                    case "British Thermal Unit (BTU)":
                        value /= 252.164;
                        break;
                    default:
                        value = 0.0;
                        break;
                }
                break;
            case "Kilocalorie (kcal)":
                switch (toUnit) {
                    case "Joule (J)":
                        value *= 4184;
                        break;
                    case "Kilojoule (kJ)":
                        value *= 4.184;
                        break;
                    case "Calorie (cal)":
                        value *= 1000;
                        break;
                    case "Kilocalorie (kcal)":
                        value *= 1;
                        break;
                    case "Kilowatt hour (kW-h)":
                        value /= 860.421;
                        break;
                    case "British Thermal Unit (BTU)":
                        value *= 3.96567;
                        break;
                    default:
                        value = 0.0;
                        break;
                }
                break;
            case "Kilowatt hour (kW-h)":
                switch (toUnit) {
                    case "Joule (J)":
                        // Example: 2 kW-h times 3.6E06 gives 7,200,000 J.
                        value *= 3.6E06;
                        break;
                    case "Kilojoule (kJ)":
                        value *= 3600;
                        break;
                    case "Calorie (cal)":
                        value *= 860420.65;
                        break;
                    case "Kilocalorie (kcal)":
                        value *= 860.42065;
                        break;
                    case "Kilowatt hour (kW-h)":
                        value *= 1;
                        break;
                    case "British Thermal Unit (BTU)":
                        value *= 3412.142;
                        break;
                    default:
                        value = 0.0;
                        break;
                }
                break;
            case "British Thermal Unit (BTU)":
                switch (toUnit) {
                    case "Joule (J)":
                        // Example: 3 BTU times 1055.06 gives 3165.18 J.
                        value *= 1055.06;
                        break;
                    case "Kilojoule (kJ)":
                        value *= 1.05506;
                        break;
                    case "Calorie (cal)":
                        value *= 252.164;
                        break;
                    case "Kilocalorie (kcal)":
                        value *= 0.252164;
                        break;
                    case "Kilowatt hour (kW-h)":
                        value *= 0.000293071;
                        break;
                    case "British Thermal Unit (BTU)":
                        value *= 1;
                        break;
                    default:
                        value = 0.0;
                        break;
                }
                break;
            default:
                // An unknown source name skips every inner switch and gives 0.0, whatever the
                // target is.
                value = 0.0;
                break;
        }

        // The parameter doubles as the result; Java passes doubles by value, so the caller's
        // variable is not changed.
        return value;
    }
}
