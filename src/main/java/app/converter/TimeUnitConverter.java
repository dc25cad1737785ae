/*
 * Converts a time amount between seconds, minutes, hours, days, weeks, months and years with fixed
 * factors. A year is 365 days and a month is one twelfth of that, which is 730 hours. Each
 * source/target pair has its own branch with a single multiply or divide.
 */
package app.converter;

class TimeUnitConverter {
    /**
     * Unit names must match one of the seven lowercase strings exactly; for example, convert(90,
     * "min", "hour") divides by 60 and returns 1.5.
     */
    double convert(double value, String source_unit, String target_unit) {
        // Every inner case returns, so no branch falls through into the next source unit;
        // switching on a null String throws NullPointerException.
        switch (source_unit) {
            case "sec": {
                switch (target_unit) {
                    case "sec": {
                        return value;
                    }
                    case "min": {
                        value = value / 60;
                        return value;
                    }
                    case "hour": {
                        value = value / 3600;
                        return value;
                    }
                    case "day": {
                        value = value / 86400;
                        return value;
                    }
                    case "week": {
                        value = value / 604800;
                        return value;
                    }
                    case "month": {
                        // 2628000 seconds is 31536000 / 12, so a month is 730 hours of 3600
                        // seconds.
                        value = value / 2628000;
                        return value;
                    }
                    case "year": {
                        // 31536000 is 365 × 86400, so leap days are not counted: 86400 seconds
                        // gives 1/365 of a year.
                        value = value / 31536000;
                        return value;
                    }
                    default: {
                        // An unknown target name returns 0, which the caller cannot tell apart
                        // from a real zero result.
                        return 0;
                    }
                }
            }
            case "min": {
                switch (target_unit) {
                    case "sec": {
                        value = value * 60;
                        return value;
                    }
                    case "min": {
                        return value;
                    }
                    case "hour": {
                        value = value / 60;
                        return value;
                    }
                    case "day": {
                        value = value / 1440;
                        return value;
                    }
                    case "week": {
                        value = value / 10080;
                        return value;
                    }
                    case "month": {
                        // The reverse factor in month to min is 43800, so 43800 min becomes
                        // exactly 1 month and a round trip is exact.
                        value = value / 43800;
                        return value;
                    }
                    case "year": {
                        value = value / 525600;
                        return value;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case "hour": {
                switch (target_unit) {
                    case "sec": {
                        value = value * 3600;
                        return value;
                    }
                    case "min": {
                        value = value * 60;
                        return value;
                    }
                    case "hour": {
                        return value;
                    }
                    case "day": {
                        value = value / 24;
                        return value;
                    }
                    case "week": {
                        // 168 is 7 × 24, so 84 hours becomes 0.5 week.
                        value = value / 168;
                        return value;
                    }
                    case "month": {
                        // The reverse factor is 730, and 8760 / 12 is exactly 730, so 730 hours
                        // gives exactly 1 month.
                        value = value / 730;
                        return value;
                    }
                    case "year": {
                        value = value / 8760;
                        return value;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case "day": {
                switch (target_unit) {
                    case "sec": {
                        value = value * 86400;
                        return value;
                    }
                    case "min": {
                        value = value * 1440;
                        return value;
                    }
                    case "hour": {
                        value = value * 24;
                        return value;
                    }
                    case "day": {
                        return value;
                    }
                    case "week": {
                        value = value / 7;
                        return value;
                    }
                    case "month": {
                        // 30.417 is a rounded 365 / 12, so 365 days gives about 11.9999 months
                        // rather than exactly 12.
                        value = value / 30.417;
                        return value;
                    }
                    case "year": {
                        value = value / 365;
                        return value;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case "week": {
                switch (target_unit) {
                    case "sec": {
                        value = value * 604800;
                        return value;
                    }
                    case "min": {
                        value = value * 10080;
                        return value;
                    }
                    case "hour": {
                        value = value * 168;
                        return value;
                    }
                    case "day": {
                        value = value * 7;
                        return value;
                    }
                    case "week": {
                        return value;
                    }
                    case "month": {
                        // 0.230137 is about 7 days divided by a 30.4167-day month, so 4 weeks
                        // gives about 0.9205 month.
                        value = value * 0.230137;
                        return value;
                    }
                    case "year": {
                        // 52.143 is 365 / 7 rounded, so 52 weeks gives about 0.99726 year.
                        value = value / 52.143;
                        return value;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case "month": {
                switch (target_unit) {
                    case "sec": {
                        value = value * 2628000;
                        return value;
                    }
                    case "min": {
                        value = value * 43800;
                        return value;
                    }
                    case "hour": {
                        value = value * 730;
                        return value;
                    }
                    case "day": {
                        // Multiplying by 30.416667 means 12 months gives 365.000004 days.
                        value = value * 30.416667;
                        return value;
                    }
                    case "week": {
                        // 4.345238 is 30.416667 / 7 rounded, the number of weeks in a month.
                        value = value * 4.345238;
                        return value;
                    }
                    case "month": {
                        return value;
                    }
                    case "year": {
                        value = value / 12;
                        return value;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            case "year": {
                switch (target_unit) {
                    case "sec": {
                        value = value * 31536000;
                        return value;
                    }
                    case "min": {
                        value = value * 525600;
                        return value;
                    }
                    case "hour": {
                        value = value * 8760;
                        return value;
                    }
                    case "day": {
                        value = value * 365;
                        return value;
                    }
                    case "week": {
                        // 52.142857 is 365 / 7, so 7 years becomes 365 weeks (to rounding).
                        value = value * 52.142857;
                        return value;
                    }
                    case "month": {
                        value = value * 12;
                        return value;
                    }
                    case "year": {
                        return value;
                    }
                    default: {
                        return 0;
                    }
                }
            }
            // An unknown source name returns 0 without looking at the target.
            default: {
                return 0;
            }
        }
    }
}
