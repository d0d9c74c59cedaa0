/*
 * Loads the default user's mentor groups for the active semester and lists them. Tapping a group
 * opens the student selection screen for that group. The groups list is filled by the request
 * callback and is the same list that the adapter shows and that onItemClick indexes, so a row
 * position maps straight to a group.
 */
package hk.ralteto.schoolinkdev.fragments.course.mentor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.managers.AppManager;
import hk.ralteto.schoolinkdev.managers.AppManager.JsonRequestCallback;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.course.CourseSemesters;
import hk.ralteto.schoolinkdev.models.course.MentorGroup;

import java.util.ArrayList;

public class MentorGroupSelectionFragment extends BaseCommonListFragment {
    public AppUser user;
    /**
     * Backs both the adapter and onItemClick, so it must hold MentorGroup items in display order.
     */
    public ArrayList groups;
    public ArrayList groupStudents;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get the list of mentor group
        user = AppUser.getDefaultUser();

        groups = new ArrayList();
        groupStudents = new ArrayList();

        // The list stays empty until this request returns; on error its message is shown and no
        // adapter is set.
        AppManager.getMentorGroups(user.userID, CourseSemesters.getActiveSemester().courseSemesterID, new JsonRequestCallback() {
            @Override
            public void callback(Exception ex, String url, Object result) {
                if (ex != null) {
                    showDialog("", ex.getMessage());
                    return;
                }

                // The callback result is cast straight to a list, and its items are later cast to
                // MentorGroup when a row is tapped.
                ArrayList aryGroups = (ArrayList) result;

                groups.addAll(aryGroups);

                listView.setAdapter(new MentorGroupAdapter(MentorGroupSelectionFragment.this.getActivity(), groups));
            }
        });
    }

    // Students selection event
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        MentorGroup group = (MentorGroup) groups.get(position);

        Bundle bundle = new Bundle();
        // The tapped group goes to the next screen as a Serializable argument under the key
        // mentorGroup.
        bundle.putSerializable("mentorGroup", group);

        Fragment newFragment = new MentorGroupStudentSelectionFragment();
        newFragment.setArguments(bundle);

        pushFragment(newFragment);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on user having been set in onActivityCreated; the title gains the user's name
        // only when user is not equal to the current default user.
        if (AppUser.getDefaultUser().equals(user)) {
            setTitle(getString(R.string.course_mentor));

        } else {
            setTitle(getString(R.string.course_mentor) + " - " + user.getName());
        }
    }
}
