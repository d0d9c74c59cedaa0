/*
 * Keeps the device's messages in the Messages table through ActiveAndroid, with one row for each
 * message and receiving user. handleMultipleMessages writes a server batch inside one transaction,
 * replacing each stored copy and its MessageMarked bookmark. List screens build an unexecuted From
 * with getByUserIDs or getByUserID, narrow it with the search, unread, replied or not-replied
 * filters, and then execute it. Time strings are compared as text, which holds because their
 * fixed-width format sorts in time order.
 */
package hk.ralteto.schoolinkdev.models.message;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import hk.ralteto.schoolinkdev.helpers.DateTimeHelper;
import hk.ralteto.schoolinkdev.models.AppUser;
import hk.ralteto.schoolinkdev.models.AppUserTypes;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A message as one user received it: a message sent to two related users is stored twice, once
 * per userID. Times are "yyyy-MM-dd HH:mm:ss". A message takes a simple reply (isSimpleReply), the
 * flexible questions (hasQuestions) or up to five legacy reply slots; replyTime is set once the
 * user has replied.
 */
@Table(name = "Messages")
public class Messages extends Model implements Serializable {

    /**
     * A message takes a reply if it has a simple reply, questions, or any legacy slot with a type.
     * IFNULL turns each missing type into '', because in SQLite concatenating NULL gives NULL. For
     * example, with only reply3Type set to "text", the joined string is "text", which is <> ''.
     * The outer parentheses keep the OR group whole when it is joined with "AND NOT".
     */
    private static final String TAKES_REPLY = "(isSimpleReply = 1 OR hasQuestions = 1 OR IFNULL(replyType, '') || IFNULL(reply2Type, '')"
            + " || IFNULL(reply3Type, '') || IFNULL(reply4Type, '') || IFNULL(reply5Type, '') <> '')";
    /**
     * A reply is stored if there is a reply time or any legacy answer, and one non-empty column is
     * enough. Unlike hasUserReplies, this also counts a simple reply's replyTime.
     */
    private static final String REPLIED = "(IFNULL(replyTime, '') || IFNULL(userReply, '') || IFNULL(userReply2, '')"
            + " || IFNULL(userReply3, '') || IFNULL(userReply4, '') || IFNULL(userReply5, '') <> '')";

