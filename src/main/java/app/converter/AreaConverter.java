/*
 * Converts an area value between seven unit codes ("m2", "km2", "mi2", "yd2", "ft2", "in2",
 * "acre") with a nested switch: the outer switch picks the source unit, the inner one picks the
 * target unit, and the input is multiplied or divided by a fixed literal factor. Each source unit
 * has its own row of factors rather than passing through a common base unit, so the factors for A
 * to B and B to A are separate literals and changing one leaves the other as it is. Before
 * converting, the method builds styled unit labels. No state is kept between calls.
 */
package app.converter;

import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

class AreaConverter {

    /**
     * Unit codes must match the case labels exactly, including case. A null fromOption makes the
     * String switch throw NullPointerException, and a null toOption does the same once fromOption
     * matches. Any unmatched code in either argument yields 0, which a caller cannot tell apart
     * from converting an input of 0.
     */
    double convertArea(double inputValue, String fromOption, String toOption) {
        // Unit labels with a superscript exponent; built here but not used for the result
        SpannableString squaredIn = new SpannableString("in2");
        // Span ranges include the start and exclude the end, so 2..3 covers only the digit "2" in
        // "in2". SuperscriptSpan raises that digit, and RelativeSizeSpan(0.75f) draws it at three
        // quarters of the surrounding text size.
        squaredIn.setSpan(new SuperscriptSpan(), 2, 3, 0);
        squaredIn.setSpan(new RelativeSizeSpan(0.75f), 2, 3, 0);
        squaredIn.toString();

        SpannableString squaredFt = new SpannableString("ft2");
        squaredFt.setSpan(new SuperscriptSpan(), 2, 3, 0);
        squaredFt.setSpan(new RelativeSizeSpan(0.75f), 2, 3, 0);
        squaredFt.toString();

        SpannableString squaredYd = new SpannableString("yd2");
        squaredYd.setSpan(new SuperscriptSpan(), 2, 3, 0);
        squaredYd.setSpan(new RelativeSizeSpan(0.75f), 2, 3, 0);
        squaredYd.toString();

        SpannableString squaredMi = new SpannableString("mi2");
        squaredMi.setSpan(new SuperscriptSpan(), 2, 3, 0);
        squaredMi.setSpan(new RelativeSizeSpan(0.75f), 2, 3, 0);
        squaredMi.toString();

        SpannableString squaredAc = new SpannableString("acre");
        // "acre" has no exponent, so it gets no superscript, and a relative size of 1f leaves the
        // character at index 2 at normal size.
        squaredAc.setSpan(new RelativeSizeSpan(1f), 2, 3, 0);
        squaredAc.toString();

        SpannableString squaredKm = new SpannableString("km2");
        squaredKm.setSpan(new SuperscriptSpan(), 2, 3, 0);
        squaredKm.setSpan(new RelativeSizeSpan(0.75f), 2, 3, 0);
        squaredKm.toString();

        SpannableString squaredM = new SpannableString("m2");
        // "m2" is one character shorter, so its digit sits at index 1 and the range is 1..2
        // instead of 2..3.
        squaredM.setSpan(new SuperscriptSpan(), 1, 2, 0);
        squaredM.setSpan(new RelativeSizeSpan(0.75f), 1, 2, 0);
        squaredM.toString();

        // Every branch assigns this before breaking, and each inner and outer default sets 0, so
        // Java's definite-assignment check accepts the return at the end.
        double outputVolume;
        switch (fromOption) {
            case "m2":
                switch (toOption) {
                    case "m2":
                        outputVolume = inputValue;
                        break;
                    case "km2":
                        // Dividing by the int literal is done in double because inputValue is a
                        // double, for example 5,000,000 m2 / 1,000,000 = 5 km2.
                        outputVolume = (inputValue / 1000000);
                        break;
                    case "mi2":
                        outputVolume = (inputValue / 2590000);
                        break;
                    case "yd2":
                        outputVolume = (inputValue * 1.19599);
                        break;
                    case "ft2":
                        outputVolume = (inputValue * 10.7639);
                        break;
                    case "in2":
                        outputVolume = (inputValue * 1550.0);
                        break;
                    case "acre":
                        outputVolume = (inputValue / 4046.86);
                        break;
                    default:
                        outputVolume = 0;
                }
                break;

            case "km2":
                switch (toOption) {
                    case "m2":
                        outputVolume = (inputValue * 1000000);
                        break;
                    case "km2":
                        outputVolume = inputValue;
                        break;
                    case "mi2":
                        outputVolume = (inputValue / 2.58999);
                        break;
                    case "yd2":
                        outputVolume = (inputValue * 1196000);
                        break;
                    case "ft2":
                        outputVolume = (inputValue * 10760000L);
                        break;
                    case "in2":
                        outputVolume = (inputValue * 1550000000L);
                        break;
                    case "acre":
                        outputVolume = (inputValue * 247.105);
                        break;
                    default:
                        outputVolume = 0;
                }
                break;

            case "mi2":
                switch (toOption) {
                    case "m2":
                        outputVolume = (inputValue * 2590000);
                        break;
                    case "km2":
                        outputVolume = (inputValue * 2.58999);
                        break;
                    case "mi2":
                        outputVolume = inputValue;
                        break;
                    case "yd2":
                        outputVolume = (inputValue * 3098000);
                        break;
                    case "ft2":
                        outputVolume = (inputValue * 27880000L);
                        break;
                    case "in2":
                        // 4014000000 is above int's maximum of 2147483647, so it needs the L
                        // suffix to compile as a long literal, and it is widened to double for the
                        // multiplication.
                        outputVolume = (inputValue * 4014000000L);
                        break;
                    case "acre":
                        // There are 640 acres per square mile, so 2 mi2 * 640.0 = 1280 acres.
                        outputVolume = (inputValue * 640.0);
                        break;
                    default:
                        outputVolume = 0;
                }
                break;

            case "yd2":
                switch (toOption) {
                    case "m2":
                        outputVolume = (inputValue / 1.19599);
                        break;
                    case "km2":
                        outputVolume = (inputValue / 1196000);
                        break;
                    case "mi2":
                        outputVolume = (inputValue / 3098000);
                        break;
                    case "yd2":
                        outputVolume = inputValue;
                        break;
                    case "ft2":
                        // (3 * 3) is an int constant, 9, widened to double, so 2 yd2 * 9 = 18 ft2.
                        outputVolume = (inputValue * (3 * 3));
                        break;
                    case "in2":
                        // A yard is 3 feet of 12 inches, or 36 inches, and squaring gives 1296 in2
                        // per yd2, so 2 yd2 = 2592 in2. The int product stays far below int
                        // overflow.
                        outputVolume = (inputValue * ((3 * 12) * (3 * 12)));
                        break;
                    case "acre":
                        outputVolume = (inputValue / (4840.0));
                        break;
                    default:
                        outputVolume = 0;
                }
                break;

            case "ft2":
                switch (toOption) {
                    case "m2":
                        outputVolume = (inputValue / 10.7639);
                        break;
                    case "km2":
                        outputVolume = (inputValue / 10760000);
                        break;
                    case "mi2":
                        outputVolume = (inputValue / 27880000);
                        break;
                    case "yd2":
                        // Because inputValue is a double, dividing by the int 9 is floating-point
                        // division, so 10 ft2 gives about 1.111 yd2 rather than 1.
                        outputVolume = (inputValue / (3 * 3));
                        break;
                    case "ft2":
                        outputVolume = inputValue;
                        break;
                    case "in2":
                        outputVolume = (inputValue * (12 * 12));
                        break;
                    case "acre":
                        // 43560 ft2 make one acre, so 87120 ft2 / 43560.0 = 2 acres.
                        outputVolume = (inputValue / (43560.0));
                        break;
                    default:
                        outputVolume = 0;
                }
                break;

            case "in2":
                switch (toOption) {
                    case "m2":
                        outputVolume = (inputValue / (1550.003));
                        break;
                    case "km2":
                        // 1550000000 still fits in an int, so no L suffix is needed here, and the
                        // division still runs in double.
                        outputVolume = inputValue / 1550000000;
                        break;
                    case "mi2":
                        // This row multiplies by a small reciprocal instead of dividing, so 1e10
                        // in2 * 2.491e-10 = 2.491 mi2.
                        outputVolume = (inputValue * 2.491e-10);
                        break;
                    case "yd2":
                        // 36 * 36 = 1296 in2 per yd2, so 2592 in2 / 1296 = 2 yd2, computed in
                        // double.
                        outputVolume = (inputValue / ((12 * 3) * (12 * 3)));
                        break;
                    case "ft2":
                        outputVolume = (inputValue / (12 * 12));
                        break;
                    case "in2":
                        outputVolume = inputValue;
                        break;
                    case "acre":
                        outputVolume = (inputValue / 6273000);
                        break;
                    default:
                        outputVolume = 0;
                }
                break;

            case "acre":
                switch (toOption) {
                    case "m2":
                        outputVolume = (inputValue * 4046.86);
                        break;
                    case "km2":
                        outputVolume = (inputValue / 247.105);
                        break;
                    case "mi2":
                        outputVolume = (inputValue / 640.0);
                        break;
                    case "yd2":
                        outputVolume = (inputValue * 4840.0);
                        break;
                    case "ft2":
                        outputVolume = (inputValue * 43560.0);
                        break;
                    case "in2":
                        // 6272640 equals 43560 ft2 * 144 in2 per ft2, and also 4840 yd2 * 1296 in2
                        // per yd2, so 1 acre gives 6272640 in2.
                        outputVolume = (inputValue * 6272640);
                        break;
                    case "acre":
                        outputVolume = inputValue;
                        break;
                    default:
                        outputVolume = 0;
                }
                break;

            default:
                // An unknown fromOption skips every inner switch and returns 0, the same as an
                // unknown toOption.
                outputVolume = 0;
        }

        return outputVolume;
    }
}
