/*
 * Shows the messages of one message type for one user, read from the local message store and
 * filtered by a sort type (all, replied, notreplied, marked, unread) and an optional search key.
 * onActivityCreated reads the arguments and attaches the adapter. onResume registers a broadcast
 * receiver and starts LoadMessagesTask, which the receiver also starts on push or data broadcasts.
 * The task runs the queries, then posts the new list to the adapter through a handler. The task
 * also refills ID lists (marked, unread, not replied) that the adapter reads for each row. When
 * list display applies (customer flag on, current user is the default user, related users exist),
 * the queries cover the user plus all related users, and a tap on a row with several recipients
 * opens a recipient chooser.
 */
package hk.ralteto.schoolinkdev.fragments.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.nekocode.badge.BadgeDrawable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.base.BaseFragment;
import hk.ralteto.schoolinkdev.base.BaseTask;
import hk.ralteto.schoolinkdev.fragments.messages.AppMessageListDisplay.ParentSelectMessageShowUserFragment;
import hk.ralteto.schoolinkdev.fragments.messages.flexible.FlexibleMessageDetailFragment;
import hk.ralteto.schoolinkdev.helpers.UIHelpers;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.CustomerInfo;
import hk.ralteto.schoolinkdev.models.message.MessageMarked;
import hk.ralteto.schoolinkdev.models.message.MessageTypes;
import hk.ralteto.schoolinkdev.models.message.Messages;
import hk.ralteto.schoolinkdev.network.APIHttpClient;
import hk.ralteto.schoolinkdev.ui.SwipeRefreshLayout;
import hk.ralteto.schoolinkdev.workers.SyncWorkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Registers itself as the list's item click listener in onActivityCreated, so onItemClick below
 * handles every row tap.
 */
