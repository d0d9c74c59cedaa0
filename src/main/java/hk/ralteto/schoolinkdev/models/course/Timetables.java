/*
 * Keeps timetables and their date ranges in an ActiveAndroid table, and finds the timetable in use
 * on a given date.
 */
package hk.ralteto.schoolinkdev.models.course;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/** A timetable and the dates ("yyyy-MM-dd") it is in use. */
@Table(name = "Timetables")
public class Timetables extends Model {

    @Column( name = "timetableID", unique = true ) public int timetableID;
    @Column( name = "startDate" ) public String startDate;
    @Column( name = "endDate" ) public String endDate;

    public Timetables() {
        super();
    }

    public static Timetables findTimetables(String calendarDate) {
        // "yyyy-MM-dd" strings compare as text in date order, and both ends of the range are
        // inclusive. For example, "2024-03-05" matches a range from "2024-03-01" to "2024-03-05".
        // The result is null when no range covers the date.
        return new Select().from(Timetables.class).where("startDate <= ? AND endDate >= ?", calendarDate, calendarDate).executeSingle();
    }
}
