/*
 * Shows the booking menu. It holds three fixed entries (timetable, new request and my bookings),
 * then a manage-bookings entry that BookingMainFragment$1$1 appends as the fourth item, and then
 * any booking pages. Each resume rebuilds the titles and adapter through loadMenuItems and then
 * fetches booking status with a BookingMainFragment$1 callback. Taps open the matching screen only
 * while the network is available. The adapter shows pendingCount as a red badge on the fourth row.
 */
package hk.ralteto.schoolinkdev.fragments.booking;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.managers.BookingManager;
import hk.ralteto.schoolinkdev.models.booking.BookingPages;
import hk.ralteto.schoolinkdev.models.booking.BookingSettings;
import hk.ralteto.schoolinkdev.ui.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class BookingMainFragment extends BaseCommonListFragment {
    public BookingMainAdapter adapter;
    public ArrayList<String> titles;
    public List pages;
    /**
     * Read only by the adapter for the fourth row's badge. Zero or less hides the badge.
     */
    public int pendingCount = 0;

    /**
     * Starts from scratch each time: pages becomes empty, titles holds only the three fixed
     * entries, and a new adapter is attached. Any earlier manage-bookings entry is therefore gone
     * until BookingMainFragment$1$1 adds it again.
     */
    public final void loadMenuItems() {
        pages = new ArrayList();
        titles = new ArrayList<>();
        titles.add(getString(R.string.booking_menu_timetable));
        titles.add(getString(R.string.booking_menu_new_request));
        titles.add(getString(R.string.booking_menu_my_bookings));

        adapter = new BookingMainAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pages
        pages = new ArrayList();
        loadMenuItems();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While offline a tap does nothing and shows no message.
        if (application.isNetworkAvailable()) {
            if (position == 0) {
                BookingTimetableFragment fragment = new BookingTimetableFragment();
                pushFragment(fragment);
            }
            else if (position == 1) {
                // The new-request entry opens the multi-date form when the booking settings allow
                // multiple bookings, and the single-request screen otherwise.
                if (BookingSettings.bookingSettings().enableMultipleBooking) {
                    BookingNewFormFragment fragment = new BookingNewFormFragment();
                    pushFragment(fragment);
                }
                else {
                    BookingNewRequestFragment fragment = new BookingNewRequestFragment();
                    pushFragment(fragment);
                }
            }
            else if (position == 2) {
                MyBookingsFragment fragment = new MyBookingsFragment();
                pushFragment(fragment);
            }
            else if (position == 3) {
                ManageBookingFragment fragment = new ManageBookingFragment();
                pushFragment(fragment);
            }
            else {
                // Entries after the fixed ones map to pages by subtracting the number of titles
                // that are not pages. For example, with 6 titles and 2 pages, position 5 becomes 5
                // - (6 - 2) = 1, the second page.
                position -= titles.size() - pages.size();
                BookingPages page = (BookingPages) pages.get(position);
                // A page that has sub-pages opens as a list keyed by parentPageID; a page without
                // them opens directly, keyed by pageID.
                if (BookingPages.findSubPages(page.pageID).size() > 0) {
                    Fragment fragment = new BookingPageListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("parentPageID", page.pageID);
                    fragment.setArguments(bundle);
                    pushFragment(fragment);
                }
                else {
                    Fragment fragment = new BookingPagesFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("pageID", page.pageID);
                    fragment.setArguments(bundle);
                    pushFragment(fragment);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(R.string.menu_booking);

        // Because the menu is rebuilt on every resume, the fourth entry disappears until the
        // status fetch below leads to BookingMainFragment$1$1 re-adding it.
        loadMenuItems();

        showProgress();
        BookingManager.fetchBookingStatus(new BookingMainFragment$1(this));
    }

    public class BookingMainAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row view gets a holder stored in its tag, and recycled views reuse it. So each
            // badge is created once per row view and is attached to the title using the
            // application context.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.listitem_common_arrow, parent, false);
                holder = new ViewHolder();
                holder.title = view.findViewById(android.R.id.text1);
                holder.arrow = view.findViewById(R.id.arrow);

                // Create badge view to show a count
                holder.badge = new BadgeView(application, holder.title);
                holder.badge.setBadgeBackgroundColor(Color.RED);
                holder.badge.setTextColor(Color.WHITE);

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder)view.getTag();
            }

            // Set arrow icon
            UIHelpers.setArrowStyle(holder.arrow, getContext());

            // Set title
            String title = (String) getItem(position);
            holder.title.setText(title);
            // The badge shows only at position 3, the manage-bookings entry, and only for a
            // positive count. Every other case hides it, because a recycled view may still show an
            // earlier row's badge.
            if (position == 3) {
                // Show count badge on manage bookings
                if (pendingCount > 0) {
                    holder.badge.setText("" + pendingCount);
                    holder.badge.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                    holder.badge.show();
                }
                else
                    holder.badge.hide();
            }
            else
                holder.badge.hide();

            return view;
        }
    }

    /**
     * Caches one row's child views in the row's tag so getView does not look them up again.
     */
    public static class ViewHolder {
        public TextView title;
        public ImageView arrow;
        public BadgeView badge;
    }
}
