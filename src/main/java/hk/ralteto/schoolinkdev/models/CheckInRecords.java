package hk.ralteto.schoolinkdev.models;

/** A day's arrival and leaving times at school; a time is null when not recorded. */
public class CheckInRecords {

    public String checkInDate;

    /**
     * Check for null before formatting either time.
     */
    public String checkInTime;

    public String checkOutTime;
}
