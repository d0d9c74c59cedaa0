package hk.ralteto.schoolinkdev.models.booking;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/** A bookable resource; it can be booked from bookingAdvanceDays days after today on. */
public class BookingResources implements Serializable {

    public int resourceID;

    public String resourceName;

    public String remarks;

    public int maxBookingDays;

    public int bookingAdvanceDays;

    /**
     * Counts from this moment, so the time of day is kept: 3 advance days at 10:00 Monday gives
     * Thursday 10:00.
     */
    public Date getFirstBookableDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, bookingAdvanceDays);
        return calendar.getTime();
    }
}
