/*
 * Formats a date given in epoch seconds as text, using a given pattern and locale.
 */
package com.syvinix.civitas.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * @param seconds the date in epoch seconds
     * @return the date in the pattern and locale given
     */
    public static String format(Locale locale, long seconds, String pattern) {
        // Date takes milliseconds, so 1924992000 s becomes 1924992000000 ms, and the default time
        // zone applies.
        return new SimpleDateFormat(pattern, locale).format(new Date(seconds * 1000));
    }
}