public class MessageListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private ListView listView;
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout emptyLayout;
    /**
     * Stays null until the first LoadMessagesTask posts its result. MessagesAdapter.getCount
     * returns 0 while it is null, so the empty view shows.
     */
    private List<Messages> messageList;
    private List<MessageMarked> allMessageMarked;
    /**
     * Message IDs of bookmarked messages for the current load. The same instance is cleared and
     * refilled by each task run, and the adapter checks it with contains to draw the star.
     */
    private ArrayList markedMessageIDs;
    /**
     * Marked IDs joined with ", " and built by appending in the single-user marked branch. For IDs
     * 3 and 7 it becomes "3, 7". Each single-user load resets it to "" first.
     */
    private String markedMessageIDText = "";
    private MessageTypes messageType;
    private String searchKey;
    private AppUser appUser;
    private CustomerInfo customerInfo;
    private AppUser defaultUser;
    private List<AppUser> relatedUsers;
    /**
     * Comes from the "SortType" argument with "all" as default. Any value other than the four
     * named sorts falls to the final else branch of each query chain.
     */
    private String sortType;
    /**
     * Message IDs that are unread across the user and related users. Filled only in the list
     * display branch, and read by the adapter only when checkAppListTrue holds.
     */
    private List notReadMessageIDs;
    /**
     * Message IDs found by the not-replied query in the list display branch. The adapter uses it
     * to force the "not replied" badge on a row.
     */
    private List noReplyMessageIDs;

    /**
     * Set when a swipe starts a sync so further swipes do nothing. Cleared when a task posts its
     * result, or by hideRefreshing.
     */
    private boolean isReloading = false;


    /**
     * Registered in onResume and unregistered in onPause, so broadcasts only trigger reloads while
     * the fragment is resumed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A push action always reloads. The data action reloads only when its extra marks
            // messages as updated, so other data broadcasts do not requery the store.
            if (intent.getAction().equals("hk.selnonor.push.action")) {
                new LoadMessagesTask().execute();
            } else if (intent.getAction().equals("hk.selnonor.network.data.action")) {
                String updatedMessages = intent.getStringExtra("UPDATED_MESSAGES");
                // The extra must equal the literal text "UPDATED_MESSAGES". If the extra is
                // missing or holds any other value, nothing is reloaded.
                if (updatedMessages != null && updatedMessages.equals("UPDATED_MESSAGES")) {
                    new LoadMessagesTask().execute();
                }
            }
        }
    };

    /**
     * These static accessors return the fragment's fields unchanged. LoadMessagesTask reads every
     * field through them instead of touching the fields directly.
     */
    public static List<MessageMarked> getAllMessageMarked(MessageListFragment fragment) {
        return fragment.allMessageMarked;
    }

    public static AppUser getAppUser(MessageListFragment fragment) {
        return fragment.appUser;
    }

    public static CustomerInfo getCustomerInfo(MessageListFragment fragment) {
        return fragment.customerInfo;
    }

    public static AppUser getDefaultUser(MessageListFragment fragment) {
        return fragment.defaultUser;
    }

    public static LinearLayout getEmptyLayout(MessageListFragment fragment) {
        return fragment.emptyLayout;
    }

    public static boolean isReloading(MessageListFragment fragment) {
        return fragment.isReloading;
    }

    public static ListView getListView(MessageListFragment fragment) {
        return fragment.listView;
    }

    public static List<Messages> getMessageList(MessageListFragment fragment) {
        return fragment.messageList;
    }

    public static MessageTypes getMessageType(MessageListFragment fragment) {
        return fragment.messageType;
    }

    public static List getNoReplyMessageIDs(MessageListFragment fragment) {
        return fragment.noReplyMessageIDs;
    }

    public static List getNotReadMessageIDs(MessageListFragment fragment) {
        return fragment.notReadMessageIDs;
    }

    public static List<AppUser> getRelatedUsers(MessageListFragment fragment) {
        return fragment.relatedUsers;
    }

    public static String getSearchKey(MessageListFragment fragment) {
        return fragment.searchKey;
    }

    public static String getSortType(MessageListFragment fragment) {
        return fragment.sortType;
    }

    public static SwipeRefreshLayout getSwipeLayout(MessageListFragment fragment) {
        return fragment.swipeLayout;
    }

    public static ArrayList getMarkedMessageIDs(MessageListFragment fragment) {
        return fragment.markedMessageIDs;
    }

    public static String getMarkedMessageIDText(MessageListFragment fragment) {
        return fragment.markedMessageIDText;
    }

    /**
     * These static setters write straight into the fragment's fields. LoadMessagesTask uses them
     * to publish its results.
     */
    public static void setAllMessageMarked(MessageListFragment fragment, List<MessageMarked> allMessageMarked) {
        fragment.allMessageMarked = allMessageMarked;
    }

    public static void setReloading(MessageListFragment fragment, boolean isReloading) {
        fragment.isReloading = isReloading;
    }

    public static void setMessageList(MessageListFragment fragment, List<Messages> messageList) {
        fragment.messageList = messageList;
    }

    public static void setMarkedMessageIDText(MessageListFragment fragment, String markedMessageIDText) {
        fragment.markedMessageIDText = markedMessageIDText;
    }


    /**
     * Lets other code force a requery, for example after changing the search key. Each call
     * creates and starts a new task instance.
     */
    public void callLoadMessagesTask() {
        new LoadMessagesTask().execute();
    }

    /**
     * Checks the same three conditions that pick the list display branch in LoadMessagesTask.run.
     * Here they are tested against the relatedUsers field captured in onActivityCreated. All four
     * fields must already be set, which onActivityCreated does.
     */
    public boolean checkAppListTrue() {
        if (customerInfo.appMessageListDisplay == true &&
                defaultUser.userID == appUser.userID &&
                relatedUsers.size() > 0) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns -1 when no user was found for the "USER" argument.
     */
    public int getUserID() {
        if (appUser != null) {
            return appUser.userID;
        }
        return -1;
    }

    /**
     * Queries the local store for the current sort type and search key, keeps the result in
     * messages, and posts a Runnable that hands it to the fragment and refreshes the adapter.
     */
    public class LoadMessagesTask extends BaseTask {
        public List<Messages> messages;
        public final JsonObject json;

        /**
         * Without json no server payload is merged; the task only requeries what is already
         * stored.
         */
        public LoadMessagesTask() {
            json = null;
        }

        /**
         * Used by updateMessages to pass the server response. Its "data" array is stored before
         * the queries run.
         */
        public LoadMessagesTask(JsonObject json) {
            this.json = json;
        }

        @Override
        public void run() {
            // Paired with hideProgress at the end of the posted Runnable.
            MessageListFragment.this.showProgress();
            if (this.json != null) {
                // A non-empty "data" array is handed to handleMultipleMessages with the current
                // user's ID before querying, so the queries below already see those messages.
                if (this.json.get("data").isJsonArray()) {
                    JsonArray jsonArr = this.json.get("data").getAsJsonArray();
                    if (jsonArr.size() > 0 ) {
                        Messages.handleMultipleMessages(MessageListFragment.getAppUser(MessageListFragment.this).userID, jsonArr);
                    }else {
                        int userID = MessageListFragment.getAppUser(MessageListFragment.this).userID;
                        int messageTypeID = MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID;
                    }
                }
            }

            // onActivityCreated reads sortType with a default of "all". Bundle.getString with a
            // default also returns that default when the key maps to null, so this check passes
            // once onActivityCreated has run.
            if (MessageListFragment.getSortType(MessageListFragment.this) != null) {
                //ListDisplay is not always true, so there are some special handling.
                if (MessageListFragment.getCustomerInfo(MessageListFragment.this).appMessageListDisplay == true &&
                        MessageListFragment.getDefaultUser(MessageListFragment.this).userID == MessageListFragment.getAppUser(MessageListFragment.this).userID &&
                        AppUser.getRelatedUsers().size()>0) {
                    // Builds a comma-separated ID list: the current user first, then each related
                    // user. With user 5 and related users 8 and 9 it becomes "5,8,9". Every group
                    // query below uses this list.
                    String userIDStr = ""+ MessageListFragment.getAppUser(MessageListFragment.this).userID;
                    // The ID lists live across loads, so they are emptied first. Otherwise IDs
                    // from an earlier filter or search would keep stars and unread dots on rows.
                    MessageListFragment.getMarkedMessageIDs(MessageListFragment.this).clear();
                    MessageListFragment.getNotReadMessageIDs(MessageListFragment.this).clear();

                    for (int k = 0; k<MessageListFragment.getRelatedUsers(MessageListFragment.this).size(); k++){
                        userIDStr += ","+MessageListFragment.getRelatedUsers(MessageListFragment.this).get(k).userID;
                    }

                    // Marked records for every user in userIDStr, not just the current one.
                    MessageListFragment.setAllMessageMarked(MessageListFragment.this,
                            MessageMarked.getAllListDisplayMessageMarked(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, userIDStr));

                    for (int i = 0; i < MessageListFragment.getAllMessageMarked(MessageListFragment.this).size(); i++) {
                        MessageListFragment.getMarkedMessageIDs(MessageListFragment.this).add(MessageListFragment.getAllMessageMarked(MessageListFragment.this).get(i).messageID);
                    }

                    //Build a List of Messages not yet replied
                    List messagesNotReplied = MessageListFragment.getNoReplyMessageIDs(MessageListFragment.this);
                    // Clearing only when non-empty leaves the same result as clearing always.
                    if (messagesNotReplied!=null && messagesNotReplied.size()>0){
                        MessageListFragment.getNoReplyMessageIDs(MessageListFragment.this).clear();
                    }
                    // This query runs for every sort type in this branch, because the adapter
                    // needs noReplyMessageIDs for its badges. groupBy on messageID keeps one row
                    // per message ID.
                    List<Messages> notRepliedMessages = Messages.getMessagesFromNotRepliedMessage( Messages.getByUserIDs(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID,userIDStr), MessageListFragment.getSearchKey(MessageListFragment.this))
                            .orderBy("replyTime ASC")
                            .groupBy("messageID").execute();

                    // The not-replied IDs are joined with "," and no spaces, e.g. IDs 12 and 15
                    // give "12,15". The "replied" sort passes this text so those IDs are excluded.
                    String tempNoReplyMessageIds = "";
                    for (int j = 0; j < notRepliedMessages.size(); j++) {
                        MessageListFragment.getNoReplyMessageIDs(MessageListFragment.this).add(notRepliedMessages.get(j).messageID);

                        if(j == 0) {
                            tempNoReplyMessageIds = tempNoReplyMessageIds + notRepliedMessages.get(j).messageID;
                        } else {
                            tempNoReplyMessageIds = tempNoReplyMessageIds + "," +  notRepliedMessages.get(j).messageID;
                        }
                    }


                    // The group unread set. In group mode the adapter uses it instead of each
                    // message's own isRead flag.
                    List<Messages> unreadMessage = Messages.getUnreadMessage(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, userIDStr);
                    for (int j = 0; j < unreadMessage.size(); j++) {
                        MessageListFragment.getNotReadMessageIDs(MessageListFragment.this).add(unreadMessage.get(j).messageID);
                    }


                    // "Replied" here means every message of the group that is not in
                    // tempNoReplyMessageIds, rather than a separate replied query.
                    if (MessageListFragment.getSortType(MessageListFragment.this).equals("replied")) {
                        messages = Messages.getMessagesFromRepliedMessageNotIn(Messages.getByUserIDs(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, userIDStr), MessageListFragment.getSearchKey(MessageListFragment.this),
                                        tempNoReplyMessageIds)
                                .orderBy("replyTime ASC")
                                .groupBy("messageID")
                                .orderBy("sentTime DESC").execute();
                    } else if (MessageListFragment.getSortType(MessageListFragment.this).equals("notreplied")) {
                        messages = Messages.getMessagesFromNotRepliedMessage( Messages.getByUserIDs(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, userIDStr), MessageListFragment.getSearchKey(MessageListFragment.this))
                                .orderBy("replyTime ASC")
                                .groupBy("messageID")
                                .orderBy("sentTime DESC").execute();
                    } else if (MessageListFragment.getSortType(MessageListFragment.this).equals("marked")) {
                        // Local joined text with ", " between IDs and none after the last one,
                        // e.g. 3 and 7 give "3, 7". The single-user branch builds the same text in
                        // the markedMessageIDText field instead.
                        String markMessageID = "";
                        for (int i = 0; i < MessageListFragment.getAllMessageMarked(MessageListFragment.this).size(); i++) {
                            if (MessageListFragment.getAllMessageMarked(MessageListFragment.this).size() - 1 == i) {
                                markMessageID = markMessageID + MessageListFragment.getAllMessageMarked(MessageListFragment.this).get(i).messageID;
                            } else {
                                markMessageID = markMessageID + MessageListFragment.getAllMessageMarked(MessageListFragment.this).get(i).messageID + ", ";
                            }
                        }

                        // With no marked records, the list is set to an empty list without running
                        // a query.
                        if (MessageListFragment.getAllMessageMarked(MessageListFragment.this).size() > 0) {
                            messages = Messages.getMessagesFromMarkedMessage( Messages.getByUserIDs(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, userIDStr), markMessageID,MessageListFragment.getSearchKey(MessageListFragment.this))
                                    .orderBy("replyTime ASC")
                                    .groupBy("messageID")
                                    .orderBy("sentTime DESC").execute();
                        } else {
                            messages = new ArrayList<Messages>();
                        }
                    } else if (MessageListFragment.getSortType(MessageListFragment.this).equals("unread")) {
                        messages = Messages.getUnreadMessagesFromMessageTypes(Messages.getByUserIDs(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, userIDStr), MessageListFragment.getSearchKey(MessageListFragment.this))
                                .orderBy("replyTime ASC")
                                .groupBy("messageID")
                                .orderBy("sentTime DESC").execute();
                    } else {
                        // Covers "all" and any unknown sort type. Rows are ordered newest first,
                        // then rows whose replyTime is null come before others.
                        messages = Messages.getMessagesFromMessageType(Messages.getByUserIDs(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, userIDStr), MessageListFragment.getSearchKey(MessageListFragment.this))
                                .groupBy("messageID").orderBy("sentTime DESC, (replyTime IS NULL) DESC").execute();
                    }

                }  else {
                    // The marked loop below appends to this field's current value. It is reset
                    // here so IDs from an earlier load do not pile up.
                    MessageListFragment.setMarkedMessageIDText(MessageListFragment.this,"");
                    MessageListFragment.getMarkedMessageIDs(MessageListFragment.this).clear();

                    // Marked records for the current user alone.
                    MessageListFragment.setAllMessageMarked(MessageListFragment.this, MessageMarked.getAllMessageMarked(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, MessageListFragment.getAppUser(MessageListFragment.this).userID));
                    for (int i = 0; i < MessageListFragment.getAllMessageMarked(MessageListFragment.this).size(); i++) {
                        MessageListFragment.getMarkedMessageIDs(MessageListFragment.this).add(MessageListFragment.getAllMessageMarked(MessageListFragment.this).get(i).messageID);
                    }

                    // The single-user queries filter by appUser.userID only. Rows in this mode
                    // take their unread dot from m.isRead, not from notReadMessageIDs.
                    if (MessageListFragment.getSortType(MessageListFragment.this).equals("replied")) {
                        messages = Messages.getMessagesFromRepliedMessage(Messages.getByUserID(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, MessageListFragment.getAppUser(MessageListFragment.this).userID),  MessageListFragment.getSearchKey(MessageListFragment.this))
                                .orderBy("sentTime DESC")
                                .execute();
                    } else if (MessageListFragment.getSortType(MessageListFragment.this).equals("notreplied")) {
                        messages = Messages.getMessagesFromNotRepliedMessage(Messages.getByUserID(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, MessageListFragment.getAppUser(MessageListFragment.this).userID), MessageListFragment.getSearchKey(MessageListFragment.this))
                                .orderBy("sentTime DESC")
                                .execute();
                    } else if (MessageListFragment.getSortType(MessageListFragment.this).equals("marked")) {
                        // Appends each marked ID to the field, with ", " after every entry except
                        // the last.
                        for (int i = 0; i < MessageListFragment.getAllMessageMarked(MessageListFragment.this).size(); i++) {
                            if (MessageListFragment.getAllMessageMarked(MessageListFragment.this).size() - 1 == i) {
                                MessageListFragment.setMarkedMessageIDText(MessageListFragment.this, MessageListFragment.getMarkedMessageIDText(MessageListFragment.this) + MessageListFragment.getAllMessageMarked(MessageListFragment.this).get(i).messageID);
                            } else {
                                MessageListFragment.setMarkedMessageIDText(MessageListFragment.this, MessageListFragment.getMarkedMessageIDText(MessageListFragment.this)  + MessageListFragment.getAllMessageMarked(MessageListFragment.this).get(i).messageID + ", ");
                            }
                        }

                        // With no marked records, the list is set to an empty list without running
                        // a query.
                        if (MessageListFragment.getAllMessageMarked(MessageListFragment.this).size() > 0) {
                            messages = Messages.getMessagesFromMarkedMessage(Messages.getByUserID(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, MessageListFragment.getAppUser(MessageListFragment.this).userID), MessageListFragment.getMarkedMessageIDText(MessageListFragment.this), MessageListFragment.getSearchKey(MessageListFragment.this))
                                    .orderBy("sentTime DESC")
                                    .execute();
                        } else {
                            messages = new ArrayList<Messages>();
                        }
                    } else if (MessageListFragment.getSortType(MessageListFragment.this).equals("unread")) {
                        messages = Messages.getUnreadMessagesFromMessageTypes(Messages.getByUserID(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, MessageListFragment.getAppUser(MessageListFragment.this).userID),  MessageListFragment.getSearchKey(MessageListFragment.this))
                                .orderBy("replyTime ASC")
                                .groupBy("messageID")
                                .orderBy("sentTime DESC").execute();
                    } else {
                        // The default sort for a single user orders by sentTime only, without the
                        // grouping the group branch uses.
                        messages = Messages.getMessagesFromMessageType(Messages.getByUserID(MessageListFragment.getMessageType(MessageListFragment.this).messageTypeID, MessageListFragment.getAppUser(MessageListFragment.this).userID), MessageListFragment.getSearchKey(MessageListFragment.this))
                                .orderBy("sentTime DESC").execute();
                    }
                }
            }
            // The list, empty text, adapter and swipe state are changed only inside this posted
            // Runnable; run itself only queries.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Replaces the list reference. The adapter reads messageList on every call, so
                    // notifyDataSetChanged is enough to show the new rows.
                    MessageListFragment.setMessageList(MessageListFragment.this,messages);

                    MessageListFragment.setReloading(MessageListFragment.this, false);
                    // The text is set here, and ListView shows emptyLayout (its empty view)
                    // whenever the adapter count is 0.
                    if (messages.size() == 0) {
                        TextView emptyText = MessageListFragment.getEmptyLayout(MessageListFragment.this).findViewById(R.id.emptyText);
                        emptyText.setText(R.string.no_data);
                    }
                    // onActivityCreated always sets a MessagesAdapter, so the notify branch is the
                    // usual one. A new adapter is created only if none is attached.
                    if (MessageListFragment.getListView(MessageListFragment.this).getAdapter() != null) {
                        ((MessagesAdapter) MessageListFragment.getListView(MessageListFragment.this).getAdapter()).notifyDataSetChanged();
                    }else {
                        MessageListFragment.getListView(MessageListFragment.this).setAdapter(new MessagesAdapter());
                    }
                    // Stops the swipe spinner. Together with setReloading(false) above, this lets
                    // the next swipe start a sync again.
                    MessageListFragment.getSwipeLayout(MessageListFragment.this).setRefreshing(false);
                    MessageListFragment.this.hideProgress();
                }
            });
        }
    }


    /**
     * Reads messageList and the fragment's ID lists on every call, so each redraw reflects the
     * last completed load.
     */
    public class MessagesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (messageList != null) return messageList.size();
            return 0;
        }
        @Override
        public Object getItem(int position) {
            // Returns the position, not a Messages object. onItemClick looks up the message in
            // messageList by position.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // ViewHolder pattern: inflate once and cache the child views in the tag. Recycled rows
            // keep their old state, so every view changed in one branch below is reset in the
            // other branch.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_messages, parent, false);
                holder = new ViewHolder();
                holder.draftIcon = convertView.findViewById(R.id.draftIcon);
                holder.redDot = convertView.findViewById(R.id.redDot);
                holder.arrow = convertView.findViewById(R.id.arrow);
                holder.warningText = convertView.findViewById(R.id.warningText);
                holder.titleText = convertView.findViewById(android.R.id.text1);
                holder.listItemDate = convertView.findViewById(R.id.listItemDate);
                holder.senderName = convertView.findViewById(R.id.senderName);
                holder.referenceNumber = convertView.findViewById(R.id.referenceNumber);
                holder.star = convertView.findViewById(R.id.star);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The arrow is styled first. The reply-badge branch below then replaces it, and the
            // other branch restores and restyles it.
            UIHelpers.setArrowStyle(holder.arrow, MessageListFragment.this.getContext());

            Messages m = messageList.get(position);

            holder.titleText.setText(m.getTitle());
            holder.listItemDate.setText(m.getSentTime());

            // Bookmarked messages are those whose id appears in markedMessageIDs, which
            // LoadMessagesTask fills from the marked list. Rows are redrawn with the current list
            // each time.
            if (MessageListFragment.getMarkedMessageIDs(MessageListFragment.this).contains(m.messageID)) {
                // Shows the active bookmark text in a fixed highlight color. The else branch
                // blanks the text so a recycled row loses an old star.
                holder.star.setText(getString(R.string.bookmark_active));
                holder.star.setTextColor(Color.parseColor("#ffb31a"));
            } else {
                holder.star.setText("");
            }

            if (MessageListFragment.getMessageType(MessageListFragment.this).showSenderName) {
                holder.senderName.setVisibility(View.VISIBLE);
                holder.senderName.setText(m.getSenderName());
            } else {
                holder.senderName.setVisibility(View.GONE);
            }

            // The reference line is always visible. A null or empty reference number shows the
            // "not available" text instead.
            holder.referenceNumber.setVisibility(View.VISIBLE);
            if (m.referenceNumber != null && m.referenceNumber.equals("") == false) {
                holder.referenceNumber.setText(getString(R.string.message_detail_ref_no) + " " + m.referenceNumber);
            } else {
                holder.referenceNumber.setText(getString(R.string.message_detail_ref_no) + " " + getString(R.string.message_not_available));
            }

            // Group mode mirrors the list display branch of the task, so unread state comes from
            // the group unread ID list.
            boolean isGroupUnreadSortActive = false;
            if(checkAppListTrue() == true) {
                isGroupUnreadSortActive = true;
            }

            if (isGroupUnreadSortActive == true) {
                // In group mode the dot and tinted background follow notReadMessageIDs; otherwise
                // they follow m.isRead.
                if ((MessageListFragment.getNotReadMessageIDs(MessageListFragment.this) != null && MessageListFragment.getNotReadMessageIDs(MessageListFragment.this).size() > 0)
                        && MessageListFragment.getNotReadMessageIDs(MessageListFragment.this).contains(m.messageID)) {
                    holder.redDot.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(Color.parseColor("#FCE0DF"));
                } else {
                    holder.redDot.setVisibility(View.GONE);
                    convertView.setBackgroundColor(Color.WHITE);
                }
            } else if (m.isRead) {
                holder.redDot.setVisibility(View.GONE);
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                holder.redDot.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(Color.parseColor("#FCE0DF"));
            }

            // Cleared every time because rows are recycled. Only the not-replied, not actually
            // expired case below shows it again.
            holder.warningText.setText("");
            holder.warningText.setVisibility(View.GONE);

            // show "draft" icon for all draft messages
            if (m.isDraft()) {
                holder.draftIcon.setVisibility(View.VISIBLE);
                holder.redDot.setVisibility(View.GONE);  //draft message should not be showing unread icon
                convertView.setBackgroundColor(Color.WHITE);

                // Badge padding in pixels: the 8dp value goes to the first and third arguments,
                // the 4dp value to the others. The text comes from the draft status string.
                int outerPaddingPixel = UIHelpers.dpToPixels(getContext(), 4f);
                int innerPaddingPixel = UIHelpers.dpToPixels(getContext(), 8f);

                BadgeDrawable.Builder builder = new BadgeDrawable.Builder();
                builder.type(BadgeDrawable.TYPE_ONLY_ONE_TEXT);
                builder.padding(innerPaddingPixel, outerPaddingPixel, innerPaddingPixel, outerPaddingPixel, outerPaddingPixel);
                builder.cornerRadius(UIHelpers.dpToPixels(getContext(), 6));
                builder.textSize(UIHelpers.spToPixels(getContext(),16f));
                builder.textColor(Color.BLACK);
                builder.badgeColor(UIHelpers.getColorFromString("#d9edf7"));
                builder.text1(getString(R.string.message_status_draft));

                holder.draftIcon.setImageDrawable(builder.build());
            } else {
                holder.draftIcon.setVisibility(View.GONE);
            }

            // apply different color according to reply fields of message detail
            if ((m.hasReplyFields() || m.isSimpleReply)
                    &&  MessageListFragment.getDefaultUser(MessageListFragment.this).canReplyMessage(m.messageTypeID)) {

                int outerPaddingPixel = UIHelpers.dpToPixels(getContext(), 4f);

                BadgeDrawable.Builder builder = new BadgeDrawable.Builder();
                builder.type(BadgeDrawable.TYPE_ONLY_ONE_TEXT);
                builder.padding(outerPaddingPixel, outerPaddingPixel, outerPaddingPixel, outerPaddingPixel, outerPaddingPixel);
                builder.cornerRadius(UIHelpers.dpToPixels(getContext(), 6));
                builder.textSize(UIHelpers.spToPixels(getContext(),16f));

                // && binds tighter than ||, so this reads (no user replies and no simple reply) or
                // the ID is in noReplyMessageIDs. A message with user replies whose ID is in that
                // list still gets the not-replied badge.
                if (!m.hasUserReplies() && !m.hasSimpleReplied() || MessageListFragment.getNoReplyMessageIDs(MessageListFragment.this).contains(m.messageID)) {
                    if (!m.hasUserReplies() && !m.hasSimpleReplied() || MessageListFragment.getNoReplyMessageIDs(MessageListFragment.this).contains(m.messageID)) {
                        // Actually expired shows a grey "expired" badge. Otherwise the badge is
                        // red "not replied", and if isExpired also holds, the warning text is
                        // shown too.
                        if ( m.isActualExpired() ) {
                            builder.badgeColor(0xFFE1E1E1);
                            builder.textColor(Color.WHITE);
                            builder.text1(getString(R.string.message_expired));
                        } else {
                            builder.badgeColor(Color.RED);
                            builder.textColor(Color.WHITE);
                            builder.text1(getString(R.string.message_item_not_replied));

                            if (m.isExpired()) {
                                holder.warningText.setText(R.string.message_expired_not_actual_date);
                                holder.warningText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // For a replied message, an editable reply gets a half-black badge; otherwise
                    // the badge uses the arrow color and the "replied" text.
                    builder.textColor(Color.WHITE);
                    if (m.isEditable()) {
                        builder.badgeColor(ContextCompat.getColor(MessageListFragment.this.getContext(), R.color.black50PercentColor));
                        builder.text1(getString(R.string.message_item_editable));
                    } else {
                        builder.badgeColor(UIHelpers.getArrowColor(MessageListFragment.this.getContext()));
                        builder.text1(getString(R.string.message_item_replied));

                    }
                }

                // The badge row uses a 30dp arrow height. clearColorFilter removes the tint
                // applied at the top of getView so it does not color the badge image.
                ViewGroup.LayoutParams params = holder.arrow.getLayoutParams();
                params.height = UIHelpers.dpToPixels(MessageListFragment.this.getContext(),30f);

                holder.arrow.clearColorFilter();

                holder.arrow.setImageDrawable(builder.build());

                holder.arrow.setLayoutParams(params);
            } else {
                // Restores the plain arrow image at 20dp and re-applies the style, since a
                // recycled row may still hold a badge and the taller height.
                ViewGroup.LayoutParams params = holder.arrow.getLayoutParams();
                params.height = UIHelpers.dpToPixels(MessageListFragment.this.getContext(),20f);
                holder.arrow.setImageResource(R.drawable.arrow_mask);
                holder.arrow.setLayoutParams(params);
                UIHelpers.setArrowStyle(holder.arrow, MessageListFragment.this.getContext());
            }

            return convertView;
        }
    }

    /**
     * Holds the child views of one row so getView avoids repeated findViewById calls on recycled
     * rows.
     */
    public static class ViewHolder {
        public ImageView arrow;
        public ImageView redDot;
        public ImageView draftIcon;
        public TextView warningText;
        public TextView titleText;
        public TextView senderName;
        public TextView star;
        public TextView listItemDate;
        public TextView referenceNumber;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("searchKey", searchKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to container; the fragment framework adds the returned view.
        return inflater.inflate(R.layout.list_messages, null);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view references are taken here because onActivityCreated, which runs after this,
        // uses all three.
        listView = view.findViewById(android.R.id.list);
        swipeLayout = view.findViewById(R.id.swipe_container);
        emptyLayout = view.findViewById(android.R.id.empty);

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        getResources();


        //get variables passed from calling activity or Fragment
        Bundle b = getArguments();
        // The arguments must be present and carry "MessageType" and "USER" ints. The looked-up
        // type and user are used without null checks later, for example in onResume and in every
        // query.
        messageType = MessageTypes.findMessageType(b.getInt("MessageType"));

        appUser = AppUser.findUser(b.getInt("USER"));

        // Later reads compare sortType with equals, so it must not be null; the default keeps it
        // set.
        sortType = b.getString("SortType", "all");  //Sorting type used for list display
        defaultUser = AppUser.getDefaultUser();
        customerInfo = CustomerInfo.getDefaultCustomer(getContext());

        // Captured once. checkAppListTrue and the task's userIDStr loop use this copy.
        relatedUsers = AppUser.getRelatedUsers();

        //not read unread messages
        notReadMessageIDs = new ArrayList();

        //not replied messages
        noReplyMessageIDs = new ArrayList();

        markedMessageIDs = new ArrayList();

        // Attached before any load. Its count is 0 while messageList is null, so the empty view
        // appears until the first result arrives.
        listView.setAdapter(new MessagesAdapter());
        listView.setEmptyView(emptyLayout);
        listView.setOnItemClickListener(this);


        // A swipe only starts a sync; it does not reload the list. The spinner and isReloading are
        // reset when LoadMessagesTask posts its result, or through hideRefreshing.
        swipeLayout.setOnRefreshListener(new androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isReloading) {
                    isReloading = true;
                    SyncWorkManager.startSync(getContext());
                }
            }
        });

        // Starts each creation with swipes enabled.
        isReloading = false;

    }

    /**
     * Posts the user and message type IDs to the message list endpoint. A JsonObject response is
     * passed to LoadMessagesTask(json), which stores its "data" array and then requeries. Errors
     * are only printed.
     */
    @Deprecated
    public void updateMessages() {
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("userID", Integer.toString(appUser.userID));
        params.put("messageTypeID", Integer.toString(messageType.messageTypeID));

        APIHttpClient.post("/api/getMessageList", params, new APIHttpClient.FutureCallback() {
            @Override
            public void onException(int resCode, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onGetData(int resCode, Object data) {
                JsonObject json = (JsonObject) data;
                new LoadMessagesTask(json).execute();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with unregisterReceiver in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("hk.selnonor.push.action");
        filter.addAction("hk.selnonor.network.data.action");
        registerPackageReceiver(receiver, filter);

        setTitle(messageType.getName());
        setSubTitle(null);
        // onItemClick disables the list after opening a detail screen. It is enabled again when
        // this fragment resumes.
        listView.setEnabled(true);
        // Reloads on every resume so changes made on a detail screen show when the user returns.
        new LoadMessagesTask().execute();

        setHasOptionsMenu(true);

        showWatermark("message_list");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops reloads from broadcasts while the fragment is not resumed.
        getActivity().unregisterReceiver(receiver);
        hideProgress();
        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions beyond the current list are ignored.
        if (position < messageList.size()) {
            Messages m = messageList.get(position);
            Bundle b = new Bundle();
            b.putInt("Message", m.messageID);
            // In group mode, a message with more than one recipient opens the recipient chooser
            // with the message ID, title and type. Otherwise the message's own userID goes to a
            // detail screen.
            if (checkAppListTrue() == true && m.countRecipients() > 1) {
                b.putString("MessageName", m.getTitle());
                b.putInt("MessageType", m.messageTypeID);
                Fragment fr = new ParentSelectMessageShowUserFragment();
                fr.setArguments(b);
                pushFragment(fr);
            } else {
                b.putInt("USER", m.userID);
                Fragment mf;
                // Messages flagged for flexible replies open the flexible detail screen; all
                // others open the standard one.
                if (m.isFlexibleReply == true) {
                    mf = new FlexibleMessageDetailFragment();
                } else {
                    mf = new MessageDetailFragment();
                }
                mf.setArguments(b);
                pushFragment(mf);
            }
            // Disabled until onResume, so a second tap before the new screen shows cannot push
            // another fragment.
            listView.setEnabled(false);
        }
    }

    /**
     * Only stores the key. The next LoadMessagesTask run, from callLoadMessagesTask, a broadcast
     * or onResume, applies it.
     */
    public void setSearchKey(String queryText) {
        searchKey = queryText;
    }

    /**
     * Stops the spinner and clears isReloading, so the next swipe can start a sync without waiting
     * for a load.
     */
    public void hideRefreshing() {
        swipeLayout.setRefreshing(false);
        isReloading = false;
    }


}
