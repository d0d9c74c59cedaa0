package hk.ralteto.schoolinkdev.helpers;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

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
            // Parsing uses the US locale so English month and day names are read on any device;
            // the output uses the device's locale.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern, Locale.US).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    /** Days from the first "yyyy-MM-dd" date to the second, e.g. 2024-09-01 to 2024-09-03 gives 2. */
    public static int getDateDiff(String startDate, String endDate) {
        // Negative when the end is before the start; a string not in ISO date form throws
        // IllegalArgumentException.
        return Days.daysBetween(LocalDate.parse(startDate), LocalDate.parse(endDate)).getDays();
    }

    /** A course day's title, e.g. "05 Mar (Tue)". */
    public static DateTimeFormatter getCourseDateFormatter() {
        // Month and day names follow the device's locale.
        return DateTimeFormat.forPattern("dd MMM (E)");
    }

    public static DateTime getFormattedDateTime(String value, String pattern) {
        // Names are read in English; a value not matching the pattern throws
        // IllegalArgumentException.
        return DateTimeFormat.forPattern(pattern).withLocale(Locale.US).parseDateTime(value);
    }
}
