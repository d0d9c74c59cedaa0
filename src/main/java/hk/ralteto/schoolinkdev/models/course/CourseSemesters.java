package hk.ralteto.schoolinkdev.models.course;

import com.google.gson.Gson;

import hk.ralteto.schoolinkdev.models.AppUser;

/** A course semester; dates are "yyyy-MM-dd". */
public class CourseSemesters {

    public int courseSemesterID;

    public String startDate;

    public String endDate;

    /** The semester last added to the default user's course semesters. */
    public static CourseSemesters getActiveSemester() {
        AppUser user = AppUser.getDefaultUser();
        // Null without a default user or with no semesters.
        if (user == null || user.courseSemesters.length() == 0) return null;
        // The last array entry is the active one: of three entries, index 2.
        return new Gson().fromJson(String.valueOf(user.courseSemesters.opt(user.courseSemesters.length() - 1)), CourseSemesters.class);
    }
}
