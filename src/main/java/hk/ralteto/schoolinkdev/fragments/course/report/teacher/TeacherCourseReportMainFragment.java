/*
 * Loads the attendance reports for the default user and lists them by course group, unit and
 * current percentage. onActivityCreated starts the request, and only its success callback fills
 * reports and attaches the adapter. A failure shows a dialog instead. Tapping a row pushes
 * TeacherCourseReportLessonOverViewFragment with the chosen report serialized under "cart".
 */
package hk.ralteto.schoolinkdev.fragments.course.report.teacher;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseListFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.managers.AppManager.OnCompleteListProcessListener;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.course.CourseAttendanceReportTeacher;
import hk.ralteto.schoolinkdev.ui.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class TeacherCourseReportMainFragment extends BaseListFragment {

    /**
     * Filled only by a successful callback; until then it is empty and the list has no adapter.
     */
    public ArrayList<CourseAttendanceReportTeacher> reports;
    public LinearLayout progressLayout;


    public TeacherCourseReportMainFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.course_attendance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_timetable, null);

        // The layout's android.R.id.empty view is held as a progress area whose visibility is
        // toggled around the request.
        progressLayout = (LinearLayout) view.findViewById(android.R.id.empty);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup UI
        reports = new ArrayList<>();
        progressLayout.setVisibility(View.INVISIBLE);

        // Query attendance reports for teacher
        reports.clear();
        showProgress();
        AppManager.getAttendanceReportTeacher(AppUser.getDefaultUser().userID,
                new OnCompleteListProcessListener<CourseAttendanceReportTeacher>() {
                    @Override
                    public void onComplete(boolean result, List<CourseAttendanceReportTeacher> model, Exception error) {
                        // Progress is hidden first so it goes away on both success and failure.
                        hideProgress();
                        if (result && error == null) {
                            reports.addAll(model);
                            // The adapter is attached only after reports holds the results, so
                            // getCount reflects the full list.
                            setListAdapter(new TeacherCourseReportAdapter());
                        } else {
                            // The error's own message is preferred; a failure without an exception
                            // falls back to a generic string.
                            String message = null;
                            if (error == null)
                                message = getString(R.string.data_proccess_error);
                            else
                                message = error.getMessage();

                            showDialog("", message);
                        }
                    }
                });
        // This runs as soon as getAttendanceReportTeacher returns, which may be before the
        // callback fires.
        progressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // position indexes reports directly, matching the adapter's getItem.
        if (reports != null) {
            CourseAttendanceReportTeacher report = reports.get(position);

            TeacherCourseReportLessonOverViewFragment frag = new TeacherCourseReportLessonOverViewFragment();
            Bundle bundle = new Bundle();
            // The overview fragment reads this report back under the same "cart" key.
            bundle.putSerializable("cart", report);
            frag.setArguments(bundle);

            pushFragment(frag);
        }
    }

    public static class ViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public BadgeView percentageBadge;
        public ImageView arrow;
    }

    public class TeacherCourseReportAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public Object getItem(int position) {
            return reports.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater mInflater = getActivity().getLayoutInflater();
                convertView = mInflater.inflate(R.layout.listitem_attendance_report_teacher_main, parent, false);

                holder = new ViewHolder();
                holder.titleText = (TextView) convertView.findViewById(android.R.id.text1);
                holder.subtitleText = (TextView) convertView.findViewById(android.R.id.text2);

                // The badge is created and styled only when a row is first inflated and is stored
                // in the holder, so recycled rows reuse it and only its text changes.
                holder.percentageBadge = new BadgeView(getActivity(), convertView.findViewById(R.id.percentage));
                holder.percentageBadge.setBadgeBackgroundColor(0xffe48a64);
                holder.percentageBadge.setTextSize(15.5f);
                holder.percentageBadge.show();
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            UIHelpers.setArrowStyle(holder.arrow, getContext());

            CourseAttendanceReportTeacher item = reports.get(position);

            holder.titleText.setText(item.courseGroupName);
            holder.subtitleText.setText(item.courseUnitName);
            // e.g. currentPercentage 75.5 shows as "75.50%" in the default locale.
            holder.percentageBadge.setText(String.format("%.2f", item.currentPercentage) + "%");

            return convertView;
        }
    }

}
