package hk.ralteto.schoolinkdev.models.booking;

/** A timetable period a booking can start or end at. */
public class BookingPeriods {

    /**
     * Sent as startPeriodID or endPeriodID of a BookingRequestForm.
     */
    public int periodID;

    public String periodName;
}
