package hk.ralteto.schoolinkdev.models;

/** An event of the school calendar on one date. */
public class CalendarItem {

    /**
     * Kept as the server's string; no date parsing happens here.
     */
    public String calendarDate;

    public String calendarEvent;
}
