package hk.ralteto.schoolinkdev.models.booking;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * A booking request as the form fills it in. timeType 1 books periods, 2 a time span; dates are
 * "yyyy-MM-dd" and times "HH:mm:00".
 */
public class BookingRequestForm implements Serializable {

    public String bookingPurpose;
    public String destination;
    public String remarks;
    public int resourceTypeID;
    public int resourceID;
    public String calendarDate;
    public int timeType;
    /**
     * Used when timeType is 2; startPeriodID and endPeriodID are used when it is 1.
     */
    public String startTime;
    public String endTime;
    public int startPeriodID;
    public int endPeriodID;
    public boolean isRecurring;
    public String weekDayTypes;
    public String cycleDays;
    public String repeatUntil;
    public String repeatEndDate;
    public boolean isConsecutive;
    public int consecutiveDays;

    /** The request as JSON, keys named as the fields. */
    public JsonObject toJson() {
        // Gson takes key names from the fields, so renaming a field changes the request; null
        // strings are left out by default.
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
