/*
 * Gives each user tab a badge with that user's unread message count, read from the local Messages
 * table. It refreshes each page's message type list when a page resumes or the tabs are rebuilt.
 * Every page is a MessageTypeListFragment made by onCreateFragment.
 */
package hk.ralteto.schoolinkdev.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.activeandroid.query.Select;

import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.base.BaseUserTabFragment;
import hk.ralteto.schoolinkdev.fragments.messages.MessageTypeListFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.ui.BadgeView;

/**
 * The messages: one tab per user, each with that user's unread count and message types.
 */
public class MainFragment extends BaseUserTabFragment {

    @Override
    public void onUpdateUserTab(LinearLayout tabLayout, View tabView, AppUser user) {
        // Loads every row for this user with isRead = 0 and uses the size of that list as the
        // count.
        int unread = new Select().from(Messages.class).where("userID = ? AND isRead = 0", user.userID).execute().size();
        // A count of zero adds no badge.
        if (unread > 0) {
            BadgeView badge = new BadgeView(getActivity(), tabView);
            badge.setText(String.valueOf(unread));
            badge.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // the tab bar that the chat tab hid when it was left
        if (application.getCustomer().isDefaultLandingPage()) ((BaseActionBarActivity) getActivity()).showTab();
    }

    @Override
    public void onResumePageItem(Fragment fragment) {
        ((MessageTypeListFragment) fragment).refresh();
    }

    @Override
    public void onPreUserTab() {
    }

    @Override
    public void onPostUserTab() {
        // Every child fragment is cast to MessageTypeListFragment, so any other kind of child
        // would throw a ClassCastException here. The app's tab badges are updated after the pages
        // refresh.
        for (Fragment page : getChildFragmentManager().getFragments()) ((MessageTypeListFragment) page).refresh();
        UIHelpers.updateTabBadges(getActivity());
    }

    @Override
    public Fragment onCreateFragment() {
        return new MessageTypeListFragment();
    }
}
