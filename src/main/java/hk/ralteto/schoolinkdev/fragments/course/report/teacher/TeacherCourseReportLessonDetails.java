/*
 * Shows one lesson from a teacher's course attendance report as a numbered grid of attendance
 * marks. onCreateView reads the serialized report under "cart" and the lesson index under
 * "position", then builds the schedule-map and calendar keys for that lesson. onActivityCreated
 * fills the header and asks AppManager for the lesson's attendance records, then fills the grid
 * from the callback. onActivityCreated depends on fields set in onCreateView, so the lifecycle
 * order must hold.
 */
package hk.ralteto.schoolinkdev.fragments.course.report.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.adapters.AttendanceGridAdapter;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.managers.AppManager.OnCompleteListener;
import hk.ralteto.schoolinkdev.models.course.CourseAttendanceReportTeacher;
import hk.ralteto.schoolinkdev.models.course.CourseAttendanceReportTeacherData;
import hk.ralteto.schoolinkdev.models.course.CourseAttendances;
import hk.ralteto.schoolinkdev.models.course.CourseScheduleMap;
import hk.ralteto.schoolinkdev.models.course.SemesterCalendars;

import java.util.ArrayList;

public class TeacherCourseReportLessonDetails extends BaseFragment {

    public GridView attendanceGrid;
    public AttendanceGridAdapter attendanceGridAdapter;
    /**
     * Alternating pairs of a 1-based row number and a drawable name, so the list is twice as long
     * as the attendance records.
     */
    public ArrayList<String> items;

    public TextView unitText, dateText;
    public CourseAttendanceReportTeacher report;
    public CourseAttendanceReportTeacherData lesson;

    public CourseScheduleMap courseScheduleMap;
    public SemesterCalendars semesterCalendars;

    public TeacherCourseReportLessonDetails() {
    }

    // Reference to UI elements
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_teacher_report_lesson_details, null);

        unitText = view.findViewById(R.id.unit);
        dateText = view.findViewById(R.id.date);
        TextView percentageText = view.findViewById(R.id.percentage);

        // The arguments must carry "cart" and "position"; position indexes report.lessons, so an
        // out-of-range value throws IndexOutOfBoundsException.
        report = (CourseAttendanceReportTeacher) getArguments().getSerializable("cart");
        lesson = report.lessons.get(getArguments().getInt("position"));

        courseScheduleMap = new CourseScheduleMap();
        // mapID is held as a string on the lesson; a non-numeric value throws
        // NumberFormatException here.
        courseScheduleMap.mapID = Integer.parseInt(lesson.mapID);
        semesterCalendars = new SemesterCalendars();
        semesterCalendars.calendarID = lesson.calendarID;

        attendanceGrid = view.findViewById(R.id.attendanceGrid);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        unitText.setText(report.courseGroupName + "\n" + report.courseUnitName);
        // The percentage is rounded to two places in the default locale, e.g. 87.5 shows as
        // "87.50%".
        dateText.setText(lesson.date + " " + String.format("%.2f", lesson.lessonPercentage) + "%");

        AppManager.getCourseAttendances(courseScheduleMap, semesterCalendars, new OnCompleteListener<ArrayList<CourseAttendances>>() {
            @Override
            public void onComplete(boolean result, ArrayList<CourseAttendances> model, Exception error) {
                // On failure the grid keeps no adapter and no message is shown.
                if (result && error == null) {
                    items = new ArrayList<>();

                    // The loop counts from 1 so the label is i and the record is i-1; three
                    // records give "1", s1, "2", s2, "3", s3.
                    for (int i = 1 ; i <= model.size() ; i++) {
                        items.add(i+"");
                        String status = "";
                        // A switch on a null String throws NullPointerException; any code other
                        // than I, L, O or A, including empty, falls to "no_record".
                        switch (model.get(i-1).statusCode) {
                            case "I":
                                status = "tick_green";
                                break;
                            case "L":
                                status = "tick_yellow";
                                break;
                            case "O":
                                status = "tick_blue";
                                break;
                            case "A":
                                status = "tick_red";
                                break;
                            default:
                                status = "no_record";
                                break;
                        }
                        items.add(status);
                    }

                    // AttendanceGridAdapter receives the alternating number/status list built
                    // above.
                    attendanceGrid.setAdapter(new AttendanceGridAdapter(getContext(), items));

                }
            }
        });
    }

}
