/*
 * Keeps chat messages in a local ActiveAndroid table, one row per server messageID, and keeps that
 * table in step with server JSON. handleJSONArray runs createOrUpdateMessage for each item inside
 * one transaction, and createOrUpdateMessage inserts or overwrites the row and drops the matching
 * local pending copy. Queries count and list rows whose status is anything but "read", page a
 * group's non-deleted messages newest first, and give the newest lastUpdateTime.
 * getUnreadMessageIDs and markAllRead together clear a group's unread state, and the remaining
 * instance methods build preview, notification and date text.
 */
package hk.ralteto.schoolinkdev.models.chat;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Set;
import com.activeandroid.query.Update;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import hk.selnonor.chw.R;
import hk.ralteto.schoolinkdev.helpers.APIHelper;
import hk.ralteto.schoolinkdev.helpers.DateTimeHelper;
import hk.ralteto.schoolinkdev.models.AppUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Table(name = "ChatMessages")
public class ChatMessages extends Model implements Serializable {

    @Column( name = "attachmentName" ) public String attachmentName;
    @Column( name = "attachmentPath" ) public String attachmentPath;
    @Column( name = "attachmentThumbPath" ) public String attachmentThumbPath;
    @Column( name = "attachmentType" ) public String attachmentType;
    @Column( name = "content" ) public String content;
    @Column( name = "groupID" ) public int groupID;
    @Column( name = "isDeleted" ) public boolean isDeleted;
    @Column( name = "lastUpdateTime" ) public String lastUpdateTime;
    @Column( name = "messageID", unique = true ) public int messageID;
    @Column( name = "status" ) public String status;
    @Column( name = "userID" ) public int userID;

    public ChatMessages() {
        super();
    }

    /**
     * The ID comes from chatMessageID when present, else from messageID. An existing row is
     * reused, so repeated syncs overwrite it rather than clash with the unique messageID. groupID,
     * userID, lastUpdateTime and status are read directly, so a missing key there throws a
     * NullPointerException; the other fields go through APIHelper's optional readers.
     */
    public static ChatMessages createOrUpdateMessage(AppUser defaultUser, JsonObject json) {
        JsonElement messageID = json.has("chatMessageID") ? json.get( "chatMessageID" ) : json.get( "messageID" );
        ChatMessages chatMessage = new Select().from(ChatMessages.class)
                .where("messageID = ?", messageID.getAsInt())
                .executeSingle();
        if (chatMessage == null) {
            chatMessage = new ChatMessages();
            chatMessage.messageID = messageID.getAsInt();
        }
        chatMessage.groupID = json.get( "groupID" ).getAsInt();
        chatMessage.userID = json.get( "userID" ).getAsInt();
        chatMessage.content = APIHelper.optString( json.get( "content" ) );
        chatMessage.attachmentName = APIHelper.optString( json.get( "attachmentName" ) );
        chatMessage.attachmentType = APIHelper.optString( json.get( "attachmentType" ) );
        chatMessage.attachmentPath = APIHelper.optString( json.get( "attachmentPath" ) );
        chatMessage.attachmentThumbPath = APIHelper.optString( json.get( "attachmentThumbPath" ) );
        chatMessage.lastUpdateTime = json.get( "lastUpdateTime" ).getAsString();
        // Only the value 1 counts as deleted; 0, any other number, or whatever optInt yields for a
        // missing key gives false.
        chatMessage.isDeleted = APIHelper.optInt( json.get( "isDeleted" ) ) == 1;
        chatMessage.status = json.get( "status" ).getAsString();

        int localID = APIHelper.optInt( json.get( "localID" ) );

        // A nonzero localID on a message sent by the signed-in user names the LocalChatMessages
        // row it came from. That row is deleted so the message is not held in both tables.
        if( localID != 0 && chatMessage.userID == defaultUser.userID ) {
            new Delete().from( LocalChatMessages.class ).where( "id = ?", localID ).execute();
        }

        chatMessage.save();
        return chatMessage;
    }

