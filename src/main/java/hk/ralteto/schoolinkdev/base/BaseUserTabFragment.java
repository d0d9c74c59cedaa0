/*
 * Shows one page per user in a ViewPager with a tab strip above it, and subclasses supply each
 * page's fragment and decorate each tab through abstract hooks. onCreateView finds the pager and
 * tabs, and onActivityCreated reads a start user id and attaches an adapter that holds weak
 * references to the shared user list and default user. Each resume rebuilds the list from the
 * related users plus the default user, refreshes the adapter and tabs, and jumps once to the start
 * user. Each pause saves the current page's user id to preferences, so the next visit opens on
 * that user.
 */
package hk.ralteto.schoolinkdev.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.PreferenceHelper;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.ui.PagerSlidingTabStrip;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseUserTabFragment extends BaseFragment {

    public static final String START_USER_ID = "start_user_id";

    /**
     * -1 means no pending jump; refreshTabs consumes the id and resets it to -1.
     */
    private int startPageUserID = -1;

    private ViewPager pager;
    private PagerSlidingTabStrip tabs;

    private AppUser defaultUser;
    private List<AppUser> userList;
    private UserTabPagerAdapter pageAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        enableSlidingMenu();

        // Arguments take priority over the saved id, and either one reads as 0 when its key is
        // absent.
        if (getArguments() != null) {
            startPageUserID = getArguments().getInt(START_USER_ID);
        } else {
            startPageUserID = PreferenceHelper.getSharedPreferences(getContext()).getInt("selected-user-id", 0);
        }

        // get default user
        defaultUser = AppUser.getDefaultUser();
        // The list is created once and filled in place by refreshUsers, so the adapter's weak
        // reference keeps seeing current data; this fragment holds the strong reference.
        userList = new ArrayList<>();

        UserTabPagerAdapter adapter = new UserTabPagerAdapter(this.getChildFragmentManager());
        adapter.fragments = new SparseArrayCompat();
        adapter.ownerFragment = new WeakReference(this);
        adapter.users = new WeakReference(userList);
        adapter.defaultUserRef = new WeakReference(defaultUser);
        pageAdapter = adapter;
        // pager and tabs are set in onCreateView, which runs before onActivityCreated.
        pager.setAdapter(pageAdapter);
        tabs.setViewPager(pager);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_tab, null);

        // get control
        pager = view.findViewById(R.id.pager);
        tabs = view.findViewById(R.id.tabs);

        tabs.setIndicatorColor(UIHelpers.getTopBarColor(getContext()));

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The guard avoids indexing an empty list; the saved id becomes the start page on the next
        // onActivityCreated.
        if (userList.size() > 0) {
            startPageUserID = userList.get(pager.getCurrentItem()).userID;
            PreferenceHelper.getSharedPreferences(getContext()).edit().putInt("selected-user-id", startPageUserID).apply();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(getContext().getPackageName().equals("hk.mobilink.princejewellerywatch")) {
            this.setTitle(R.string.menu_circular_and_messages);
        } else {
            this.setTitle(R.string.main_fragment_title);
        }

        // Reloads users on every resume, so changes made elsewhere appear when the user returns.
        loadUsers();
    }

    public void loadUsers() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Order matters: the list is rebuilt before the adapter counts it, and tabs are
                // decorated only after their views exist.
                refreshUsers();
                refreshPager();
                refreshTabs();
            }
        });
    }

    public void refreshPager() {

        if (pageAdapter != null) {

            pageAdapter.notifyDataSetChanged();

            // Only pages created by instantiateItem are in the map, so the current page can be
            // missing and is then skipped.
            Fragment fragment = (Fragment) pageAdapter.fragments.get(pager.getCurrentItem());

            if(fragment != null) {
                onResumePageItem(fragment);
            }
        }
    }

    public void refreshTabs() {

        // The strip's first child holds one tab view per user, at the same index as userList.
        LinearLayout lay = (LinearLayout) tabs.getChildAt(0);
        onPreUserTab();

        int startIndex = -1;
        for (int i = 0; i < userList.size(); i++) {

            View tabView = lay.getChildAt(i);

            onUpdateUserTab(lay, tabView, userList.get(i));

            // The first match wins: with start id 42 and user ids [7, 42], startIndex becomes 1,
            // the pager moves to page 1, and the id is reset so later refreshes do not jump again.
            if (startIndex == -1 && startPageUserID != -1) {
                if (userList.get(i).userID == startPageUserID) {
                    startIndex = i;
                }
            }
        }
        if (startIndex != -1) {
            pager.setCurrentItem(startIndex);
            startPageUserID = -1;
        }
        onPostUserTab();
    }

    public void refreshUsers() {

        // Cleared and refilled in place so that the adapter's reference stays valid.
        userList.clear();

        // get related user list
        List<AppUser> relatedUserList = AppUser.getRelatedUsers();
        userList.addAll(relatedUserList);

        // The default user, unless hidden, is always the last tab, after the related users.
        if (defaultUser != null && !defaultUser.hideUserTab()) {
            userList.add(defaultUser);
        }

        // An empty list shows an account error dialog and leaves the pager with no pages.
        if (userList.size() == 0) {
            UIHelpers.showMessageDialog(getActivity(), R.string.main_fragment_account_error_title, R.string.main_fragment_account_error_message, null);
        }

        if (tabs != null) {
            tabs.notifyDataSetChanged();
        }
    }

    public abstract void onUpdateUserTab(LinearLayout tabLayout, View tabView, AppUser user);

    public abstract void onResumePageItem(Fragment fragment);

    public abstract void onPreUserTab();

    public abstract void onPostUserTab();

    public abstract Fragment onCreateFragment();

    public static class UserTabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references let the adapter point at the owner fragment, its user list and its
         * default user without keeping them alive.
         */
        public WeakReference ownerFragment, users, defaultUserRef;
        public SparseArrayCompat fragments;

        public UserTabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            List<AppUser> users = (List<AppUser>) this.users.get();
            AppUser defaultUser = (AppUser) this.defaultUserRef.get();

            AppUser user = users.get(position);

            // For pages other than the default user's, the title is the page user's name followed
            // directly by the default user's type name, with no separator.
            if (defaultUser != null && defaultUser.showTypeInUserTab() && defaultUser.userID != user.userID) {
                return user.getName() + defaultUser.getUserType().getName();
            } else {
                return users.get(position).getName();
            }
        }

        @Override
        public Fragment getItem(int position) {

            Bundle bundle = new Bundle();
            // Each page fragment receives its user's id under the "USER" key.
            bundle.putInt("USER", ((List<AppUser>) this.users.get()).get(position).userID);

            BaseUserTabFragment ownerFragment = (BaseUserTabFragment) this.ownerFragment.get();
            Fragment fragment = ownerFragment.onCreateFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            return ((List<AppUser>) users.get()).size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The superclass either returns a restored fragment for this position or creates one
            // through getItem.
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);

            // save the appropriate reference depending on position
            fragments.put(position, createdFragment);
            return createdFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Dropping the entry stops refreshPager from resuming a page that has been destroyed.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
