package hk.ralteto.schoolinkdev.models.booking;

import java.util.ArrayList;
import java.util.List;

/** The current semester: bookings repeat at most until its endDate ("yyyy-MM-dd"). */
public class BookingSemesters {

    public String endDate;

    /**
     * Starts as an empty list, so it can be iterated even when no cycle days were set.
     */
    public List<BookingCycleDay> cycleDays = new ArrayList<>();

    public static class BookingCycleDay {

        public String cycleDayKey;

        public String cycleDayName;
    }
}
