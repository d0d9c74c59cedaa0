/*
 * Shows the emergency menu as a three-row list and opens the screen that is chosen.
 * onActivityCreated builds menuItems from string resources and attaches EmergencyMainAdapter,
 * which renders each string as an arrow row. onItemClick maps the row position to the screen it
 * pushes. Because both go by position, the order of menuItems must match the case numbers in
 * onItemClick.
 */
package hk.ralteto.schoolinkdev.fragments.emergency;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.ui.BadgeView;

import java.io.Serializable;
import java.util.ArrayList;

public class EmergencyMainFragment extends BaseCommonListFragment implements Serializable {
    /**
     * Row titles, filled in onActivityCreated: index 0 is send, 1 is sent records and 2 is
     * acknowledged records.
     */
    public ArrayList<String> menuItems;

    public class EmergencyMainAdapter extends BaseAdapter {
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
            // Every row reports id 0; onItemClick relies on the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row has its children looked up once and gets a red badge with white text
            // attached to its title, all cached in the tag; a recycled row reuses that holder.
            if (view == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.listitem_common_arrow, parent, false);

                holder = new ViewHolder();
                holder.titleView = view.findViewById(android.R.id.text1);
                holder.arrowView = view.findViewById(R.id.arrow);

                holder.badgeView = new BadgeView(application, holder.titleView);
                holder.badgeView.setBadgeBackgroundColor(Color.RED);
                holder.badgeView.setTextColor(Color.WHITE);

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            // Applied on every bind, so recycled rows keep the arrow style.
            UIHelpers.setArrowStyle(holder.arrowView, getContext());

            String titleString = (String) getItem(position);
            holder.titleView.setText(titleString);

            return view;
        }
    }

    public class ViewHolder {
        public ImageView arrowView;
        public TextView titleView;
        public BadgeView badgeView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        menuItems = new ArrayList<>();
        menuItems.add(getString(R.string.emergency_send_emergency));
        menuItems.add(getString(R.string.emergency_record));
        menuItems.add(getString(R.string.emergency_receiving_record));

        // listView comes from BaseCommonListFragment. The adapter is attached only once menuItems
        // exists, because getCount reads its size.
        listView.setAdapter(new EmergencyMainAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the network is unavailable the tap is ignored and no screen opens.
        if (!application.isNetworkAvailable()) {
            return;
        }

        // Positions outside 0 to 2 match no case and do nothing.
        switch (position) {
            case 0: // Send Emergency
                pushFragment(new SendEmergencyFragment());
                break;

            case 1: // Sent Records
                pushFragment(new EmergencySentRecordsFragment());
                break;

            case 2: // Acknowledged Records
                pushFragment(new EmergencyAcknowledgedRecordsFragment());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.menu_emergency);
    }
}
