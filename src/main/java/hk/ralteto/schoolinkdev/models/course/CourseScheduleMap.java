package hk.ralteto.schoolinkdev.models.course;

/** Ties a course group to a lesson of the timetable. */
public class CourseScheduleMap {

    /**
     * An int here, while CourseAttendanceReportTeacherData holds mapID as a string.
     */
    public int mapID;
}
