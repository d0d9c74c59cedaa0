package hk.ralteto.schoolinkdev.models.course;

/**
 * A student's attendance mark in a lesson, as sent when a teacher takes attendance; read back with
 * its statusCode (I, L, O or A).
 */
public class CourseAttendances {

    public int userID;

    /**
     * Set when sending; statusCode is read back from the server.
     */
    public int attendanceFlag;

    public String statusCode;
}
