/*
 * Holds one recurring booking request and supplies the choices for how long the recurrence lasts;
 * untilType is stored as one of the two string constants.
 */
package hk.ralteto.schoolinkdev.models.booking;

import android.content.Context;

import hk.selnonor.chw.R;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class BookingRecurringRequests implements Serializable {

    public int dayID;

    public String endDate;

    public int recurringRequestID;

    public String repeatUntil;

    public String weekDayTypes;


    //untilType
    public static final String UNTIL_TYPE_END_OF_SEMESTER = "endOfSemester";
    public static final String UNTIL_TYPE_SPECIFIC_DATE = "specificDate";


    /**
     * Returns a fixed-size list, end of semester first, with each localized label paired with the
     * constant that is stored.
     */
    public static List<StringOption> untilTypes(Context context) {
        return Arrays.asList(
            new StringOption(context.getString( R.string.booking_end_of_semester ), UNTIL_TYPE_END_OF_SEMESTER),
            new StringOption(context.getString( R.string.booking_specific_date ), UNTIL_TYPE_SPECIFIC_DATE)
        );
    }

}
