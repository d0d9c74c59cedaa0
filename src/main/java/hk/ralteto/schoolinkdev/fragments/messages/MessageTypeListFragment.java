/*
 * Lists every message type with the user's unread count and opens a type's tabbed message list.
 * The list is rebuilt from the database on each resume, so the counts follow messages read in the
 * meantime.
 */
package hk.ralteto.schoolinkdev.fragments.messages;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.activeandroid.query.Select;

import hk.ralteto.schoolinkdev.adapters.CommonListArrowAdapter;
import hk.ralteto.schoolinkdev.base.BaseCommonListFragment;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.models.message.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * MainFragment's page of one user ("USER"): the message types, each with the user's unread count;
 * a type opens its message list.
 */
public class MessageTypeListFragment extends BaseCommonListFragment {

    public List<MessageTypes> messageTypes = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        // Skips the rebuild until the list view exists.
        if (listView == null) return;
        int userID = getArguments().getInt("USER");
        // Ordered by messageTypeID; list positions match messageTypes, which onItemClick indexes
        // by position.
        messageTypes = new Select().from(MessageTypes.class).orderBy("messageTypeID").execute();
        ArrayList<String> titles = new ArrayList<>();
        for (MessageTypes type : messageTypes) {
            int unread = Messages.getUnreadMessage(type.messageTypeID, Integer.toString(userID)).size();
            // Example: a type with 3 unread messages reads "Name (3)"; with none, only the name is
            // shown.
            titles.add(unread > 0 ? type.getName() + " (" + unread + ")" : type.getName());
        }
        listView.setAdapter(new CommonListArrowAdapter(getActivity(), titles));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        bundle.putInt("MessageType", messageTypes.get(position).messageTypeID);
        bundle.putInt("USER", getArguments().getInt("USER"));
        MessageListTabFragment fragment = new MessageListTabFragment();
        fragment.setArguments(bundle);
        pushFragment(fragment);
    }
}