    /**
     * Counts by loading every matching row and taking the list size.
     */
    public static int countAllUnread() {
        return new Select().from(ChatMessages.class)
                .where("status <> ?", "read")
                .execute().size();
    }

    public static int countUnread(int groupID) {
        return new Select().from(ChatMessages.class)
                .where("groupID = ? AND status <> ?", groupID, "read")
                .execute().size();
    }

    /**
     * lastUpdateTime is a "yyyy-MM-dd HH:mm:ss" string, whose text order matches time order, so
     * sorting it descending puts the newest message first.
     */
    public static ChatMessages getGroupLastMessage(int groupID) {
        return new Select().from(ChatMessages.class)
                .where("isDeleted = 0 AND groupID = ?", groupID)
                .orderBy("lastUpdateTime DESC")
                .executeSingle();
    }

    /**
     * Pages hold 30 rows: offset 0 gives the 30 newest non-deleted messages, and offset 30 gives
     * the next 30.
     */
    public static List<ChatMessages> getGroupMessagesPaging(int groupID, int offset) {
        return new Select().from(ChatMessages.class)
                .where("isDeleted = 0 AND groupID = ?", groupID)
                .orderBy("lastUpdateTime DESC")
                .limit(30)
                .offset(offset)
                .execute();
    }

    /**
     * Deleted messages count here, since this is the newest time of any row. With an empty table a
     * fixed timestamp is returned instead of null.
     */
    public static String getLastUpdateTime() {
        ChatMessages lastChatMessage = new Select().from( ChatMessages.class )
                .orderBy("lastUpdateTime DESC")
                .executeSingle();
        if (lastChatMessage != null) return lastChatMessage.lastUpdateTime;
        return "2010-01-01 00:00:00";
    }

    /**
     * Uses the same filter as countUnread, so the list size equals that count.
     */
    public static List<Integer> getUnreadMessageIDs(int groupID) {
        List<Integer> messageIDs = new ArrayList<>();
        for (ChatMessages message : new Select().from(ChatMessages.class).where("groupID = ? AND status <> ?", groupID, "read").<ChatMessages>execute()) {
            messageIDs.add(message.messageID);
        }
        return messageIDs;
    }

    /**
     * If any item throws, the exception is printed and setTransactionSuccessful is skipped.
     * endTransaction then rolls back every item of the array, not just the failing one.
     */
    public static void handleJSONArray(AppUser defaultUser, JsonArray responseArray) {
        ActiveAndroid.beginTransaction();
        try {
            for (int i = 0; i < responseArray.size(); i++) {
                JsonObject messageItem = responseArray.get( i ).getAsJsonObject();
                createOrUpdateMessage( defaultUser, messageItem );
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public static void markAllRead(List<Integer> messageIDs) {
        // One placeholder is built per ID and the IDs are bound as arguments; for example, three
        // IDs give "messageID IN (?,?,?)".
        new Set(new Update(ChatMessages.class), "status = ?", "read")
                .where("messageID IN (" + TextUtils.join(",", Collections.nCopies(messageIDs.size(), "?")) + ")", messageIDs.toArray())
                .execute();
    }

    public String getPreviewMessage(Context context) {
        // An attachment takes precedence over the text. A type starting with "image", such as
        // "image/png", gets the image label, and every other type gets the file label.
        if (attachmentName != null && !attachmentName.isEmpty()) {
            if (attachmentType.startsWith("image")) {
                return context.getString( R.string.chat_image_message );
            } else {
                return context.getString( R.string.chat_file_message );
            }
        } else {
            return content;
        }
    }

    public ChatUsers getUser() {
        return new Select().from(ChatUsers.class)
                .where("userID = ?", userID)
                .executeSingle();
    }

    public String lastUpdateTimeDisplay() {
        return DateTimeHelper.convertToFormat(lastUpdateTime, "yyyy-MM-dd HH:mm:ss", "dd MMM HH:mm");
    }

    public String notificationString() {
        // Prefixes the sender's name when a ChatUsers row with this userID exists; each getUser
        // call runs its own query.
        if (getUser() != null) {
            return getUser().getName() + ": " + content;
        }
        return content;
    }

}
