/*
 * Shows the locally stored chat groups in a filterable list, keeps the list in step with sync
 * events, and opens the message screen or the group editor. onActivityCreated builds a
 * ChatGroupListAdapter over ChatGroups.getAllGroups, starts a sync, and registers group added,
 * removed and message listeners with ChatManager under the default user's ID. While resumed, a
 * push broadcast also starts a sync. Only the added listener's onFinished reloads the stored
 * groups into the adapter, and the message listener only re-sorts them. onResume registers the
 * receiver, enables the menu and draws watermarks; onPause unregisters the receiver and disables
 * the menu.
 */
package hk.ralteto.schoolinkdev.fragments.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.adapters.ChatGroupListAdapter;
import hk.ralteto.schoolinkdev.base.BaseActionBarActivity;
import hk.ralteto.schoolinkdev.base.BaseActivity;
import hk.ralteto.schoolinkdev.base.BaseListFragment;
import hk.ralteto.schoolinkdev.managers.ChatManager;
import hk.ralteto.schoolinkdev.managers.RefreshRequestManager;
import hk.ralteto.schoolinkdev.models.AppSetting;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.models.chat.ChatUsers;
import hk.ralteto.schoolinkdev.ui.ScreenWatermark;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChatListFragment extends BaseListFragment {
    /**
     * Set in onActivityCreated; reloadChatGroups and the menu read its ID and token, so they rely
     * on that call having run first.
     */
    public AppUser defaultUser;
    /**
     * A non-empty value at menu creation expands the search field and submits this query.
     */
    public String pendingSearchQuery;

    /**
     * The same object passed to setListAdapter; listener callbacks and the search handlers reach
     * the list through this field.
     */
    public ChatGroupListAdapter groupAdapter;

    /**
     * Hands the default user's group sync to runTask and does not touch the adapter, so the list
     * changes only when a listener below refreshes it.
     */
    public final void reloadChatGroups() {
        runTask(new Runnable() {
            @Override
            public void run() {
                ChatManager.syncChatGroup(defaultUser.userID, defaultUser.authToken,null);
            }
        });
    }

    /**
     * Registered in onResume and unregistered in onPause, so a push starts a sync only while the
     * fragment is resumed.
     */
    public final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            // Only this chat push action starts a sync; other actions are ignored.
            if (action.equals("hk.selnonor.chat.push.action")) {
                reloadChatGroups();
            }

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        defaultUser = AppUser.getDefaultUser();

        FragmentActivity activity = getActivity();

        ChatGroupListAdapter adapter = new ChatGroupListAdapter();
        adapter.imageLoader = ImageLoader.getInstance();
        adapter.activity = activity;
        adapter.groups = ChatGroups.getAllGroups();
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // The default profile drawable is shown for missing profile pictures.
        builder.showImageForEmptyUri(R.drawable.default_profile).showImageOnFail(R.drawable.default_profile);
        // Avatars are cached in memory and on disk, and considerExifParams applies the image's
        // EXIF orientation when decoding.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        adapter.displayOptions = builder.build();
        groupAdapter = adapter;

        setListAdapter(adapter);
        // The stored groups are shown at once, and the sync started here updates them later
        // through the listeners.
        reloadChatGroups();

        ChatManager.setOnGroupAddedListener(defaultUser.userID, new RefreshRequestManager.OnHandleMessageListener() {
            @Override
            public void onMessageReceived(Object message) {
                reloadChatGroups();
            }

            // a sync has stored the groups: the list shows them
            @Override
            public void onFinished() {
                groupAdapter.groups = ChatGroups.getAllGroups();
                groupAdapter.notifyDataSetChanged();
            }
        });
        // A removal only starts another sync; the empty onFinished leaves the adapter's list as it
        // is.
        ChatManager.setOnGroupRemovedListener(defaultUser.userID, new RefreshRequestManager.OnHandleMessageListener() {
            @Override
            public void onMessageReceived(Object message) {
                reloadChatGroups();
            }

            @Override
            public void onFinished() {

            }
        });
        ChatManager.setOnGroupMessageListener(defaultUser.userID, new RefreshRequestManager.OnHandleMessageListener() {
            @Override
            public void onMessageReceived(Object message) {
                // The message carries a group ID. The list is re-sorted in the natural order of
                // ChatGroups only when that group is already in it; otherwise nothing changes.
                Integer groupID = (Integer) message;
                boolean foundUpdateItem = false;
                for (ChatGroups item : groupAdapter.groups) {
                    if (item.getGroupID() == groupID) {
                        foundUpdateItem = true;
                        break;
                    }
                }
                if (foundUpdateItem) {
                    Collections.sort(groupAdapter.groups);
                    groupAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Can be null when no chat user matches the default user; then only the customer's
        // allowCreateGroup flag can show the add button.
        final ChatUsers currentUser = ChatUsers.findUser(defaultUser.userID);
        menuInflater.inflate(R.menu.chat_list, menu);


        MenuItem addItem = menu.findItem(R.id.add_chat_group);
        final MenuItem searchItem = menu.findItem(R.id.message_search);

        // Both icons are tinted with the action bar text color so they match the title.
        DrawableCompat.setTint(addItem.getIcon(), ContextCompat.getColor(getContext(), R.color.actionbar_textcolor));
        DrawableCompat.setTint(searchItem.getIcon(), ContextCompat.getColor(getContext(), R.color.actionbar_textcolor));

        if ((currentUser != null && currentUser.isAdmin) || application.getCustomer().allowCreateGroup) {
            addItem.setVisible(true);
        } else {
            addItem.setVisible(false);
        }

        // Returning true from both callbacks lets the search field expand and collapse as normal.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        // Setup Search
        final SearchView searchView = (SearchView) searchItem.getActionView();

        // Attaching the query listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // The query is stored on the adapter before filtering, so the filter and the
                // adapter see the same text. Clearing focus on submit ends editing in the field.
                groupAdapter.searchText = query;
                groupAdapter.getFilter().filter(groupAdapter.searchText);

                searchView.clearFocus();

                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                groupAdapter.searchText = query;
                groupAdapter.getFilter().filter(groupAdapter.searchText);

                // Returning false leaves the SearchView's default handling of text changes in
                // place.
                return false;
            }
        });


        // Set hint and text color for auto complete text view
        TextView searchTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        try {
            searchTextView.setHintTextColor(ContextCompat.getColor(getContext(), R.color.actionbar_hintcolor));
            searchTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.actionbar_textcolor));
        } catch (IllegalStateException ex) {
            // The error is only printed, and the cursor is still made visible below.
            ex.printStackTrace();
        }
        searchTextView.setCursorVisible(true);

        if (pendingSearchQuery != null && pendingSearchQuery.length() > 0) {
            // Expanding first and then calling setQuery with submit set to true runs
            // onQueryTextSubmit, which filters the list by the pending query.
            searchItem.expandActionView();
            searchView.setQuery(pendingSearchQuery, true);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        Bundle args = new Bundle();
        // The position indexes groupAdapter.groups directly, and the chosen group reaches
        // ChatMessageFragment serialized under the key "chatGroup".
        ChatGroups selectedGroup = (ChatGroups) groupAdapter.groups.get(position);
        args.putSerializable("chatGroup", selectedGroup);
        Fragment newFragment = new ChatMessageFragment();
        newFragment.setArguments(args);
        pushFragment(newFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.add_chat_group) {
            Bundle args = new Bundle();
            // The editor is opened with an empty argument bundle; the add item is visible only
            // under the admin or customer check in onCreateOptionsMenu.
            Fragment newFragment = new ModifyChatGroupFragment();
            newFragment.setArguments(args);
            pushFragment(newFragment);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // onResume turns the menu back on, so this fragment's items show only while it is resumed.
        setHasOptionsMenu(false);

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the empty catch lets onPause carry on either way.
            getActivity().unregisterReceiver(pushReceiver);
        } catch (IllegalArgumentException e) {}

        // The tab bar is hidden only when the customer's landing page is the default one; onResume
        // shows it again under the same condition.
        if (application.getCustomer() != null && application.getCustomer().isDefaultLandingPage()
                && getActivity() != null) {

            ((BaseActionBarActivity) getActivity()).hideTab();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // One particular package name gets a different title string; every other build uses the
        // chat messages title.
        if (getContext().getPackageName().equals("hk.mobilink.princejewellerywatch")) {
            setTitle(R.string.menu_circular_and_messages);
        } else {
            setTitle(R.string.menu_chat_messages);
        }


        setHasOptionsMenu(true);

        // Listens for the same action that onReceive checks, through the activity's
        // registerPackageReceiver.
        IntentFilter intentFilter = new IntentFilter("hk.selnonor.chat.push.action");
        ((BaseActivity)getActivity()).registerPackageReceiver(pushReceiver, intentFilter);

        if (application.getCustomer().isDefaultLandingPage()
                && getActivity() != null) {

            ((BaseActionBarActivity) getActivity()).showTab();
        }

        AppSetting setting = AppSetting.defaultSetting();
        // Watermarks are drawn only when the setting is on, a default user exists and the
        // comma-separated watermarkLocation contains "chat_list".
        if (setting.showWatermarkInApp) {
            final AppUser user = AppUser.getDefaultUser();
            if (user != null) {
                // The upper-cased username is repeated five times, separated by spaces, to make
                // each watermark line.
                String maskingText = user.username.toUpperCase();

                List<String> nameList = Arrays.asList(AppSetting.defaultSetting().watermarkLocation.split(","));
                if (nameList.contains("chat_list")) {
                    // Draws five lines at vertical positions 0.25, 0.40, 0.55, 0.70 and 0.85, in
                    // grey at alpha 40 of 255 and rotated by 30. Each is kept in watermarks after
                    // it is shown.
                    for (int i = 0; i < 5; i++) {
                        ScreenWatermark watermark = new ScreenWatermark(getActivity());
                        watermark.setVerticalPosition(0.25f + 0.15f * i);
                        watermark.color = Color.argb(40, 128, 128, 128);
                        watermark.textSize = 22;
                        watermark.text = maskingText + " " + maskingText + " " + maskingText + " " + maskingText + " " + maskingText;
                        watermark.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        watermark.angle = 30;
                        watermarks.add(watermark);

                        watermark.show();
                    }
                }
            }

        }
    }
}
