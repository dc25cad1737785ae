/*
 * Spells a non-negative long as English words in either Indian or international grouping, chosen
 * by toWords. Both spellers recurse: they take the largest unit the value reaches, spell its
 * quotient by calling themselves, then append the spelled remainder. The shared ONES and TENS
 * tables cover everything below one hundred.
 */
package app.numwords;

public abstract class NumberWords {

    /**
     * Slots 0 and 1 stay empty because values below twenty are taken from ONES before TENS is
     * read, so only indexes 2 to 9 are reached.
     */
    private static final String[] TENS =
            {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty",
                    "Ninety"};
    private static final String[] ONES =
            new String[]{"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
                    "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen",
                    "Seventeen", "Eighteen", "Nineteen"};

    /**
     * The flag is unboxed, so it must not be null; true selects lakh and crore grouping.
     */
    public static String toWords(long number, Boolean indian) {
        if (indian) {
            return indianWords(number);
        }

        return internationalWords(number);
    }

    // Indian numbering system: thousand, lakh, crore
    static String indianWords(long number) {
        // Zero returns the empty string, and a negative value would index ONES out of range, so
        // callers pass non-negative numbers; recursive calls only pass quotients and remainders,
        // which stay non-negative.
        if (number < 20) {
            return ONES[(int) number];
        }

        // Exact hundreds return early so they do not get the trailing " and" that the under-1000
        // branch adds; 300 gives "Three Hundred" while 305 gives "Three Hundred and Five".
        if (number == 100) {
            return "One Hundred";
        }
        if (number == 200) {
            return "Two Hundred";
        }
        if (number == 300) {
            return "Three Hundred";
        }
        if (number == 400) {
            return "Four Hundred";
        }
        if (number == 500) {
            return "Five Hundred";
        }
        if (number == 600) {
            return "Six Hundred";
        }
        if (number == 700) {
            return "Seven Hundred";
        }
        if (number == 800) {
            return "Eight Hundred";
        }
        if (number == 900) {
            return "Nine Hundred";
        }

        String soFar;
        if (number < 100) {
            soFar = TENS[(int) (number / 10)];
            long n = number % 10;
            soFar += n > 0 ? " " + indianWords(n) : "";
        } else if (number < 1000) {
            soFar = ONES[(int) (number / 100)] + " Hundred" + " and";
            long n = number % 100;
            soFar += n > 0 ? " " + indianWords(n) : "";
        } else if (number < 100000) {
            soFar = indianWords(number / 1000) + " Thousand";
            long n = number % 1000;
            soFar += n > 0 ? " " + indianWords(n) : "";
        } else if (number < 10000000) {
            // Lakh covers 100,000 to 9,999,999: for 1,234,567 the quotient 12 gives "Twelve Lakh"
            // and the remainder 34,567 gives "Thirty Four Thousand Five Hundred and Sixty Seven".
            soFar = indianWords(number / 100000) + " Lakh";
            long n = number % 100000;
            soFar += n > 0 ? " " + indianWords(n) : "";
        } else {
            // Crore is the largest unit, so a quotient of 100 or more is itself spelled
            // recursively in front of it, as in "One Thousand Crore".
            soFar = indianWords(number / 10000000) + " Crore";
            long n = number % 10000000;
            soFar += n > 0 ? " " + indianWords(n) : "";
        }

        return soFar;
    }

    // International numbering system: thousand, million, billion
    private static String internationalWords(long n) {
        // The int copy is read only as an array index, in branches where n is below 1000, so
        // truncating larger values never reaches it; comparisons and divisions use the long.
        int number = (int) n;
        if (n < 20) {
            return ONES[number];
        }

        String soFar;
        if (n < 100) {
            soFar = TENS[number / 10];
            long remainder = n % 10;
            soFar += remainder > 0 ? " " + internationalWords(remainder) : "";
        } else if (n < 1000) {
            // Unlike the Indian form, no "and" follows Hundred, so 250 gives "Two Hundred Fifty".
            soFar = ONES[number / 100] + " Hundred";
            long remainder = n % 100;
            soFar += remainder > 0 ? " " + internationalWords(remainder) : "";
        } else if (n < 1000000) {
            soFar = internationalWords(n / 1000) + " Thousand";
            long remainder = n % 1000;
            soFar += remainder > 0 ? " " + internationalWords(remainder) : "";
        } else if (n < 1000000000) {
            // For 1,234,567 the quotient 1 gives "One Million" and the remainder 234,567 gives
            // "Two Hundred Thirty Four Thousand Five Hundred Sixty Seven".
            soFar = internationalWords(n / 1000000) + " Million";
            long remainder = n % 1000000;
            soFar += remainder > 0 ? " " + internationalWords(remainder) : "";
        } else {
            // Billion is the largest unit, so a quotient of 1,000 or more is itself spelled with
            // Thousand or Million in front of it.
            soFar = internationalWords(n / 1000000000) + " Billion";
            long remainder = n % 1000000000;
            soFar += remainder > 0 ? " " + internationalWords(remainder) : "";
        }
        return soFar;
    }
}
