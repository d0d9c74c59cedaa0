package hk.ralteto.schoolinkdev.models.course;

import java.io.Serializable;

/** One lesson of a student's report; attendanceFlag 0 punctual, 1, 2, 3 late to absent, null none. */
public class CourseAttendanceReportData implements Serializable {

    public String date;

    public String periodName;

    /**
     * Integer, not int, so a lesson without a mark is null rather than 0, which means punctual.
     */
    public Integer attendanceFlag;
}
