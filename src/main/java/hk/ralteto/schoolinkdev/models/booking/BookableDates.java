package hk.ralteto.schoolinkdev.models.booking;

import hk.ralteto.schoolinkdev.helpers.DateTimeHelper;

import java.util.ArrayList;
import java.util.List;

/** A date of a booking request with the resources still free on it, or who booked it before. */
public class BookableDates {

    public String calendarDate;

    public boolean bookedBefore;

    public String bookedPerson;

    public List<BookingResources> availableResources = new ArrayList<>();

    /**
     * A "yyyy-MM-dd" date becomes day, short month and weekday, in the "dd MMM (E)" pattern.
     */
    public String calendarDateDisplay() {
        return DateTimeHelper.convertToFormat(calendarDate, "yyyy-MM-dd", "dd MMM (E)");
    }
}
