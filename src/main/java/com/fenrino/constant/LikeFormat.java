package com.fenrino.constant;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Short form of a like count: below 1000 as it is, then one decimal (cut, not rounded) and a unit,
 * e.g. 999 gives "999", 1250 gives "1.2k", 1000000 gives "1M".
 */
public class LikeFormat {

    private static final String UNITS = "kMGTPE";

    public static String format(long count) {
        if (count < 1000)
            return String.valueOf(count);
        int exp = 0;
        double value = count;
        while (value >= 1000 && exp < UNITS.length()) {
            value /= 1000;
            exp++;
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        return decimalFormat.format(value) + UNITS.charAt(exp - 1);
    }
}
