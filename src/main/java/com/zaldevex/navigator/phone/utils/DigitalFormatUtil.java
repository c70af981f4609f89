/*
 * Rounds doubles to 0 through 6 decimal places, either as text or as a double; any other accuracy
 * gives null or 0.
 */
package com.zaldevex.navigator.phone.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DigitalFormatUtil {

    /**
     * The "#" pattern drops trailing zeros and DecimalFormat rounds half-even, so 1.25 at accuracy
     * 1 gives "1.2".
     */
    public static String getDecimalFormatString(double numerical, int accuracy) {
        String s = null;

        if (accuracy >= 0 && accuracy <= 6) {
            String formatStr = "#";
            if (accuracy > 0) {
                formatStr += ".";
                for (int i = 0; i < accuracy; i++) {
                    formatStr += "#";
                }
            }
            DecimalFormat df = new DecimalFormat(formatStr);
            s = df.format(numerical);
        }

        return s;
    }

    public static String getDecimalFormatString2(double numerical, int accuracy) {
        String s = null;

        if (accuracy < 0 || accuracy > 6) {
            return s;
        }

        // Going through the string form keeps the shortest decimal text, so half-up turns 1.25
        // into "1.3", and 2.0 at accuracy 2 gives "2.00".
        BigDecimal mData = new BigDecimal(numerical + "");
        mData = mData.setScale(accuracy, BigDecimal.ROUND_HALF_UP);
        s = mData.toString();

        return s;
    }

    public static double getDecimalFormatValue(double numerical, int accuracy) {
        double v = 0;

        if (accuracy < 0 || accuracy > 6) {
            return v;
        }

        BigDecimal mData = new BigDecimal(numerical + "");
        mData = mData.setScale(accuracy, BigDecimal.ROUND_HALF_UP);
        v = mData.doubleValue();

        return v;
    }
}
