package hk.ralteto.schoolinkdev.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.models.chat.ChatGroups;
import hk.ralteto.schoolinkdev.models.chat.ChatMessages;
import hk.ralteto.schoolinkdev.ui.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat group rows: name, last message, its time and the unread count. Filtering by name
 * replaces groups with the matching groups, so groups always holds the rows shown.
 */
public class ChatGroupListAdapter extends BaseAdapter implements Filterable {

    /**
     * These fields are set by the creator; imageLoader, activity, groups and displayOptions must
     * be set before the list draws.
     */
    public ImageLoader imageLoader;
    public Activity activity;
    public List<ChatGroups> groups;
    public DisplayImageOptions displayOptions;
    public String searchText;

    private List<ChatGroups> allGroups;

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.listitem_chat_group, parent, false);
            // The badge wraps the unread area once per inflated row and is kept in the tag for
            // reuse.
            convertView.setTag(new BadgeView(activity, convertView.findViewById(R.id.unreadArea)));
        }
        ChatGroups group = groups.get(position);
        // The last message and the unread count are read from the database on each bind.
        ChatMessages last = ChatMessages.getGroupLastMessage(group.groupID);
        // No group has a picture, so the options' empty-address image is shown.
        imageLoader.displayImage(null, (ImageView) convertView.findViewById(R.id.groupImage), displayOptions);
        ((TextView) convertView.findViewById(R.id.groupName)).setText(group.groupName);
        ((TextView) convertView.findViewById(R.id.lastMessage)).setText(last == null ? "" : last.getPreviewMessage(activity));
        ((TextView) convertView.findViewById(R.id.lastUpdateTime)).setText(last == null ? "" : last.lastUpdateTimeDisplay());
        int unread = ChatMessages.countUnread(group.groupID);
        BadgeView badge = (BadgeView) convertView.getTag();
        badge.setText(Integer.toString(unread));
        if (unread > 0) badge.show();
        else badge.hide();
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on Filter's worker thread; the results are applied in publishResults on the UI
            // thread.
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // The full list is copied on the first filter only, so later filters search every
                // group, not the narrowed set; groups changed after that are not searched.
                if (allGroups == null) allGroups = new ArrayList<>(groups);
                // A null or empty query matches every group with a name; groups with no name never
                // match.
                String query = text == null ? "" : text.toString().toLowerCase();
                List<ChatGroups> matches = new ArrayList<>();
                for (ChatGroups group : allGroups) {
                    if (group.groupName != null && group.groupName.toLowerCase().contains(query)) matches.add(group);
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence text, FilterResults results) {
                groups = (List<ChatGroups>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