    /**
     * messageID and userID together identify a row; handleMultipleMessages keeps that pair to a
     * single row.
     */
    @Column( name = "messageID" ) public int messageID;
    @Column( name = "userID" ) public int userID;
    @Column( name = "messageTypeID" ) public int messageTypeID;
    @Column( name = "statusID" ) public int statusID;
    @Column( name = "title" ) public String title;
    @Column( name = "content" ) public String content;
    @Column( name = "senderName" ) public String senderName;
    @Column( name = "referenceNumber" ) public String referenceNumber;
    /**
     * sentTime and lastUpdateTime are "yyyy-MM-dd HH:mm:ss" text, and getLastUpdateTime sorts
     * lastUpdateTime as text.
     */
    @Column( name = "sentTime" ) public String sentTime;
    @Column( name = "lastUpdateTime" ) public String lastUpdateTime;
    @Column( name = "status" ) public String status;
    /**
     * Booleans are stored as 0 or 1, which is what the queries test, e.g. "isRead = 0".
     */
    @Column( name = "isRead" ) public boolean isRead;
    @Column( name = "isDeleted" ) public boolean isDeleted;
    @Column( name = "isSimpleReply" ) public boolean isSimpleReply;
    @Column( name = "isFlexibleReply" ) public boolean isFlexibleReply;
    @Column( name = "isHomework" ) public boolean isHomework;
    @Column( name = "isPayment" ) public boolean isPayment;
    @Column( name = "hasQuestions" ) public boolean hasQuestions;
    @Column( name = "enableViewReplies" ) public boolean enableViewReplies;
    @Column( name = "modifyBeforeDeadline" ) public boolean modifyBeforeDeadline;
    /**
     * isPast compares both expiry dates with the current time, and an empty or null date never
     * counts as past.
     */
    @Column( name = "expiryDate" ) public String expiryDate;
    @Column( name = "actualExpiryDate" ) public String actualExpiryDate;
    @Column( name = "replyTime" ) public String replyTime;
    @Column( name = "replyTitle" ) public String replyTitle;
    @Column( name = "replyType" ) public String replyType;
    @Column( name = "replyNumberStart" ) public int replyNumberStart;
    @Column( name = "replyNumberEnd" ) public int replyNumberEnd;
    @Column( name = "replyOption1" ) public String replyOption1 = "";
    @Column( name = "replyOption2" ) public String replyOption2 = "";
    @Column( name = "replyOption3" ) public String replyOption3 = "";
    @Column( name = "replyOption4" ) public String replyOption4 = "";
    @Column( name = "replyOption5" ) public String replyOption5 = "";
    @Column( name = "userReply" ) public String userReply;
    @Column( name = "reply2Title" ) public String reply2Title;
    @Column( name = "reply2Type" ) public String reply2Type;
    @Column( name = "reply2NumberStart" ) public int reply2NumberStart;
    @Column( name = "reply2NumberEnd" ) public int reply2NumberEnd;
    @Column( name = "reply2Option1" ) public String reply2Option1 = "";
    @Column( name = "reply2Option2" ) public String reply2Option2 = "";
    @Column( name = "reply2Option3" ) public String reply2Option3 = "";
    @Column( name = "reply2Option4" ) public String reply2Option4 = "";
    @Column( name = "reply2Option5" ) public String reply2Option5 = "";
    @Column( name = "userReply2" ) public String userReply2;
    @Column( name = "reply3Title" ) public String reply3Title;
    @Column( name = "reply3Type" ) public String reply3Type;
    @Column( name = "reply3NumberStart" ) public int reply3NumberStart;
    @Column( name = "reply3NumberEnd" ) public int reply3NumberEnd;
    @Column( name = "reply3Option1" ) public String reply3Option1 = "";
    @Column( name = "reply3Option2" ) public String reply3Option2 = "";
    @Column( name = "reply3Option3" ) public String reply3Option3 = "";
    @Column( name = "reply3Option4" ) public String reply3Option4 = "";
    @Column( name = "reply3Option5" ) public String reply3Option5 = "";
    @Column( name = "userReply3" ) public String userReply3;
    @Column( name = "reply4Title" ) public String reply4Title;
    @Column( name = "reply4Type" ) public String reply4Type;
    @Column( name = "reply4NumberStart" ) public int reply4NumberStart;
    @Column( name = "reply4NumberEnd" ) public int reply4NumberEnd;
    @Column( name = "reply4Option1" ) public String reply4Option1 = "";
    @Column( name = "reply4Option2" ) public String reply4Option2 = "";
    @Column( name = "reply4Option3" ) public String reply4Option3 = "";
    @Column( name = "reply4Option4" ) public String reply4Option4 = "";
    @Column( name = "reply4Option5" ) public String reply4Option5 = "";
    @Column( name = "userReply4" ) public String userReply4;
    @Column( name = "reply5Title" ) public String reply5Title;
    @Column( name = "reply5Type" ) public String reply5Type;
    @Column( name = "reply5NumberStart" ) public int reply5NumberStart;
    @Column( name = "reply5NumberEnd" ) public int reply5NumberEnd;
    @Column( name = "reply5Option1" ) public String reply5Option1 = "";
    @Column( name = "reply5Option2" ) public String reply5Option2 = "";
    @Column( name = "reply5Option3" ) public String reply5Option3 = "";
    @Column( name = "reply5Option4" ) public String reply5Option4 = "";
    @Column( name = "reply5Option5" ) public String reply5Option5 = "";
    @Column( name = "userReply5" ) public String userReply5;

    public Messages() {
        super();
    }

    /**
     * executeSingle gives the first matching row, or null when the user has no copy of the
     * message.
     */
    public static Messages findMessage(int messageID, int userID) {
        return new Select().from(Messages.class).where("messageID = ? AND userID = ?", messageID, userID).executeSingle();
    }

    /**
     * Returns the first row with this statusID, or null when there is none.
     */
    public static Messages findByStatus(int statusID) {
        return new Select().from(Messages.class).where("statusID = ?", statusID).executeSingle();
    }

    /**
     * Loads every unread row of every user and type just to count them.
     */
    public static int countAllUnreadMessages() {
        return getAllUnreadMessages().size();
    }

    public static List<Messages> getAllUnreadMessages() {
        return new Select().from(Messages.class).where("isRead = 0").execute();
    }

    /**
     * Returns the unread messages of one type for the users listed in the comma format that
     * whereIn takes.
     */
    public static List<Messages> getUnreadMessage(int messageTypeID, String userIDs) {
        return getByUserIDs(messageTypeID, userIDs).where("isRead = 0").execute();
    }

