package th.co.melneren.standard.util;

import java.text.DecimalFormat;

import th.co.melneren.standard.constant.CSTD0067Constant;

/**
 * Formats numbers for display; a null number gives null.
 */
public class CSTD0066NumberUtil {

    /**
     * Formats with the standard number format (CSTD0067Constant.stNumberFormat).
     */
    public static String format(Number number) {
        return format(number, CSTD0067Constant.stNumberFormat);
    }

    /**
     * Formats with the given java.text.DecimalFormat pattern.
     */
    public static String format(Number number, String stPattern) {
        if (number == null) {
            return null;
        }
        return new DecimalFormat(stPattern).format(number);
    }
}
