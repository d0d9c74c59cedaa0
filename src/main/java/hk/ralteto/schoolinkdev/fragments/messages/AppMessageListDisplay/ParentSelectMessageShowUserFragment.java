/*
 * Lists the users of this account who are linked to one message, and opens that message's detail
 * screen for the user that is tapped. onCreateView inflates the layout and finds the ListView.
 * onActivityCreated then reads the message id, name and type from the arguments. It checks the
 * related users, plus the default user, against the message, and fills the index-aligned
 * filteredUsers and messages lists before attaching a UserAdapter. Each row shows the user's name,
 * a red dot while the message is unread, and either a reply-status badge or a plain arrow.
 * onItemClick uses the same position to choose the flexible or the standard detail fragment.
 */
package hk.ralteto.schoolinkdev.fragments.messages.AppMessageListDisplay;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.nekocode.badge.BadgeDrawable;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.fragments.messages.MessageDetailFragment;
import hk.ralteto.schoolinkdev.fragments.messages.flexible.FlexibleMessageDetailFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.models.message.Messages;

import java.util.ArrayList;
import java.util.List;

public class ParentSelectMessageShowUserFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds the list returned by AppUser.getRelatedUsers, with defaultUser appended by
     * onActivityCreated; it is scanned once to build filteredUsers.
     */
    public List relatedUsers;
    /**
     * The message of each listed user, in the order of filteredUsers, so onItemClick reads it by
     * the clicked position.
     */
    public ArrayList messages;
    /**
     * Users for whom Messages.checkMessageWithUser returned a positive value, in scan order; this
     * is the adapter's row source and is index-aligned with messages.
     */
    public ArrayList filteredUsers;
    public AppUser defaultUser;
    public UserAdapter adapter;
    public int messageId;
    public String messageName;
    public ListView listView;
    public MessageTypes messageType;
    /**
     * Right padding of a row title in pixels: the wide value leaves room for a reply badge in the
     * arrow slot, and the narrow value is used when only the arrow is shown.
     */
    public float wideRightPadding;
    public float narrowRightPadding;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Expects the keys Message, MessageName and MessageType; Bundle.getInt returns 0 for a
        // missing key.
        Bundle bundle = getArguments();
        messageId = bundle.getInt("Message");
        messageName = bundle.getString("MessageName");
        int messageTypeId = bundle.getInt("MessageType");
        messageType = MessageTypes.findMessageType(messageTypeId);

        filteredUsers = new ArrayList();

        defaultUser = AppUser.getDefaultUser();
        relatedUsers = AppUser.getRelatedUsers();
        // Appending the default user means it is checked against the message like any related
        // user.
        relatedUsers.add(defaultUser);
        messages = new ArrayList();
        Resources r = getResources();
        // applyDimension converts dp to pixels using the screen density, so on a density of 2.0
        // the 100 dp gives 200 px and the 10 dp gives 20 px.
        wideRightPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                r.getDisplayMetrics());
        narrowRightPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                r.getDisplayMetrics());


        for (int i = 0; i < relatedUsers.size(); i++) {


            // A result above zero counts as linked; zero or less skips the user, so filteredUsers
            // and messages always grow together and stay aligned by position.
            int isGroupedInt = Messages.checkMessageWithUser(((AppUser) relatedUsers.get(i)).userID, messageId);

            if (isGroupedInt > 0) {
                filteredUsers.add((AppUser) relatedUsers.get(i));
                messages.add(Messages.findMessage(messageId, ((AppUser) relatedUsers.get(i)).userID));
            }

        }

        // listView is already set here because onCreateView runs before onActivityCreated.
        listView.setOnItemClickListener(this);

        adapter = new UserAdapter();
        listView.setAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_parentselectstudentlist, container, false);

        listView = v.findViewById(android.R.id.list);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Re-reads the related users at click time; the tapped user goes on only if still in that
        // list (by AppUser equality) or has the default user's userID, otherwise the tap is
        // ignored.
        List relatedUsers = AppUser.getRelatedUsers();
        if (!relatedUsers.contains(filteredUsers.get(position))) {
            if (defaultUser.userID != ((AppUser) filteredUsers.get(position)).userID) {
                return;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putInt("Message", messageId);
        bundle.putInt("USER", ((AppUser) filteredUsers.get(position)).userID);
        Fragment fragment;
        // The flag on the message at the same position decides which detail screen opens; both
        // receive the message id and the tapped user's id.
        if (((Messages) messages.get(position)).isFlexibleReply) {
            fragment = new FlexibleMessageDetailFragment();
        } else {
            fragment = new MessageDetailFragment();
        }
        fragment.setArguments(bundle);
        pushFragment(fragment);
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(messageName);
        // getView looks the message up again for each row, so this redraw shows read and reply
        // changes made while the fragment was not visible.
        adapter.notifyDataSetChanged();
    }

    /**
     * Maps row positions directly onto filteredUsers and uses the position as the item id.
     */
    public class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return filteredUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder through the view tag, so every branch below
            // must reset the arrow image, height and title padding, or a badge from another user's
            // row would remain.
            if (convertView == null) {
                v = getActivity().getLayoutInflater().inflate(R.layout.listitem_reddot_arrow, parent, false);
                holder = new ViewHolder();
                holder.titleView = v.findViewById(android.R.id.text1);
                holder.arrowView = v.findViewById(R.id.arrow);
                holder.redDotView = v.findViewById(R.id.redDot);
                v.setBackgroundResource(R.drawable.listitem_background);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            UIHelpers.setArrowStyle(holder.arrowView, getContext());

            AppUser user = (AppUser) getItem(position);
            // Looks up the message for this user; message is used without a null check below, so a
            // lookup for a listed user is expected to succeed.
            Messages message = Messages.findMessage(messageId, ((AppUser) filteredUsers.get(position)).userID);

            // When user is null, the title and red dot keep whatever a recycled row last showed.
            if (user != null) {
                holder.titleView.setText(user.getName());

                if (message.isRead) {
                    holder.redDotView.setVisibility(View.GONE);
                } else {
                    holder.redDotView.setVisibility(View.VISIBLE);
                }
            }

            // messages that take replies
            if (message.hasReplyFields() || message.isSimpleReply) {
                // show the reply status badge
                if (defaultUser.canReplyMessage(message.messageTypeID)) {
                    // Padding, corner radius and text size are given in dp and sp and converted to
                    // pixels for the current screen.
                    final float padding = UIHelpers.dpToPixels(getContext(), 4);
                    BadgeDrawable.Builder builder = new BadgeDrawable.Builder();
                    builder.type(BadgeDrawable.TYPE_ONLY_ONE_TEXT);

                    builder.padding(padding, padding, padding, padding, padding);
                    builder.cornerRadius(UIHelpers.dpToPixels(getContext(), 6));
                    builder.textSize(UIHelpers.spToPixels(getContext(), 16));
                    // The else-if below tests the exact negation of this condition, so one of the
                    // two branches always sets the badge text and colors.
                    if (message.hasUserReplies() || message.hasSimpleReplied()) {
                        builder.textColor(Color.WHITE);

                        // override if its in editable status
                        if (message.isEditable()) {
                            builder.badgeColor(ContextCompat.getColor(getContext(), R.color.black50PercentColor));
                            builder.text1(getString(R.string.message_item_editable));
                        } else {
                            builder.badgeColor(UIHelpers.getArrowColor(getContext()));
                            builder.text1(getString(R.string.message_item_replied));
                        }
                    } else if (!message.hasUserReplies() && !message.hasSimpleReplied()) {
                        if (message.isActualExpired()) {
                            // Expired messages that have no reply get a light grey badge instead
                            // of the red "not replied" badge.
                            builder.badgeColor(0xFFE1E1E1);
                            builder.textColor(Color.WHITE);
                            builder.text1(getString(R.string.message_expired));
                        } else {
                            builder.badgeColor(Color.RED);
                            builder.textColor(Color.WHITE);
                            builder.text1(getString(R.string.message_item_not_replied));
                        }
                    }
                    // The badge row is 30 dp high, compared with 20 dp for the arrow;
                    // clearColorFilter removes the arrow tint so the badge keeps its own colors.
                    ViewGroup.LayoutParams params = holder.arrowView.getLayoutParams();
                    params.height = UIHelpers.dpToPixels(getContext(), 30);
                    holder.arrowView.clearColorFilter();
                    holder.arrowView.setImageDrawable(builder.build());
                    holder.arrowView.setLayoutParams(params);

                    // Wide padding keeps the user name from running under the badge.
                    holder.titleView.setPadding(0, 0, (int) wideRightPadding, 0);
                }
                // do not reply message
                else {
                    ViewGroup.LayoutParams params = holder.arrowView.getLayoutParams();
                    params.height = UIHelpers.dpToPixels(getContext(), 20);
                    holder.arrowView.setImageResource(R.drawable.arrow_mask);
                    holder.arrowView.setLayoutParams(params);
                    UIHelpers.setArrowStyle(holder.arrowView, getContext());

                    holder.titleView.setPadding(0, 0, (int) narrowRightPadding, 0);
                }
            }
            // show normal arrow mask
            else {
                ViewGroup.LayoutParams params = holder.arrowView.getLayoutParams();
                params.height = UIHelpers.dpToPixels(getContext(), 20);
                holder.arrowView.setImageResource(R.drawable.arrow_mask);
                holder.arrowView.setLayoutParams(params);
                UIHelpers.setArrowStyle(holder.arrowView, getContext());

                holder.titleView.setPadding(0, 0, (int) narrowRightPadding, 0);
            }

            return v;
        }
    }

    /**
     * Shows the password dialog from UIHelpers; the callback given to it only dismisses the dialog
     * and does nothing else with the entered text.
     */
    public void showPasswordInputDialog() {
        UIHelpers.ConfirmPasswordInterface confirmCallback = new UIHelpers.ConfirmPasswordInterface() {
            @Override
            public void verifyPassword(String password, final AlertDialog dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        UIHelpers.showMessageListTabPasswordInputDialog(getActivity(), confirmCallback);
    }

    /**
     * Caches the row's title, arrow and red-dot views so that getView does not search for them
     * again on recycled rows.
     */
    public static class ViewHolder {
        public TextView titleView;
        public ImageView arrowView;
        public ImageView redDotView;
    }
}
