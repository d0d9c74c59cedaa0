/*
 * Shows the schedule menu as a list, which currently has a single entry that opens
 * MySubstitutionFragment. onActivityCreated fills menuItems with localized titles and attaches an
 * adapter reading them, while onItemClick maps positions to screens by index, so the order of the
 * menuItems.add calls must match the switch cases. Taps do nothing while the network is
 * unavailable. Each row carries a red BadgeView attached to its title.
 */
package hk.ralteto.schoolinkdev.fragments.schedule;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.SelnoNorApplication;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.ui.BadgeView;

import java.util.ArrayList;

public class ScheduleMainFragment extends BaseCommonListFragment {

    public ArrayList menuItems;

    /**
     * Gives the inner adapter the fragment's application object, which it passes to the BadgeView
     * constructor.
     */
    public static SelnoNorApplication getSelnoNorApplication(ScheduleMainFragment fragment) {
        return fragment.application;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        menuItems = new ArrayList();

        menuItems.add(getString(R.string.schedule_my_substitution));

        listView.setAdapter(new ScheduleMainAdapter());
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Without network a tap is dropped with no message.
        if (application.isNetworkAvailable()) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new MySubstitutionFragment();
                    break;
                // Positions without a case leave fragment null, so nothing is pushed.
                default:
            }

            if (fragment != null) {
                pushFragment(fragment);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(R.string.menu_schedule);
    }

    public class ScheduleMainAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All items report the same ID, 0.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.listitem_common_arrow, parent, false);
                holder = new ViewHolder();
                holder.title = view.findViewById(android.R.id.text1);
                holder.arrow = view.findViewById(R.id.arrow);
                // The badge is created once per inflated row and bound to the title view; recycled
                // rows reuse it through the holder.
                holder.badge = new BadgeView(getSelnoNorApplication(ScheduleMainFragment.this), holder.title);
                holder.badge.setBadgeBackgroundColor(Color.RED);
                holder.badge.setTextColor(Color.WHITE);

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }
            UIHelpers.setArrowStyle(holder.arrow, getContext());

            String title = (String) getItem(position);
            holder.title.setText(title);
            // The badge is refreshed on every bind, including recycled rows.
            holder.badge.update();

            return view;
        }
    }

    public static class ViewHolder
    {
        public TextView title;
        public ImageView arrow;
        public BadgeView badge;
    }

}
