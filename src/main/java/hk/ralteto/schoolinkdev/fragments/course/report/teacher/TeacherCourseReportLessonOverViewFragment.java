/*
 * Lists every lesson of one teacher attendance report, with a header showing the group, unit,
 * current rate and total rate. The report arrives serialized under "cart" and is read in
 * onActivityCreated before the adapter is attached. The adapter reads report.lessons at draw time.
 * Tapping a row pushes TeacherCourseReportLessonDetails with the same report and the tapped
 * position, so list positions must stay aligned with report.lessons indices.
 */
package hk.ralteto.schoolinkdev.fragments.course.report.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.course.CourseAttendanceReportTeacher;
import hk.ralteto.schoolinkdev.models.course.CourseAttendanceReportTeacherData;

public class TeacherCourseReportLessonOverViewFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Assigned in onActivityCreated; the adapter and the click handler both read it, so it must be
     * set before the list draws.
     */
    public CourseAttendanceReportTeacher report;

    public TextView unitText, rateText;
    public ListView lessonList;

    public TeacherCourseReportLessonOverViewFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.course_attendance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_report_teacher_lesson_overview, null);

        lessonList = (ListView) view.findViewById(android.R.id.list);
        unitText = view.findViewById(android.R.id.text1);
        rateText = view.findViewById(android.R.id.text2);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        report = (CourseAttendanceReportTeacher) arguments.getSerializable("cart");

        // set item click
        lessonList.setOnItemClickListener(this);
        // The adapter is attached after report is assigned on the line above, so getCount never
        // sees a null report here.
        lessonList.setAdapter(new TeacherReportDatesDetailAdapter());


        unitText.setText(report.courseGroupName + "\n" + report.courseUnitName);
        // "%5s" right-pads the label to at least five characters and "%%" prints a literal percent
        // sign; e.g. 92.3 gives "label :  92.30 %".
        String s = String.format("%5s :  %.2f %%", getString(R.string.current_attendance_rate), report.currentPercentage);
        s = s + "\n" + String.format("%5s :  %.2f %%", getString(R.string.total_attendance), report.totalPercentage);
        rateText.setText(s);

    }

    /**
     * Row positions equal indices in report.lessons, which is what onItemClick passes on as
     * "position".
     */
    public class TeacherReportDatesDetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return report.lessons.size();
        }

        @Override
        public Object getItem(int position) {
            return report.lessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and recycled; the holder kept in the view's tag saves
            // repeated findViewById calls.
            if (convertView == null) {
                LayoutInflater mInflater = getActivity().getLayoutInflater();
                convertView = mInflater.inflate(R.layout.listitem_course_teacher_report_lesson_overview, parent, false);
                holder = new ViewHolder();

                holder.indexText = convertView.findViewById(R.id.index);
                holder.titleText = convertView.findViewById(android.R.id.text1);
                holder.subtitleText = convertView.findViewById(android.R.id.text2);
                holder.arrow = convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CourseAttendanceReportTeacherData item = report.lessons.get(position);
            holder.indexText.setText(Integer.toString(position + 1));
            holder.titleText.setText(item.date.toString() + " " + item.periodName);
            // Math.round on a double returns a long, which is cast to int; 87.5 shows as "88%".
            holder.subtitleText.setText(Integer.toString((int) Math.round(item.lessonPercentage)) + "%");
            UIHelpers.setArrowStyle(holder.arrow, getContext());

            return convertView;
        }
    }

    public static class ViewHolder {
        public TextView titleText;
        public TextView indexText;
        public TextView subtitleText;
        public ImageView arrow;
    }

    /**
     * position is both the list row and the index into report.lessons that the details fragment
     * reads under "position".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeacherCourseReportLessonDetails frag = new TeacherCourseReportLessonDetails();
        Bundle bundle = new Bundle();
        bundle.putSerializable("cart", report);
        bundle.putInt("position", position);
        frag.setArguments(bundle);

        pushFragment(frag);
    }
}
