/*
 * Holds one booking request, with its resource and resource type both as nested objects and as
 * IDs, and turns its stored date and time strings into display text through DateTimeHelper.
 */
package hk.ralteto.schoolinkdev.models.booking;

import android.content.Context;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.DateTimeHelper;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class BookingRequests implements Serializable {

    public String bookingPurpose;

    public String calendarDate;

    public String destination;

    public String endTime;

    public int recurringRequestID;

    public String remarks;

    public int requestID;

    public BookingResources resource;

    public int resourceID;

    public BookingResourceTypes resourceType;

    public int resourceTypeID;

    public String startTime;


    //timeType
    public static final int TIME_TYPE_TIMETABLE_PERIOD = 1;
    public static final int TIME_TYPE_SPECIFIC_TIME = 2;


    /**
     * Pairs each localized label with its numeric time type: 1 for timetable period, 2 for
     * specific time.
     */
    public static List<NumberOption> timeTypes(Context context) {
        return Arrays.asList(
            new NumberOption(context.getString( R.string.booking_timetable_periods ), TIME_TYPE_TIMETABLE_PERIOD),
            new NumberOption(context.getString(R.string.booking_specific_time), TIME_TYPE_SPECIFIC_TIME)
        );
    }

        /**
         * The placeholder "0000-00-00" is returned as it is, since it is not a real date; any
         * other value is read as yyyy-MM-dd and shown as day, short month and weekday in
         * parentheses.
         */
        public String calendarDateDisplay() {
        //0000-00-00
        if (!calendarDate.equals("0000-00-00"))
            return DateTimeHelper.convertToFormat(calendarDate, "yyyy-MM-dd", "dd MMM (E)");
        else
            return calendarDate;
    }

    /**
     * Drops the seconds, so "17:45:00" becomes "17:45"; startTimeDisplay does the same for the
     * start time.
     */
    public String endTimeDisplay() {
        return DateTimeHelper.convertToFormat(endTime, "HH:mm:ss", "HH:mm");
    }

    public String startTimeDisplay() {
        return DateTimeHelper.convertToFormat(startTime, "HH:mm:ss", "HH:mm");
    }

}
