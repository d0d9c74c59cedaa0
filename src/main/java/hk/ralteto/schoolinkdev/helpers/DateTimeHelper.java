package hk.ralteto.schoolinkdev.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeHelper {

    /**
     * Re-formats a date string, e.g. "2024-03-05" from "yyyy-MM-dd" to "dd MMM (E)" gives
     * "05 Mar (Tue)"; a value that does not match the pattern is returned as it is.
     */
    public static String convertToFormat(String value, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern, Locale.US).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }
}
