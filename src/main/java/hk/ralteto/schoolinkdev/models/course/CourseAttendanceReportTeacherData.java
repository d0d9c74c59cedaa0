package hk.ralteto.schoolinkdev.models.course;

import java.io.Serializable;

/** One lesson of a teacher's report; mapID and calendarID arrive as strings. */
public class CourseAttendanceReportTeacherData implements Serializable {

    /**
     * A string here, while CourseScheduleMap holds mapID as an int; convert before comparing.
     */
    public String mapID;

    public String calendarID;

    public String date;

    public String periodName;

    public double lessonPercentage;
}
