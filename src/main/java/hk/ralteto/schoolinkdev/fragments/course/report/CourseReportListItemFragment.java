/*
 * Shows one page of the attendance pager: a header with the course unit's code, name, counts and
 * two percentages, then one row per recorded lesson with a coloured mark. onCreateView only looks
 * up the views. onActivityCreated reads the report, the page position and the page count from the
 * arguments, fills the header, decides which navigation arrows appear and then attaches the row
 * adapter, which reads from the same report field.
 */
package hk.ralteto.schoolinkdev.fragments.course.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.models.course.CourseAttendanceReport;
import hk.ralteto.schoolinkdev.models.course.CourseAttendanceReportData;

/*
 * Description: 該頁為 view pager 中每一頁的內容
 *              顯示一個課程單元的出席記錄
 */

public class CourseReportListItemFragment extends BaseFragment {
    public ListView listView;
    public int position;
    public int max;
    public CourseAttendanceReport attendanceReport;

    public TextView titleText;
    public ImageView leftArrow;
    public ImageView rightArrow;
    public TextView totalAttendanceHours;
    public TextView totalCourseHours;
    public TextView averagePercentage;
    public TextView totalPercentage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pagerview_course_report_dataview, container, false);

        titleText = (TextView) view.findViewById(R.id.title);
        listView = (ListView) view.findViewById(R.id.listView);
        leftArrow = (ImageView) view.findViewById(R.id.arrow_left);
        rightArrow = (ImageView) view.findViewById(R.id.arrow_right);
        totalAttendanceHours = (TextView) view.findViewById(R.id.totalAttendanceHours);
        totalCourseHours = (TextView) view.findViewById(R.id.totalCourseHours);
        averagePercentage = (TextView) view.findViewById(R.id.averagePercentage);
        totalPercentage = (TextView) view.findViewById(R.id.totalPercentage);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must carry the report under jsonObject, plus position and max; the pager
        // adapter supplies all three.
        attendanceReport = (CourseAttendanceReport) getArguments().getSerializable("jsonObject");
        position = getArguments().getInt("position");
        max = getArguments().getInt("max");

        titleText.setText(attendanceReport.courseUnitCode + "\n" + attendanceReport.courseUnitName);
        totalAttendanceHours.setText(Integer.toString(attendanceReport.punctualCount));
        totalCourseHours.setText(Integer.toString(attendanceReport.currentLessonCount));
        // Percentages are printed with two decimals and a percent sign, so 87.5 becomes 87.50%.
        // String.format uses the default locale, so the decimal separator can differ.
        averagePercentage.setText(String.format("%.2f", attendanceReport.currentPercentage) + "%");
        totalPercentage.setText(String.format("%.2f", attendanceReport.totalPercentage) + "%");

        // Arrows are only ever made visible here, never hidden. With max 3, position 0 shows only
        // the right arrow, position 1 shows both and position 2 shows only the left; with a single
        // page neither appears.
        if (position >= 0 && position != max - 1) {
            rightArrow.setVisibility(View.VISIBLE);
        }
        if (position <= max && position != 0) {
            leftArrow.setVisibility(View.VISIBLE);
        }

        listView.setAdapter(new CourseUnitAttendanceReportAdapter());
    }

    /**
     * Reads attendanceReport from the enclosing fragment on every call, so it should be attached
     * only after that field is set, as onActivityCreated does.
     */
    public class CourseUnitAttendanceReportAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A missing report or lesson list yields an empty list, so no row is ever requested.
            if (attendanceReport == null || attendanceReport.courseAttendances == null)
                return 0;

            return attendanceReport.courseAttendances.size();
        }

        @Override
        public Object getItem(int position) {
            return attendanceReport.courseAttendances.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;

            // Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups
            // happen once per inflated row.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.listitem_course_unit_report, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.date = (TextView) view.findViewById(R.id.date);
                viewHolder.periodName = (TextView) view.findViewById(R.id.periodName);
                viewHolder.mark = (ImageView) view.findViewById(R.id.mark);
                viewHolder.hourCount = (TextView) view.findViewById(R.id.hourCount);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            CourseAttendanceReportData periodReport = (CourseAttendanceReportData) getItem(position);

            viewHolder.date.setText(periodReport.date);
            viewHolder.periodName.setText(periodReport.periodName);

            // The hour column shows 1 only when the flag is 0 (green tick); every other flag, and
            // a missing record, shows 0.
            int punctualCount = 0;

            // Flags 0 to 3 map to green, blue, yellow and red ticks; a null flag or any other
            // value shows the no-record image.
            if (periodReport.attendanceFlag != null
                    && periodReport.attendanceFlag == 0) {
                viewHolder.mark.setImageResource(R.drawable.tick_green);

                punctualCount = 1;
            } else if (periodReport.attendanceFlag != null
                    && periodReport.attendanceFlag == 1) {
                viewHolder.mark.setImageResource(R.drawable.tick_blue);

            } else if (periodReport.attendanceFlag != null
                    && periodReport.attendanceFlag == 2) {
                viewHolder.mark.setImageResource(R.drawable.tick_yellow);

            } else if (periodReport.attendanceFlag != null
                    && periodReport.attendanceFlag == 3) {
                viewHolder.mark.setImageResource(R.drawable.tick_red);

            } else {
                viewHolder.mark.setImageResource(R.drawable.no_record);
            }

            viewHolder.hourCount.setText(Integer.toString(punctualCount));

            return view;
        }
    }

    /**
     * Holds one row's child views and is stored as that row's tag.
     */
    public static class ViewHolder {
        public TextView date;
        public TextView periodName;
        public ImageView mark;
        public TextView hourCount;
    }
}
