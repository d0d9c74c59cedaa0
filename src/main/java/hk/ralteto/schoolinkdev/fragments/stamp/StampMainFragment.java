/*
 * Builds the stamp feature's entry menu, whose items and click routing depend on the default
 * user's permissions. A user who can mark stamps gets three action items labelled through the
 * customer's StampSettings; anyone else gets a list of names, the default user first if they can
 * take stamps, then each related user. When that list holds at most one name the fragment is
 * replaced straight away by that user's stamp records. onItemClick repeats the same permission
 * checks to map a position back to an action or user, so it depends on the order built in
 * onActivityCreated.
 */
package hk.ralteto.schoolinkdev.fragments.stamp;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.adapters.CommonListArrowAdapter;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.stamp.StampSettings;

import java.util.ArrayList;
import java.util.List;

public class StampMainFragment extends BaseCommonListFragment {

    /**
     * Loaded for the current customer and used for menu labels, for matching taps and for the
     * screen title.
     */
    public StampSettings settings;
    public AppUser defaultUser;
    public ArrayList menuItems;
    /**
     * Assigned only in the branch for users who cannot mark stamps.
     */
    public List relatedUsers;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        settings = StampSettings.findByCustomer(application.getCustomer().customerID);

        defaultUser = AppUser.getDefaultUser();

        menuItems = new ArrayList();
        // Marking is checked first, so a user who can both mark and take stamps sees the action
        // menu, not the name list.
        if (defaultUser.canMarkStamp()) {
            menuItems.add(settings.getMenuItemName(getString(R.string.stamp_menu_view_student_stamp_records)));
            menuItems.add(settings.getMenuItemName(getString(R.string.stamp_menu_create_student_stamps)));
            menuItems.add(settings.getMenuItemName(getString(R.string.stamp_menu_exchange_rewards)));
            listView.setAdapter(new CommonListArrowAdapter(getActivity(), menuItems));
        }
        else {
            if (defaultUser.canTakeStamp()) {
                // Added before any related user so that position 0 stands for the default user in
                // onItemClick.
                menuItems.add(defaultUser.getName());
            }

            relatedUsers = AppUser.getRelatedUsers();
            for (Object x : relatedUsers) {
                AppUser relatedUser = (AppUser) x;
                menuItems.add(relatedUser.getName());
            }

            // With zero or one entry there is nothing to choose, so the list is replaced by the
            // records of the one entry: the default user's when listed (or nobody is), else the
            // one related user's.
            if (menuItems.size() > 1) {
                listView.setAdapter(new CommonListArrowAdapter(getActivity(), menuItems));
            }
            else {
                // 直接去學生紀錄頁
                Bundle args = new Bundle();
                args.putInt("userID", defaultUser.canTakeStamp() || relatedUsers.isEmpty() ? defaultUser.userID : ((AppUser) relatedUsers.get(0)).userID);
                StampRecordsFragment fragment = new StampRecordsFragment();
                fragment.setArguments(args);
                switchFragment(fragment);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (defaultUser.canMarkStamp()) {
            // Action items are matched by their displayed text, rebuilt from the same settings
            // labels used when the menu was filled; if two labels resolved to the same text, the
            // first matching branch would win.
            String menuItemName = (String) menuItems.get(position);

            if (menuItemName.equals(settings.getMenuItemName(getString(R.string.stamp_menu_view_student_stamp_records)))) {
                Bundle bundle = new Bundle();
                bundle.putInt("userID", defaultUser.userID);
                StampSearchStudentsFragment fragment = new StampSearchStudentsFragment();
                fragment.setArguments(bundle);
                // The pushed screen is titled with the same label as the tapped item.
                fragment.title = settings.getMenuItemName(getString(R.string.stamp_menu_view_student_stamp_records));
                pushFragment(fragment);
            }
            else if (menuItemName.equals(settings.getMenuItemName(getString(R.string.stamp_menu_create_student_stamps)))) {
                Bundle bundle = new Bundle();
                bundle.putInt("userID", defaultUser.userID);
                StampCreateStampsFragment fragment = new StampCreateStampsFragment();
                fragment.setArguments(bundle);
                fragment.title = settings.getMenuItemName(getString(R.string.stamp_menu_create_student_stamps));
                pushFragment(fragment);
            }
            else if (menuItemName.equals(settings.getMenuItemName(getString(R.string.stamp_menu_exchange_rewards)))) {
                Bundle bundle = new Bundle();
                bundle.putInt("userID", defaultUser.userID);
                StampExchangeStampsFragment fragment = new StampExchangeStampsFragment();
                fragment.setArguments(bundle);
                fragment.title = settings.getMenuItemName(getString(R.string.stamp_menu_exchange_rewards));
                pushFragment(fragment);
            }
            else {
                AppUser selectedUser = (AppUser) relatedUsers.get(position - (menuItemName.length() - relatedUsers.size()));
                openStampRecords(selectedUser);
            }
        }
        else if (defaultUser.canTakeStamp()) {
            // Position 0 is the default user's own entry and the rest shift by one, so position 2
            // opens relatedUsers.get(1).
            if (position == 0) {
                openStampRecords(defaultUser);
            }
            else {
                AppUser selectedUser = (AppUser) relatedUsers.get(position - 1);
                openStampRecords(selectedUser);
            }
        }
        else {
            // With neither permission there is no default user entry, so positions map one-to-one
            // onto relatedUsers.
            AppUser appUser = (AppUser) relatedUsers.get(position);
            openStampRecords(appUser);
        }
    }

    /**
     * Pushes a stamp records screen for the given user, passing the user's ID under "userID" and a
     * title taken from the settings.
     */
    public void openStampRecords(AppUser appUser) {
        Bundle bundle = new Bundle();
        bundle.putInt("userID", appUser.userID);
        StampRecordsFragment fragment = new StampRecordsFragment();
        fragment.setArguments(bundle);
        fragment.title = settings.getMenuItemName(getString(R.string.stamp_menu_stamp_records));
        pushFragment(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title comes from the settings loaded in onActivityCreated, not from a fixed string
        // resource.
        setTitle(settings.getMenuName());
    }

}
