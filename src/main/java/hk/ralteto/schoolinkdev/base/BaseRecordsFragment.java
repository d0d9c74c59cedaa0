package hk.ralteto.schoolinkdev.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import hk.ralteto.schoolinkdev.models.AppUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records screen for one student at a time. A selector of the related users (or the user alone)
 * is put at the top of the subclass's layout; choosing one calls onStudentSelected with its index
 * in userIds, and the first entry is chosen when the selector is laid out.
 */
public abstract class BaseRecordsFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    /**
     * One user ID per selector entry, in the same order, so a selector position indexes this list
     * directly. It is cleared and refilled each time the view is created.
     */
    public List<Integer> userIds = new ArrayList<>();

    /** Index into userIds, or -1 to keep the current student. */
    public abstract void onStudentSelected(int studentIndex);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<AppUser> users = AppUser.getRelatedUsers();
        // With no related users, the selector still gets one entry, the default user, so position
        // 0 always exists.
        if (users.isEmpty()) {
            users = Collections.singletonList(AppUser.getDefaultUser());
        }
        userIds.clear();
        List<String> names = new ArrayList<>();
        for (AppUser user : users) {
            userIds.add(user.userID);
            names.add(user.name);
        }
        // The spinner is added at index 0 of the root view, so the root must be a ViewGroup. It
        // sits above the subclass's own content.
        Spinner spinner = new Spinner(getActivity());
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        spinner.setOnItemSelectedListener(this);
        ((ViewGroup) view).addView(spinner, 0);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        onStudentSelected(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // When nothing is selected, -1 is passed to mean keep the current student.
        onStudentSelected(-1);
    }
}
