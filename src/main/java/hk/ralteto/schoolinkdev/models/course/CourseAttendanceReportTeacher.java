package hk.ralteto.schoolinkdev.models.course;

import java.io.Serializable;
import java.util.List;

/** A teacher's attendance report of one course group. */
public class CourseAttendanceReportTeacher implements Serializable {

    public String courseGroupName;

    public String courseUnitName;

    public double currentPercentage;

    public double totalPercentage;

    /**
     * No initial value, so this is null when it was never set.
     */
    public List<CourseAttendanceReportTeacherData> lessons;
}
