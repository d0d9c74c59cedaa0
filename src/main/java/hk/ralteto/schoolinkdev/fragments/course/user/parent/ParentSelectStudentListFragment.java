/*
 * Lists the users returned by AppUser.getRelatedUsers and opens CourseMainFragment for the one
 * tapped. onCreateView inflates the layout and finds the ListView. onActivityCreated runs after
 * it, loads the users and attaches the adapter, so listView is already set when it is used.
 * UserAdapter reads the shared users list by position, and onItemClick uses the same position to
 * pick the user whose userID goes into the new fragment's arguments.
 */
package hk.ralteto.schoolinkdev.fragments.course.user.parent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.fragments.course.CourseMainFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;

import java.util.ArrayList;

public class ParentSelectStudentListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Snapshot of related users taken in onActivityCreated. The adapter and the click handler both
     * index into it, so it must be filled before the adapter is attached.
     */
    public ArrayList<AppUser> users;

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public TextView titleView;
        public ImageView arrowView;
    }

    public class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; onItemClick works from the position, not the id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A null view means there is no row to recycle, so a row is inflated, its children are
            // looked up once and kept in the tag; otherwise the stored holder is reused.
            if (view == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.listitem_common_arrow, parent, false);

                holder = new ViewHolder();
                holder.titleView = (TextView) view.findViewById(android.R.id.text1);
                holder.arrowView = (ImageView) view.findViewById(R.id.arrow);

                view.setBackgroundResource(R.drawable.listitem_background);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            // Applied on every bind, so recycled rows get the arrow style too.
            UIHelpers.setArrowStyle(holder.arrowView, getContext());

            final AppUser user = (AppUser) getItem(position);
            if (user != null) {
                holder.titleView.setText(user.getName());
            }

            return view;
        }
    }
    public ListView listView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get all related Users
        users = AppUser.getRelatedUsers();
        listView.setOnItemClickListener(this);

        // Attached only after users is assigned, because getCount reads users.size().
        listView.setAdapter(new UserAdapter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parentselectstudentlist, container, false);

        listView = view.findViewById(android.R.id.list);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only open the courses of a user that is still among the related users.
        if (AppUser.getRelatedUsers().contains(users.get(position))) {
            Fragment fragment = new CourseMainFragment();
            final Bundle b = new Bundle();
            // The chosen user's userID is passed under the "userID" key; tapping the second row,
            // for example, passes users.get(1).userID.
            b.putInt("userID", users.get(position).userID);
            fragment.setArguments(b);
            pushFragment(fragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume rather than once, so the title is reapplied every time this fragment
        // resumes.
        setTitle(R.string.menu_course);
    }
}
