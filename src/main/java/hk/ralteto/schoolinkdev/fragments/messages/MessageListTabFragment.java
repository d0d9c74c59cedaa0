/*
 * Shows one message type's messages for one user as five swipeable tabs, one per sort order, with
 * a search box in the options menu. The pager builds MessageListFragment pages on demand from the
 * type, the user, the sort key and the current search key. Search and the password dialog push
 * changes into the pages that exist and make them reload, while pages built later pick up
 * searchKey when they are made.
 */
package hk.ralteto.schoolinkdev.fragments.messages;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.ui.CenterablePageSlidingTabStrip;

/**
 * The messages of one type ("MessageType") for one user ("USER", by default the default user), in
 * one tab per sort of MessageListFragment, with a search over all tabs.
 */
public class MessageListTabFragment extends BaseFragment {

    /**
     * Parallel to SORT_TITLES: index i holds tab i's sort key, passed as "SortType", and its
     * title. Both arrays must keep the same length and order, since getCount uses this one's
     * length to index both.
     */
    public static final String[] SORT_TYPES = {"all", "unread", "notreplied", "replied", "marked"};
    public static final int[] SORT_TITLES = {R.string.message_sort_all, R.string.message_sort_unread,
            R.string.message_sort_not_replied, R.string.message_sort_replied, R.string.message_sort_marked};

    public MessageTypes messageType;
    /**
     * Falls back to the default user's ID when no "USER" argument is given.
     */
    public int userID;
    /**
     * Null until the first query, and handed to each tab page as it is built.
     */
    public String searchKey;
    public ViewPager pager;
    public CenterablePageSlidingTabStrip tabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance_pager, container, false);
        pager = view.findViewById(R.id.pager);
        tabs = view.findViewById(R.id.tabs);
        // The tab indicator takes the top bar's colour.
        tabs.setIndicatorColor(UIHelpers.getTopBarColor(getContext()));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        messageType = MessageTypes.findMessageType(getArguments().getInt("MessageType"));
        userID = getArguments().getInt("USER", AppUser.getDefaultUser().userID);
        // The child fragment manager makes the tab pages belong to this fragment. The state
        // adapter can drop distant pages and rebuild them through getItem, which is why every
        // build passes the current searchKey.
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("MessageType", messageType.messageTypeID);
                bundle.putInt("USER", userID);
                bundle.putString("SortType", SORT_TYPES[position]);
                MessageListFragment fragment = new MessageListFragment();
                fragment.setArguments(bundle);
                fragment.setSearchKey(searchKey);
                return fragment;
            }

            @Override
            public int getCount() {
                return SORT_TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(SORT_TITLES[position]);
            }
        });
        tabs.setViewPager(pager);
        // Needed for onCreateOptionsMenu, and with it the search box, to be called.
        setHasOptionsMenu(true);
    }

    public MessageTypes getMessageType() {
        return messageType;
    }

    /** Reloads the lists of the tabs shown. */
    public void loadTabs() {
        // Only pages that the child manager currently holds reload; pages built later load with
        // the current settings anyway.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof MessageListFragment) ((MessageListFragment) fragment).callLoadMessagesTask();
        }
    }

    public void search(String searchKey) {
        // Stored first so that pages built after this search also use it.
        this.searchKey = searchKey;
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof MessageListFragment) ((MessageListFragment) fragment).setSearchKey(searchKey);
        }
        loadTabs();
    }

    public void showPasswordInputDialog() {
        UIHelpers.showMessageListTabPasswordInputDialog(getActivity(), new UIHelpers.MessageListTabInputPasswordInterface() {
            @Override
            public void onResponse(JsonElement response) {
                // A null response leaves the tabs as they are; otherwise every held tab reloads on
                // the UI thread.
                if (response != null) runOnUiThread(MessageListTabFragment.this::loadTabs);
            }

            @Override
            public void onDialogShown(Dialog dialog) {
            }

            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.message_list, menu);
        ((SearchView) menu.findItem(R.id.message_search).getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to the SearchView's own handling, since the
                // search has already run on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Every keystroke updates the search key and reloads all held tabs.
                search(query);
                return true;
            }
        });
    }
}
