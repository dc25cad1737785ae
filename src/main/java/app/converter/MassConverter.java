/*
 * Converts a mass between ten named units with a two-level switch: the outer switch picks the
 * source unit, the inner one picks the target, and the value is scaled by one fixed factor. Units
 * are matched as exact display strings such as "gram (g)" or "ton (UK)", so a label that differs
 * in case, spacing or the micro sign falls to a default branch. When source and target are the
 * same, the value comes back unchanged. No state is kept, so convert can be called in any order.
 */
package app.converter;

class MassConverter {
    // Converts value from valueUnit to toUnit; an unknown unit gives 0.
    double convert(double value, String valueUnit, String toUnit){
        // A Java string switch compares with equals, so a null valueUnit or toUnit throws
        // NullPointerException instead of reaching default.
        switch (valueUnit) {
            // From micrograms every factor divides, since each target unit is larger; for example,
            // 5E9 µg divided by 1E9 gives 5 kg.
            case "microgram (\u00b5g)":
                switch (toUnit){
                    case "microgram (\u00b5g)":
                        break;
                    case "milligram (mg)":
                        value = value / 1000;
                        break;
                    case "gram (g)":
                        value = value / 1E6;
                        break;
                    case "kilogram (kg)":
                        value = value / 1E9;
                        break;
                    case "tonne":
                        value = value / 1E12;
                        break;
                    // The imperial divisors are the mass of one target unit in micrograms: an
                    // ounce is about 28.35 g and a pound about 453.6 g, so 4.536E8 µg gives 1 lb.
                    case "ounce (oz)":
                        value = value / 2.835E7;
                        break;
                    case "pound (lb)":
                        value = value / 4.536E8;
                        break;
                    case "stone":
                        value = value / 6.35E9;
                        break;
                    case "ton (UK)":
                        value = value / 1.016E12;
                        break;
                    case "ton (US)":
                        value = value / 9.072E11;
                        break;
                    default:
                        value = 0d;
                        break;
                }
                break;
            // Metric targets differ by powers of 1000: 2500 mg gives 2.5 g, and 2500000 mg gives
            // 2.5 kg.
            case "milligram (mg)":
                switch (toUnit){
                    case "microgram (\u00b5g)":
                        value = value * 1000;
                        break;
                    case "milligram (mg)":
                        break;
                    case "gram (g)":
                        value = value / 1000;
                        break;
                    case "kilogram (kg)":
                        value = value / 1E6;
                        break;
                    case "tonne":
                        value = value / 1E9;
                        break;
                    case "ounce (oz)":
                        // Divides by the milligrams in one ounce (about 28349.5) or one pound
                        // (453592.37); 907184.74 mg gives 2 lb.
                        value = value / 28349.523;
                        break;
                    case "pound (lb)":
                        value = value / 453592.37;
                        break;
                    case "stone":
                        value = value / 6.35E6;
                        break;
                    case "ton (UK)":
                        value = value / 1.016E9;
                        break;
                    case "ton (US)":
                        value = value / 9.072E8;
                        break;
                    default:
                        value = 0d;
                        break;
                }
                break;
            // For imperial targets, gram conversion multiplies by a reciprocal for the smaller
            // units and divides by a mass for the tons; 1000 g times 0.00220462 gives about 2.2
            // lb, and 907184.74 g gives 1 ton (US).
            case "gram (g)":
                switch (toUnit){
                    case "microgram (\u00b5g)":
                        value = value * 1E6;
                        break;
                    case "milligram (mg)":
                        value = value * 1000;
                        break;
                    case "gram (g)":
                        break;
                    case "kilogram (kg)":
                        value = value / 1000;
                        break;
                    case "tonne":
                        value = value / 1E6;
                        break;
                    case "ounce (oz)":
                        value = value * 0.035274;
                        break;
                    case "pound (lb)":
                        value = value * 0.00220462;
                        break;
                    case "stone":
                        value = value * 0.000157473;
                        break;
                    case "ton (UK)":
                        value = value / 1.016E6;
                        break;
                    case "ton (US)":
                        value = value / 907184.74;
                        break;
                    default:
                        value = 0d;
                        break;
                }
                break;
            // The kilogram factors are the gram ones scaled by 1000, so 0.00220462 becomes 2.20462
            // for pounds, and 10 kg gives about 22.05 lb.
            case "kilogram (kg)":
                switch (toUnit){
                    case "microgram (\u00b5g)":
                        value = value * 1000000000.0;
                        break;
                    case "milligram (mg)":
                        value = value * 1E6;
                        break;
                    case "gram (g)":
                        value = value * 1000;
                        break;
                    case "kilogram (kg)":
                        break;
                    case "tonne":
                        value = value / 1000;
                        break;
                    case "ounce (oz)":
                        value = value * 35.274;
                        break;
                    case "pound (lb)":
                        value = value * 2.20462;
                        break;
                    case "stone":
                        value = value * 0.157473;
                        break;
                    case "ton (UK)":
                        value = value * 0.000984207;
                        break;
                    case "ton (US)":
                        value = value * 0.00110231;
                        break;
                    default:
                        value = 0d;
                        break;
                }
                break;
            // The tonne factors are the kilogram ones scaled by 1000 again: 2 tonnes times 2204.62
            // gives 4409.24 lb, and times 0.984207 gives about 1.968 ton (UK).
            case "tonne":
                switch (toUnit){
                    case "microgram (\u00b5g)":
                        value = value * 1000000000000.0;
                        break;
                    case "milligram (mg)":
                        value = value * 1000000000.0;
                        break;
                    case "gram (g)":
                        value = value * 1E6;
                        break;
                    case "kilogram (kg)":
                        value = value * 1000.0;
                        break;
                    case "tonne":
                        break;
                    case "ounce (oz)":
                        value = value * 35273.962;
                        break;
                    case "pound (lb)":
                        value = value * 2204.62;
                        break;
                    case "stone":
                        value = value * 157.473;
                        break;
                    case "ton (UK)":
                        value = value * 0.984207;
                        break;
                    case "ton (US)":
                        value = value * 1.10231;
                        break;
                    default:
                        value = 0d;
                        break;
                }
                break;
            // Among the imperial units the factors are exact counts: 16 oz to a pound, 224 to a
            // stone, 35840 to a UK ton and 32000 to a US ton. For example, 48 oz times 0.0625
            // gives 3 lb.
            case "ounce (oz)":
                switch (toUnit){
                    case "microgram (\u00b5g)":
                        value = value * 28349523.1;
                        break;
                    case "milligram (mg)":
                        value = value * 28349.5231;
                        break;
                    case "gram (g)":
                        value = value * 28.349523;
                        break;
                    case "kilogram (kg)":
                        value = value * 0.028350;
                        break;
                    // Divides by the ounces in one tonne, the same 35273.962 that the
                    // tonne-to-ounce case multiplies by.
                    case "tonne":
                        value = value / 35273.962;
                        break;
                    case "ounce (oz)":
                        break;
                    case "pound (lb)":
                        value = value * 0.0625;
                        break;
                    case "stone":
                        value = value / 224;
                        break;
                    case "ton (UK)":
                        value = value / 35840;
                        break;
                    case "ton (US)":
                        value = value / 32000;
                        break;
                    default:
                        value = 0d;
                        break;
                }
                break;
            // A pound is 453.59237 g, so the microgram and milligram factors are that figure
            // scaled by 1E6 and 1000. Within the imperial units, 28 lb divided by 14 gives 2
            // stone, and 4000 lb divided by 2000 gives 2 ton (US).
            case "pound (lb)":
                switch (toUnit){
                    case "microgram (\u00b5g)":
                        value = value * 453592370;
                        break;
                    case "milligram (mg)":
                        value = value * 453592.37;
                        break;
                    case "gram (g)":
                        value = value * 453.59237;
                        break;
                    case "kilogram (kg)":
                        value = value * 0.453592;
                        break;
                    case "tonne":
                        value = value * 0.000453592;
                        break;
                    case "ounce (oz)":
                        value = value * 16;
                        break;
                    case "pound (lb)":
                        break;
                    case "stone":
                        value = value / 14;
                        break;
                    case "ton (UK)":
                        // 0.000446429 is about 1/2240, the pounds in a UK ton, so 2240 lb gives
                        // about 1.
                        value = value * 0.000446429;
                        break;
                    case "ton (US)":
                        value = value / 2000;
                        break;
                    default:
                        value = 0d;
                        break;
                }
                break;
            // A stone is 14 lb, about 6350.29 g; 3 stone gives 42 lb or 672 oz.
            case "stone":
                switch (toUnit){
                    case "microgram (\u00b5g)":
                        value = value * 6350293180d;
                        break;
                    case "milligram (mg)":
                        value = value * 6350293.18;
                        break;
                    case "gram (g)":
                        value = value * 6350.29318;
                        break;
                    case "kilogram (kg)":
                        value = value * 6.350293;
                        break;
                    case "tonne":
                        value = value / 157.473;
                        break;
                    case "ounce (oz)":
                        value = value * 224;
                        break;
                    case "pound (lb)":
                        value = value * 14;
                        break;
                    case "stone":
                        break;
                    // A UK ton holds 160 stone and a US ton 2000/14, about 142.857 stone; 320
                    // stone gives 2 ton (UK).
                    case "ton (UK)":
                        value = value / 160;
                        break;
                    case "ton (US)":
                        value = value / 142.857;
                        break;
                    default:
                        value = 0d;
                        break;
                }
                break;
            // A UK ton is 2240 lb, about 1016.05 kg. The US-ton case multiplies by 1.12, the ratio
            // 2240/2000, so 5 UK tons give 5.6 US tons.
            case "ton (UK)":
                switch (toUnit){
                    case "microgram (\u00b5g)":
                        value = value * 1.01604691e12;
                        break;
                    case "milligram (mg)":
                        value = value * 1.01604691e9;
                        break;
                    case "gram (g)":
                        value = value * 1.01604691E6;
                        break;
                    case "kilogram (kg)":
                        value = value * 1016.04691;
                        break;
                    case "tonne":
                        value = value * 1.01604691;
                        break;
                    case "ounce (oz)":
                        value = value * 35840;
                        break;
                    case "pound (lb)":
                        value = value * 2240;
                        break;
                    case "stone":
                        value = value * 160;
                        break;
                    case "ton (UK)":
                        break;
                    case "ton (US)":
                        value = value * 1.12;
                        break;
                    default:
                        value = 0d;
                        break;
                }
                break;
            // A US ton is 2000 lb, or 907.18474 kg. The UK-ton case divides by the same 1.12 used
            // the other way, so 5.6 US tons give 5 UK tons.
            case "ton (US)":
                switch (toUnit){
                    case "microgram (\u00b5g)":
                        value = value * 9.0718474e11;
                        break;
                    case "milligram (mg)":
                        value = value * 9.0718474e8;
                        break;
                    case "gram (g)":
                        value = value * 907184.74;
                        break;
                    case "kilogram (kg)":
                        value = value * 907.18474;
                        break;
                    case "tonne":
                        value = value * 0.90718474;
                        break;
                    case "ounce (oz)":
                        value = value * 32000;
                        break;
                    case "pound (lb)":
                        value = value * 2000;
                        break;
                    case "stone":
                        value = value * 142.857;
                        break;
                    case "ton (UK)":
                        value = value / 1.12;
                        break;
                    case "ton (US)":
                        break;
                    default:
                        value = 0d;
                        break;
                }
                break;
            // An unrecognised source unit gives 0 without toUnit ever being looked at.
            default:
                value = 0d;
                break;
        }

        // value doubles as the result; each path through the switches scales it at most once, so
        // no factor is applied twice.
        return value;
    }
}
