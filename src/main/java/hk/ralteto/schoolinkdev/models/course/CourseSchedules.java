/*
 * Keeps course lessons in an ActiveAndroid table, indexed by timetable, period and timetable day.
 * findSchedule takes a Timetables row and a TimetablePeriods row and uses their IDs, together with
 * a day ID, to find the lesson in that slot.
 */
package hk.ralteto.schoolinkdev.models.course;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.JsonObject;

/**
 * A course lesson in a timetable period. attendance is sent by /api/getCourseSchedules:
 * {attendance: 0-3, courseUnit: {courseUnitCode, courseUnitName}, room: {roomName}}.
 */
@Table(name = "CourseSchedules")
public class CourseSchedules extends Model {

    @Column( name = "courseScheduleID", unique = true ) public int courseScheduleID;
    @Column( name = "timetableID" ) public int timetableID;
    @Column( name = "periodID" ) public int periodID;
    @Column( name = "dayID" ) public int dayID;

    public JsonObject attendance;

    public CourseSchedules() {
        super();
    }

    public static CourseSchedules findSchedule(Timetables timetable, TimetablePeriods period, int dayID) {
        // All three IDs must match; the result is null when no lesson falls in that slot, and a
        // null timetable or period throws before the query runs.
        return new Select().from(CourseSchedules.class).where("timetableID = ? AND periodID = ? AND dayID = ?",
                timetable.timetableID, period.periodID, dayID).executeSingle();
    }
}
