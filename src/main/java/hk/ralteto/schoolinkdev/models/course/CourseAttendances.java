package hk.ralteto.schoolinkdev.models.course;

/** A student's attendance mark in a lesson, as sent when a teacher takes attendance. */
public class CourseAttendances {

    public int userID;

    public int attendanceFlag;
}
