/*
 * Lists the users related to the current app user and opens a portfolio screen for the one tapped.
 * onCreateView inflates the layout and keeps the ListView, and onActivityCreated, which runs after
 * it, loads the related users into the users field before attaching this fragment as click
 * listener and an adapter that reads that same field. A tap fetches the related users again and
 * pushes PortfolioMainFragment with the tapped user's ID only if that user is still among them.
 */
package hk.ralteto.schoolinkdev.fragments.portfolio.parent;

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
import hk.ralteto.schoolinkdev.fragments.portfolio.PortfolioMainFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;

import java.util.ArrayList;

public class ParentSelectStudentFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public ListView listView;
    /**
     * Holds AppUser objects from AppUser.getRelatedUsers(), shared by the adapter and the click
     * handler; it is null until onActivityCreated runs.
     */
    public ArrayList users;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be filled before the adapter is attached, because getCount reads users.size().
        users = AppUser.getRelatedUsers();

        listView.setOnItemClickListener(this);
        listView.setAdapter(new UserAdapter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parentselectstudentlist, container, false);
        listView = (ListView) v.findViewById(android.R.id.list);
        return v;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The shown list is a snapshot, so a tap is ignored unless a fresh fetch of the related
        // users still contains the tapped entry.
        if (AppUser.getRelatedUsers().contains(users.get(position))) {
            Fragment fragment = new PortfolioMainFragment();
            Bundle bundle = new Bundle();
            // The tapped user's ID is passed on under the "userID" key.
            bundle.putInt("userID", ((AppUser) users.get(position)).userID);
            fragment.setArguments(bundle);
            pushFragment(fragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(R.string.menu_portfolio);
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
            // Items have no ID of their own, so the position is used.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A holder is built once per inflated row and kept as its tag; recycled rows reuse it
            // and skip the findViewById lookups.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.listitem_common_arrow, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(android.R.id.text1);
                holder.arrow = (ImageView) view.findViewById(R.id.arrow);

                view.setBackgroundResource(R.drawable.listitem_background);

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }
            // The arrow is styled on every bind, for new and recycled rows alike.
            UIHelpers.setArrowStyle(holder.arrow, getContext());

            AppUser user = (AppUser) getItem(position);
            // A null entry leaves the title untouched, so a recycled row would keep the name it
            // showed before.
            if (user != null) {
                holder.title.setText(user.getName());
            }

            return view;
        }
    }

    public static class ViewHolder
    {
        public TextView title;
        public ImageView arrow;
    }

}
