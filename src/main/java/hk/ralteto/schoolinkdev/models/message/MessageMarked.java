/*
 * Stores which messages a user has bookmarked, one row per message, user and message type. The
 * rows are written and cleared together with the messages in Messages, and read here per message
 * type.
 */
package hk.ralteto.schoolinkdev.models.message;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/** A user's bookmark on a message. */
@Table(name = "MessageMarked")
public class MessageMarked extends Model {

    @Column( name = "messageID" ) public int messageID;
    @Column( name = "userID" ) public int userID;
    @Column( name = "messageTypeID" ) public int messageTypeID;

    public MessageMarked() {
        super();
    }

    /** The bookmarks of the users listed, e.g. "12,34". */
    public static List<MessageMarked> getAllListDisplayMessageMarked(int messageTypeID, String userIDs) {
        // Uses Messages.whereIn, so userIDs is split on commas and trimmed, and each ID is bound
        // as its own placeholder, e.g. "12, 34" gives "userID IN (?, ?)".
        return Messages.whereIn(new Select().from(MessageMarked.class).where("messageTypeID = ?", messageTypeID), "userID IN", userIDs).execute();
    }

    public static List<MessageMarked> getAllMessageMarked(int messageTypeID, int userID) {
        // The bookmarks of a single user for one message type; this returns an empty list when
        // there are none.
        return new Select().from(MessageMarked.class).where("messageTypeID = ? AND userID = ?", messageTypeID, userID).execute();
    }
}
