package hk.ralteto.schoolinkdev.fragments.contact;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.adapters.CustomListArrowAdapter;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.ContactRecords;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.network.BlockResponseHandler;
import hk.ralteto.schoolinkdev.network.HTTPError;
import hk.ralteto.schoolinkdev.network.SelnoNorParser;
import hk.ralteto.schoolinkdev.ui.BadgeView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * A menu with a create row, shown only to users who may create records, and a history row that
 * carries the unread badge.
 */
public class ContactRecordMainFragment extends BaseCommonListFragment {
    public ArrayList menuItems;
    public RecordsAdapter adapter;

    public int unreadCount = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppUser user = AppUser.getDefaultUser();

        menuItems = new ArrayList();
        // The create row is present only for some users, so positions differ between users;
        // onItemClick matches rows by text for that reason.
        if (user.canCreateContactRecord()) {
            menuItems.add(getString(R.string.contact_records_create_title));
        }
        menuItems.add(getString(R.string.contact_records_history_title));

        adapter = new RecordsAdapter(getActivity(), menuItems);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(R.string.menu_contact);

        // The locally stored count shows at once, before the server answers.
        unreadCount = ContactRecords.countUnreadRecords();
        adapter.notifyDataSetChanged();

        // parse and update new records
        AppUser user = AppUser.getDefaultUser();

        WeakHashMap params = new WeakHashMap();
        params.put("userID", Integer.toString(user.userID));
        // Errors leave the locally stored count in place.
        APIHttpClient.post("/api/contactGetRecords", params, new BlockResponseHandler() {
            @Override
            public void onSuccess(String content) {
                SelnoNorParser result = SelnoNorParser.parseJsonFromString(content).setupParser(application);

                List<ContactRecords> records = result.readRecords();
                ContactRecords.createOrUpdateAll(records);

                // update records
                unreadCount = ContactRecords.countUnreadRecords();

                // unreadCount is reread only in bindItem, so the list must be notified after it
                // changes.
                runOnUiThread(() -> adapter.notifyDataSetChanged());
            }

            @Override
            public boolean handleError(Throwable error, HTTPError nativeError) {
                return true;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String itemText = (String) menuItems.get(position);

        if (itemText.equals(getString(R.string.contact_records_create_title))) {
            pushFragment(new ContactRecordsFormFragment());
        }else if (itemText.equals(getString(R.string.contact_records_history_title))) {
            pushFragment(new ContactRecordsListFragment());
        }
    }

    public static class Holder extends CustomListArrowAdapter.CustomViewHolder {
        public BadgeView badge;
    }

    public class RecordsAdapter extends CustomListArrowAdapter {
        public RecordsAdapter(FragmentActivity activity, ArrayList aryData) {
            this.activity = activity;
            this.items = aryData;
        }

        @Override
        public CustomViewHolder createViewHolder() {
            return new Holder();
        }

        @Override
        public void setupHolder(CustomViewHolder viewHolder_) {
            Holder viewHolder = (Holder) viewHolder_;
            // The badge is made once per holder and only shown or hidden in bindItem, since
            // holders are reused.
            viewHolder.badge = new BadgeView(application, viewHolder.title);
        }

        @Override
        public void bindItem(CustomViewHolder viewHolder_, int position) {
            Holder viewHolder = (Holder) viewHolder_;

            String title = (String) menuItems.get(position);
            // Every other bind hides the badge, so a reused holder never keeps a stale count.
            if (title.equals(getString(R.string.contact_records_history_title)) && unreadCount > 0) {
                viewHolder.badge.setText("" + unreadCount);
                viewHolder.badge.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                viewHolder.badge.show();
            }else {
                viewHolder.badge.hide();
            }
        }
    }
}
