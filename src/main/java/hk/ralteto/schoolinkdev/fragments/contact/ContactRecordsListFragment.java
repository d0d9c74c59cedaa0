/*
 * Shows the stored contact records as a list and opens a detail screen for the tapped row. Records
 * are reloaded from ContactRecords.getAllRecords on every resume and whenever the push broadcast
 * arrives while the screen is resumed. The adapter reads the shared records field at draw time, so
 * replacing that list and calling notifyDataSetChanged redraws the rows. The receiver is
 * registered in onResume and unregistered in onPause, so each registration is paired.
 */
package hk.ralteto.schoolinkdev.fragments.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseActivity;
import hk.ralteto.schoolinkdev.base.BaseListFragment;
import hk.ralteto.schoolinkdev.models.ContactRecords;
import hk.ralteto.schoolinkdev.ui.BadgeView;

import java.util.List;

public class ContactRecordsListFragment extends BaseListFragment {

    /**
     * Created on the first resume and reused afterwards.
     */
    public RecordsAdapter adapter;
    /**
     * Replaced wholesale on resume and on a push; row positions index straight into it.
     */
    public List records;

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_list, null);
        return rootView;
    }

    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle(R.string.contact_records_history_title);
    }

    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The clicked position is used as the index into records, which matches because each
        // adapter row is records[position].
        ContactRecords record = (ContactRecords) records.get(position);

        Fragment fragment = new ContactRecordsDetailFragment();
        Bundle bundle = new Bundle();
        // The detail fragment receives only the record ID under the key "recordID".
        bundle.putInt("recordID", record.recordID);
        fragment.setArguments(bundle);
        this.pushFragment(fragment);
    }

    public final void onPause() {
        super.onPause();

        // Unregister for broadcast
        this.getActivity().unregisterReceiver(this.pushReceiver);
    }

    public final void onResume() {
        super.onResume();

        // Listen to notification
        IntentFilter intentFilter = new IntentFilter("hk.selnonor.push.action");
        ((BaseActivity) this.getActivity()).registerPackageReceiver(this.pushReceiver, intentFilter);

        // Load data
        this.records = ContactRecords.getAllRecords();

        // Update list names
        if (this.adapter == null) {
            // The first resume attaches the adapter; later resumes only notify, since the adapter
            // reads the new records list itself.
            this.adapter = new RecordsAdapter();
            this.setListAdapter(this.adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches one row's view lookups and badge, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    public static class ViewHolder {
        public TextView relatedUserNameView;
        public TextView contentView;
        public TextView lastUpdateView;
        public View badgeAreaView;
        public BadgeView badgeView;
    }

    public class RecordsAdapter extends BaseAdapter {

        /**
         * Reads records at call time, so a replaced list is counted after notifyDataSetChanged.
         */
        public final int getCount() {
            return records.size();
        }

        /**
         * Returns the position, not the record; getView and onListItemClick fetch the record from
         * records themselves.
         */
        public final Object getItem(int position) {
            return position;
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            if (view == null) {
                LayoutInflater mInflater = ContactRecordsListFragment.this.getActivity().getLayoutInflater();
                view = mInflater.inflate(R.layout.listitem_contact_records, parent, false);
                holder = new ViewHolder();
                holder.relatedUserNameView = view.findViewById(R.id.relatedUserName);
                holder.contentView = view.findViewById(R.id.content);
                holder.lastUpdateView = view.findViewById(R.id.lastUpdateTime);
                holder.badgeAreaView = view.findViewById(R.id.badgeArea);
                // The badge is created once per inflated row on badgeArea and reused when the row
                // is recycled.
                holder.badgeView = new BadgeView(getContext(), holder.badgeAreaView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ContactRecords record = (ContactRecords) records.get(position);
            String content = record.content;
            // A 25-character text shows its first 20 characters plus "...", 23 in all; text of 20
            // characters or fewer is shown whole.
            if (content.length() > 20) {
                content = content.substring(0, 20) + "...";
            }
            holder.relatedUserNameView.setText(record.relatedUser);
            holder.contentView.setText(content);
            holder.lastUpdateView.setText(getString(R.string.general_last_update) + " " + record.lastUpdateTime);

            // Unread records get a red "submitted" badge and read ones a green "notified" badge;
            // both branches set colours and text, so a recycled row shows its own record's state.
            if (!record.isRead()) {
                holder.badgeView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                holder.badgeView.setBadgeBackgroundColor(Color.RED);
                holder.badgeView.setTextColor(Color.WHITE);
                holder.badgeView.setText(getString(R.string.contact_records_submitted));
                holder.badgeView.show();
            } else {
                holder.badgeView.setBadgePosition(7);
                holder.badgeView.setBadgeBackgroundColor(Color.parseColor("#228B22"));
                holder.badgeView.setTextColor(Color.WHITE);
                holder.badgeView.setText(getString(R.string.contact_records_notified));
                holder.badgeView.show();
            }

            return view;
        }
    }

    public final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // On the push action the records are reloaded and the existing adapter notified, the
            // same refresh onResume performs.
            if (intent.getAction().equals("hk.selnonor.push.action")) {
                // Load data
                ContactRecordsListFragment.this.records = ContactRecords.getAllRecords();

                // Update list names
                ContactRecordsListFragment.this.adapter.notifyDataSetChanged();
            }
        }
    };
}