    /** How many times the user received the message: 0 or 1. */
    public static int checkMessageWithUser(int userID, int messageID) {
        return new Select().from(Messages.class).where("userID = ? AND messageID = ?", userID, messageID).execute().size();
    }

    /** The newest update time stored for the user; with none, an early time that fetches everything. */
    public static String getLastUpdateTime(int userID) {
        // Because the time format is fixed-width, text order matches time order, so DESC puts the
        // newest row first.
        Messages last = new Select().from(Messages.class).where("userID = ?", userID).orderBy("lastUpdateTime DESC").executeSingle();
        return last != null ? last.lastUpdateTime : "2010-01-01 00:00:00";
    }

    public static void removeAllUserMessages(String userID) {
        // The user's bookmarks are deleted too, so none are left pointing at removed messages.
        new Delete().from(Messages.class).where("userID = ?", userID).execute();
        new Delete().from(MessageMarked.class).where("userID = ?", userID).execute();
    }

    /**
     * Stores the user's messages from a message list's "data" array, each over the stored copy
     * with the same messageID, with the user's bookmark of it ("isMarked").
     */
    public static void handleMultipleMessages(int userID, JsonArray data) {
        Gson gson = new Gson();
        // If an element throws, endTransaction runs without setTransactionSuccessful and rolls
        // back the whole batch, so the earlier rows stay as they were.
        ActiveAndroid.beginTransaction();
        try {
            for (JsonElement element : data) {
                Messages message = gson.fromJson(element, Messages.class);
                // The row is stored under the userID passed in, whatever the JSON held.
                message.userID = userID;
                // Deleting first keeps a single row per message and user. The bookmark is dropped
                // as well, so a message no longer marked loses its old mark.
                new Delete().from(Messages.class).where("messageID = ? AND userID = ?", message.messageID, userID).execute();
                new Delete().from(MessageMarked.class).where("messageID = ? AND userID = ?", message.messageID, userID).execute();
                message.save();
                // A missing isMarked counts as not marked. The mark copies messageTypeID so that
                // MessageMarked queries can filter bookmarks by type.
                JsonElement marked = element.getAsJsonObject().get("isMarked");
                if (marked != null && marked.getAsBoolean()) {
                    MessageMarked mark = new MessageMarked();
                    mark.messageID = message.messageID;
                    mark.userID = userID;
                    mark.messageTypeID = message.messageTypeID;
                    mark.save();
                }
            }
            // This is reached only after every element has been saved.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /** Removes the user's messages that the server reported deleted. */
    public static void removeNonExistingMessages(AppUser user, AppUserTypes userType, AppUserTypes defaultUserType) {
        // Deletes only this user's rows that are flagged isDeleted.
        new Delete().from(Messages.class).where("userID = ? AND isDeleted = 1", user.userID).execute();
    }

    public static From getByUserIDs(int messageTypeID, String userIDs) {
        // Returns an unexecuted From; the caller adds filters and calls execute.
        return whereIn(new Select().from(Messages.class).where("messageTypeID = ?", messageTypeID), "userID IN", userIDs);
    }

    public static From getByUserID(int messageTypeID, int userID) {
        return new Select().from(Messages.class).where("messageTypeID = ? AND userID = ?", messageTypeID, userID);
    }

    public static From getMessagesFromMessageType(From query, String searchKey) {
        return search(query, searchKey);
    }

    public static From getUnreadMessagesFromMessageTypes(From query, String searchKey) {
        // Same as the plain search, narrowed further to rows with isRead = 0.
        return search(query, searchKey).where("isRead = 0");
    }

    public static From getMessagesFromNotRepliedMessage(From query, String searchKey) {
        // Messages that take a reply and have none stored; see TAKES_REPLY and REPLIED.
        return search(query, searchKey).where(TAKES_REPLY + " AND NOT " + REPLIED);
    }

    public static From getMessagesFromRepliedMessage(From query, String searchKey) {
        return search(query, searchKey).where(REPLIED);
    }

    /** The replied messages, less those whose IDs are listed, e.g. "3,7,9". */
    public static From getMessagesFromRepliedMessageNotIn(From query, String searchKey, String messageIDs) {
        // messageIDs goes through whereIn, so the spaces around the commas are trimmed.
        return whereIn(getMessagesFromRepliedMessage(query, searchKey), "messageID NOT IN", messageIDs);
    }

    /** The messages whose IDs are listed, e.g. "3, 7, 9". */
    public static From getMessagesFromMarkedMessage(From query, String messageIDs, String searchKey) {
        // Returns messages whose IDs are in the list and that also match the search.
        return whereIn(search(query, searchKey), "messageID IN", messageIDs);
    }

    private static From search(From query, String searchKey) {
        // A null or empty key leaves the query unchanged.
        if (TextUtils.isEmpty(searchKey)) return query;
        // For example, "exam" becomes "%exam%", which matches the text anywhere in the title,
        // content or reference number. The key is bound as an argument rather than joined into the
        // SQL, but any % or _ it contains still acts as a wildcard.
        String pattern = "%" + searchKey + "%";
        return query.where("title LIKE ? OR content LIKE ? OR referenceNumber LIKE ?", pattern, pattern, pattern);
    }

    /** Adds a test of a column against values listed with commas, e.g. "userID IN" and "12, 34". */
    static From whereIn(From query, String test, String values) {
        // For example, "12, 34" splits into "12" and " 34", which are trimmed to "12" and "34". An
        // empty string still yields one empty value, so the list never becomes "IN ()".
        String[] items = values.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        // One "?" is made for each item and each item is bound in order, e.g. "userID IN (?, ?)"
        // with "12" and "34".
        return query.where(test + " (" + TextUtils.join(", ", Collections.nCopies(items.length, "?")) + ")", (Object[]) items);
    }

    public MessageTypes getMessageType() {
        // The type is looked up on each call and is null when it is not stored.
        return MessageTypes.findMessageType(messageTypeID);
    }

    public String getTitle() {
        return title;
    }

    public String getHTML() {
        return content;
    }

    public String getSentTime() {
        return sentTime;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getExpiryDate(String format) {
        // Converts the stored "yyyy-MM-dd HH:mm:ss" text into the format the caller gives.
        return DateTimeHelper.convertToFormat(expiryDate, "yyyy-MM-dd HH:mm:ss", format);
    }

    /** How many users of this device received the message. */
    public int countRecipients() {
        // Counts rows with this messageID for every user, since each receiving user has a copy.
        return new Select().from(Messages.class).where("messageID = ?", messageID).execute().size();
    }

    public boolean isDraft() {
        // The literal is compared against status, so a null status is not a draft.
        return "draft".equals(status);
    }

    public boolean isCompleted() {
        return "completed".equals(status);
    }

    public boolean hasReplyField1() {
        // A null or empty type means the slot is not used; the same test applies to the four
        // checks below.
        return !TextUtils.isEmpty(replyType);
    }

    public boolean hasReplyField2() {
        return !TextUtils.isEmpty(reply2Type);
    }

    public boolean hasReplyField3() {
        return !TextUtils.isEmpty(reply3Type);
    }

    public boolean hasReplyField4() {
        return !TextUtils.isEmpty(reply4Type);
    }

    public boolean hasReplyField5() {
        return !TextUtils.isEmpty(reply5Type);
    }

    public boolean hasReplyFields() {
        // Simple replies are not counted here; isSimpleReply marks them.
        return hasQuestions || hasReplyField1() || hasReplyField2() || hasReplyField3() || hasReplyField4() || hasReplyField5();
    }

    public boolean hasUserReplies() {
        // Always returns false for simple-reply messages even when they have been replied to;
        // hasSimpleReplied covers that case.
        if (isSimpleReply) return false;
        for (String reply : new String[] {replyTime, userReply, userReply2, userReply3, userReply4, userReply5}) {
            if (!TextUtils.isEmpty(reply)) return true;
        }
        return false;
    }

    public boolean hasSimpleReplied() {
        // True once a simple-reply message has a replyTime stored.
        return isSimpleReply && !TextUtils.isEmpty(replyTime);
    }

    /** Past the expiry date: replies are late, but still taken until the actual expiry date. */
    public boolean isExpired() {
        return isPast(expiryDate);
    }

    public boolean isActualExpired() {
        // Uses the same test as isExpired, applied to actualExpiryDate.
        return isPast(actualExpiryDate);
    }

    /** A replied message can still be changed until its expiry date when the school allows it. */
    public boolean isEditable() {
        // An editable message needs modifyBeforeDeadline set and an expiry date that is empty or
        // not yet past.
        return modifyBeforeDeadline && !isExpired();
    }

    private static boolean isPast(String time) {
        // The current time is formatted in the device's time zone, and Locale.US keeps the digits
        // ASCII. The zero-padded fixed-width text compares like a time, and ">" is strict, so a
        // stored time equal to the current second is not yet past.
        return !TextUtils.isEmpty(time) && new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()).compareTo(time) > 0;
    }
}
