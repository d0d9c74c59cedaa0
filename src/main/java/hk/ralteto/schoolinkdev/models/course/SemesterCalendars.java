package hk.ralteto.schoolinkdev.models.course;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Calendar;

/** A school day of the semester ("yyyy-MM-dd") and its timetable day; IDs arrive as strings. */
@Table(name = "SemesterCalendars")
public class SemesterCalendars extends Model {

    @Column( name = "calendarID", unique = true ) public String calendarID;
    @Column( name = "calendarDate" ) public String calendarDate;
    @Column( name = "timetableID" ) public String timetableID;
    @Column( name = "dayID" ) public String dayID;

    public SemesterCalendars() {
        super();
    }

    /** None for a date that is no school day. */
    public static SemesterCalendars findCalendar(String calendarDate) {
        // Dates are compared as "yyyy-MM-dd" text, so the argument must use that exact format.
        return new Select().from(SemesterCalendars.class).where("calendarDate = ?", calendarDate).executeSingle();
    }

    public Calendar convert2JavaCalendar() {
        String[] parts = calendarDate.split("-");
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, so the result is midnight of that date and equal
        // across calls.
        calendar.clear();
        // Calendar months count from 0: a month part of 03 becomes 2, which is March.
        calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return calendar;
    }
}
