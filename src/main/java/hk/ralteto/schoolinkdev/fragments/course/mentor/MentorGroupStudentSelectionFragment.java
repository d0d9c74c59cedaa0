/*
 * Lists the students of the mentor group given as the "mentorGroup" argument, labelled by name; a
 * tap opens CourseReportMainFragment with that student as "appUser", and the group's name is the
 * title.
 */
package hk.ralteto.schoolinkdev.fragments.course.mentor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import hk.ralteto.schoolinkdev.adapters.ObjectListArrowAdapter;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.fragments.course.report.CourseReportMainFragment;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.course.MentorGroup;

/** The students of one mentor group ("mentorGroup"); a tap opens that student's attendance report. */
public class MentorGroupStudentSelectionFragment extends BaseCommonListFragment {
    public MentorGroup group;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        group = (MentorGroup) getArguments().getSerializable("mentorGroup");
        // The same group.students list backs both the rows and onItemClick, so a row position is
        // also the index of its student.
        listView.setAdapter(new ObjectListArrowAdapter(getActivity(), group.students) {
            @Override
            public String getLabel(Object student) {
                // Every element of students is cast to AppUser.
                return ((AppUser) student).getName();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        args.putSerializable("appUser", group.students.get(position));
        CourseReportMainFragment fragment = new CourseReportMainFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onActivityCreated in the fragment lifecycle, so group is already
        // set here.
        setTitle(group.groupName);
    }
}
